/*
 * A TextView whose three constructors each load the app-name font from assets and apply it, so
 * labels inflated from XML and those built in code look the same.
 */
package teldevia.com.conver.customUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TVAppName extends TextView {

    public TVAppName(Context context) {
        super(context);
        applyAppNameFont(context);
    }

    public TVAppName(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppNameFont(context);
    }

    public TVAppName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAppNameFont(context);
    }
    private void applyAppNameFont(Context context) {
        // The font file is loaded again for every new view, and a missing asset makes
        // createFromAsset throw, so the view is not created.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/app.ttf");
        setTypeface(customFont);
    }
}
