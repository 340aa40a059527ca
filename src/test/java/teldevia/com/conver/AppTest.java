package teldevia.com.conver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import teldevia.com.conver.beans.UserBean;
import webservice.WebServiceStub;

/**
 * Runs the app under Robolectric against the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MyApplication app;
    private WebServiceStub server;

    @Before
    public void startServer() throws Exception {
        server = WebServiceStub.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c8a1d2b4e6f70");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Signs a user in as the app does after its form, and waits for the server's answer
    protected UserBean signIn(String name) {
        UserBean user = new UserBean();
        user.setName(name);
        user.setUserId(name + "@example.com");
        user.setCountry("Norway");
        app.user = user;
        app.loginPrefs.edit().clear().commit();
        app.appPrefs.edit().putBoolean("Login", true).commit();
        new UserSyncManager(app).syncUserData();
        waitFor(() -> app.loginPrefs.contains("UserData"));
        return user;
    }

    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    // Lets the host play a file of the given length
    protected static void playable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    // Records in the open recording dialog, as the microphone would, and posts
    protected void recordAndPost(Activity host, byte[] sound) throws Exception {
        idle(0);
        DialogFragment fragment = (DialogFragment) host.getFragmentManager().findFragmentByTag("Record");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        View record = dialog.findViewById(R.id.record);
        record.performClick();
        idle(1000);
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "AudioRecording.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sound);
        }
        playable(file.getAbsolutePath(), 7500);
        record.performClick();
        dialog.findViewById(R.id.post).performClick();
        idle(0);
    }
}
