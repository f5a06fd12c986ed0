/*
 * A KeyStore whose AES key is generated and kept in the Android key store. Having the key means
 * having the alias, and loading it reads it back by alias. Block mode and padding come from the
 * caller and fix which ciphers the key can serve.
 */
package com.cynetor.vncoredata.data.storage.crypto.keystore;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * From Android M the AES key itself lives in the Android key store.
 */
public class AndroidMAndHighKeyStore extends KeyStore {
    private final String blockMode;
    private final String padding;

    public AndroidMAndHighKeyStore(Context context, SQLiteStorage sqliteStorage, Listener listener,
                                   String alias, String blockMode, String padding) {
        super(context, sqliteStorage, listener, alias);
        this.blockMode = blockMode;
        this.padding = padding;
    }

    @Override
    protected boolean hasKey(java.security.KeyStore androidKeyStore) throws Exception {
        // Only the alias is checked, since nothing about this key is kept in SQLiteStorage.
        return androidKeyStore.containsAlias(alias);
    }

    @Override
    protected SecretKey loadKey(java.security.KeyStore androidKeyStore) throws Exception {
        // Key store keys take no password, hence the null.
        return (SecretKey) androidKeyStore.getKey(alias, null);
    }

    @Override
    protected SecretKey generateKey(java.security.KeyStore androidKeyStore) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // The key store binds the key to the given mode and padding and rejects any other use.
        // These must match the cipher that Crypto uses.
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(blockMode)
                .setEncryptionPaddings(padding)
                .build());
        return generator.generateKey();
    }
}
