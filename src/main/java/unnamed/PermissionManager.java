package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.common.helper.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * Created when the class loads. The constructor reads AntiScamApp.getInstance(), so the app
     * instance must exist before first use.
     */
    private static final PermissionManager instance = new PermissionManager();

    private final SharedPreferences prefs;

    private PermissionManager() {
        prefs = AntiScamApp.getInstance().getSharedPreferences(
                AntiScamApp.getInstance().getString(R.string.cf_default_preference), Context.MODE_PRIVATE);
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * True once requestPermissionsWithCode has included this permission. Nothing here ever clears
     * the flag.
     */
    public boolean wasRequested(Permission permission) {
        return prefs.getBoolean(permission.getAskedBeforeKey(), false);
    }

    public boolean isGranted(Permission permission) {
        Context context = AntiScamApp.getInstance();
        int permissionCheck = ContextCompat.checkSelfPermission(
                context,
                permission.getManifestName()
        );

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermanentlyDenied(Activity activity, Permission permission) {
        // A permission that was never requested is never reported as permanently denied. Otherwise
        // the result follows the system's rationale check alone.
        return wasRequested(permission) && !activity.shouldShowRequestPermissionRationale(permission.getManifestName());
    }

    /**
     * Returns a new list in input order. Empty input gives an empty list.
     */
    public List<Permission> filterPermanentlyDenied(Activity activity, List<Permission> list) {
        List<Permission> result = new ArrayList<>();
        for (Permission permission : list) {
            if (isPermanentlyDenied(activity, permission)) {
                result.add(permission);
            }
        }

        return result;
    }

    public void requestPermissions(Activity activity, List<Permission> list) {
        // Uses the fixed request code 1234, so results come back with that code.
        requestPermissionsWithCode(activity, list, 1234);
    }

    public void requestPermissionsWithCode(Activity activity, List<Permission> list, int requestCode) {
        String[] permissionNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // The asked flag is written before the request is made, so it is set even if the user
            // never answers. apply() writes asynchronously.
            prefs.edit().putBoolean(list.get(i).getAskedBeforeKey(), true).apply();
            permissionNames[i] = list.get(i).getManifestName();
        }

        activity.requestPermissions(permissionNames, requestCode);
    }
}
