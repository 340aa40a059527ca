// Stand-in for the ads SDK's initialisation (ads are not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
