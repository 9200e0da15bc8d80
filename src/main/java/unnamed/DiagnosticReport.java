/*
 * Assembles a plain-text diagnostic report: device and OS details, memory, power settings, push
 * token, database versions, call-blocker and SMS protection settings, and missing permissions.
 * getReport reads the push token and both database versions on the calling thread, then defers the
 * rest to a Single, so the bulk of the work runs on subscription, on whatever scheduler the
 * subscriber picks. buildReport appends its sections in a fixed order separated by blank lines. An
 * exception thrown inside buildReport reaches the subscriber as a Single error.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;

import com.google.firebase.iid.FirebaseInstanceId;
import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.R;

import java.io.IOException;
import java.io.RandomAccessFile;

import rx.Single;

public class DiagnosticReport {
    private DiagnosticReport() {
        // no instances
    }

    /**
     * Also forms the opening of every full report; the title and subtitle come from string
     * resources, and the device and OS lines come from android.os.Build.
     */
    public static String getDeviceDetails() {
        return "\n--- " + AntiScamApp.getInstance().getString(R.string.unification_diagnostic_title) + ":\n" +
                "\n--- " + AntiScamApp.getInstance().getString(R.string.unification_diagnostic_subtitle) + " ---\n" +
                "\nDevice: " + Build.MANUFACTURER + ", " + Build.MODEL +
                "\nOS: Android " + Build.VERSION.RELEASE + " [" + Build.VERSION.SDK_INT + "]" +
                "\nBuild: Android - release, 1.0.0.2 [10002]";
    }

    /**
     * These values are captured before Single.fromCallable, so the report shows them as they were
     * when getReport was called, not when the Single is subscribed.
     */
    public static Single<String> getReport() {
        final String fcmToken = FirebaseInstanceId.getInstance().getToken();
        final String callBlockerVersion = AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion();
        final String phishingVersion = AppPrefs.Versioning.SmsDatabaseVersion.getDatabaseVersion();

        // The arguments go in buildReport's parameter order, phishing version before call-blocker
        // version, which differs from the order they were read in.
        return Single.fromCallable(() -> buildReport(fcmToken, phishingVersion, callBlockerVersion));
    }

    private static String buildReport(String fcmToken, String phishingVersion, String callBlockerVersion) throws Exception {
        StringBuilder diagBuilder = new StringBuilder(getDeviceDetails());

        diagBuilder.append("\nBuild Display: ").append(Build.DISPLAY).append(" [").append(Build.FINGERPRINT).append("]");
        diagBuilder.append("\nRoot: ").append(RootChecker.isRooted() ? "ROOTED" : "No");

        diagBuilder.append("\n\n");
        diagBuilder.append("Total Physical Memory: ").append(getTotalMemory());
        diagBuilder.append("\nFree Memory: ").append(getFreeMemory());
        // SystemClock.uptimeMillis excludes time the device spent in deep sleep.
        diagBuilder.append("\nSystem up-time: ").append(DateFormatter.formatDuration(SystemClock.uptimeMillis()));
        diagBuilder.append("\nPower Save Mode: ").append(PowerUtils.isPowerSaveMode(AntiScamApp.getAppContext()) ? "Enabled" : "Disabled");
        // A package that is not battery-optimized is reported as "Whitelisted".
        diagBuilder.append("\nBattery Optimization: ").append(
                PowerUtils.isBatteryOptimized(AntiScamApp.getAppContext(), AntiScamApp.getInstance().getPackageName()) ?
                        "Enabled" :
                        "Whitelisted");
        diagBuilder.append("\nApp Standby Bucket: ").append(PowerUtils.getAppStandbyBucket(AntiScamApp.getAppContext()));

        diagBuilder.append("\n\n");
        // A token that StringUtils reports as empty is replaced by an explanatory message.
        diagBuilder.append("FCM: ").append(StringUtils.isNotEmpty(fcmToken) ? fcmToken : "No FCM (Google Play not installed or without permission)");

        diagBuilder.append("\n\n");
        diagBuilder.append("Database: ").append(AntiScamApp.getInstance().getNativeLoaded() ? "initialized" : "not initialized");
        diagBuilder.append("\nOnboarding completed: ").append(AntiScamApp.isOnboardingCompleted() ? "Yes" : "NO");
        // The update times are read here, not captured together with the versions in getReport.
        diagBuilder.append("\nPhishing DB: ").append(StringUtils.isEmpty(phishingVersion) ? "never updated\n" : "v" + phishingVersion + " (" + AppPrefs.Versioning.SmsDatabaseVersion.getLastUpdateTime() + ")");
        diagBuilder.append("\nCallBlocker DB: ").append(StringUtils.isEmpty(callBlockerVersion) ? "never updated\n" : "v" + callBlockerVersion + " (" + AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerUpdateTime() + ")");

        diagBuilder.append("\n\n");
        diagBuilder.append("Default Web Browser: ").append(getDefaultBrowser());

        diagBuilder.append("\nCallBlocker: ");
        // Detailed call-blocker settings and counts appear only when the feature is enabled; the
        // mandatory-permissions line below is printed in both cases.
        if (AppPrefs.isCallBlockerEnabled()) {
            diagBuilder.append("enabled");

            String number = AppPrefs.RetrySettings.getPhoneNumber();
            diagBuilder.append("\n  Phone number validation: ");
            if (StringUtils.isBlank(number)) {
                diagBuilder.append("N/A (empty)");
            } else {
                // Parsed with PhoneNumberInfo, which assumes the "US" region for numbers without a
                // leading '+'.
                PhoneNumberInfo pni = new PhoneNumberInfo(number);
                diagBuilder.append(pni.isValid() ? "valid" : "invalid");
            }
            diagBuilder.append("\n  Contact list: ").append(PermissionChecks.hasContactsPermission() ? "connected" : "not connected");

            diagBuilder.append("\n  Scam calls and reported numbers action: ");
            // Each action preference prints "block" only for the exact string "1"; any other value
            // prints "warn".
            diagBuilder.append(AppPrefs.getString(R.string.call_blocker_known_scammers_behaviour_key).equals("1") ? "block" : "warn");

            diagBuilder.append("\n  Invalid phone numbers action: ");
            diagBuilder.append(AppPrefs.getString(R.string.call_blocker_invalid_numbers_behaviour_key).equals("1") ? "block" : "warn");

            diagBuilder.append("\n  Suspected scam (spoof) action: ");
            diagBuilder.append(AppPrefs.getString(R.string.call_blocker_spoofed_numbers_behaviour_key).equals("1") ? "block" : "warn");

            diagBuilder.append("\n  Suspected scam (spoof) sensitivity: ");
            // The spoof level preference defaults to "1" and indexes this array: "0" gives
            // limited, "1" medium, "2" strong.
            diagBuilder.append(new String[]{"limited", "medium", "strong"}[Integer.parseInt(AppPrefs.getString(R.string.call_blocker_spoof_level_key, "1"))]);

            diagBuilder.append("\n  CallBlocker entry count: ").append(CallBlockerFacade.getEntryCount());
            diagBuilder.append("\n  Reported entry count: ").append(CallBlockerFacade.getReportedCount());
            diagBuilder.append("\n  White listed entry count: ").append(CallBlockerFacade.getWhitelistedCount());
            diagBuilder.append("\n  History entry count: ").append(CallBlockerFacade.getHistoryCount());
        } else {
            diagBuilder.append("disabled");
        }

        diagBuilder.append("\nCallBlocker mandatory permissions: ");
        diagBuilder.append(getCallBlockerPermissions());

        diagBuilder.append("\n\n");
        diagBuilder.append("SMS Protection: ").append(AppPrefs.isSmsProtectionEnabled() ? "enabled" : "disabled");
        diagBuilder.append("\nSMS Protection mandatory permissions: ");
        diagBuilder.append(getSmsPermissions());

        return diagBuilder.toString();
    }

    /**
     * Returns the amount of system memory.
     */
    private static String getTotalMemory() {
        String unknown = "Unknown";
        RandomAccessFile reader = null;
        String totalMemoryString;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // First line is MemTotal
            String nextLine = reader.readLine();
            // Split by whitespace and take the numeric part (without memory unit - "kB")
            String[] memoryValues = nextLine.split("\\s");
            // The first line looks like "MemTotal:    3879124 kB"; splitting on single whitespace
            // leaves empty strings between the spaces, and the number sits second to last, just
            // before "kB".
            totalMemoryString = memoryValues[memoryValues.length - 2];
        } catch (IOException e) {
            Logger.logError(DiagnosticReport.class, e);
            totalMemoryString = unknown;
        } finally {
            // Runs on both paths; reader is still null here if opening the file failed.
            CloseUtils.closeQuietly(reader);
        }
        return totalMemoryString + " kb";
    }

    /**
     * Returns the amount of available system memory.
     */
    private static String getFreeMemory() {
        String unknown = "Unknown";
        String freeMemoryString = unknown;

        ActivityManager activityManager = (ActivityManager) AntiScamApp.getAppSystemService(Context.ACTIVITY_SERVICE);
        // If the service is unavailable, the result stays "Unknown" without a unit.
        if (activityManager != null) {
            // Retrieve memory details
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // availMem is in bytes; the division below turns it into kilobytes and the int cast
            // drops the fraction, e.g. 2147483648 bytes becomes "2097152 kb".
            activityManager.getMemoryInfo(memoryInfo);
            // Get available memory
            final float availMemory = memoryInfo.availMem / 1024.0f;
            // Generating a string
            freeMemoryString = String.valueOf((int) availMemory);
            freeMemoryString += " kb";
        }
        return freeMemoryString;
    }

    /**
     * Returns the default web browser.
     */
    private static String getDefaultBrowser() {
        ApplicationInfo browserAppInfo = PackageUtils.resolveApplicationInfo(AntiScamApp.getInstance(), "https://");
        if (browserAppInfo != null) {
            String label = PackageUtils.getAppLabel(AntiScamApp.getInstance(), browserAppInfo.packageName, "");
            return label + " (" + browserAppInfo.packageName + ")";
        }

        return "No default browser application found";
    }

    /**
     * Lists the missing call permissions separated by commas, e.g. "missing A, B"; an empty array
     * gives "all granted".
     */
    private static String getCallBlockerPermissions() {
        String[] missingPerms = PermissionChecks.toPermissionStrings(PermissionChecks.getMissingCallPermissions());
        StringBuilder leftPerms = new StringBuilder();
        if (missingPerms.length == 0) {
            leftPerms.append("all granted");
        } else {
            leftPerms.append("missing ");
            // The separator is skipped after the last element, so there is no trailing comma.
            for (int i = 0; i < missingPerms.length; i++) {
                leftPerms.append(missingPerms[i]);
                if (i < missingPerms.length - 1) {
                    leftPerms.append(", ");
                }
            }
        }

        return leftPerms.toString();
    }

    /**
     * Same format as getCallBlockerPermissions, but for the SMS permission set.
     */
    private static String getSmsPermissions() {
        String[] missingPerms = PermissionChecks.toPermissionStrings(PermissionChecks.getMissingSmsPermissions());
        StringBuilder leftPerms = new StringBuilder();
        if (missingPerms.length == 0) {
            leftPerms.append("all granted");
        } else {
            leftPerms.append("missing ");
            for (int i = 0; i < missingPerms.length; i++) {
                leftPerms.append(missingPerms[i]);
                if (i < missingPerms.length - 1) {
                    leftPerms.append(", ");
                }
            }
        }

        return leftPerms.toString();
    }
}
