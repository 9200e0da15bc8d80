/*
 * Stand-in for SQLCipher's SQLiteDatabaseCorruptException (the library is not served).
 */
package net.sqlcipher.database;

public class SQLiteDatabaseCorruptException extends SQLiteException {

    public SQLiteDatabaseCorruptException(String message, Throwable cause) {
        super(message, cause);
    }
}
