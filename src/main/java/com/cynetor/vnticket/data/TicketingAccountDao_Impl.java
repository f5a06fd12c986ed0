/*
 * Room-backed storage for the ticketing account, laid out like the loyalty DAO. It has an
 * upserting insertion adapter, a key-based deletion adapter, two shared delete statements, and a
 * cursor converter used by both the blocking read and the LiveData read. Writes take either a
 * whole TicketingAccount or just its external id. Reads return the first row of ticketing_account,
 * or null when the table is empty. The LiveData read reruns its query whenever the
 * ticketing_account table is invalidated.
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

import java.util.concurrent.Callable;

/**
 * Room DAO for the ticketing_account table, keyed by external_id. Every write runs in its own
 * transaction, ended in finally.
 */
@SuppressWarnings("unchecked")
public final class TicketingAccountDao_Impl implements TicketingAccountDao {
  private final RoomDatabase __db;

  /**
   * Upserts through INSERT OR REPLACE: a second insert with the same external_id overwrites the
   * stored account instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTicketingAccount;

  /**
   * Matches rows on external_id alone, so an object with a stale email or name still deletes the
   * stored row.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTicketingAccount;

  /**
   * Compiled once and reused; callers acquire it, bind the id, and release it after the
   * transaction.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTicketingAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTicketingAccounts;

  public TicketingAccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTicketingAccount = new EntityInsertionAdapter<TicketingAccount>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ticketing_account`(`external_id`,`email`,`name`,`is_sth`,`display_account_id`,`current_display_account_id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TicketingAccount value) {
        // Placeholders follow the INSERT column list, so name binds to 3 and
        // current_display_account_id to 6; null strings are bound as NULL.
        if (value.getExternalId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExternalId());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // is_sth comes from a non-null boolean, so unlike the other columns it is always bound: 1
        // for a season ticket holder, 0 otherwise.
        final int _tmp;
        _tmp = value.isSeasonTicketHolder() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getDisplayAccountId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayAccountId());
        }
        if (value.getCurrentDisplayAccountId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrentDisplayAccountId());
        }
      }
    };
    this.__deletionAdapterOfTicketingAccount = new EntityDeletionOrUpdateAdapter<TicketingAccount>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ticketing_account` WHERE `external_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TicketingAccount value) {
        if (value.getExternalId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExternalId());
        }
      }
    };
    this.__preparedStmtOfDeleteTicketingAccount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ticketing_account WHERE external_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTicketingAccounts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ticketing_account";
        return _query;
      }
    };
  }

  @Override
  public void insertTicketingAccount(TicketingAccount ticketingAccount) {
    // Room's guard against running this blocking write inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTicketingAccount.insert(ticketingAccount);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTicketingAccount(TicketingAccount ticketingAccount) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTicketingAccount.handle(ticketingAccount);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTicketingAccount(String id) {
    __db.assertNotSuspendingTransaction();
    // A null id binds NULL, and because = never matches NULL in SQL, the delete then removes no
    // rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTicketingAccount.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is dropped; an id with no row deletes nothing and the method
      // returns normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs in finally so the shared statement is handed back even when the delete throws.
      __preparedStmtOfDeleteTicketingAccount.release(_stmt);
    }
  }

  @Override
  public void deleteAllTicketingAccounts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTicketingAccounts.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause, so every ticketing account row is removed in this one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTicketingAccounts.release(_stmt);
    }
  }

  @Override
  public TicketingAccount getTicketingAccount() {
    // No LIMIT here. The converter reads only the first row, so any further rows are ignored, and
    // the query does not fix which row comes first.
    final String _sql = "SELECT * FROM ticketing_account";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return __entityCursorConverter_comCynetorVnticketDataTicketingAccount(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<TicketingAccount> getTicketingAccountLiveData() {
    final String _sql = "SELECT * FROM ticketing_account";
    // Acquired once and shared by every rerun of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query reruns whenever the ticketing_account table is invalidated; the value is null when
    // the table is empty.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ticketing_account"}, false, new Callable<TicketingAccount>() {
      @Override
      public TicketingAccount call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __entityCursorConverter_comCynetorVnticketDataTicketingAccount(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released from finalize, when the callable is collected, because each rerun reuses the
        // statement.
        _statement.release();
      }
    });
  }

  /**
   * Reads the first row of a SELECT * cursor, or null when it has none; columns are looked up by
   * name because SELECT * does not fix their order.
   */
  private TicketingAccount __entityCursorConverter_comCynetorVnticketDataTicketingAccount(Cursor _cursor) {
    // Indexes are looked up by column name before moving to a row, so a renamed or missing column
    // throws even on an empty table.
    final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfIsSeasonTicketHolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sth");
    final int _cursorIndexOfDisplayAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "display_account_id");
    final int _cursorIndexOfCurrentDisplayAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_display_account_id");
    if (!_cursor.moveToFirst()) {
      return null;
    }
    // Any nonzero value reads as true, so the 1 written by bind comes back as true and 0 as false.
    final boolean _tmpIsSeasonTicketHolder = _cursor.getInt(_cursorIndexOfIsSeasonTicketHolder) != 0;
    return new TicketingAccount(_cursor.getString(_cursorIndexOfExternalId), _cursor.getString(_cursorIndexOfEmail),
        _cursor.getString(_cursorIndexOfName), _tmpIsSeasonTicketHolder, _cursor.getString(_cursorIndexOfDisplayAccountId),
        _cursor.getString(_cursorIndexOfCurrentDisplayAccountId));
  }
}
