/*
 * Room entity for the KeyValue table. Each row holds a string value under a unique key, a flag for
 * whether the value is encrypted, and the encryption data that goes with it. The fields are final
 * and set only through the constructor.
 */
package com.cynetor.vncoredata.data.storage.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored value; an encrypted value keeps beside it the data that decrypting it needs.
 */
@Entity(tableName = "KeyValue")
public class KeyValue {
    /**
     * The key is the primary key, so there is one row per key.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "key")
    private final String key;

    @NonNull
    @ColumnInfo(name = "value")
    private final String value;

    @ColumnInfo(name = "encrypted")
    private final boolean encrypted;

    @ColumnInfo(name = "encryption_data")
    private final String encryptionData;

    public KeyValue(String key, String value, boolean encrypted, String encryptionData) {
        this.key = key;
        this.value = value;
        this.encrypted = encrypted;
        this.encryptionData = encryptionData;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getEncryptionData() {
        return encryptionData;
    }
}
