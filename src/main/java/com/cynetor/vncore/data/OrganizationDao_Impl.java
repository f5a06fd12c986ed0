/*
 * Keeps Organization rows, each holding a name and a current venue UUID, in the organization table
 * through Room. Writes go through prebuilt adapters or one shared DELETE statement, each call
 * opening its own transaction that is rolled back if anything throws. Reads either count the rows
 * on the calling thread or return a LiveData that re-queries one organization whenever the table
 * changes, delivering null while no row matches.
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

import com.cynetor.vncore.model.Organization;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class OrganizationDao_Impl implements OrganizationDao {
  /**
   * Every adapter and statement below is built against this database, and each write begins and
   * ends its transaction on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOrganization;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOrganization;

  /**
   * A single compiled DELETE shared across calls; each acquire must be paired with a release,
   * which deleteOrganization(String) does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrganization;

  public OrganizationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrganization = new EntityInsertionAdapter<Organization>(__db) {
      @Override
      public String createQuery() {
        // ABORT, the @Insert default, fails on a row with the same organizationUUID. Bind
        // positions 1 to 3 must stay in the same order as these columns.
        return "INSERT OR ABORT INTO `organization`(`organizationUUID`,`organizationName`,`currentVenueUUID`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Organization value) {
        // bindNull is used for null fields, so an Organization with no current venue is stored
        // with a NULL currentVenueUUID.
        if (value.getOrganizationUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrganizationUUID());
        }
        if (value.getOrganizationName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrganizationName());
        }
        if (value.getCurrentVenueUUID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurrentVenueUUID());
        }
      }
    };
    this.__deletionAdapterOfOrganization = new EntityDeletionOrUpdateAdapter<Organization>(__db) {
      @Override
      public String createQuery() {
        // = ? never matches NULL, so an Organization whose organizationUUID is null deletes
        // nothing here, whereas deleteOrganization(String) with null uses IS and does remove rows
        // with a NULL organizationUUID.
        return "DELETE FROM `organization` WHERE `organizationUUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Organization value) {
        if (value.getOrganizationUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrganizationUUID());
        }
      }
    };
    this.__preparedStmtOfDeleteOrganization = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM organization WHERE organizationUUID IS ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrganizations(List<Organization> organizations) {
    // Throws if called inside a Room suspending transaction from a thread other than that
    // transaction's; it runs before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the list holds two organizations with the same organizationUUID, the second insert
      // aborts, the first is rolled back with it, and the table is left as it was.
      __insertionAdapterOfOrganization.insert(organizations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrganization(Organization organization) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // On a conflict the exception leaves this method only after endTransaction has rolled the
      // insert back.
      __insertionAdapterOfOrganization.insert(organization);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrganizations(List<Organization> organizations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each organization by organizationUUID in one transaction; ones not in the table
      // are skipped without error.
      __deletionAdapterOfOrganization.handleMultiple(organizations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrganization(Organization organization) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOrganization.handle(organization);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrganization(String organizationUUID) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the try so that release in finally only ever runs for a statement this call
    // holds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrganization.acquire();
    int _argIndex = 1;
    if (organizationUUID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, organizationUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when executeUpdateDelete throws, so the transaction is always ended before the
      // shared statement is handed back.
      __db.endTransaction();
      __preparedStmtOfDeleteOrganization.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM organization";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields exactly one row, so the 0 branch only covers a cursor that has no rows at
      // all.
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
  public LiveData<Organization> getOrganization(String organizationUUID) {
    final String _sql = "SELECT * FROM organization WHERE organizationUUID IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (organizationUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, organizationUUID);
    }
    // Passing the organization table makes Room re-run call whenever that table is written, for
    // example after insertOrganization or deleteOrganization commits.
    return __db.getInvalidationTracker().createLiveData(new String[]{"organization"}, false, new Callable<Organization>() {
      @Override
      public Organization call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are found by name, so a missing column throws here rather than reading the
          // wrong field.
          final int _cursorIndexOfOrganizationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationUUID");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationName");
          final int _cursorIndexOfCurrentVenueUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVenueUUID");
          final Organization _result;
          // If more than one row matched, only the first is used; none gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpOrganizationUUID;
            _tmpOrganizationUUID = _cursor.getString(_cursorIndexOfOrganizationUUID);
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpCurrentVenueUUID;
            _tmpCurrentVenueUUID = _cursor.getString(_cursorIndexOfCurrentVenueUUID);
            _result = new Organization(_tmpOrganizationUUID,_tmpOrganizationName,_tmpCurrentVenueUUID);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is needed by every re-run, so it is returned to the pool only when this
      // callable is finalized by the garbage collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
