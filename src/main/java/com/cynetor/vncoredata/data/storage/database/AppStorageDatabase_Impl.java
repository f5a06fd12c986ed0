/*
 * Implements the abstract database for one KeyValue table. createOpenHelper builds the SQLite
 * helper, and its delegate creates, drops, opens and validates that table.
 * createInvalidationTracker watches the same table, and keyValueDao hands out one shared DAO bound
 * to this database. Creating the tables also writes a schema identity row, which the open helper
 * checks against the expected strings passed to it. clearAllTables empties the table and then
 * compacts the file.
 */
package com.cynetor.vncoredata.data.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AppStorageDatabase_Impl extends AppStorageDatabase {
  /**
   * Cached DAO, declared volatile so that the unlocked read in keyValueDao sees an instance fully
   * built by another thread.
   */
  private volatile KeyValueDao _keyValueDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the two strings after the delegate are the expected identity values
    // compared with room_master_table when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns map to KeyValue: key is the primary key, so a second row with the same key
        // conflicts, and only encryption_data may be NULL; encrypted holds a boolean as 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KeyValue` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `encrypted` INTEGER NOT NULL, `encryption_data` TEXT, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id of 42 combined with OR REPLACE keeps exactly one identity row however often
        // this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9db3d22061caccb9ac392151fa01cb32\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `KeyValue`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the builder and is null when none were
        // added.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored and the tracker initialised before the registered callbacks
        // run, so that those callbacks can already issue queries.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of KeyValue after a migration; the last Column argument is the position
        // in the primary key, 1 for key and 0 for the other columns.
        final HashMap<String, TableInfo.Column> _columnsKeyValue = new HashMap<String, TableInfo.Column>(4);
        _columnsKeyValue.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsKeyValue.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsKeyValue.put("encrypted", new TableInfo.Column("encrypted", "INTEGER", true, 0));
        _columnsKeyValue.put("encryption_data", new TableInfo.Column("encryption_data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeyValue = new TableInfo("KeyValue", _columnsKeyValue, _foreignKeysKeyValue, _indicesKeyValue);
        final TableInfo _existingKeyValue = TableInfo.read(_db, "KeyValue");
        // Any difference in column names, types, nullability, foreign keys or indices aborts
        // opening, and the message shows both shapes.
        if (! _infoKeyValue.equals(_existingKeyValue)) {
          throw new IllegalStateException("Migration didn't properly handle KeyValue(com.cynetor.vncoredata.data.storage.database.KeyValue).\n"
                  + " Expected:\n" + _infoKeyValue + "\n"
                  + " Found:\n" + _existingKeyValue);
        }
      }
    }, "9db3d22061caccb9ac392151fa01cb32", "022452c62f38a4a306900d1559cb46a4");
    // The open helper comes from the configured factory, so the callback above is what drives
    // create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only KeyValue is observed, so observers are notified of changes to that one table.
    return new InvalidationTracker(this, "KeyValue");
  }

  @Override
  public void clearAllTables() {
    // Checks the calling thread through RoomDatabase before the slow delete and VACUUM below.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `KeyValue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file
      // so that VACUUM can shrink it; the cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while the caller still holds
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyValueDao keyValueDao() {
    // Double-checked lazy init: the fast path avoids locking, and the second null check under the
    // lock stops two threads from each building a DAO.
    if (_keyValueDao != null) {
      return _keyValueDao;
    } else {
      synchronized(this) {
        if(_keyValueDao == null) {
          _keyValueDao = new KeyValueDao_Impl(this);
        }
        return _keyValueDao;
      }
    }
  }
}
