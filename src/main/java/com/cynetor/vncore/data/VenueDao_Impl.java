/*
 * Room data access object for the `venue` table, which stores each Venue as a UUID and a display
 * name. Inserts and entity deletes go through prebuilt adapters that bind a Venue's fields in
 * column order. Deleting by a bare UUID uses a shared statement that is acquired and released
 * around each call. Every write runs inside its own transaction, so a failure midway leaves the
 * table unchanged. Reads either return a count at once or return LiveData that re-runs its query
 * whenever the `venue` table changes.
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

import com.cynetor.vncore.model.Venue;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class VenueDao_Impl implements VenueDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a new row that conflicts with an existing one on a unique key
   * replaces it instead of failing the insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVenue;

  /**
   * Matches on `venueUUID = ?`. In SQL, NULL = NULL is not true, so a Venue whose UUID is null
   * deletes no row here.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVenue;

  /**
   * Unlike the entity deletion adapter, this statement uses `IS ?`, so a null argument deletes the
   * rows whose venueUUID is null.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteVenue;

  public VenueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVenue = new EntityInsertionAdapter<Venue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `venue`(`venueUUID`,`displayName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venue value) {
        // Each nullable field is bound with bindNull rather than passed as null to bindString;
        // parameter indexes 1 and 2 follow the column order in the INSERT.
        if (value.getVenueUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVenueUUID());
        }

        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
      }
    };
    this.__deletionAdapterOfVenue = new EntityDeletionOrUpdateAdapter<Venue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `venue` WHERE `venueUUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venue value) {
        if (value.getVenueUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVenueUUID());
        }
      }
    };
    this.__preparedStmtOfDeleteVenue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM venue WHERE venueUUID IS ?";
        return _query;
      }
    };
  }

  @Override
  public void insertVenues(List<Venue> venues) {
    __db.assertNotSuspendingTransaction();
    // The list is written in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped, and endTransaction in the finally block rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVenue.insert(venues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVenue(Venue venue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVenue.insert(venue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVenues(List<Venue> venues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per venue inside the same transaction, so the batch is
      // all or nothing.
      __deletionAdapterOfVenue.handleMultiple(venues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVenue(Venue venue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVenue.handle(venue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVenue(String venueUUID) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts. It is released in the finally
    // block after endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVenue.acquire();
    int _argIndex = 1;
    if (venueUUID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, venueUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVenue.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM venue";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields one row; the fallback to 0 only covers a cursor that has no first
      // row.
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
  public LiveData<Venue> getVenue(String venueUUID) {
    final String _sql = "SELECT * FROM venue WHERE venueUUID IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (venueUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, venueUUID);
    }
    // The statement is bound once and reused each time the invalidation tracker re-runs the
    // callable after a change to `venue`. It is released only in finalize, when the callable is
    // garbage collected.
    return __db.getInvalidationTracker().createLiveData(new String[]{"venue"}, false, new Callable<Venue>() {
      @Override
      public Venue call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfVenueUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "venueUUID");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final Venue _result;
          // Only the first row is read. When no venue has that UUID, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            final String _tmpVenueUUID;
            _tmpVenueUUID = _cursor.getString(_cursorIndexOfVenueUUID);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            _result = new Venue(_tmpVenueUUID,_tmpDisplayName);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
