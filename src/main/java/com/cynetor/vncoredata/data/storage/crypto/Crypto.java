/*
 * Encrypts and decrypts storage values with the key held by a KeyStore. activate must run first.
 * Until then, or after it fails, there is no key: encrypt throws and decrypt returns null. The
 * subclasses choose only the KeyStore.
 */
package com.cynetor.vncoredata.data.storage.crypto;

import android.util.Base64;

import com.cynetor.vncoredata.data.storage.crypto.keystore.KeyStore;
import com.cynetor.vncoredata.utils.CyneTorLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts SQLiteStorage values with the key of its key store: AES/CBC with a fresh IV per value,
 * both given back as Base64.
 */
public abstract class Crypto {

    /**
     * Relays the KeyStore's events, so callers learn when a key was newly made or could not be
     * obtained.
     */
    public interface Listener {
        void onGenerateSecretKey();

        void onSecretKeyError(Exception e);
    }

    /**
     * Both subclasses pass this alias to their key store.
     */
    protected static final String KEY_ALIAS = "vnsqlite";
    private static final String AES_MODE = "AES/CBC/PKCS7Padding";

    private final KeyStore keyStore;

    protected Crypto(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Adapts a Crypto listener to the KeyStore's listener by forwarding each event unchanged.
     */
    protected static KeyStore.Listener keyStoreListener(final Listener listener) {
        return new KeyStore.Listener() {
            @Override
            public void onGenerateSecretKey() {
                listener.onGenerateSecretKey();
            }

            @Override
            public void onSecretKeyError(Exception e) {
                listener.onSecretKeyError(e);
            }
        };
    }

    /**
     * Loads or creates the key. Encryption depends on this running first.
     */
    public void activate() {
        keyStore.activate();
    }

    /**
     * Returns the ciphertext and the IV that decrypt needs, in that order.
     */
    public Object[] encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // No IV is passed, so the cipher picks a random one, returned below.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getSecretKey());
            // PKCS7 always adds padding: a 5-byte value gives 16 bytes of ciphertext, and a
            // 16-byte value gives 32. Sixteen bytes encode as 24 Base64 characters.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return new Object[] {
                    Base64.encodeToString(encrypted, Base64.NO_WRAP),
                    Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
            };
        } catch (Exception e) {
            // Any failure, including a missing key, surfaces as an unchecked exception. The caller
            // gets no partial result.
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Returns null when the value cannot be decrypted with the current key.
     */
    public String decrypt(String value, String encryptionData) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            byte[] iv = Base64.decode(encryptionData, Base64.NO_WRAP);
            // The IV must be the one returned by encrypt for this value. Any error, such as bad
            // Base64 or bad padding, is logged and turned into null.
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getSecretKey(), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CyneTorLog.e(this, "Decryption failed: " + e);
            return null;
        }
    }
}
