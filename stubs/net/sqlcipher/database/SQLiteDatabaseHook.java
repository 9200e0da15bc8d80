/*
 * Stand-in for SQLCipher's SQLiteDatabaseHook (the library is not served): called around
 * setting the key of a database that is being opened.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
