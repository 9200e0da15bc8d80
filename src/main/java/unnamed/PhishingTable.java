/*
 * Defines the phishing table, an auto-numbered list of type and value text pairs, and recreates it
 * on a schema upgrade.
 */
package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

public class PhishingTable {

    public static final String TABLE_NAME = "phishing";

    public static final String PHISHING_ID = "_id";
    public static final String PHISHING_TYPE = "type";
    public static final String PHISHING_VALUE = "value";
 
    /**
     * Create database table.
     */
    public static void createTable(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite track the last id in SQLITE_SEQUENCE, which
        // PhishingDatabase.clearPhishingEntries resets.
        db.execSQL(""
            + " CREATE TABLE " + TABLE_NAME + "("
            + PHISHING_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + PHISHING_TYPE + " TEXT,"
            + PHISHING_VALUE + " TEXT" + ")"
        );
    }
 
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logDebug("PhishingTable", "onUpgrade", "Upgrading table from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
 
        // Any version change drops every stored entry, and the data must then be loaded again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }
}
