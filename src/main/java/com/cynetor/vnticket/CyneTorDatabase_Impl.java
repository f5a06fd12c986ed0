/*
 * Room database implementation with two tables, ticketing_account and loyalty, at schema version
 * 4. createOpenHelper gives the SQLite helper from the configuration's factory a RoomOpenHelper
 * delegate. That delegate creates, drops and validates the tables and forwards create and open
 * events to registered callbacks. The invalidation tracker watches both tables, and clearAllTables
 * empties them in one transaction. Each DAO getter lazily builds one instance and reuses it for
 * the life of the database.
 */
package com.cynetor.vnticket;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cynetor.vnticket.data.LoyaltyUserDao;
import com.cynetor.vnticket.data.LoyaltyUserDao_Impl;
import com.cynetor.vnticket.data.TicketingAccountDao;
import com.cynetor.vnticket.data.TicketingAccountDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CyneTorDatabase_Impl extends CyneTorDatabase {

    /**
     * volatile, so the unlocked fast-path read in accountDao sees a fully constructed instance.
     */
    private volatile TicketingAccountDao _ticketingAccountDao;

    private volatile LoyaltyUserDao _loyaltyUserDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 4 is the schema version, which RoomOpenHelper compares with the stored version to choose
        // between create, migrate or plain open.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Column names, types and nullability here must match validateMigration, because
                // it compares the live tables against those expectations field by field.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ticketing_account` (`external_id` TEXT NOT NULL, `email` TEXT NOT NULL, `name` TEXT, `is_sth` INTEGER NOT NULL, `display_account_id` TEXT, `current_display_account_id` TEXT, PRIMARY KEY(`external_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `loyalty` (`externalUserId` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `email` TEXT NOT NULL, `loyaltyBalanceInCents` REAL, `isFromRoom` INTEGER, `loyaltyName` TEXT, `loyaltyUserUUID` TEXT, PRIMARY KEY(`externalUserId`))");
                // Row 42 stores the identity string; it equals the first string passed to
                // RoomOpenHelper below, which RoomOpenHelper uses to match an existing file to
                // this schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23a2c72b7ec4394cfc2f6041cff5f36b')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // room_master_table is left in place; the INSERT OR REPLACE in createAllTables
                // overwrites its row when the tables are recreated.
                db.execSQL("DROP TABLE IF EXISTS `ticketing_account`");
                db.execSQL("DROP TABLE IF EXISTS `loyalty`");
            }

            @Override
            protected final void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no callbacks were added; size is read once before the
                // loop.
                if (CyneTorDatabase_Impl.this.mCallbacks != null) {
                    int size = CyneTorDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        CyneTorDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // Stores the open database and starts the invalidation tracker on it before user
                // onOpen callbacks run, so those callbacks see a ready database.
                CyneTorDatabase_Impl.this.mDatabase = db;
                CyneTorDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (CyneTorDatabase_Impl.this.mCallbacks != null) {
                    int size = CyneTorDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        CyneTorDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected final void validateMigration(SupportSQLiteDatabase db) {
                // Each Column takes its name, SQL type, not-null flag and primary key position,
                // which is 1 for the key column and 0 otherwise.
                HashMap<String, TableInfo.Column> _columnsTicketingAccount = new HashMap<>(6);
                _columnsTicketingAccount.put("external_id", new TableInfo.Column("external_id", "TEXT", true, 1));
                _columnsTicketingAccount.put("email", new TableInfo.Column("email", "TEXT", true, 0));
                _columnsTicketingAccount.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsTicketingAccount.put("is_sth", new TableInfo.Column("is_sth", "INTEGER", true, 0));
                _columnsTicketingAccount.put("display_account_id", new TableInfo.Column("display_account_id", "TEXT", false, 0));
                _columnsTicketingAccount.put("current_display_account_id", new TableInfo.Column("current_display_account_id", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysTicketingAccount = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTicketingAccount = new HashSet<>(0);
                TableInfo _infoTicketingAccount = new TableInfo("ticketing_account", _columnsTicketingAccount, _foreignKeysTicketingAccount, _indicesTicketingAccount);
                // TableInfo.read loads the live schema, and equals compares columns, foreign keys
                // and indices. Any mismatch throws, such as a migration that made name NOT NULL.
                TableInfo _existingTicketingAccount = TableInfo.read(db, "ticketing_account");
                if (!_infoTicketingAccount.equals(_existingTicketingAccount)) {
                    throw new IllegalStateException("Migration didn't properly handle ticketing_account(com.cynetor.vnticket.data.TicketingAccount).\n Expected:\n" + _infoTicketingAccount + "\n Found:\n" + _existingTicketingAccount);
                }
                HashMap<String, TableInfo.Column> _columnsLoyalty = new HashMap<>(8);
                _columnsLoyalty.put("externalUserId", new TableInfo.Column("externalUserId", "TEXT", true, 1));
                _columnsLoyalty.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0));
                _columnsLoyalty.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0));
                _columnsLoyalty.put("email", new TableInfo.Column("email", "TEXT", true, 0));
                _columnsLoyalty.put("loyaltyBalanceInCents", new TableInfo.Column("loyaltyBalanceInCents", "REAL", false, 0));
                _columnsLoyalty.put("isFromRoom", new TableInfo.Column("isFromRoom", "INTEGER", false, 0));
                _columnsLoyalty.put("loyaltyName", new TableInfo.Column("loyaltyName", "TEXT", false, 0));
                _columnsLoyalty.put("loyaltyUserUUID", new TableInfo.Column("loyaltyUserUUID", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysLoyalty = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesLoyalty = new HashSet<>(0);
                TableInfo _infoLoyalty = new TableInfo("loyalty", _columnsLoyalty, _foreignKeysLoyalty, _indicesLoyalty);
                TableInfo _existingLoyalty = TableInfo.read(db, "loyalty");
                if (!_infoLoyalty.equals(_existingLoyalty)) {
                    throw new IllegalStateException("Migration didn't properly handle loyalty(com.cynetor.vnticket.model.LoyaltyUser).\n Expected:\n" + _infoLoyalty + "\n Found:\n" + _existingLoyalty);
                }
            }
        }, "23a2c72b7ec4394cfc2f6041cff5f36b", "fd3c48f2672a62d17b167b7f7cb43253");
        // Config combines the database name with the open callback; the factory in the
        // configuration decides the concrete helper.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no FTS shadow tables or views, both maps stay empty and only the two entity tables
        // are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ticketing_account", "loyalty");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the deletes, checkpoint and VACUUM block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ticketing_account`");
            _db.execSQL("DELETE FROM `loyalty`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so it happens even after a failed delete. The checkpoint flushes
            // the WAL into the main file, and VACUUM, which SQLite refuses inside a transaction,
            // runs only when no outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TicketingAccountDao accountDao() {
        // Fast path without locking; the synchronized block checks again, so two racing threads
        // still create only one DAO.
        if (this._ticketingAccountDao != null) {
            return this._ticketingAccountDao;
        }
        synchronized (this) {
            if (this._ticketingAccountDao == null) {
                this._ticketingAccountDao = new TicketingAccountDao_Impl(this);
            }
            return this._ticketingAccountDao;
        }
    }

    @Override
    public LoyaltyUserDao loyaltyUserDao() {
        // Same double-checked creation as accountDao, using the same lock on this.
        if (this._loyaltyUserDao != null) {
            return this._loyaltyUserDao;
        }
        synchronized (this) {
            if (this._loyaltyUserDao == null) {
                this._loyaltyUserDao = new LoyaltyUserDao_Impl(this);
            }
            return this._loyaltyUserDao;
        }
    }
}
