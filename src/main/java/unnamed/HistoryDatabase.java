/*
 * Stores call-blocker and phishing history entries in one encrypted SQLite table, reached through
 * a lazily created singleton. Every write and query goes through getDatabase() from the base
 * helper and uses the table and column names from HistoryTable. Rows are turned back into entries
 * by the entry class that matches the row's category column. Most methods catch RuntimeException,
 * log it and return a neutral value (0, -1, null, or an empty or partial list) instead of
 * throwing; getEntryById does not catch. Type changes are kept as type and old_type pairs, so a
 * later call can restore the earlier type.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.model.HistoryEntry;
import com.malwarebytes.antiscam.common.model.PhishingHistoryEntry;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Encrypted database holding the history of call-blocker and phishing events.
 */
public class HistoryDatabase extends EncryptedDatabaseHelper {

    static {
        Logger.setEnabled(CallBlockerDatabase.class, true);
    }

    /**
     * Holds the singleton; the synchronized getter makes the first call create exactly one
     * instance even when several threads call it at once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static HistoryDatabase instance;

        static synchronized HistoryDatabase getInstance() {
            if (null == instance) {
                instance = new HistoryDatabase();
            }

            return instance;
        }
    }

    private HistoryDatabase() {
        // Opens history_db_encr.db at schema version 1 with the key from
        // CallBlockerFacade.buildNativeKey(); a version change runs upgradeTables, which leaves
        // the table as it is.
        super(AntiScamApp.getAppContext(), "history_db_encr.db", 1, CallBlockerFacade.buildNativeKey());
    }

    public static HistoryDatabase getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    protected void createTables(final net.sqlcipher.database.SQLiteDatabase db) {
        HistoryTable.createTable(db);
    }

    @Override
    protected void upgradeTables(final net.sqlcipher.database.SQLiteDatabase db, final int oldVersion, final int newVersion) {
        HistoryTable.onUpgrade(db, oldVersion, newVersion);
    }

    public void clearHistory() {
        try {
            // A null where clause deletes every row; the table itself stays.
            getDatabase().delete(HistoryTable.TABLE_NAME, null, null);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    public int getHistoryCount() {
        SQLiteStatement statement = null;
        long count = 0;

        try {
            // COUNT(*) yields a long that is narrowed to int on return; any failure leaves the
            // result at 0.
            statement = getDatabase().compileStatement("SELECT COUNT(*) FROM " + HistoryTable.TABLE_NAME + ";");

            count = statement.simpleQueryForLong();
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        } finally {
            // Runs in finally so a failed query still releases the statement; closeStatement
            // accepts null for the case where compileStatement itself threw.
            closeStatement(statement);
        }

        return (int) count;
    }

    public long insertEntry(HistoryEntry entry) {
        Logger.logDebug(this, "addCallBlockerHistoryEntry", entry.toString());
        // The entry's own id is written into the primary key column, so the caller chooses ids; a
        // duplicate id makes insertOrThrow throw and the method return -1.
        long nextId = entry.getId();
        ContentValues values = new ContentValues();
        values.put(HistoryTable.COL_SOURCE, entry.getSource());
        // Category is stored by enum name, which getAllEntries and getEntryById compare with
        // CALL_BLOCKER to choose the entry class.
        values.put(HistoryTable.COL_CATEGORY, entry.getCategory().name());
        values.put(HistoryTable.COL_ID, nextId);
        values.put(HistoryTable.COL_TYPE, entry.getType());
        values.put(HistoryTable.COL_OLD_TYPE, entry.getOldType());
        values.put(HistoryTable.COL_TIMESTAMP, entry.getTimestamp());
        values.put(HistoryTable.COL_CALL_DURATION, entry.getCallDuration());
        values.put(HistoryTable.COL_THREATS, entry.getExtra());
        values.put(HistoryTable.COL_HITS, entry.getDetail());

        try {
            getDatabase().insertOrThrow(HistoryTable.TABLE_NAME, null, values);
        } catch (RuntimeException e) {
            Logger.logError(this, e);

            nextId = -1;
        }

        return nextId;
    }

    /**
     * Sets the type of every entry from the given source, keeping the previous type in old_type.
     * A type of -1 restores the previous type instead (3 when none was kept).
     * @param source - The source phone number
     * @param type - The new type, or -1 to restore the previous one
     */
    public void setTypeBySource(String source, int type) {

        try {
            String sql;

            // Restore branch: old_type values -1 and 0 both mean nothing was kept and map to 3,
            // and old_type is then reset to 0. Example: type 5 with old_type 3 becomes type 3 with
            // old_type 0.
            if (type == -1) {
                sql = "UPDATE " + HistoryTable.TABLE_NAME
                        + " SET " + HistoryTable.COL_TYPE + " = "
                        + "CASE WHEN " + HistoryTable.COL_OLD_TYPE
                        + " = \"-1\" THEN \"3\""
                        + " WHEN " + HistoryTable.COL_OLD_TYPE + " = \"0\" THEN \"3\""
                        + " ELSE " + HistoryTable.COL_OLD_TYPE + " END, "
                        + HistoryTable.COL_OLD_TYPE + " = \"0\""
                        + " WHERE " + HistoryTable.COL_SOURCE + " = ? ;";
            }
            else {
                // SQLite evaluates every SET expression against the row as it was before the
                // update, so old_type receives the current type even though type is assigned in
                // the same statement. Example: type 3 set to 5 gives old_type 3 and type 5. The
                // new type is written as quoted text to match the TEXT column.
                sql = "UPDATE " + HistoryTable.TABLE_NAME
                        + " SET " + HistoryTable.COL_OLD_TYPE + " = " + HistoryTable.COL_TYPE + " , "
                        + HistoryTable.COL_TYPE + " = " + "\"" + type + "\""
                        + " WHERE " + HistoryTable.COL_SOURCE + " = ? ;";
            }
            // Source is bound as a parameter; only the int type is joined into the SQL text.
            getDatabase().execSQL(sql, new Object[]{source});
        } catch (SQLiteException e) {
            Logger.logError(this, e);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    public CallBlockerHistoryEntry getCallBlockerEntryBySource(String source) {
        CallBlockerHistoryEntry callBlockerHistoryEntry = null;

        try {
            // Only these six columns are read, so the CallBlockerHistoryEntry built here sees no
            // category, threat or hit columns.
            final String[] TABLE_COLUMNS = new String[]{
                HistoryTable.COL_ID,
                HistoryTable.COL_SOURCE,
                HistoryTable.COL_TIMESTAMP,
                HistoryTable.COL_TYPE,
                HistoryTable.COL_OLD_TYPE,
                HistoryTable.COL_CALL_DURATION
            };
            final String WHERE_CLAUSE = HistoryTable.COL_SOURCE + "=?";
            final String[] WHERE_ARGS = new String[]{source};
            try (Cursor cursor = getDatabase().query(HistoryTable.TABLE_NAME, TABLE_COLUMNS, WHERE_CLAUSE, WHERE_ARGS, null, null, null)) {
                // No ORDER BY is given, so when a source has several rows the last one in SQLite's
                // returned order is used; the result is null when no row matches.
                if (cursor.moveToLast()) {
                    callBlockerHistoryEntry = new CallBlockerHistoryEntry(cursor);
                }
            }
        } catch (SQLiteException e) {
            Logger.logError(this, e);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }

        return callBlockerHistoryEntry;
    }

    /**
     * Rows are matched by source, by a current type equal to oldType and by the exact timestamp;
     * each matched row then gets oldType in old_type and newType in type. If nothing matches,
     * nothing changes and nothing is reported.
     */
    public void updateEntry(String source, int oldType, int newType, long timestamp, long duration) {
        ContentValues values = new ContentValues();
        values.put(HistoryTable.COL_SOURCE, source);
        values.put(HistoryTable.COL_OLD_TYPE, oldType);
        values.put(HistoryTable.COL_TYPE, newType);
        values.put(HistoryTable.COL_TIMESTAMP, timestamp);
        values.put(HistoryTable.COL_CALL_DURATION, duration);
        StringBuilder where = new StringBuilder()
                .append(HistoryTable.COL_SOURCE).append("=? and ")
                .append(HistoryTable.COL_TYPE).append("=? and ")
                .append(HistoryTable.COL_TIMESTAMP).append("=?");
        String[] whereArgs = {source, Integer.toString(oldType), Long.toString(timestamp)};
        try {
            getDatabase().update(
                    HistoryTable.TABLE_NAME,
                    values, where.toString(), whereArgs);
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        }
    }

    public List<HistoryEntry> getAllEntries() {
        List<HistoryEntry> entryList = new ArrayList<>();

        String[] fields = new String[] {
                HistoryTable.COL_SOURCE,
                HistoryTable.COL_CATEGORY,
                HistoryTable.COL_ID,
                HistoryTable.COL_TYPE,
                HistoryTable.COL_OLD_TYPE,
                HistoryTable.COL_TIMESTAMP,
                HistoryTable.COL_CALL_DURATION,
                HistoryTable.COL_THREATS,
                HistoryTable.COL_HITS
        };

        Cursor cursor = null;

        try {
            // Newest first by descending id. A row whose category is null makes equals throw; the
            // catch then returns only the entries built before that row.
            cursor = getDatabase().query(HistoryTable.TABLE_NAME, fields, null, null, null, null, HistoryTable.COL_ID + " DESC");

            if (cursor.moveToFirst()) {
                do {
                    String category = cursor.getString(cursor.getColumnIndex(HistoryTable.COL_CATEGORY));

                    // Any category other than CALL_BLOCKER, including an unknown name, is read as
                    // a phishing entry.
                    if (category.equals(HistoryEntry.Category.CALL_BLOCKER.name())) {
                        entryList.add(new CallBlockerHistoryEntry(cursor));
                    } else {
                        entryList.add(new PhishingHistoryEntry(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            Logger.logError(this, e);
        } finally {
            CloseUtils.close(cursor);
        }

        return entryList;
    }

    public HistoryEntry getEntryById(long id) {
        HistoryEntry entry;
        String[] fields = new String[] {
                HistoryTable.COL_SOURCE,
                HistoryTable.COL_CATEGORY,
                HistoryTable.COL_ID,
                HistoryTable.COL_TYPE,
                HistoryTable.COL_OLD_TYPE,
                HistoryTable.COL_TIMESTAMP,
                HistoryTable.COL_CALL_DURATION,
                HistoryTable.COL_THREATS,
                HistoryTable.COL_HITS
        };

        // Unlike the other readers, this query has no catch, so database errors reach the caller.
        Cursor cursor = getDatabase().query(HistoryTable.TABLE_NAME,
                fields,
                HistoryTable.COL_ID + " = ?",
                new String[]{ String.valueOf(id) },
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            String category = cursor.getString(cursor.getColumnIndex(HistoryTable.COL_CATEGORY));

            if (category.equals(HistoryEntry.Category.CALL_BLOCKER.name())) {
                entry = new CallBlockerHistoryEntry(cursor);
            } else {
                entry = new PhishingHistoryEntry(cursor);
            }
        } else {
            // When no row has this id, the method returns null.
            entry = null;
        }

        cursor.close();

        return entry;
    }

    /**
     * Close failures are logged rather than thrown, so they cannot replace the result of the
     * caller's try block.
     */
    private void closeStatement(SQLiteStatement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (RuntimeException e) {
                Logger.logError(this, e);
            }
        }
    }
}
