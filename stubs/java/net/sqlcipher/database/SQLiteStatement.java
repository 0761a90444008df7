/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: not the real library; delegates to Android's
 * SQLite, no encryption. Only the members greenDAO 3.2.2's EncryptedDatabaseStatement calls.
 */
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void execute() {
        try {
            delegate.execute();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw SQLiteDatabase.constraint(e);
        }
    }

    public long executeInsert() {
        try {
            return delegate.executeInsert();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw SQLiteDatabase.constraint(e);
        }
    }

    /**
     * This call is not wrapped, so a query with no result row raises Android's
     * SQLiteDoneException, not SQLCipher's net.sqlcipher.database.SQLiteDoneException.
     */
    public long simpleQueryForLong() {
        return delegate.simpleQueryForLong();
    }

    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    public void clearBindings() {
        delegate.clearBindings();
    }

    public void close() {
        delegate.close();
    }
}
