// Stand-in for the sign-in SDK's login manager (sign-in is not rebuilt): no session to end.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
