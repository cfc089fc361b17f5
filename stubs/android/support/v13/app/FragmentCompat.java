// Stand-in for android.support.v13.app.FragmentCompat (not served at 28.0.0): the calls used, on platform Fragments.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static void setMenuVisibility(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }

    public static void setUserVisibleHint(Fragment f, boolean isVisibleToUser) {
        f.setUserVisibleHint(isVisibleToUser);
    }
}
