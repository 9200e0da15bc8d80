/*
 * Defines the history table's name, column names and creation SQL, which HistoryDatabase uses for
 * every query and insert.
 */
package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

public class HistoryTable {

    public static final String TABLE_NAME = "history";

    public static final String COL_SOURCE = "source";
    public static final String COL_CATEGORY = "category";
    public static final String COL_ID = "id";
    public static final String COL_TYPE = "type";
    public static final String COL_OLD_TYPE = "old_type";
    public static final String COL_TIMESTAMP = "blocked_at";
    public static final String COL_CALL_DURATION = "call_duration";
    public static final String COL_THREATS = "threat_count";
    public static final String COL_HITS = "hits";

    public static void createTable(final SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid alias and
        // HistoryDatabase.insertEntry supplies its value. old_type defaults to 0, which the
        // restore branch of setTypeBySource treats as nothing kept.
        db.execSQL(""
            + " CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER NOT NULL PRIMARY KEY,"
            + COL_TYPE + " TEXT, "
            + COL_OLD_TYPE + " TEXT DEFAULT 0, "
            + COL_SOURCE + " TEXT, "
            + COL_CATEGORY + " TEXT, "
            + COL_TIMESTAMP + " INTEGER, "
            + COL_CALL_DURATION + " INTEGER, "
            + COL_THREATS + " INTEGER, "
            + COL_HITS + " TEXT "
            + ")"
        );
    }

    /**
     * Empty: an upgrade keeps the existing table and its rows unchanged.
     */
    public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
