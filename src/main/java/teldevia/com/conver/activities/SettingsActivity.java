/*
 * Shows the settings screen for the user held by the application object and turns taps into
 * actions. Those actions are toggling and syncing the user's anonymous flag, storing a
 * notification preference, opening profile editing and the in-app privacy and terms pages, rating,
 * feedback mail, sharing and logging out. onCreate only binds views and fetches the shared user
 * and the two preference stores. onResume fills the views from them every time the screen comes
 * back, so changes to the shared user object are shown.
 */
package teldevia.com.conver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.UserSyncManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.login.LoginManager;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private Switch anonymousSwitch;
    private ImageView profileImage;
    private TextView nameText;
    private TextView emailText;

    /**
     * prefs holds the application's appPrefs store, read here for the "Notification" and "Profile"
     * keys, while appPrefs below holds the application's loginPrefs store.
     */
    private SharedPreferences prefs;
    private SharedPreferences appPrefs;
    private UserBean user;

    private Switch notificationSwitch;
    /**
     * The switch state goes into the shared user first, 1 for on and 0 for off, so the sync that
     * follows sends the new value.
     */
    public void anonymousCheck(View v) {
        Switch sw = (Switch) v;
        if (sw.isChecked()) {
            user.setAnonymous(1);
        } else {
            user.setAnonymous(0);
        }
        UserSyncManager manager = new UserSyncManager(this);
        manager.syncUserData();
    }

    public void backPress(View v) {
        onBackPressed();
    }

    public void changeNotification(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        Switch sw = (Switch) v;
        // onResume reads this key back with true as the default, so a user who never touched the
        // switch sees it on.
        editor.putBoolean("Notification", sw.isChecked());
        editor.apply();
    }

    public void editProfile(View v) {
        startActivity(new Intent(this, EditProfile.class));
    }

    /**
     * Logs out of Facebook, then empties both preference stores so no login state or cached
     * setting outlives the session.
     */
    public void logout(View v) {
        LoginManager.getInstance().logOut();
        appPrefs.edit().clear().apply();
        prefs.edit().clear().apply();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // Start login on a fresh task so the back stack is cleared
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation applies to this closing transition; backPress
        // takes the same path.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        user = ((MyApplication) getApplicationContext()).user;
        profileImage = (ImageView) findViewById(R.id.profileImage);
        nameText = (TextView) findViewById(R.id.name);
        emailText = (TextView) findViewById(R.id.email);
        prefs = ((MyApplication) getApplicationContext()).appPrefs;
        appPrefs = ((MyApplication) getApplicationContext()).loginPrefs;
        notificationSwitch = (Switch) findViewById(R.id.notification);
        anonymousSwitch = (Switch) findViewById(R.id.anonymous);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "Profile" preference string is the cache signature, so when that value changes Glide
        // treats the image cached under the old one as stale and reloads; an empty string is used
        // when it is unset.
        Glide.with(this).load(user.getProfileImage()).diskCacheStrategy(DiskCacheStrategy.RESULT).signature(new StringSignature(prefs.getString("Profile", ""))).b().a().into(profileImage);
        nameText.setText(user.getName());
        emailText.setText(user.getEmail());
        notificationSwitch.setChecked(prefs.getBoolean("Notification", true));
        // Only the value 1 checks the switch; any other value leaves it off.
        anonymousSwitch.setChecked(user.getAnonymous() == 1);
    }

    public void privacy(View v) {
        Intent intentPrivacy = new Intent(this, WebviewActivity.class);
        intentPrivacy.putExtra("Url", getString(R.string.privacy));
        startActivity(intentPrivacy);
    }

    public void rate(View v) {
        // The market scheme opens the store listing for this app's own package id.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public void sendFeedback(View v) {
        // A bare mailto leaves the recipient to the user; the subject is the app's label.
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getApplicationInfo().labelRes));
        startActivity(feedbackIntent);
    }

    public void share(View v) {
        int stringId = getApplicationInfo().labelRes;
        String appName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(stringId));
        // Built from the package name, the same id the rate link uses.
        String playStoreUrl = "https://play.google.com/store/apps/details?id=" + appName;
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Install this cool application:  " + playStoreUrl);
        startActivity(Intent.createChooser(sendIntent, "Share link:"));
    }

    public void terms(View v) {
        Intent intentTerms = new Intent(this, WebviewActivity.class);
        intentTerms.putExtra("Url", getString(R.string.terms));
        startActivity(intentTerms);
    }

}
