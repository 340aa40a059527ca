// Stand-in for the push SDK's instance id (push is not rebuilt): holds the fetched token.
package com.google.firebase.iid;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    volatile h.a_2 token;
    // What a token fetch takes
    public final Source a = new Source();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // The cached token, or null
    public h.a_2 b() {
        return token;
    }

    public final class Source {
        public FirebaseInstanceId a() {
            return FirebaseInstanceId.this;
        }
    }
}
