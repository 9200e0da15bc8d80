/*
 * Creates the custom numbers table, where each number is stored at most once with an added
 * timestamp and a validity flag that defaults to 1.
 */
package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

public class CustomDbTable {

  public static void createTable(SQLiteDatabase db) {
    db.execSQL(" CREATE TABLE "
        + "call_blocker_custom_db"
        + "("
        + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
        + "number" + " TEXT UNIQUE,"
        + "added_ts" + " INTEGER,"
        + "is_valid" + " INTEGER DEFAULT 1"
        + ");");
  }

  /**
   * Empty, so a schema version change leaves this table unchanged.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

}
