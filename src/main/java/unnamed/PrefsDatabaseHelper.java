package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

public class PrefsDatabaseHelper {

	public static void createPrefsTable(SQLiteDatabase db) {
		// pref_key is UNIQUE, so a second plain INSERT with the same key fails in SQLite.
		final String CREATE_TABLE = " CREATE TABLE prefs(" +
                "pref_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "pref_key TEXT UNIQUE," +
                "pref_value TEXT)";
		db.execSQL(CREATE_TABLE);
	}

	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLogger.logDebug(PrefsDatabaseHelper.class.getSimpleName(), "onUpgrade", "Upgrading table from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// No data is migrated. The table is dropped and recreated empty whatever the two version
		// numbers are.
		db.execSQL("DROP TABLE IF EXISTS prefs");
		createPrefsTable(db);
	}

}
