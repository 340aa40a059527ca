// Stand-in for the ads SDK's interstitial ad (ads are not rebuilt): loads none, never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public g(Context context) {
    }

    // Ad unit id
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
    }

    public void a(c_2 request) {
    }
}
