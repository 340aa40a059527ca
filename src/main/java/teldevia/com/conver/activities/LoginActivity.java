/*
 * Collects the user's profile from four text fields and a location fix into a fresh UserBean that
 * replaces the application's user. It then marks the session as logged in, starts a user sync and
 * opens the home screen. onCreate creates the bean and starts location tracking. onLocation fills
 * in the coordinates, and also the city and country when reverse geocoding succeeds. login checks
 * the name and copies the fields.
 */
package teldevia.com.conver.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import teldevia.com.conver.LocationHelper;
import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.UserSyncManager;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.callbacks.LocationCallback;

/**
 * Sign-in form: the profile a sign-in service would give, and the place LocationHelper finds
 */
public class LoginActivity extends AppCompatActivity implements LocationCallback {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText nameInput;
    private EditText emailInput;
    private EditText genderInput;
    private EditText dobInput;
    private UserBean user;
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameInput = findViewById(R.id.name);
        emailInput = findViewById(R.id.email);
        genderInput = findViewById(R.id.gender);
        dobInput = findViewById(R.id.dob);
        // Log out empties the preferences, not the user held in memory: the new user starts from
        // none of the last one's fields, keeping only the device's push token
        MyApplication app = (MyApplication) getApplicationContext();
        user = new UserBean();
        user.setFirebaseId(app.user.getFirebaseId());
        app.user = user;

        locationHelper = new LocationHelper(this);
        // Tracking starts here, so the coordinates are still unset if login is pressed before the
        // first fix arrives.
        locationHelper.startTracking(1);
    }

    @Override
    public void onLocation(Location location) {
        user.setLatitude(String.valueOf(location.getLatitude()));
        user.setLongitude(String.valueOf(location.getLongitude()));
        Address address = locationHelper.reverseGeocode(location.getLatitude(), location.getLongitude());
        // When no address is found, city and country keep whatever an earlier fix set, or stay
        // unset.
        if (address != null) {
            user.setCity(address.getLocality());
            user.setCountry(address.getCountryName());
        }
    }

    public void login(View v) {
        // Only the name is checked, and only after trimming: a name of spaces alone is rejected,
        // but the stored name keeps any surrounding spaces.
        if (nameInput.getText().toString().trim().equals("")) {
            Snackbar.make(findViewById(android.R.id.content), "Name cannot be blank", Snackbar.LENGTH_LONG).show();
            return;
        }
        String email = emailInput.getText().toString();
        user.setName(nameInput.getText().toString());
        user.setEmail(email);
        user.setGender(genderInput.getText().toString());
        user.setDob(dobInput.getText().toString());
        // The email doubles as login id and user id, so it is what MyStoryReplyActivity later
        // sends as uid.
        user.setLoginId(email);
        user.setUserId(email);
        user.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        ((MyApplication) getApplicationContext()).appPrefs.edit().putBoolean("Login", true).apply();
        new UserSyncManager(this).syncUserData();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
