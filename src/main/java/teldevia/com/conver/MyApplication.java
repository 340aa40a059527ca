/*
 * Application class that, at startup, registers app activation with the Facebook events logger,
 * opens the AppPrefs and LoginPrefs preference files, and restores the signed-in user from the
 * JSON that UserSyncManager saves under UserData. Other classes read the shared user field through
 * the application context.
 */
package teldevia.com.conver;

import android.app.Application;
import android.content.SharedPreferences;

import teldevia.com.conver.beans.UserBean;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

public class MyApplication extends Application {
    private static String TAG = MyApplication.class.getSimpleName();

    //SharedPreferences
    public SharedPreferences loginPrefs, appPrefs;

    public UserBean user;

    @Override
    public void onCreate() {
        super.onCreate();

        AppEventsLogger.activateApp(this);

        appPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);

        //Init user object
        if (loginPrefs.contains("UserData")) {
            Gson gson = new Gson();
            user = gson.fromJson(loginPrefs.getString("UserData", ""), UserBean.class);
        } else {
            user = new UserBean();
        }

    }//fun onCreate

}//class MyApplication
