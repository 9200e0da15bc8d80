/*
 * Creates the whitelist table. Unlike the custom table, number has no UNIQUE constraint, so a
 * number can appear more than once, and is_valid has no default.
 */
package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

public class WhiteListDbTable {

  public static void createTable(SQLiteDatabase db) {
    db.execSQL(" CREATE TABLE "
        + "call_blocker_white_list_db"
        + "("
        + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
        + "number" + " TEXT,"
        + "added_ts" + " INTEGER,"
        + "type" + " TEXT,"
        + "is_valid" + " INTEGER"
        + ");");
  }

  /**
   * Empty, so a schema version change leaves this table unchanged.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

}
