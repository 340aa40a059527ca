// Stand-in for the ads SDK's ad request under its other name (ads are not rebuilt).
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        // Adds a test device
        public a_2 a(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
