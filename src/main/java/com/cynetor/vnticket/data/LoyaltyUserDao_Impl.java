/*
 * Room-backed storage for the loyalty user. The insertion adapter upserts a whole LoyaltyUser,
 * while a deletion adapter and two shared statements remove rows by key or all at once. Both reads
 * go through one cursor converter, which turns the first row into a LoyaltyUser or null. Every
 * member uses the one RoomDatabase passed to the constructor, and each shared statement is
 * acquired per call and released after its transaction ends. The blocking getter queries once on
 * the calling thread, while the LiveData getter reruns the same query each time the loyalty table
 * is invalidated.
 */
package com.cynetor.vnticket.data;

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

import com.cynetor.vnticket.model.LoyaltyUser;

import java.util.concurrent.Callable;

/**
 * Room DAO for the loyalty table, keyed by externalUserId. Every write runs in its own
 * transaction, ended in finally.
 */
@SuppressWarnings("unchecked")
public final class LoyaltyUserDao_Impl implements LoyaltyUserDao {
  /**
   * Database that every adapter and statement here is bound to; the write methods open and end
   * their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Upserts through OR REPLACE: inserting a user whose externalUserId already has a row replaces
   * that row, so two inserts with id "u1" leave one row holding the second user.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLoyaltyUser;

  /**
   * Deletes by the entity's externalUserId only; the other fields of the passed object play no
   * part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLoyaltyUser;

  /**
   * Shared statements are compiled once and handed out by acquire; the caller binds arguments and
   * must release the statement, which the delete methods do in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLoyaltyUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLoyaltyUsers;

  public LoyaltyUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoyaltyUser = new EntityInsertionAdapter<LoyaltyUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `loyalty`(`externalUserId`,`firstName`,`lastName`,`email`,`loyaltyBalanceInCents`,`isFromRoom`,`loyaltyName`,`loyaltyUserUUID`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoyaltyUser value) {
        // Placeholder numbers follow the column list of the INSERT, so email binds to 4 and
        // loyaltyUserUUID to 8; a null getter value is bound as NULL.
        if (value.getExternalUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExternalUserId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getLoyaltyBalanceInCents() == null) {
          stmt.bindNull(5);
        } else {
          // Bound with bindDouble, so a balance such as 1250.5 is stored as 1250.5 rather than cut
          // to a whole number.
          stmt.bindDouble(5, value.getLoyaltyBalanceInCents());
        }
        // Booleans are stored as 1 or 0; a null flag stays NULL.
        final Integer _tmp;
        _tmp = value.isFromRoom() == null ? null : (value.isFromRoom() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getLoyaltyName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLoyaltyName());
        }
        if (value.getLoyaltyUserUUID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLoyaltyUserUUID());
        }
      }
    };
    this.__deletionAdapterOfLoyaltyUser = new EntityDeletionOrUpdateAdapter<LoyaltyUser>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `loyalty` WHERE `externalUserId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoyaltyUser value) {
        if (value.getExternalUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExternalUserId());
        }
      }
    };
    this.__preparedStmtOfDeleteLoyaltyUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM loyalty WHERE externalUserId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLoyaltyUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM loyalty";
        return _query;
      }
    };
  }

  @Override
  public void insertLoyaltyUser(LoyaltyUser loyaltyUser) {
    // Room's check that this blocking call is not made from inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoyaltyUser.insert(loyaltyUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLoyaltyUser(LoyaltyUser loyaltyUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLoyaltyUser.handle(loyaltyUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLoyaltyUser(String externalId) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is reused across calls. A null externalId binds NULL, and because =
    // never matches NULL in SQL, such a call deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLoyaltyUser.acquire();
    int _argIndex = 1;
    if (externalId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, externalId);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is discarded; deleting an id that has no row is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release hands the statement back for the next acquire; it sits in finally so a thrown
      // delete does not leave the statement taken.
      __preparedStmtOfDeleteLoyaltyUser.release(_stmt);
    }
  }

  @Override
  public void deleteAllLoyaltyUsers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLoyaltyUsers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLoyaltyUsers.release(_stmt);
    }
  }

  @Override
  public LoyaltyUser getLoyaltyUser() {
    // LIMIT 1 with no ORDER BY: if the table ever holds more than one row, the query does not fix
    // which one is returned.
    final String _sql = "SELECT * FROM loyalty LIMIT 1";
    // No bind arguments. The query object comes from Room's pool and is returned by release in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return __entityCursorConverter_comCynetorVnticketModelLoyaltyUser(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<LoyaltyUser> getLoyaltyUserLiveData() {
    final String _sql = "SELECT * FROM loyalty LIMIT 1";
    // Acquired once and reused by every rerun of the callable below, so it is not released after
    // each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query reruns whenever the loyalty table is invalidated; the value is null when the table
    // is empty.
    return __db.getInvalidationTracker().createLiveData(new String[]{"loyalty"}, false, new Callable<LoyaltyUser>() {
      @Override
      public LoyaltyUser call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __entityCursorConverter_comCynetorVnticketModelLoyaltyUser(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release is left to finalize, which runs when the callable is garbage collected, because
        // the statement has to outlive each individual query.
        _statement.release();
      }
    });
  }

  /**
   * Reads the first row of a SELECT * cursor, or null when it has none; columns are looked up by
   * name because SELECT * does not fix their order.
   */
  private LoyaltyUser __entityCursorConverter_comCynetorVnticketModelLoyaltyUser(Cursor _cursor) {
    // Column indexes are resolved before checking for a row, so a missing column throws
    // IllegalArgumentException even when the table is empty.
    final int _cursorIndexOfExternalUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalUserId");
    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfLoyaltyBalanceInCents = CursorUtil.getColumnIndexOrThrow(_cursor, "loyaltyBalanceInCents");
    final int _cursorIndexOfIsFromRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromRoom");
    final int _cursorIndexOfLoyaltyName = CursorUtil.getColumnIndexOrThrow(_cursor, "loyaltyName");
    final int _cursorIndexOfLoyaltyUserUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "loyaltyUserUUID");
    if (!_cursor.moveToFirst()) {
      return null;
    }
    // NULL is checked first because getDouble returns a primitive; an absent balance stays null
    // instead of becoming 0.0.
    final Double _tmpLoyaltyBalanceInCents;
    if (_cursor.isNull(_cursorIndexOfLoyaltyBalanceInCents)) {
      _tmpLoyaltyBalanceInCents = null;
    } else {
      _tmpLoyaltyBalanceInCents = _cursor.getDouble(_cursorIndexOfLoyaltyBalanceInCents);
    }
    final Boolean _tmpIsFromRoom;
    if (_cursor.isNull(_cursorIndexOfIsFromRoom)) {
      _tmpIsFromRoom = null;
    } else {
      // Any nonzero stored value reads as true, matching the 1 or 0 written by bind: 1 gives true
      // and 0 gives false.
      _tmpIsFromRoom = _cursor.getInt(_cursorIndexOfIsFromRoom) != 0;
    }
    // isLoyaltyUser has no column, so a stored user reads back with it false.
    return new LoyaltyUser(_cursor.getString(_cursorIndexOfExternalUserId), _cursor.getString(_cursorIndexOfFirstName),
        _cursor.getString(_cursorIndexOfLastName), _cursor.getString(_cursorIndexOfEmail), _tmpLoyaltyBalanceInCents,
        _tmpIsFromRoom, _cursor.getString(_cursorIndexOfLoyaltyName), _cursor.getString(_cursorIndexOfLoyaltyUserUUID), false);
  }
}
