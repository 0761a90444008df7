/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: not the real library; delegates to Android's
 * SQLite, no encryption. Only the members greenDAO 3.2.2's encrypted classes (EncryptedDatabase,
 * DatabaseOpenHelper.EncryptedHelper) call.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;
import android.database.SQLException;

public class SQLiteDatabase {

    /** Only passed as null by greenDAO. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    android.database.sqlite.SQLiteDatabase getDelegate() {
        return delegate;
    }

    /** There is no native library to load. */
    public static void loadLibs(Context context) {
    }

    /**
     * Only constraint violations from execSQL and statement execution are turned into this stub's
     * type. Other failures, and any rawQuery error, reach the caller as Android's exception
     * classes, where SQLCipher raises its own net.sqlcipher ones.
     */
    static SQLiteConstraintException constraint(android.database.sqlite.SQLiteConstraintException e) {
        SQLiteConstraintException ex = new SQLiteConstraintException(e.getMessage());
        ex.initCause(e);
        return ex;
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorAdapter(delegate.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) throws SQLException {
        try {
            delegate.execSQL(sql);
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw constraint(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            delegate.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw constraint(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) throws SQLException {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @SuppressWarnings("deprecation")
    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    public void close() {
        delegate.close();
    }

    private static final class CursorAdapter extends CursorWrapper implements net.sqlcipher.Cursor {
        CursorAdapter(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
