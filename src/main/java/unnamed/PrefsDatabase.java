/*
 * Keeps key-value preferences in an encrypted SQLite table. Each value is stored as JSON text
 * through GsonHelper and decoded back into the requested class on read. PrefsDatabaseHelper
 * creates and upgrades the table, and putPref and getPref are synchronized on the single instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.malwarebytes.antiscam.AntiScamApp;

import net.sqlcipher.database.SQLiteDatabase;

public class PrefsDatabase extends EncryptedDatabaseHelper {
    private static final String DATABASE_NAME = "prefs_db_encr.db";
    private static final int DATABASE_VERSION = 1;
    private GsonHelper serializer;

    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        /**
         * Created when the holder class loads, which happens on the first getInstance call.
         */
        static final PrefsDatabase instance = new PrefsDatabase();
    }

    public static PrefsDatabase getInstance() {
        return InstanceHolder.instance;
    }

    private PrefsDatabase() {
        super(AntiScamApp.getAppContext(), DATABASE_NAME, DATABASE_VERSION, CallBlockerFacade.buildNativeKey());
        this.serializer = new GsonHelper();
    }

    @Override
    protected void createTables(net.sqlcipher.database.SQLiteDatabase db) {
        PrefsDatabaseHelper.createPrefsTable(db);
    }

    @Override
    protected void upgradeTables(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
        PrefsDatabaseHelper.upgradeTable(db, oldVersion, newVersion);
    }

    /**
     * Stores the value as JSON under the key. A row that conflicts with an existing one replaces it.
     */
    public synchronized void putPref(String key, Object value) {
        String valueAsJson = serializer.toJson(value);
        ContentValues values = new ContentValues();
        values.put("pref_key", key);
        values.put("pref_value", valueAsJson);
        // The table name prefs and the columns pref_key and pref_value must match the schema that
        // PrefsDatabaseHelper creates.
        getDatabase().insertWithOnConflict("prefs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized <T> T getPref(String key, Class<T> clazz) {
        Cursor cursor = getDatabase().query("prefs",
                new String[]{"pref_value"},
                "pref_key=?",
                new String[]{key},
                null, null, null
        );
        T retObj = null;
        // Only the first matching row is read; when no row matches, the method returns null.
        if (cursor.moveToFirst()) {
            String json = cursor.getString(cursor.getColumnIndex("pref_value"));
            try {
                // An ArrayIndexOutOfBoundsException from decoding is logged and the method returns
                // null; other exceptions from fromJson reach the caller.
                retObj = serializer.fromJson(json, clazz);
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.logError(this, "GSON could not find the field it was looking for - possibly from storing null? - Raw string: " + json);
            }
        }
        cursor.close();

        return retObj;
    }

    public void clearPrefs() {
        try {
            // Deletes every preference row; failures are logged rather than thrown.
            getDatabase().delete("prefs", null, null);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }
}
