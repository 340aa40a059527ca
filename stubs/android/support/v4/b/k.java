// Stand-in for the support library's Fragment: a framework Fragment whose lifecycle reaches the
// methods the app overrides.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {
    // Arguments and fragment manager
    public Bundle p;
    public FragmentManager z_2;

    // Creates the view
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // On create
    public void a(Bundle savedInstanceState) {
    }

    // View created
    public void a(View view, Bundle savedInstanceState) {
    }

    // Resume, pause, destroy
    public void p() {
    }

    public void q() {
    }

    public void r() {
    }

    // Visible to user
    public void c(boolean isVisibleToUser) {
    }

    public final Activity h() {
        return getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final void e(Bundle args) {
        p = args;
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        z_2 = getFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        p();
    }

    @Override
    public void onPause() {
        super.onPause();
        q();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        r();
    }
}
