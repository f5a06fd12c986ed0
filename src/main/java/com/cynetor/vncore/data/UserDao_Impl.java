/*
 * Stores User records, each with a device GUID, auth token, auth secret, external secret ID and
 * email address keyed by userUUID, in the user table. Inserts use REPLACE, so storing a user whose
 * userUUID is already present replaces that row instead of failing. All write methods run inside a
 * transaction that is rolled back if anything throws. getUser and count run their pooled query on
 * the calling thread and return a plain value or null, with no LiveData observation.
 */
package com.cynetor.vncore.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynetor.vncore.model.User;

import java.util.List;

@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * Shared by the adapters and statement built in the constructor; every write opens its
   * transaction here.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // REPLACE deletes the conflicting row and inserts the new one whole, so a User with a null
        // emailAddress clears a stored address rather than keeping it.
        return "INSERT OR REPLACE INTO `user`(`userUUID`,`deviceGUID`,`authToken`,`authSecret`,`externalSecretID`,`emailAddress`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Positions 1 to 6 must stay in the column order above; each null field is stored as SQL
        // NULL.
        if (value.getUserUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserUUID());
        }
        if (value.getDeviceGUID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceGUID());
        }
        if (value.getAuthToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthToken());
        }
        if (value.getAuthSecret() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthSecret());
        }
        if (value.getExternalSecretID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExternalSecretID());
        }
        if (value.getEmailAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmailAddress());
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // = ? never matches NULL, so deleting a User whose userUUID is null removes nothing.
        return "DELETE FROM `user` WHERE `userUUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getUserUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserUUID());
        }
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS ? does match NULL: deleteUser(String) with null removes rows whose userUUID is NULL,
        // unlike the entity delete.
        final String _query = "DELETE FROM user WHERE userUUID IS ?";
        return _query;
      }
    };
  }

  @Override
  public void insertUsers(List<User> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With REPLACE, duplicates inside one list do not fail: two users sharing userUUID "u1"
      // leave one row holding the later one's fields.
      __insertionAdapterOfUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUser(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUsers(List<User> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each user is deleted by userUUID; any not in the table is skipped and the removed-row
      // count is not returned.
      __deletionAdapterOfUser.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(String userUUID) {
    __db.assertNotSuspendingTransaction();
    // Borrowed from the shared statement before the try; released in finally after the transaction
    // ends, even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    int _argIndex = 1;
    if (userUUID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public User getUser(String userUUID) {
    final String _sql = "SELECT * FROM user WHERE userUUID IS ?";
    // Pooled query with one bind slot; the IS comparison means a null userUUID finds a row whose
    // userUUID is NULL, if one exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userUUID);
    }
    // Unlike the LiveData reads in this package, this query runs and blocks on the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Name lookups throw if the table lacks any of the six columns, before any row is read.
      final int _cursorIndexOfUserUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "userUUID");
      final int _cursorIndexOfDeviceGUID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceGUID");
      final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
      final int _cursorIndexOfAuthSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "authSecret");
      final int _cursorIndexOfExternalSecretID = CursorUtil.getColumnIndexOrThrow(_cursor, "externalSecretID");
      final int _cursorIndexOfEmailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "emailAddress");
      final User _result;
      // Only the first matching row becomes a User; with no match the caller gets null directly.
      if(_cursor.moveToFirst()) {
        final String _tmpUserUUID;
        _tmpUserUUID = _cursor.getString(_cursorIndexOfUserUUID);
        final String _tmpDeviceGUID;
        _tmpDeviceGUID = _cursor.getString(_cursorIndexOfDeviceGUID);
        final String _tmpAuthToken;
        _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
        final String _tmpAuthSecret;
        _tmpAuthSecret = _cursor.getString(_cursorIndexOfAuthSecret);
        final String _tmpExternalSecretID;
        _tmpExternalSecretID = _cursor.getString(_cursorIndexOfExternalSecretID);
        final String _tmpEmailAddress;
        _tmpEmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
        _result = new User(_tmpUserUUID,_tmpDeviceGUID,_tmpAuthToken,_tmpAuthSecret,_tmpExternalSecretID,_tmpEmailAddress);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on every path, including when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always returns one row; the 0 branch only guards an empty cursor.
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
}
