/*
 * Keeps the encrypted call-blocker store in three tables: blocked numbers loaded from a downloaded
 * list, a user-maintained custom list, and a whitelist loaded from emergency numbers. One lazily
 * created instance is shared, opened with the key from CallBlockerFacade.buildNativeKey().
 * prepareDatabases seeds the blocked and whitelist tables, using app preferences to remember
 * whether the first load succeeded and which emergency-list version is stored. Call-time lookups
 * go through findEntry, which checks the blocked table before the custom one. Most methods catch
 * runtime exceptions, log them, and return an empty, false, zero or null result instead of
 * throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;
import com.malwarebytes.common.database.ZeroDatabaseDefender;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * CallBlockerDatabase
 * <p>
 * <p>
 * three tables: - call blocker custom db - call blocker blacklist db (default and downloaded numbers!) - call
 * blocker whitelist database
 */


public class CallBlockerDatabase extends EncryptedDatabaseHelper {

    /**
     * The custom table has no constant; its name call_blocker_custom_db is repeated as a literal
     * in each query that uses it.
     */
    public static final String CALL_BLOCKER_DB_TABLE = "call_blocker_db";

    public static final String DB_NAME = "cblock_db_encr.db";

    public static final String CALL_BLOCKER_WHITE_LIST_DB_TABLE = "call_blocker_white_list_db";

    /**
     * Schema version handed to EncryptedDatabaseHelper; upgradeTables receives old and new version
     * numbers from it.
     */
    private static final int DB_VERSION = 1;

    static {
        Logger.setEnabled(CallBlockerDatabase.class, true);
    }

    /**
     * Private, so instances come only from InstanceHolder. The key from
     * CallBlockerFacade.buildNativeKey() goes to the encrypted helper together with the app
     * context, file name and version.
     */
    private CallBlockerDatabase() {
        super(AntiScamApp.getAppContext(), DB_NAME, DB_VERSION, CallBlockerFacade.buildNativeKey());
    }

    //-------------------------------------------------------------------
    // instance getter
    //-------------------------------------------------------------------

    public static CallBlockerDatabase getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Each table is created in its own try block, so a failure in one is logged and the other two
     * are still attempted.
     */
    @Override
    protected void createTables(SQLiteDatabase db) {
        try {
            CallBlockerDbTable.createTable(db);
        } catch (RuntimeException e) {
            Logger.logError(this, "Exception while creating CallBlockerDbTable", e);
        }

        try {
            CustomDbTable.createTable(db);
        } catch (RuntimeException e) {
            Logger.logError(this, "Exception while creating CallBlockerCustomDbTable", e);
        }

        try {
            WhiteListDbTable.createTable(db);
        } catch (RuntimeException e) {
            Logger.logError(this, "Exception while creating CallBlockerWhiteListDbTable", e);
        }
    }

    /**
     * Follows the same pattern as createTables: each table's upgrade is isolated, and a failed one
     * is logged with both version numbers without stopping the rest.
     */
    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            CallBlockerDbTable.upgradeTable(db, oldVersion, newVersion);
        } catch (RuntimeException e) {
            Logger.logError(this, "Exception while upgrading CallBlockerDbTable oldVersion " + oldVersion + " newVersion " + newVersion, e);
        }

        try {
            CustomDbTable.upgradeTable(db, oldVersion, newVersion);
        } catch (RuntimeException e) {
            Logger.logError(this, "Exception while upgrading CallBlockerCustomDbTable oldVersion " + oldVersion + " newVersion " + newVersion, e);
        }

        try {
            WhiteListDbTable.upgradeTable(db, oldVersion, newVersion);
        } catch (RuntimeException e) {
            Logger.logError(this, "Exception while upgrading CallBlockerWhiteListDbTable oldVersion " + oldVersion + " newVersion " + newVersion, e);
        }
    }

    /**
     * The blocked list is inserted on each call until the call_blocker_db_loaded flag is true. The
     * flag stores the insert result, and a failed insert rolls back as one transaction, so the
     * insert is attempted again next time. The whitelist is reloaded whenever the stored version
     * differs from the emergency-list version. A stored -1 inserts without clearing; a stored 2
     * against version 3 clears the table and inserts; a stored 3 against 3 skips the load. Any
     * failed or empty load stores -1, which forces a reload on the next call.
     */
    public void prepareDatabases() {
        // check blocker db if loaded!
        if (!AppPrefs.isFlagSet("call_blocker_db_loaded")) {

            // If this returns null, insertBlockerEntries returns false, because iterating null
            // throws inside its try block, and the flag is stored as false.
            List numbers = CallBlockerDbHelper.loadDownloadedDb();

            // Given a null-safe size of the loaded list, so a null list counts as 0 instead of
            // throwing.
            new ZeroDatabaseDefender("Call Blocker Assets", () -> countBlockerEntries(numbers));

            boolean prepared = insertBlockerEntries(numbers);
            AppPrefs.putPref("call_blocker_db_loaded", prepared);

            // Given the number of rows actually in the table after the insert, alongside the list
            // count passed above.
            new ZeroDatabaseDefender("Call Blocker", this::getBlockerCount);
        }

        int dbVersion = AppPrefs.getIntPref("call_blocker_whitelist_db_version", -1);

        int version = CallBlockerDbHelper.getEmergencyVersion();

        // If the emergency version is itself -1, the first test still forces a load whenever no
        // version is stored.
        if (dbVersion == -1 || dbVersion != version) {
            Logger.logDebug(this, "checkCallBlockerWhiteListDBUpdateRequired db load required");

            // Only a previously stored version means rows were loaded; -1 records no successful
            // load.
            if (dbVersion != -1) {
                Logger.logDebug(this, "checkCallBlockerWhiteListDBUpdateRequired db clear required");
                clearWhiteListEntries();
            }

            List entries = CallBlockerDbHelper.loadEmergencyNumbers();

            new ZeroDatabaseDefender("CBWhiteList Assets", () -> countWhiteListEntries(entries));

            // A null or empty list is treated as a failure, not as an empty whitelist.
            if (entries != null && entries.size() > 0) {
                boolean prepared = insertWhiteListEntries(entries);
                if (prepared) {
                    new ZeroDatabaseDefender("CBWhiteList", this::getWhiteListCount);

                    // The version is stored only after a successful insert, so the next call skips
                    // the load.
                    AppPrefs.putPref("call_blocker_whitelist_db_version", version);

                    Logger.logDebug(this, "prepareCallBlockerWhiteListLocalDb loaded");
                } else {
                    AppPrefs.putPref("call_blocker_whitelist_db_version", -1);

                    Logger.logError(this, "prepareCallBlockerWhiteListLocalDb cannot loaded");
                }
            } else {
                AppPrefs.putPref("call_blocker_whitelist_db_version", -1);

                Logger.logError(this, "prepareCallBlockerWhiteListLocalDb cannot loaded");
            }
        }
    }

    /**
     * Null-safe sizes, used in the log messages and in the counts given to ZeroDatabaseDefender.
     */
    private static long countBlockerEntries(List entries) {
        return entries == null ? 0 : entries.size();
    }

    private static long countWhiteListEntries(List entries) {
        return entries == null ? 0 : entries.size();
    }

    //-------------------------------------------------------------------
    // custom: get all entries
    //-------------------------------------------------------------------

    public List<CallBlockerDbEntry> getCustomEntries() {
        // The result is never null: no rows and a query failure both give an empty list.
        List<CallBlockerDbEntry> callBlockerEntries = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("call_blocker_custom_db", new String[]{"number", "added_ts", "is_valid"}, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // Each entry is built from the current cursor row before moveToNext; the table
                    // name is passed along with the three columns selected here.
                    CallBlockerDbEntry cDbEntry = new CallBlockerDbEntry(cursor, "call_blocker_custom_db");
                    callBlockerEntries.add(cDbEntry);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        } finally {
            // Closes the cursor on every path, including after an exception.
            CloseUtils.closeQuietly(cursor);
        }
        return callBlockerEntries;
    }

    //-------------------------------------------------------------------
    // custom: insert entries
    //-------------------------------------------------------------------

    public boolean insertCustomEntry(PhoneNumberInfo phoneNumberInfo) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("number", phoneNumberInfo.getPlainNumber());

        contentValues.put("added_ts", System.currentTimeMillis());

        contentValues.put("is_valid", phoneNumberInfo.isValid());

        try {
            // insertOrThrow raises an SQLException when the insert fails, for example on a
            // constraint violation. That case returns false without logging, while other runtime
            // errors are logged.
            getDatabase().insertOrThrow("call_blocker_custom_db", null, contentValues);
        } catch (SQLException e) {
            return false;
        } catch (RuntimeException e) {
            Logger.logError(this, e);
            return false;
        }

        return true;
    }

    //-------------------------------------------------------------------
    // custom: delete entries
    //-------------------------------------------------------------------

    public void deleteCustomEntry(CallBlockerDbEntry callBlockerDbEntry) {
        try {

            // Removes every custom row whose number equals the entry's number, not just one;
            // errors are only logged.
            getDatabase().delete("call_blocker_custom_db", "number =? ", new String[]{callBlockerDbEntry.getNumber()});
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    /**
     * Each count getter goes through countRows and returns 0 if the count query fails.
     */
    public int getBlockerCount() {
        return countRows(CALL_BLOCKER_DB_TABLE);
    }

    public int getCustomCount() {
        return countRows("call_blocker_custom_db");
    }

    public int getWhiteListCount() {
        return countRows(CALL_BLOCKER_WHITE_LIST_DB_TABLE);
    }

    //-------------------------------------------------------------------
    // blocker db: insert entries
    //-------------------------------------------------------------------

    /**
     * Adds the full numbers list to the database. This method should be used for initial population of the database.
     *
     * @return True if the operation was successful
     */
    public boolean insertBlockerEntries(List<CallBlockerDbEntry> blockerEntries) {
        long start = Logger.now();

        SQLiteDatabase db = getDatabase();

        SQLiteStatement compiledStatement = null;

        try {
            // The whole list goes in one transaction, so all rows commit together. Any exception
            // before setTransactionSuccessful rolls every row back when the finally block ends the
            // transaction.
            db.beginTransaction();

            String sql = "INSERT INTO call_blocker_db (number, type) VALUES (?, ?)";

            // Compiled once and rebound for each row, instead of building a statement per number.
            compiledStatement = db.compileStatement(sql);

            for (CallBlockerDbEntry callBlockerDbEntry : blockerEntries) {
                // Entries without a number are skipped. A null type still throws at
                // getType().toString(), which fails the whole batch.
                if (callBlockerDbEntry.getNumber() == null) continue;
                compiledStatement.bindString(1, callBlockerDbEntry.getNumber());

                compiledStatement.bindString(2, callBlockerDbEntry.getType().toString());

                compiledStatement.execute();

                // Cleared so no bound value carries over to the next row.
                compiledStatement.clearBindings();
            }

            // For example, 3 entries with one null number insert 2 rows and return true; an empty
            // list commits nothing and also returns true.
            db.setTransactionSuccessful();

            return true;
        } catch (RuntimeException e) {
            Logger.logError(this, e);
            return false;
        } finally {
            // The statement is closed before the transaction ends. Both helpers swallow their own
            // errors, so one cannot skip the other, and the timing is logged on success and
            // failure alike.
            closeStatementSafely(compiledStatement);

            endTransactionSafely(db);

            Logger.logDebug(this, "addCallBlockerDbEntries", "Writing " + countBlockerEntries(blockerEntries) + " call blocker entries to database took " + (Logger.now() - start) + "ms");
        }

    }

    //-------------------------------------------------------------------
    // blocker db: delete db
    //-------------------------------------------------------------------

    public void clearBlockerEntries() {
        try {
            // A null where clause deletes every row; the call_blocker_db_loaded flag is not reset
            // here.
            getDatabase().delete(CallBlockerDatabase.CALL_BLOCKER_DB_TABLE, null, null);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    /**
     * Empties the custom, whitelist and blocked tables in that order. Each clear catches its own
     * errors, so a failure in one does not skip the others. Stored preference flags and versions
     * are left unchanged.
     */
    public void clearAllEntries() {
        clearCustomEntries();
        clearWhiteListEntries();
        clearBlockerEntries();
    }
    public void clearCustomEntries() {
        try {
            getDatabase().delete("call_blocker_custom_db", null, null);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    public void clearWhiteListEntries() {
        try {
            getDatabase().delete(CallBlockerDatabase.CALL_BLOCKER_WHITE_LIST_DB_TABLE, null, null);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    //-------------------------------------------------------------------
    // blocker db: query db: this happens when call is initiated
    //-------------------------------------------------------------------

    public CallBlockerDbEntry findEntry(PhoneNumberInfo phoneNumberInfo) {
        // Checks the blocked table first, then the custom table, so a number present in both is
        // reported from the blocked table. Returns null when neither table has the number or a
        // query fails.
        Cursor cursor = null;
        try {
            Logger.logDebug(this, "findCallblockerEntry" + " with number: " + phoneNumberInfo.getPlainNumber());

            // Matches the plain number as an exact string, so stored numbers match only in the
            // same form getPlainNumber produces.
            cursor = getDatabase().query(CALL_BLOCKER_DB_TABLE, new String[]{"number", "type"}, "number = ?", new String[]{phoneNumberInfo.getPlainNumber()}, null, null, null);

            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                Logger.logDebug(this, "findCallblockerEntry scam number found in database: " + cursor.getString(0) + " with type: " + cursor.getString(1));

                // The entry is built while the cursor is open. The finally block closes the cursor
                // right after, so CallBlockerDbEntry must read the row now.
                return new CallBlockerDbEntry(cursor, CALL_BLOCKER_DB_TABLE);
            }
            // The first cursor is closed before the variable is reused, because finally closes
            // only the last cursor assigned.
            CloseUtils.closeQuietly(cursor);
            cursor = getDatabase().query("call_blocker_custom_db", new String[]{"number", "added_ts", "is_valid"}, "number = ?", new String[]{phoneNumberInfo.getPlainNumber()}, null, null, null);
            if (cursor.moveToFirst()) {
                Logger.logDebug(this, "findCallblockerEntry custom number found in database: " + cursor.getString(1));
                return new CallBlockerDbEntry(cursor, "call_blocker_custom_db");
            }
        } catch (RuntimeException e) {
            Logger.logError(this, e);
            return null;
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        return null;
    }

    //-------------------------------------------------------------------
    // emergency db: insert entries
    //-------------------------------------------------------------------

    /**
     * Adds the emergency numbers list to the database. This method should be used for initial population of the database.
     *
     * @return True if the operation was successful
     */
    public boolean insertWhiteListEntries(List<CallBlockerDbEntry> entries) {
        long start = Logger.now();

        SQLiteDatabase db = getDatabase();

        SQLiteStatement compiledStatement = null;

        try {
            db.beginTransaction();

            // Unlike the blocked list, added_ts and is_valid are stored too, all bound as strings;
            // is_valid is written as "1" or "0".
            String sql = "INSERT INTO call_blocker_white_list_db (number, type, added_ts, is_valid) VALUES (?, ?, ?, ?)";

            compiledStatement = db.compileStatement(sql);

            for (CallBlockerDbEntry blockerWhiteListEntry : entries) {
                // Blank numbers are skipped, which is a stricter test than the null check used for
                // the blocked list.
                if (StringUtils.isBlank(blockerWhiteListEntry.getNumber())) continue;

                compiledStatement.bindString(1, blockerWhiteListEntry.getNumber());

                compiledStatement.bindString(2, blockerWhiteListEntry.getType().toString());

                compiledStatement.bindString(3, Long.toString(blockerWhiteListEntry.getAddedTs()));

                compiledStatement.bindString(4, blockerWhiteListEntry.isValid() ? "1" : "0");

                compiledStatement.execute();

                compiledStatement.clearBindings();
            }

            db.setTransactionSuccessful();

            // Logged only on success, and entries.size() also counts entries skipped for blank
            // numbers.
            Logger.logDebug(this, "addCallBlockerWhiteListEntries", "Writing " + entries.size() + " call blocker white list entries to database took " + (Logger.now() - start) + "ms");

            return true;
        } catch (RuntimeException e) {
            Logger.logError(this, e);
            return false;
        } finally {
            closeStatementSafely(compiledStatement);

            endTransactionSafely(db);
        }

    }

    /**
     * The table name is concatenated into the SQL, and the getters pass only this class's fixed
     * table names. A failure returns 0, which cannot be told apart from an empty table.
     */
    int countRows(String tableName) {
        SQLiteStatement statement = null;
        try {
            statement = getDatabase().compileStatement("SELECT COUNT(*) FROM " + tableName + ";");

            // COUNT(*) is read as a long; the cast to int would wrap above Integer.MAX_VALUE rows.
            return (int) statement.simpleQueryForLong();
        } catch (RuntimeException e) {
            Logger.logError(this, e);
            return 0;
        } finally {
            closeStatementSafely(statement);
        }
    }

    /**
     * Counts whitelist rows holding exactly this number, and returns 0 on error.
     */
    public long getWhiteListEntryCount(String number) {

        Logger.logDebug(this, "getCallBlockerWhiteListEntryCount" + " with number: " + number);

        SQLiteStatement statement = null;

        try {

            statement = getDatabase().compileStatement("SELECT COUNT(*) FROM " + CallBlockerDatabase.CALL_BLOCKER_WHITE_LIST_DB_TABLE + " WHERE number=?;");

            // A null number binds SQL NULL, and since number=NULL is never true in SQL, the count
            // is then 0.
            if (number == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, number);
            }

            return statement.simpleQueryForLong();
        } catch (RuntimeException e) {
            Logger.logError(this, e);
            return 0;
        } finally {
            closeStatementSafely(statement);
        }
    }

    //---------------------------------------------------
    // helpers
    //---------------------------------------------------

    private void endTransactionSafely(SQLiteDatabase db) {
        // Ends a transaction begun earlier; without setTransactionSuccessful, this rolls the
        // changes back. Errors are logged and swallowed, so the finally block cannot replace the
        // method's return value with an exception.
        if (db != null) {
            try {
                db.endTransaction();
            } catch (RuntimeException e) {
                Logger.logError(this, e);
            }
        }
    }

    /**
     * Tolerates null, because compileStatement may have thrown before the variable was assigned.
     */
    private void closeStatementSafely(SQLiteStatement stm) {
        if (stm != null) {
            try {
                stm.close();
            } catch (RuntimeException e) {
                Logger.logError(this, e);
            }
        }
    }

    /**
     * Lazily creates the single instance on first use; synchronized so concurrent first calls
     * cannot build two helpers.
     */
    static class InstanceHolder {
        /**
         * The instance lives for the whole process and is built from AntiScamApp.getAppContext().
         */
        @SuppressLint("StaticFieldLeak")
        private static CallBlockerDatabase instance;

        public static synchronized CallBlockerDatabase getInstance() {
            if (instance == null) {
                instance = new CallBlockerDatabase();
            }
            return instance;
        }
    }
}
