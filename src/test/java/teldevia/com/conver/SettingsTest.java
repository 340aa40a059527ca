/*
 * Drives the settings screen of a signed-in user, and the web page screen. The first test checks
 * the name and email shown, then that the notification switch writes false to appPrefs and that
 * the anonymous control updates the bean and rewrites UserData. It then presses each button and
 * checks the intent that button starts. It ends with Log out, which clears both preference files
 * and reopens sign-in in a fresh task. The second test feeds a main-frame load error to the web
 * view's client and expects the bundled error page to load.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Switch;

import org.junit.Test;

import java.util.Map;

import teldevia.com.conver.activities.EditProfile;
import teldevia.com.conver.activities.LoginActivity;
import teldevia.com.conver.activities.SettingsActivity;
import teldevia.com.conver.activities.WebviewActivity;
import teldevia.com.conver.beans.UserBean;

public class SettingsTest extends AppTest {

    @Test
    public void settingsShowTheUserAndEachButtonDoesWhatItNames() {
        UserBean ann = signIn("Ann");
        // The email is set after sign-in but before the screen opens, so the screen shows it from
        // the current bean.
        ann.setEmail("ann@example.com");
        SettingsActivity screen = open(SettingsActivity.class, new Intent());
        View root = screen.getWindow().getDecorView();
        assertEquals("Ann", text(root, R.id.name));
        assertEquals("ann@example.com", text(root, R.id.email));

        Switch notification = root.findViewById(R.id.notification);
        assertTrue(notification.isChecked());
        notification.performClick();
        // The lookup defaults to true, so a key that was never written would fail this check just
        // as a stored true would.
        assertEquals(false, app.appPrefs.getBoolean("Notification", true));
        // UserData is removed first, so the wait below can only succeed on the write that the
        // anonymous tap causes.
        app.loginPrefs.edit().remove("UserData").commit();
        root.findViewById(R.id.anonymous).performClick();
        assertEquals(1, ann.getAnonymous());
        waitFor(() -> app.loginPrefs.getString("UserData", "").contains("\"anonymous\":1"));

        click(screen, "Edit profile");
        assertEquals(EditProfile.class.getName(), nextStarted().getComponent().getClassName());
        click(screen, "Privacy");
        // Privacy and Terms each pass their string resource as the Url extra; Terms is also
        // checked to target WebviewActivity.
        assertEquals(screen.getString(R.string.privacy), nextStarted().getStringExtra("Url"));
        click(screen, "Terms");
        Intent terms = nextStarted();
        assertEquals(WebviewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(screen.getString(R.string.terms), terms.getStringExtra("Url"));
        click(screen, "Rate");
        assertEquals(Uri.parse("market://details?id=teldevia.com.conver"), nextStarted().getData());
        click(screen, "Share");
        // Share starts a chooser, and the intent it wraps is an ACTION_SEND with the subject
        // Conver.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Conver", share.getStringExtra(Intent.EXTRA_SUBJECT));
        click(screen, "Feedback");
        Intent feedback = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(Uri.parse("mailto:"), feedback.getData());
        assertEquals("Conver", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        click(screen, "Log out");
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly these two, so sign-in opens as the root of a new task with the
        // old task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(screen.isFinishing());
        assertTrue(app.appPrefs.getAll().isEmpty());
        assertTrue(app.loginPrefs.getAll().isEmpty());
    }

    @Test
    public void pageThatFailsShowsTheErrorPage() {
        // The Url extra is the first address the web view loads.
        WebviewActivity screen = open(WebviewActivity.class, new Intent().putExtra("Url", "http://127.0.0.1:18080/terms.html"));
        WebView web = screen.findViewById(R.id.activity_terms_privacy);
        assertEquals("http://127.0.0.1:18080/terms.html", shadowOf(web).getLastLoadedUrl());
        // A hand-built request for the same URL, marked as main frame, so the error applies to the
        // page itself.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:18080/terms.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        });
        // After the error, the client has loaded the bundled asset page in place of the failed
        // URL.
        assertEquals("file:///android_asset/myerrorpage.html", shadowOf(web).getLastLoadedUrl());
    }
}
