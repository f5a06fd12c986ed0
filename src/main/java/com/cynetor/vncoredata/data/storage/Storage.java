/*
 * Singleton front for persisted values. A key name is resolved through a mapping table to one of
 * two back ends: a file store (used for images) or a SQLite store (used for user credentials and
 * identifiers). initInstance must run first to build both back ends, and activate must run before
 * any put or get, because activate fills the mapping those calls depend on. Key parameters, such
 * as an image URL, are passed unchanged to the chosen back end.
 */
package com.cynetor.vncoredata.data.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;
import com.cynetor.vncoredata.data.storage.file.FileStorage;

import java.util.HashMap;
import java.util.Map;

public class Storage
{
    /**
     * Null until initInstance runs; getInstance returns it as is.
     */
    private static Storage instance;
    private Context context;
    private SQLiteStorage sqliteStorage;
    private FileStorage fileStorage;
    
    protected Map<String, StorageUtil.KeyMapEntry> itemsMapping;

    private Storage(Context context, SQLiteStorage sqliteStorage, FileStorage fileStorage, Map<String, StorageUtil.KeyMapEntry> itemsMapping) {
        this.context = context;
        this.sqliteStorage = sqliteStorage;
        this.fileStorage = fileStorage;

        this.itemsMapping = itemsMapping;
    }

    /**
     * The file storage is given the SQLite storage it shares with this instance. The mapping
     * starts empty and is filled only by activate.
     */
    public static void initInstance (Context context, FileStorage.StorageListener storageListener) {
        SQLiteStorage sqliteStorage = SQLiteStorage.create(context);
        FileStorage fileStorage = FileStorage.initInstance(context, sqliteStorage, storageListener);

        Map<String, StorageUtil.KeyMapEntry> itemsMapping = new HashMap<>();

        instance = new Storage(context, sqliteStorage, fileStorage, itemsMapping);
    }

    public static Storage getInstance () {
        return instance;
    }

    public void activate () {
        // The mapping is filled before the back ends are activated.
        applyMapping();

        sqliteStorage.activate();
        fileStorage.activate();
    }

    protected void applyMapping ()
    {
        //File storage
        itemsMapping.put(StorageUtil.StorageKeyNames.IMAGE, new StorageUtil.KeyMapEntry(StorageUtil.StorageType.FILE, FileStorage.DataType.IMAGE.name()));
        //SQLiteStorage
        itemsMapping.put(StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN, new StorageUtil.KeyMapEntry(StorageUtil.StorageType.SQLITE, StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN));
        itemsMapping.put(StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN_SECRET, new StorageUtil.KeyMapEntry(StorageUtil.StorageType.SQLITE, StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN_SECRET));
        itemsMapping.put(StorageUtil.StorageKeyNames.USER_UUID, new StorageUtil.KeyMapEntry(StorageUtil.StorageType.SQLITE, StorageUtil.StorageKeyNames.USER_UUID));
        itemsMapping.put(StorageUtil.StorageKeyNames.EXTERNAL_SECRET_ID, new StorageUtil.KeyMapEntry(StorageUtil.StorageType.SQLITE, StorageUtil.StorageKeyNames.EXTERNAL_SECRET_ID));
    }

    //Storage API
    public void put (StorageKey key, Object object) {
        // A key name absent from the mapping yields a null entry, and the next line then throws
        // NullPointerException.
        StorageUtil.KeyMapEntry entry = getKeyMapEntry(key);
        StorageUtil.StorageType storageType = entry.getStorageType();
        String storageKey = entry.getInternalStorageKey();
        // Null for keys built from a name only, as put(String, Object) does.
        Map<String, Object> params = key.getParams();

        if (storageType == StorageUtil.StorageType.FILE) {
            putInFile(storageKey, params, object);
        } else if (storageType == StorageUtil.StorageType.SQLITE) {
            putInSQLite(storageKey, params, object);
        }
    }

    public void put (String keyName, Object object) {
        StorageKey key = new StorageKey(keyName);
        put(key, object);
    }

    public void putImage (String url, Bitmap bitmap) {
        Map<String, Object> params = new HashMap<>();
        // The URL travels as the "url" parameter of an IMAGE key, and getImage looks it up the
        // same way, so the two must stay in step.
        params.put("url", url);
        StorageKey key = new StorageKey(StorageUtil.StorageKeyNames.IMAGE, params);
        put(key, bitmap);
    }

    public Object get (StorageKey key) {
        Object item = null;

        StorageUtil.KeyMapEntry entry = getKeyMapEntry(key);
        StorageUtil.StorageType storageType = entry.getStorageType();
        String storageKey = entry.getInternalStorageKey();
        Map<String, Object> params = key.getParams();

        if (storageType == StorageUtil.StorageType.FILE) {
            item = getFromFile(storageKey, params);
        } else if (storageType == StorageUtil.StorageType.SQLITE) {
            item = getFromSQLite(storageKey, params);
        }
        return item;
    }

    public Object get (String keyName) {
        StorageKey key = new StorageKey(keyName);
        return get(key);
    }

    public Bitmap getImage (String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        StorageKey key = new StorageKey(StorageUtil.StorageKeyNames.IMAGE, params);

        // A ClassCastException is thrown if the file store returns something other than a Bitmap
        // for this key.
        return (Bitmap) get(key);
    }

    public void clearSQLiteStorage () {
        if (sqliteStorage != null) {
            // Only the SQLite back end is cleared; images in file storage remain.
            sqliteStorage.deleteAllEncrypted();
        }
    }

    //
    // Local API
    //
    public boolean isEmpty() {
        // Reflects only the SQLite back end and ignores file storage.
        return sqliteStorage.isEmpty();
    }

    private void putInFile (String fileKey, Map<String, Object> params, Object object) {
        fileStorage.setData(fileKey, params, object);
    }

    private void putInSQLite (String databaseKey, Map<String, Object> params, Object object) {
        sqliteStorage.put(databaseKey, params, object);
    }

    private Object getFromFile (String fileKey, Map<String, Object> params) {
        return fileStorage.getData(fileKey, params);
    }

    private Object getFromSQLite (String databaseKey, Map<String, Object> params) {
        return sqliteStorage.get(databaseKey, params);
    }

    private StorageUtil.KeyMapEntry getKeyMapEntry(StorageKey key) {
        return itemsMapping.get(key.getName());
    }
}
