// Stand-in for the support library's compat activity: a plain Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class c extends Activity {
    // The fragment manager that dialogs are shown with
    public FragmentManager c() {
        return getFragmentManager();
    }
}
