/*
 * Holds a splash screen for one second, then routes to home if the "Login" flag in the private
 * "AppPrefs" store is true, or to login otherwise. It finishes itself so back does not return to
 * it, and the delayed step runs on a Handler that onDestroy empties.
 */
package teldevia.com.conver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import teldevia.com.conver.R;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private SharedPreferences prefs;
    private Intent nextIntent;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // A missing key reads as false, so a first launch goes to login.
                boolean isLogin = prefs.getBoolean("Login", false);
                if (isLogin) {
                    nextIntent = new Intent(SplashActivity.this, HomeActivity.class);
                } else {
                    nextIntent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                startActivity(nextIntent);
                finish();
                // Called after finish so the slide animation covers this screen's exit.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who left the splash is not taken to the next screen.
        handler.removeCallbacksAndMessages(null);
    }
}
