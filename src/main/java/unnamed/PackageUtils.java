package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Looks up installed applications through the package manager.
 */
public final class PackageUtils {

    /**
     * The application that opens the given URL by default, or null when none does.
     */
    public static ApplicationInfo resolveApplicationInfo(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.applicationInfo : null;
    }

    /**
     * The label of an installed package, or the fallback when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName, String fallback) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }
}
