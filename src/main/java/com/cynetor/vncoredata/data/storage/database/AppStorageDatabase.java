/*
 * Declares the Room database whose single accessor yields the key-value DAO.
 */
package com.cynetor.vncoredata.data.storage.database;

import androidx.room.RoomDatabase;

public abstract class AppStorageDatabase extends RoomDatabase {
    public abstract KeyValueDao keyValueDao();
}
