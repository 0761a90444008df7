/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor: not the real library; delegates to Android's SQLite, no encryption.
 * Only what greenDAO 3.2.2's EncryptedDatabase needs: the return type of SQLiteDatabase.rawQuery.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
