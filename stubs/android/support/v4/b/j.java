// Stand-in for the support library's DialogFragment: a framework DialogFragment.
package android.support.v4.b;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;

public class j extends DialogFragment {
    // Arguments
    public Bundle p;

    // Builds the dialog
    public Dialog b() {
        return super.onCreateDialog(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return b();
    }

    // Shows the dialog
    public final void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    // Dismisses the dialog
    public final void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    public final Activity h() {
        return getActivity();
    }

    public final Resources i() {
        return getResources();
    }

    public final void e(Bundle args) {
        p = args;
        setArguments(args);
    }
}
