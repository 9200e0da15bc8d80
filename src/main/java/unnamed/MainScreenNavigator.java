/*
 * Lets a screen ask its host to open a main tab, with or without an argument bundle.
 */
package unnamed;

import android.os.Bundle;

import com.malwarebytes.antiscam.dashboard.MainScreen;

public interface MainScreenNavigator {
    default void openScreen(final MainScreen.Tab tab) {
        openScreenWithArgs(tab, new Bundle());
    }

    void openScreenWithArgs(MainScreen.Tab tab, Bundle bundle);
}
