package com.cynetor.vncoredata.data.storage.crypto.keystore;

import android.content.Context;

import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;

import javax.crypto.SecretKey;

/**
 * Holds one AES secret key under an alias of the Android key store, creating it on first use.
 */
public abstract class KeyStore {

    public interface Listener {
        /** A new key was made, so whatever the old one encrypted can no longer be read. */
        void onGenerateSecretKey();

        void onSecretKeyError(Exception e);
    }

    protected static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    protected final Context context;
    protected final SQLiteStorage sqliteStorage;
    protected final String alias;
    private final Listener listener;
    /**
     * Null until activate() succeeds, and again after a failed activate().
     */
    private SecretKey secretKey;

    protected KeyStore(Context context, SQLiteStorage sqliteStorage, Listener listener, String alias) {
        this.context = context;
        this.sqliteStorage = sqliteStorage;
        this.listener = listener;
        this.alias = alias;
    }

    /**
     * Loads the key, generating it when there is none; on failure the key stays null and the
     * listener hears of the error.
     */
    public void activate() {
        try {
            java.security.KeyStore androidKeyStore = java.security.KeyStore.getInstance(ANDROID_KEY_STORE);
            // load(null) is required before the Android key store can be read.
            androidKeyStore.load(null);
            // A key the subclass cannot find, or loads as null, is replaced by a new one.
            secretKey = hasKey(androidKeyStore) ? loadKey(androidKeyStore) : null;
            if (secretKey == null) {
                secretKey = generateKey(androidKeyStore);
                // Fired only after the new key is assigned.
                listener.onGenerateSecretKey();
            }
        } catch (Exception e) {
            // Cleared so a key from an earlier activate() is not kept after a failure.
            secretKey = null;
            listener.onSecretKeyError(e);
        }
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    protected abstract boolean hasKey(java.security.KeyStore androidKeyStore) throws Exception;

    protected abstract SecretKey loadKey(java.security.KeyStore androidKeyStore) throws Exception;

    protected abstract SecretKey generateKey(java.security.KeyStore androidKeyStore) throws Exception;
}
