/*
 * A Switch whose three constructors each load the regular font from app assets and apply it, so
 * switches inflated from XML and those built in code share one typeface.
 */
package teldevia.com.conver.customUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwRegular extends Switch {

    public SwRegular(Context context) {
        super(context);
        applyRegularFont(context);
    }

    public SwRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont(context);
    }

    public SwRegular(Context context, AttributeSet attrs, int defStyle) {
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
