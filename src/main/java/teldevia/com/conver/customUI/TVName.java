/*
 * A TextView whose three constructors each load the name font from assets and apply it, so text
 * inflated from XML and text built in code look the same.
 */
package teldevia.com.conver.customUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TVName extends TextView {

    public TVName(Context context) {
        super(context);
        applyNameFont(context);
    }

    public TVName(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNameFont(context);
    }

    public TVName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyNameFont(context);
    }
    private void applyNameFont(Context context) {
        // The font file is loaded again for every new view, and a missing asset makes
        // createFromAsset throw, so the view is not created.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/namefont.ttf");
        setTypeface(customFont);
    }
}
