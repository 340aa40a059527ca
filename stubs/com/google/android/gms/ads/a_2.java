// Stand-in for the ads SDK's ad listener (ads are not rebuilt).
package com.google.android.gms.ads;

public abstract class a_2 {
    // An ad closed
    public void a() {
    }
}
