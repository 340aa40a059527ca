// Stand-in for the support library's AppCompatActivity: a plain Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {
    // The fragment manager that dialogs are shown with
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
