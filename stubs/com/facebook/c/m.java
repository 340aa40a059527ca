// Stand-in for the sign-in SDK's login manager (sign-in is not rebuilt): no session to end.
package com.facebook.c;

public final class m {
    public static void a() {
    }

    // Logs out
    public static void b() {
    }
}
