// Stand-in for the push SDK's token store (push is not rebuilt).
package com.google.firebase.iid;

public final class h {
    public static final class a_2 {
        // The token
        public final String a;
        private final String appVersion;

        a_2(String token, String appVersion) {
            this.a = token;
            this.appVersion = appVersion;
        }

        // Stale when made for another app version
        public boolean b(String currentAppVersion) {
            return !appVersion.equals(currentAppVersion);
        }
    }
}
