/*
 * Implements the key-value DAO over the database passed in, keeping one prepared statement object
 * per write and using a pooled query per read. Each write runs inside a transaction that is ended
 * in a finally block, so a failed statement rolls back instead of leaving the transaction open.
 * Each read binds its key, runs SELECT *, locates the columns by name and rebuilds KeyValue
 * objects from the rows. The cursor is closed and the query released whatever happens.
 */
package com.cynetor.vncoredata.data.storage.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class KeyValueDao_Impl implements KeyValueDao {
  /**
   * Database whose transactions wrap every write and whose query method runs every read.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT statement; it is created once in the constructor and reused.
   */
  private final EntityInsertionAdapter __insertionAdapterOfKeyValue;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfKeyValue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEncrypted;

  public KeyValueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE makes insert an upsert: a row whose key already exists is replaced by the new
    // one, e.g. inserting (user_uuid, x) then (user_uuid, y) leaves only y.
    this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `KeyValue`(`key`,`value`,`encrypted`,`encryption_data`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        // Nulls are bound as SQL NULL; key and value are NOT NULL with no default, so a null in
        // either makes the insert fail with a constraint error instead of storing it.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, the form that deleteAllEncrypted matches with encrypted
        // = 1 and that the readers turn back into a boolean with != 0.
        _tmp = value.isEncrypted() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getEncryptionData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEncryptionData());
        }
      }
    };
    this.__deletionAdapterOfKeyValue = new EntityDeletionOrUpdateAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        // Deletes only by primary key: the other fields of the passed object are ignored, and a
        // key with no row deletes nothing.
        return "DELETE FROM `KeyValue` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    // A SharedSQLiteStatement hands out one compiled statement and creates a fresh one only while
    // that statement is already in use.
    this.__preparedStmtOfDeleteAllEncrypted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM KeyValue WHERE `encrypted` = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(KeyValue keyValue) {
    // setTransactionSuccessful is reached only if insert returns normally; otherwise
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyValue.insert(keyValue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(KeyValue keyValue) {
    __db.beginTransaction();
    try {
      // handle binds the key and runs the delete; the changed-row count it returns is dropped
      // here.
      __deletionAdapterOfKeyValue.handle(keyValue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEncrypted() {
    // The statement is acquired before the transaction and released after it ends, so it goes back
    // to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEncrypted.acquire();
    __db.beginTransaction();
    try {
      // Removes every row flagged as encrypted; plain rows stay.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEncrypted.release(_stmt);
    }
  }

  @Override
  public KeyValue getValue(String key) {
    // IS compares like = for text but also matches NULL; because key is NOT NULL, a null argument
    // finds no row.
    final String _sql = "SELECT * FROM KeyValue WHERE `key` is (?)";
    // Taken from a shared pool sized for one argument; it must be released in the finally block
    // below so that it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // SELECT * gives no fixed column order, so each column is located by name; a missing column
      // throws.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("encrypted");
      final int _cursorIndexOfEncryptionData = _cursor.getColumnIndexOrThrow("encryption_data");
      final KeyValue _result;
      // key is the primary key, so at most one row comes back; when there is no row the result is
      // null rather than an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final boolean _tmpEncrypted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
        // Any non-zero integer reads as encrypted.
        _tmpEncrypted = _tmp != 0;
        final String _tmpEncryptionData;
        // May be null, since encryption_data is the only nullable column.
        _tmpEncryptionData = _cursor.getString(_cursorIndexOfEncryptionData);
        _result = new KeyValue(_tmpKey,_tmpValue,_tmpEncrypted,_tmpEncryptionData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<KeyValue> getAll() {
    final String _sql = "SELECT * FROM KeyValue";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("encrypted");
      final int _cursorIndexOfEncryptionData = _cursor.getColumnIndexOrThrow("encryption_data");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      final List<KeyValue> _result = new ArrayList<KeyValue>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row exactly once.
      while(_cursor.moveToNext()) {
        final KeyValue _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final boolean _tmpEncrypted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
        _tmpEncrypted = _tmp != 0;
        final String _tmpEncryptionData;
        _tmpEncryptionData = _cursor.getString(_cursorIndexOfEncryptionData);
        _item = new KeyValue(_tmpKey,_tmpValue,_tmpEncrypted,_tmpEncryptionData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
