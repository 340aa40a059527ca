/*
 * Checks start-up routing and user restore. The splash screen starts nothing at once, and after a
 * second it opens sign-in or home depending on the Login flag in appPrefs. A newly created
 * application object rebuilds its user from the JSON saved under UserData.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import teldevia.com.conver.activities.HomeActivity;
import teldevia.com.conver.activities.LoginActivity;
import teldevia.com.conver.activities.SplashActivity;
import teldevia.com.conver.beans.UserBean;

public class StartTest extends AppTest {

    private String routeAfterSplash() {
        open(SplashActivity.class, new Intent());
        // Nothing has started before the delay runs, so routing happens only after the wait.
        assertEquals(null, nextStarted());
        idle(1000);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensLoginAndSignedInOpensHome() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());
        app.appPrefs.edit().putBoolean("Login", true).commit();
        assertEquals(HomeActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void applicationRestoresTheSavedUser() {
        UserBean saved = new UserBean();
        saved.setName("Ann");
        app.loginPrefs.edit().putString("UserData", new Gson().toJson(saved, UserBean.class)).commit();
        MyApplication restarted = new MyApplication();
        // attachBaseContext is protected, so it is called by reflection to give the fresh instance
        // the test app's context before onCreate reads the saved preferences.
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        assertEquals("Ann", restarted.user.getName());
    }
}
