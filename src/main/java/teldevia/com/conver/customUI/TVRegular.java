/*
 * A TextView whose three constructors each load the regular font from assets and apply it, so text
 * inflated from XML and text built in code look the same.
 */
package teldevia.com.conver.customUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TVRegular extends TextView {

    public TVRegular(Context context) {
        super(context);
        applyRegularFont(context);
    }

    public TVRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont(context);
    }

    public TVRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRegularFont(context);
    }
    private void applyRegularFont(Context context) {
        // The font file is loaded again for every new view, and a missing asset makes
        // createFromAsset throw, so the view is not created.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/regularfont.ttf");
        setTypeface(customFont);
    }
}
