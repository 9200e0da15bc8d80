/*
 * Base for SQLCipher-backed databases. It keeps the password given at construction and passes it
 * to getWritableDatabase on every getDatabase call. onCreate and onUpgrade are final and only
 * forward to the abstract createTables and upgradeTables, so subclasses define the schema without
 * overriding the open helper's callbacks.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class EncryptedDatabaseHelper extends SQLiteOpenHelper {

    private final String password;

    protected EncryptedDatabaseHelper(Context context, String name, int version, String password) {
        // Passing null selects the default cursor factory. The DatabaseHook built from the same
        // context goes to SQLCipher with every open.
        super(context, name, null, version, new DatabaseHook(context));

        this.password = password;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @SuppressWarnings("NullableProblems")
    public synchronized SQLiteDatabase getDatabase() {
        return getWritableDatabase(password);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }

    protected abstract void createTables(SQLiteDatabase db);

    protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

}
