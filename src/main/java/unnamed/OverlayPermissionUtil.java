package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app may draw the call warning over other apps.
 */
public final class OverlayPermissionUtil {

    private OverlayPermissionUtil() {
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
