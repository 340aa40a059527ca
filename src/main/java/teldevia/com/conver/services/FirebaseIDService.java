/*
 * Runs when the instance ID token refreshes. It reads the cached token result and starts a fetch
 * when that result is missing or its check against d.g holds. Whatever token is cached, possibly
 * none, goes into the shared user object, and the whole user is then saved as JSON in LoginPrefs.
 */
package teldevia.com.conver.services;

import android.content.SharedPreferences;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.beans.UserBean;

import com.google.gson.Gson;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.d;
import com.google.firebase.iid.h;

/**
 * 'Conversation system' service
 * Receiving a firebase id.
 */

public class FirebaseIDService extends FirebaseInstanceIdService
{
    private String tag = FirebaseIDService.class.getSimpleName();

    @Override
    public final void onTokenRefresh()
    {
        FirebaseInstanceId id = FirebaseInstanceId.getInstance();
        h.a_2 idResult = id.b();
        // Trigger a token fetch when no cached token is usable
        if (idResult == null || idResult.b(d.g)) {
            FirebaseInstanceIdService.a(id.a.a());
        }
        // This stays null when no result is cached, so in that case a null id is written to the
        // user and saved.
        String refreshIdToken = null;

        if (idResult != null)
        {
            refreshIdToken = idResult.a;
        }

        // The application context is assumed to be MyApplication with a non-null user; if it is
        // not, the cast or the setter call fails.
        MyApplication myApplication = ((MyApplication) getApplicationContext());
        UserBean userBean = myApplication.user;
        userBean.setFirebaseId(refreshIdToken);

        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // The whole user is serialised, not only the id, and is written under UserData, replacing
        // the earlier saved copy.
        String jsonUser = gson.toJson(userBean, UserBean.class);
        editor.putString("UserData", jsonUser);
        editor.apply();
    }
}
