/*
 * Saves, removes, counts and observes Device rows in the device table of a Room database. The
 * constructor prepares an insert adapter, a delete-by-entity adapter and one shared delete-by-UUID
 * statement, all tied to the same database. Every write method runs inside a transaction that
 * commits only when no exception escapes, so list inserts and deletes apply whole or not at all.
 * count borrows a pooled query and returns it at once, while getDevice keeps its query for as long
 * as the returned LiveData can re-run it.
 */
package com.cynetor.vncore.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynetor.vncore.model.Device;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDevice;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDevice;

  /**
   * Compiled once and reused; deleteDevice(String) acquires it, binds, executes and releases it in
   * finally so later calls can get it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDevice;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        // ABORT, the @Insert default, means inserting a device whose deviceUUID already exists
        // fails on the key conflict.
        return "INSERT OR ABORT INTO `device`(`deviceUUID`,`deviceGUID`,`deviceToken`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        // Null fields go through bindNull instead of bindString; positions 1 to 3 follow the
        // column list in the insert query.
        if (value.getDeviceUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceUUID());
        }
        if (value.getDeviceGUID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceGUID());
        }
        if (value.getDeviceToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceToken());
        }
      }
    };
    this.__deletionAdapterOfDevice = new EntityDeletionOrUpdateAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        // With = ?, a device whose deviceUUID is null matches no row, since NULL = NULL is not
        // true in SQLite, so such a delete removes nothing.
        return "DELETE FROM `device` WHERE `deviceUUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        if (value.getDeviceUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceUUID());
        }
      }
    };
    this.__preparedStmtOfDeleteDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the entity delete, IS ? matches NULL: passing null removes the rows whose
        // deviceUUID is NULL, while passing a value removes only rows equal to it.
        final String _query = "DELETE FROM device WHERE deviceUUID IS ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDevices(List<Device> devices) {
    // Room's guard that throws if this blocking call is made inside a suspending transaction from
    // a thread other than that transaction's.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One statement is bound and run per device; if the third of five devices hits a key
      // conflict, the exception skips setTransactionSuccessful and endTransaction rolls back the
      // first two as well.
      __insertionAdapterOfDevice.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDevice(Device device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDevice.insert(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDevices(List<Device> devices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each device is deleted by its deviceUUID; one with no matching row is skipped without
      // error, and no count of removed rows reaches the caller.
      __deletionAdapterOfDevice.handleMultiple(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDevice(Device device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDevice(String deviceUUID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevice.acquire();
    int _argIndex = 1;
    if (deviceUUID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceUUID);
    }
    // The argument is bound before the transaction opens; the finally block ends the transaction
    // and then releases the statement even when the delete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDevice.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM device";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row, so the 0 branch only guards a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Device> getDevice(String deviceUUID) {
    final String _sql = "SELECT * FROM device WHERE deviceUUID IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceUUID);
    }
    // The callable runs when the LiveData becomes active and again whenever Room marks the device
    // table as changed, so observers see later inserts and deletes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"device"}, false, new Callable<Device>() {
      @Override
      public Device call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDeviceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceUUID");
          final int _cursorIndexOfDeviceGUID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceGUID");
          final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceToken");
          final Device _result;
          // Only the first row is read, and no match yields null, which the LiveData passes on to
          // observers.
          if(_cursor.moveToFirst()) {
            final String _tmpDeviceUUID;
            _tmpDeviceUUID = _cursor.getString(_cursorIndexOfDeviceUUID);
            final String _tmpDeviceGUID;
            _tmpDeviceGUID = _cursor.getString(_cursorIndexOfDeviceGUID);
            final String _tmpDeviceToken;
            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
            _result = new Device(_tmpDeviceUUID,_tmpDeviceGUID,_tmpDeviceToken);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same bound query is reused by every re-run of call, so it goes back to the pool only
      // when this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
