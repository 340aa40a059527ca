// Stand-in for the ads SDK's ad request (ads are not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        // Adds a test device
        public Builder a(String deviceId) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
