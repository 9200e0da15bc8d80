/*
 * Static accessors over two stores: plain preferences inherited from CommonPrefs, and a native
 * settings store reached through CallBlockerFacade that is used only while the app reports its
 * native library loaded. Device id, user email, auth token and license go to the native store
 * through setPref and getPref, while feature flags and database versions use the plain
 * preferences. Nested Versioning classes keep the SMS and call-blocker database versions with
 * their last update times, and compare dated version strings to decide whether one is newer.
 */
package unnamed;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.common.util.CommonPrefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppPrefs extends CommonPrefs {

    public static void setPref(String key, Object value) {
        // Writes are silently dropped while the native library is not loaded, so a value set too
        // early is lost rather than queued.
        if ((AntiScamApp.getInstance()).getNativeLoaded()) {
            CallBlockerFacade.putSetting(key, value);
        }
    }

    public static class Versioning {
        public static final Versioning INSTANCE = new Versioning();

        public static class SmsDatabaseVersion {
            public static final SmsDatabaseVersion INSTANCE = new SmsDatabaseVersion();
            private static final String KEY_DB_VERSION = "mwb_sms_db_version";
            private static final String KEY_LAST_DB_UPDATE_MILLIS = "last_sms_db_update_millis";

            public static String getDatabaseVersion() {
                return getStringOrDefault(KEY_DB_VERSION, "2019.05.09.06");
            }

            public static void setDatabaseVersion(String version) {
                // Strips one leading "v", e.g. "v2019.05.10.01" is stored as "2019.05.10.01"; null
                // or empty input stores Default.STRING instead.
                if (version != null && version.startsWith("v")) {
                    version = version.substring(1);
                }
                Logger.logDebug("Phishing", "setDatabaseVersion",
                    "to version: " + version);
                putValue(KEY_DB_VERSION, TextChecks.isEmpty(version) ? Default.STRING : version);
            }

            public static void recordUpdateTime() {
                // Millis are stored as a string here, while the call-blocker time is stored as a
                // long, so each key must be read with its matching getter.
                putValue(KEY_LAST_DB_UPDATE_MILLIS, String.valueOf(new Date().getTime()));
            }

            public static String getLastUpdateTime() {
                String updateMillis = getStringValue(KEY_LAST_DB_UPDATE_MILLIS);
                // With no recorded time a localized fallback phrase is returned instead of a date.
                if (updateMillis == null || updateMillis.isEmpty()) {
                    return AntiScamApp.getInstance().getString(R.string.home_updated_several_hours_ago);
                }
                // Formats with the default locale in medium date and time style; a stored value
                // that is not a number makes parseLong throw.
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                    .format(Long.parseLong(updateMillis));
            }
        }

        public static class CallBlockerDatabaseVersion {
            private static final String KEY_DB_VERSION = "mwb_cb_db_version";
            private static final String KEY_LAST_DB_UPDATE_MILLIS = "last_cb_db_update_millis";


            public static String getCallBlockerDatabaseVersion() {
                return getStringOrDefault(KEY_DB_VERSION, "1.0.2018121319");
            }

            public static String getCallBlockerUpdateTime() {
                final long updateMillis = getLongValue(KEY_LAST_DB_UPDATE_MILLIS);
                // Zero or negative means never recorded; callers get null here, not the fallback
                // phrase the SMS getter returns.
                if (updateMillis < 1L) {
                    return null;
                }
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                    .format(updateMillis);
            }

            public static void setCallBlockerDatabaseVersion(String version) {
                Logger.logDebug("Callblocker", "setDatabaseVersion",
                    "to version: " + version);
                // Unlike the SMS setter, a leading "v" is kept as is.
                putValue(KEY_DB_VERSION, TextChecks.isEmpty(version) ? Default.STRING : version);
            }

            public static void recordCallBlockerUpdateTime() {
                putValue(KEY_LAST_DB_UPDATE_MILLIS, System.currentTimeMillis());
            }
        }

        /**
         * Versions are "yyyy.MM.dd" followed by a separator and a numeric build. A later date
         * wins. On an equal date the build after the date and its separator decides, e.g.
         * "2020.01.02.3" vs "v2020.01.02.12" compares 12 > 3, so it returns true. An empty old
         * version always counts as an update.
         */
        public static boolean isUpdateAvailable(String newVersion, String oldVersion) {
            // Checked before any parsing, so a null or empty old version never reaches
            // parseVersionDate.
            if (oldVersion == null || oldVersion.isEmpty()) {
                // assumes no current data is available
                return true;
            }
            Date oldDate = parseVersionDate(oldVersion);
            Date newDate = parseVersionDate(newVersion);
            // if dates are the same, compare build numbers
            if (oldDate.equals(newDate)) {
                // Offset 11 skips "yyyy.MM.dd" plus its separator, and 12 also skips the "v", e.g.
                // "2021.03.04.7" leaves "7"; a build with non-digits makes parseInt throw
                // NumberFormatException.
                String oldBuild = oldVersion.substring(oldVersion.startsWith("v") ? 12 : 11);
                final int newBuild = Integer.parseInt(newVersion.substring(newVersion.startsWith("v") ? 12 : 11));
                return newBuild > Integer.parseInt(oldBuild);
            }

            // Different dates decide on their own, so "2021.03.05.1" beats "2021.03.04.99"
            // whatever the builds.
            return newDate.after(oldDate);
        }

        /**
         * Takes the ten date characters after an optional "v" and returns that day with the time
         * fields zeroed, or null when the text does not parse; a string shorter than the slice
         * makes substring throw.
         */
        public static Date parseVersionDate(String dotVersion) {
            // split and clean version so that it can be converted to a date
            String version = dotVersion.startsWith("v")
                ? dotVersion.substring(1, 11) : dotVersion.substring(0, 10);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(version));
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTime();
            } catch (ParseException e) {
                Logger.logError("Versioning", "parseVersionDate", e);
                return null;
            }
        }
    }

    /**
     * Returns null when the native library is not loaded or the facade throws a RuntimeException,
     * so callers must handle null for every key.
     */
    public static <T> T getPref(String key, Class<T> clazz) {
        try {
            if ((AntiScamApp.getInstance()).getNativeLoaded()) {
                return CallBlockerFacade.getSetting(key, clazz);
            }
        } catch (RuntimeException e) {
            Logger.logError(AppPrefs.class, e);
        }
        return null;
    }

    public static boolean hasPref(String key) {
        // Looks only in the plain preferences, not in the native store written by setPref.
        return getPreferences().contains(key);
    }

    public static void setPrefValue(String key, boolean value) {
        putValue(key, value);
    }

    public static boolean isFlagSet(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putPref(String key, boolean value) {
        putValue(key, value);
    }

    public static void putPref(String key, int value) {
        // Written with apply(), so the value is visible in memory at once and written to disk in
        // the background.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getIntPref(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static String getString(int keyRes) {
        return getStringByRes(keyRes);
    }

    public static String getString(int keyRes, String defaultValue) {
        // The resource string is used as the key name, and the value stored under it, or
        // defaultValue, is returned.
        return getStringOrDefault(AntiScamApp.getInstance().getString(keyRes), defaultValue);
    }

    public static String getVersionName() {
        AntiScamApp app = AntiScamApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Falls back to Default.STRING when the package manager does not know this package.
            return Default.STRING;
        }
    }

    public static void setCallBlockerEnabled(boolean enable) {
        putValueByRes(R.string.pref_name_callblocker_enabled, enable);
    }

    public static boolean isCallBlockerEnabled() {
        return getBooleanByRes(R.string.pref_name_callblocker_enabled);
    }

    public static boolean isSmsProtectionEnabled() {
        return getBooleanByRes(R.string.pref_name_sms_enabled);
    }

    public static void setSmsProtectionEnabled(boolean enable) {
        putValueByRes(R.string.pref_name_sms_enabled, enable);
    }

    public static void setDeviceId(String imei) {
        setPref(AntiScamApp.getInstance().getString(R.string.pref_name_device_id), imei);
    }

    public static String getDeviceId() {
        return getPref(AntiScamApp.getInstance().getString(R.string.pref_name_device_id), String.class);
    }

    public static void setUserEmail(String email) {
        setPref(AntiScamApp.getInstance().getString(R.string.pref_name_user_email), email);
    }

    public static void saveLicense(MyAccountResponse result) {
        // The account response is serialized with Gson into a single string setting.
        setPref(AntiScamApp.getInstance().getString(R.string.pref_name_license), new GsonHelper().serialize(result));

    }

    public static void setAuthToken(String authToken) {
        setPref(AntiScamApp.getInstance().getString(R.string.pref_name_token), authToken);
    }

    public static String getAuthToken() {
        return getPref(AntiScamApp.getInstance().getString(R.string.pref_name_token), String.class);
    }

    public static class RetrySettings {
        public static int getRetryLimit() {
            // Maps the stored frequency to an attempt count: "0" gives 6, "1" gives 5, and any
            // other string gives 4.
            String frequency = getStringByRes(R.string.pref_name_retry_frequency);
            switch(frequency) {
                case "0":
                    return 6;
                case "1":
                    return 5;
                default:
                    return 4;
            }
        }

        public static String getPhoneNumber() {
            return getStringByRes(R.string.pref_name_phone_number);
        }

        public static String getCountryCode() {
            return getStringByRes(R.string.pref_name_country_code);
        }
    }

    public static void clearPrefs() {
        // Clears only the plain preferences; values in the native store are left untouched.
        getPreferences().edit().clear().apply();
    }
}
