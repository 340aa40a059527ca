/*
 * Runs the app screen by screen under Robolectric, printing what each screen shows. `start`
 * launches `WebServiceStub`, gives the device an `ANDROID_ID` and builds `SplashActivity`. It then
 * loops: it lets the current screen run for a while, prints the screen's class name and visible
 * texts, and builds whichever activity that screen started. The loop ends when a screen starts
 * nothing, and the `finally` block stops the server even if a step throws. `collectTexts` gathers
 * the texts by walking the view tree depth first.
 */
package teldevia.com.conver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import teldevia.com.conver.activities.SplashActivity;
import webservice.WebServiceStub;

/**
 * Starts the app under Robolectric, its host here, against the web service stand-in, and prints
 * each screen that opens: its activity and the texts it shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebServiceStub server = WebServiceStub.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A device always has an ANDROID_ID
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c8a1d2b4e6f70");
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            while (screen != null) {
                // Lets the screen's delays and replies arrive
                for (int i = 0; i < 15; i++) {
                    // `idleFor` moves the main looper's clock on 100 ms and runs whatever falls
                    // due. The real sleep gives other threads, such as HTTP calls, time to finish
                    // and post back. Fifteen rounds give 1.5 s of each.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                StringBuilder texts = new StringBuilder();
                collectTexts(screen.getWindow().getDecorView(), texts);
                System.out.println(screen.getClass().getSimpleName() + ":" + texts);
                // Removes and returns an intent recorded by `startActivity`, or null when none is
                // left, which ends the loop.
                Intent next = shadowOf(app).getNextStartedActivity();
                // The intent is passed along so the new activity's `getIntent` carries its extras;
                // `setup` takes the activity through create, start and resume and makes it
                // visible.
                screen = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // False when this view or any ancestor is not visible, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty `TextView` shows its hint instead, e.g. an empty field hinted "Name" adds `
            // [Name]`; one with neither text nor hint adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" [").append(shown).append(']');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
