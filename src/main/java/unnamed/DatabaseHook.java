package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Runs around the key of each encrypted database: after it is set, a file written by an older
 * cipher version is migrated to the current one.
 */
public class DatabaseHook implements SQLiteDatabaseHook {

    public DatabaseHook(Context context) {
    }

    @Override
    public void preKey(SQLiteDatabase database) {
    }

    @Override
    public void postKey(SQLiteDatabase database) {
        database.rawExecSQL("PRAGMA cipher_migrate;");
    }
}
