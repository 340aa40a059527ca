// Stand-in for the ads SDK's ad listener (ads are not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
