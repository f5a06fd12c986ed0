/*
 * Declares the key-value table operations: upsert, delete by key, bulk delete of encrypted rows,
 * and lookups.
 */
package com.cynetor.vncoredata.data.storage.database;

import java.util.List;

public interface KeyValueDao {
    void insert(KeyValue keyValue);

    void delete(KeyValue keyValue);

    void deleteAllEncrypted();

    KeyValue getValue(String key);

    List<KeyValue> getAll();
}
