/*
 * Creates the table of blocked numbers, with a type stored per number and an index on the number
 * and type pair.
 */
package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

public class CallBlockerDbTable {

  public static void createTable(SQLiteDatabase db) {
    // ON CONFLICT REPLACE makes a reinsert of an existing number and type pair overwrite the row
    // instead of failing.
    db.execSQL(" CREATE TABLE "
        + "call_blocker_db"
        + "("
        + "type" + " TEXT, "
        + "number" + " TEXT, UNIQUE (" + "number" + ", " + "type" + ") ON CONFLICT REPLACE"
        + ")");

    db.rawExecSQL("create index if not exists index_call_blocker on "+ "call_blocker_db"+"(`"+ "number"+"`, `"+ "type"+"`)");
  }

  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

}
