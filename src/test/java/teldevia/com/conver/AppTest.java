package teldevia.com.conver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.beans.UserBean;
import webservice.WebServiceStub;

/**
 * Runs the app under Robolectric against the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MyApplication app;
    protected WebServiceStub server;

    @Before
    public void startServer() throws Exception {
        server = WebServiceStub.start();
        // Animation frames follow the clock, as on a device
        ShadowChoreographer.setPaused(true);
        // Players refuse calls made in the wrong state, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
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
            idle(20);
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

    // Row i of a list
    protected static View row(View list, int i) {
        return ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(i);
    }

    protected static int rowCount(View list) {
        return ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildCount();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Clicks the view that shows the label
    protected static void click(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    // Lets the host play a file of the given length
    protected static void playable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    // Plays row i of the screen's audio list and waits for the player; returns the file it plays
    protected byte[] play(Activity screen, int i) throws Exception {
        List<AudioBean> rows = ReflectionHelpers.getField(screen, "audioList");
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), rows.get(i).getAudioPath());
        playable(file.getAbsolutePath(), 7000);
        row(screen.findViewById(R.id.recycler), i).findViewById(R.id.playAudio).performClick();
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        waitFor(player::isPlaying);
        return Files.readAllBytes(file.toPath());
    }

    // Writes the recording the microphone would have made, playable; returns its path
    protected String recorded(byte[] sound, int durationMs) throws Exception {
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "AudioRecording.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sound);
        }
        playable(file.getAbsolutePath(), durationMs);
        return file.getAbsolutePath();
    }

    // Posts a recording through the app's uploader, as RecordingDialogFragment does
    protected void post(int mode, UserBean other, String storyId, byte[] sound) throws Exception {
        AudioUploader uploader = new AudioUploader(app, recorded(sound, 7000));
        uploader.mode = mode;
        uploader.user = other;
        uploader.storyId = storyId == null ? "" : storyId;
        uploader.duration = 7000;
        new PostRecordingRunner(uploader).execute();
    }

    // Posts a story of the signed-in owner and returns its id
    protected String postStory(UserBean owner, byte[] sound) throws Exception {
        int before = stories(owner).length();
        post(1, null, null, sound);
        waitFor(() -> stories(owner).length() == before + 1);
        return stories(owner).getJSONObject(0).getString("storyId");
    }

    // Asks the stand-in directly, to see what reached it
    protected static JSONObject call(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static JSONArray stories(UserBean owner) {
        return call("getMyStoryList.php", "{\"userId\":\"" + owner.getUserId() + "\"}").optJSONArray("Stories");
    }

    // The recording dialog that the screen has just opened
    protected static AlertDialog recordingDialog(Activity host) {
        idle(20);
        return (AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag("Record")).getDialog();
    }

    // Records in the open recording dialog, as the microphone would, and posts
    protected void recordAndPost(Activity host, byte[] sound) throws Exception {
        AlertDialog dialog = recordingDialog(host);
        View record = dialog.findViewById(R.id.record);
        record.performClick();
        idle(1000);
        recorded(sound, 7500);
        record.performClick();
        dialog.findViewById(R.id.post).performClick();
        idle(20);
    }
}
