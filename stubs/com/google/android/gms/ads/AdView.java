// Stand-in for the ads SDK's banner view (ads are not rebuilt): shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // None comes
    public void loadAd(AdRequest request) {
    }
}
