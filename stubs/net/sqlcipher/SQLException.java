/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (the library is not served): the
 * SQL error that the database stand-in throws.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
