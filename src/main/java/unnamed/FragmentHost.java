/*
 * Callback a hosting activity implements so that a fragment can ask it to display another
 * fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentHost {
    void showFragment(Fragment fragment);
}
