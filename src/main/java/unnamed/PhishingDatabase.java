/*
 * Keeps the phishing domain list in an encrypted SQLite table and mirrors it in a shared in-memory
 * list from LazyPhishCache. Entries come from the bundled asset set on first use or from imports.
 * They are written in batched transactions and then appended to the cache. A read returns the
 * cache, and when the cache is empty it first rebuilds it by paging through the table.
 * addPhishingEntries, getPhishingEntries and clearPhishingEntries each lock on the cache list, so
 * their table and cache work never interleaves.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.SystemClock;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.common.database.cache.LazyPhishCache;
import com.malwarebytes.antiscam.common.database.phishing.update.PhishingDbImporter;
import com.malwarebytes.antiscam.common.helper.DatabaseReadException;
import com.malwarebytes.antiscam.common.model.PhishingEntry;
import com.malwarebytes.antiscam.common.model.PhishingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;
import net.sqlcipher.database.SQLiteStatement;

public class PhishingDatabase extends EncryptedDatabaseHelper {
    @SuppressLint("StaticFieldLeak")
    static class InstanceHolder {

        static PhishingDatabase instance;

        static {
            // Runs when the holder class is first loaded; if the constructor throws, the error is
            // logged and instance stays null, so getInstance returns null from then on.
            try {
                instance = new PhishingDatabase();
            } catch (Throwable throwable) {
                Logger.logError(InstanceHolder.class, throwable);
            }
        }
    }

    public static PhishingDatabase getInstance() {
        return InstanceHolder.instance;
    }

    private static final String DATABASE_NAME = "phish_db_encr.db";
    private static final int DATABASE_VERSION = 1;

    private final List<PhishingEntry> cache;

    private PhishingDatabase() {
        super(AntiScamApp.getAppContext(), DATABASE_NAME, DATABASE_VERSION, CallBlockerFacade.buildNativeKey());

        // The shared LazyPhishCache list also serves as the lock object for this class.
        cache = LazyPhishCache.getInstance();
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        PhishingTable.createTable(db);
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        PhishingTable.upgradeTable(db, oldVersion, newVersion);
    }

    public void preparePhishingLocalDb() {
        try {
            // Loads the asset domain set for the stored database version and inserts it; the
            // phishing_db_loaded flag records whether that succeeded. Only DatabaseReadException
            // is caught here.
            addPhishingEntries(new PhishingDbImporter().loadDomainsFromAssets(AppPrefs.Versioning.SmsDatabaseVersion.getDatabaseVersion()));
            AppPrefs.setPrefValue("phishing_db_loaded", true);
        } catch (DatabaseReadException e) {
            Logger.logError(this, "preparePhishingLocalDb", e);
            AppPrefs.setPrefValue("phishing_db_loaded", false);
        }
    }

    public void addPhishingEntries(Set<PhishingEntry> entries) {
        // A null set is skipped with a warning; an empty set still opens and commits one empty
        // transaction.
        if (entries == null) {
            Logger.logWarn(this, "addPhishingEntries skipped as no entries returned");
            return;
        }

        synchronized (cache) {
            long start = Logger.now();

            // i starts at 1 and grows once per inserted entry, so the first mid-loop commit comes
            // after 49,999 rows and later ones come every 50,000.
            int i = 1;
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();

            // One compiled statement is reused for every row, and its bindings are cleared after
            // each execute.
            SQLiteStatement statement =
                    db.compileStatement("INSERT INTO " + PhishingTable.TABLE_NAME + " (type, value) VALUES (?, ?)");

            for (PhishingEntry entry : entries) {
                // Entries without a URL are not inserted and are not counted in i.
                if (entry.getType().name() == null || entry.getUrl() == null) {
                    continue;
                }

                i++;

                statement.bindString(1, entry.getType().name());
                statement.bindString(2, entry.getUrl());
                statement.execute();
                statement.clearBindings();

                if (i % 50000 == 0) {
                    // Commits the rows so far and pauses 100 ms before opening the next
                    // transaction, so a large import is split into several commits.
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    SystemClock.sleep(100);

                    db.beginTransaction();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            statement.close();

            Logger.logDebug(this, "addPhishingEntries", "Writing " + entries.size() + " records and total amount inserted items is " + i + " and time spend: " +
                (Logger.now() - start) + " ms");

            // The input set is appended to the cache only after the final commit, so an insert
            // that throws leaves the cache unchanged.
            cache.addAll(entries);
        }
    }

    public List<PhishingEntry> getPhishingEntries() {
        synchronized (cache) {
            long start = Logger.now();

            // The asset import runs only when the flag has never been written; after a failed
            // import the flag exists with false, so this check does not start it again.
            if (!AppPrefs.hasPref("phishing_db_loaded")) {
                preparePhishingLocalDb();
            }

            // An empty cache is rebuilt from the table; a non-empty one is returned as it is.
            if (cache.isEmpty()) {
                Logger.logVerbose(this, "Phishing cache is empty, about to begin extraction from database");

                int rc = 0;

                long offset = 0L;
                String limit;
                int i = 0;

                List<PhishingEntry> list = new ArrayList<>();
                final String[] TABLE_COLUMNS =
                        new String[]{
                            PhishingTable.PHISHING_TYPE,
                            PhishingTable.PHISHING_VALUE
                        };

                do {
                    // The LIMIT string has the form offset,count, and the offset is the number of
                    // rows read so far (0 on the first pass, since offset and rc both start at 0).
                    // Example with 20,000 rows: 0,9000 reads 9000, 9000,9000 reads 9000, and
                    // 18000,9000 reads 2000, which ends the loop.
                    limit = list.size() > 0 ? String.valueOf(list.size()) : (offset += rc) + "";
                    limit += ",9000";

                    Cursor cursor = getDatabase().query(PhishingTable.TABLE_NAME, TABLE_COLUMNS, null, null, null, null, null, limit);

                    try {
                        rc = cursor.getCount();

                        if (cursor.moveToFirst()) {
                            do {
                                i++;
                                PhishingEntry e = new PhishingEntry();
                                String typeAsString = cursor.getString(cursor.getColumnIndex(PhishingTable.PHISHING_TYPE));

                                PhishingType type;

                                try {
                                    // A null or unknown type name falls back to
                                    // PhishingType.DEFAULT, so the row is still kept.
                                    type = PhishingType.valueOf(typeAsString);
                                } catch (IllegalArgumentException | NullPointerException exception) {
                                    Logger.logError(this, "getPhishingEntries type is not valid [" + typeAsString + "]", exception);

                                    type = PhishingType.DEFAULT;
                                }

                                e.setType(type);
                                e.setUrl(cursor.getString(cursor.getColumnIndex(PhishingTable.PHISHING_VALUE)));
                                list.add(e);
                            }
                            while (cursor.moveToNext());
                        }
                    }
                    catch (SQLiteDatabaseCorruptException e) {
                        // -1 never equals 9000, so a corrupt page ends the paging and keeps the
                        // rows read so far.
                        rc = -1;

                        Logger.logError(this, "Native SQLiteDatabaseCorruptException occurred while trying to get the cursor count." + " " + e.getMessage());
                    }
                    finally {
                        cursor.close();
                    }
                } while (rc == 9000);

                cache.addAll(list);
                Logger.logDebug(this, "getPhishingEntries generated with items: " + i, "TIME SPENT: " + (Logger.now() - start )/ 1000 + " seconds and cache size: " + list.size());

                // Returns the freshly built list, whose contents were also copied into the cache;
                // later calls with a filled cache return the cache itself, so those callers share
                // that live list.
                return list;
            }

            Logger.logDebug(this, "getPhishingEntries cache not empty " + cache.size());

            return cache;
        }
    }

    public void clearPhishingEntries() {
        synchronized (cache) {
            Logger.logDebug(this, "clearMalwareDatabase");

            getDatabase().beginTransaction();
            getDatabase().delete(PhishingTable.TABLE_NAME, null, null);

            // Removes the table's row from SQLITE_SEQUENCE, so AUTOINCREMENT ids start again from
            // 1 after the clear.
            getDatabase().delete("SQLITE_SEQUENCE", "NAME = ?", new String[] { PhishingTable.TABLE_NAME });

            // The delete and the sequence reset commit together, and the cache is cleared only
            // after that commit.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();

            cache.clear();
        }
    }
}
