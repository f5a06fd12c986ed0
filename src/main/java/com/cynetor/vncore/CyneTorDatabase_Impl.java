/*
 * Room's concrete database. createOpenHelper builds the open helper, whose delegate creates, drops
 * and validates the four tables. createInvalidationTracker registers those tables for change
 * notification, and clearAllTables empties them. Each DAO getter creates its DAO lazily, once per
 * database instance, and returns it from then on. Opening runs in a fixed order: the delegate
 * stores the database, starts the invalidation tracker, then runs registered callbacks, so
 * callbacks see a tracked database.
 */
package com.cynetor.vncore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cynetor.vncore.data.DeviceDao;
import com.cynetor.vncore.data.DeviceDao_Impl;
import com.cynetor.vncore.data.OrganizationDao;
import com.cynetor.vncore.data.OrganizationDao_Impl;
import com.cynetor.vncore.data.UserDao;
import com.cynetor.vncore.data.UserDao_Impl;
import com.cynetor.vncore.data.VenueDao;
import com.cynetor.vncore.data.VenueDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database (Room finds it by name) with the four tables the DAO implementations query:
 * user, organization, venue and device, each keyed by its UUID column.
 */
public final class CyneTorDatabase_Impl extends CyneTorDatabase {

    /**
     * Volatile so that a DAO published under the lock is seen fully built by threads taking the
     * unlocked fast path in userDao. The other three fields follow the same rule.
     */
    private volatile UserDao _userDao;

    private volatile OrganizationDao _organizationDao;

    private volatile VenueDao _venueDao;

    private volatile DeviceDao _deviceDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries version 1. The two strings after the delegate are the identity and
        // legacy hashes that RoomOpenHelper compares with the hash stored in room_master_table
        // when opening an existing file.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Only the UUID key columns are NOT NULL; every other column may hold null. IF NOT
                // EXISTS lets this run on a file that already has the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userUUID` TEXT NOT NULL, `deviceGUID` TEXT, `authToken` TEXT, `authSecret` TEXT, `externalSecretID` TEXT, `emailAddress` TEXT, PRIMARY KEY(`userUUID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `organization` (`organizationUUID` TEXT NOT NULL, `organizationName` TEXT, `currentVenueUUID` TEXT, PRIMARY KEY(`organizationUUID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `venue` (`venueUUID` TEXT NOT NULL, `displayName` TEXT, PRIMARY KEY(`venueUUID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`deviceUUID` TEXT NOT NULL, `deviceGUID` TEXT, `deviceToken` TEXT, PRIMARY KEY(`deviceUUID`))");
                // INSERT OR REPLACE on a fixed id keeps exactly one row, so the stored hash is
                // overwritten rather than duplicated when tables are recreated.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7bcd73d23d0ab614ab496145f237586d')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // room_master_table is not dropped; a following createAllTables replaces its
                // single row.
                db.execSQL("DROP TABLE IF EXISTS `user`");
                db.execSQL("DROP TABLE IF EXISTS `organization`");
                db.execSQL("DROP TABLE IF EXISTS `venue`");
                db.execSQL("DROP TABLE IF EXISTS `device`");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected final void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks stays null when no callbacks were registered, so the null check
                // guards the loop. Callbacks run in registration order.
                if (CyneTorDatabase_Impl.this.mCallbacks != null) {
                    int size = CyneTorDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) CyneTorDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set first because the invalidation tracker setup and the callbacks
                // that follow work on this database.
                CyneTorDatabase_Impl.this.mDatabase = db;
                CyneTorDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (CyneTorDatabase_Impl.this.mCallbacks != null) {
                    int size = CyneTorDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) CyneTorDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before migrations. These four plain tables
                // declare none, so nothing is dropped, and onPostMigrate has none to recreate.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected final void validateMigration(SupportSQLiteDatabase db) {
                // Column arguments are name, type, not-null and primary key position; 1 marks the
                // first key column and 0 a column outside the key. Capacity 6 matches the six
                // columns.
                HashMap<String, TableInfo.Column> _columnsUser = new HashMap<>(6);
                _columnsUser.put("userUUID", new TableInfo.Column("userUUID", "TEXT", true, 1));
                _columnsUser.put("deviceGUID", new TableInfo.Column("deviceGUID", "TEXT", false, 0));
                _columnsUser.put("authToken", new TableInfo.Column("authToken", "TEXT", false, 0));
                _columnsUser.put("authSecret", new TableInfo.Column("authSecret", "TEXT", false, 0));
                _columnsUser.put("externalSecretID", new TableInfo.Column("externalSecretID", "TEXT", false, 0));
                _columnsUser.put("emailAddress", new TableInfo.Column("emailAddress", "TEXT", false, 0));
                // The foreign key and index sets are empty, so any foreign key a migration adds to
                // user makes the comparison fail.
                TableInfo _infoUser = new TableInfo("user", _columnsUser, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingUser = TableInfo.read(db, "user");
                // If a migration left out emailAddress, the found table has five columns against
                // the expected six, and this throws with both descriptions in the message.
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle user(com.cynetor.vncore.model.User).\n Expected:\n" + _infoUser + "\n Found:\n" + _existingUser);
                }
                // The other three tables are checked the same way, in order, so the first
                // mismatching table stops validation.
                HashMap<String, TableInfo.Column> _columnsOrganization = new HashMap<>(3);
                _columnsOrganization.put("organizationUUID", new TableInfo.Column("organizationUUID", "TEXT", true, 1));
                _columnsOrganization.put("organizationName", new TableInfo.Column("organizationName", "TEXT", false, 0));
                _columnsOrganization.put("currentVenueUUID", new TableInfo.Column("currentVenueUUID", "TEXT", false, 0));
                TableInfo _infoOrganization = new TableInfo("organization", _columnsOrganization, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingOrganization = TableInfo.read(db, "organization");
                if (!_infoOrganization.equals(_existingOrganization)) {
                    throw new IllegalStateException("Migration didn't properly handle organization(com.cynetor.vncore.model.Organization).\n Expected:\n" + _infoOrganization + "\n Found:\n" + _existingOrganization);
                }
                HashMap<String, TableInfo.Column> _columnsVenue = new HashMap<>(2);
                _columnsVenue.put("venueUUID", new TableInfo.Column("venueUUID", "TEXT", true, 1));
                _columnsVenue.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
                TableInfo _infoVenue = new TableInfo("venue", _columnsVenue, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingVenue = TableInfo.read(db, "venue");
                if (!_infoVenue.equals(_existingVenue)) {
                    throw new IllegalStateException("Migration didn't properly handle venue(com.cynetor.vncore.model.Venue).\n Expected:\n" + _infoVenue + "\n Found:\n" + _existingVenue);
                }
                HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<>(3);
                _columnsDevice.put("deviceUUID", new TableInfo.Column("deviceUUID", "TEXT", true, 1));
                _columnsDevice.put("deviceGUID", new TableInfo.Column("deviceGUID", "TEXT", false, 0));
                _columnsDevice.put("deviceToken", new TableInfo.Column("deviceToken", "TEXT", false, 0));
                TableInfo _infoDevice = new TableInfo("device", _columnsDevice, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingDevice = TableInfo.read(db, "device");
                if (!_infoDevice.equals(_existingDevice)) {
                    throw new IllegalStateException("Migration didn't properly handle device(com.cynetor.vncore.model.Device).\n Expected:\n" + _infoDevice + "\n Found:\n" + _existingDevice);
                }
            }
        }, "7bcd73d23d0ab614ab496145f237586d", "18208b6a7f633ea90c1730d1385c6ef8");
        // configuration.name gives the file name, and the open callback drives create, upgrade and
        // open through the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables and no views, so both maps are empty; only the four table
        // names are tracked.
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "user", "organization", "venue", "device");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes share one transaction, so they all take effect or none do.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `organization`");
            _db.execSQL("DELETE FROM `venue`");
            _db.execSQL("DELETE FROM `device`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back when setTransactionSuccessful was not reached, for example
            // if a DELETE threw.
            super.endTransaction();
            // The full WAL checkpoint writes logged changes into the main file before VACUUM
            // rebuilds it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already
            // holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.cynetor.vncore.CyneTorDatabase
    public UserDao userDao() {
        // Fast path without the lock once the DAO exists. The second null check under the lock
        // stops two threads from each building one.
        if (this._userDao != null) {
            return this._userDao;
        }
        synchronized (this) {
            if (this._userDao == null) {
                this._userDao = new UserDao_Impl(this);
            }
            return this._userDao;
        }
    }

    @Override // com.cynetor.vncore.CyneTorDatabase
    public OrganizationDao organizationDao() {
        if (this._organizationDao != null) {
            return this._organizationDao;
        }
        synchronized (this) {
            if (this._organizationDao == null) {
                this._organizationDao = new OrganizationDao_Impl(this);
            }
            return this._organizationDao;
        }
    }

    @Override // com.cynetor.vncore.CyneTorDatabase
    public VenueDao venueDao() {
        if (this._venueDao != null) {
            return this._venueDao;
        }
        synchronized (this) {
            if (this._venueDao == null) {
                this._venueDao = new VenueDao_Impl(this);
            }
            return this._venueDao;
        }
    }

    @Override // com.cynetor.vncore.CyneTorDatabase
    public DeviceDao deviceDao() {
        if (this._deviceDao != null) {
            return this._deviceDao;
        }
        synchronized (this) {
            if (this._deviceDao == null) {
                // Same double-checked creation as userDao; the DAO is given this database
                // instance.
                this._deviceDao = new DeviceDao_Impl(this);
            }
            return this._deviceDao;
        }
    }
}
