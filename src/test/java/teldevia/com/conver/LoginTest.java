/*
 * Robolectric tests for the sign-in screen. Each test sets whether the GPS provider is enabled
 * before opening the form, fills its four fields and presses Sign in, then checks which screen
 * starts next and what is saved under "UserData" in loginPrefs. One test simulates a fix and
 * answers the geocoder through a shadow, so the saved profile carries a latitude, city and
 * country. Another signs a second user in after a log-out and checks which of the first user's
 * fields the server still holds for him. The rest cover a blank name and the dialog shown when GPS
 * is off.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.Gson;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import teldevia.com.conver.activities.HomeActivity;
import teldevia.com.conver.activities.LoginActivity;
import teldevia.com.conver.activities.SettingsActivity;
import teldevia.com.conver.activities.SplashActivity;
import teldevia.com.conver.beans.UserBean;

public class LoginTest extends AppTest {

    // The host's geocoder knows no places: this one knows Oslo
    @Implements(Geocoder.class)
    public static class OsloGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for any coordinates and any count: it ignores its
         * arguments and returns a single address whose locality is Oslo and whose country is
         * Norway. The first test later reads these back as the saved city and country.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Oslo");
            address.setCountryName("Norway");
            return List.of(address);
        }
    }

    /**
     * The GPS flag is set on the shadow location manager before the activity opens, because the
     * form reacts to it as soon as it opens. With false, the enable dialog is already showing when
     * this returns.
     */
    private LoginActivity openForm(boolean gpsOn) {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return open(LoginActivity.class, new Intent());
    }

    private static void fillIn(LoginActivity form, String name) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(name.trim().toLowerCase() + "@example.com");
        ((EditText) form.findViewById(R.id.gender)).setText("female");
        ((EditText) form.findViewById(R.id.dob)).setText("1990-05-01");
        click(form, "Sign in");
    }

    @Test
    @Config(shadows = OsloGeocoder.class)
    public void signInSavesProfileAndPlaceThenHomeOpens() {
        // The permission is granted before the form opens, and with GPS on the form shows no
        // dialog, as the null check below confirms.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity form = openForm(true);
        assertNull(ShadowDialog.getLatestDialog());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.91);
        here.setLongitude(10.75);
        // The simulated fix at 59.91, 10.75 goes through the shadow manager, and idle(20) lets the
        // form take it before the fields are filled.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        idle(20);

        fillIn(form, "Ann");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(form.isFinishing());
        // The profile is written after the screen has already switched, so the test waits for the
        // key to appear before parsing it.
        waitFor(() -> app.loginPrefs.contains("UserData"));
        UserBean saved = new Gson().fromJson(app.loginPrefs.getString("UserData", ""), UserBean.class);
        assertEquals("Ann", saved.getName());
        assertEquals("ann@example.com", saved.getUserId());
        assertEquals("1990-05-01", saved.getDob());
        // The latitude is stored as the string "59.91", not as a number.
        assertEquals("59.91", saved.getLatitude());
        assertEquals("Oslo", saved.getCity());
        assertEquals("Norway", saved.getCountry());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), saved.getDeviceId());
        assertEquals(1, call("getMyStoryList.php", "{\"userId\":\"ann@example.com\"}").optInt("success"));

        // The next start goes straight home
        open(SplashActivity.class, new Intent());
        // One second of idle time covers the splash delay; with the user now signed in, the splash
        // routes straight to Home.
        idle(1000);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInAfterLogOutSendsNoneOfTheLastUsersFields() throws Exception {
        // Ann's bean is given a token, a city, the anonymous flag and a picture, then Log out on
        // the settings screen ends her session before Bob signs in through the same form.
        UserBean ann = signIn("Ann");
        ann.setFirebaseId("device-token");
        ann.setCity("Bergen");
        ann.setAnonymous(1);
        ann.setProfileImage("http://127.0.0.1:18080/images/Ann@example.com.jpg");
        click(open(SettingsActivity.class, new Intent()), "Log out");

        fillIn(openForm(true), "Bob");
        waitFor(() -> app.loginPrefs.contains("UserData"));
        // Once Bob posts a story, the getAnyAudio request made with Ann's id returns Bob's record
        // as the server holds it.
        postStory(app.user, new byte[] {2});
        JSONObject bob = call("getAnyAudio.php", "{\"userId\":\"Ann@example.com\"}");
        assertEquals("bob@example.com", bob.getString("userId"));
        // The device token carries over to the new user, while the city, the anonymous flag and
        // the picture do not.
        assertEquals("device-token", bob.getString("firebaseId"));
        assertFalse(bob.has("city"));
        assertEquals(0, bob.getInt("anonymous"));
        assertFalse(bob.has("profileImage"));
    }

    @Test
    public void blankNameIsRefused() {
        LoginActivity form = openForm(true);
        // A name of two spaces trims to empty, so the form refuses it with a toast, starts
        // nothing, stays open and leaves the Login flag unset.
        fillIn(form, "  ");
        assertEquals("Name cannot be blank", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(form.isFinishing());
        assertFalse(app.appPrefs.getBoolean("Login", false));
    }

    @Test
    public void gpsOffDialogEnablesOrCancels() {
        openForm(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enable", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button, labelled Enable, opens the system location settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // A second form gets a fresh dialog; its negative button closes it and starts nothing.
        openForm(false);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(20);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }
}
