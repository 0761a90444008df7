/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteConstraintException: not the real library; delegates to
 * Android's SQLite, no encryption. The stand-in SQLiteDatabase/SQLiteStatement throw it where Android's SQLite
 * reports a constraint violation.
 */
package net.sqlcipher.database;

public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {

    public SQLiteConstraintException() {
    }

    public SQLiteConstraintException(String error) {
        super(error);
    }
}
