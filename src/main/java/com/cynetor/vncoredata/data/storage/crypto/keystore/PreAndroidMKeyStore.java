/*
 * Keeps the AES key for older devices. The key is usable only when the RSA pair and the wrapped
 * copy in storage both exist; loadKey then unwraps the copy with the private key. Otherwise
 * generateKey makes the pair if it is missing, creates a fresh AES key, and stores it wrapped with
 * the public key.
 */
package com.cynetor.vncoredata.data.storage.crypto.keystore;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Before Android M the key store holds only RSA pairs: the AES key is made in software, wrapped
 * with the pair's public key and kept in SQLiteStorage under storageKey.
 */
public class PreAndroidMKeyStore extends KeyStore {
    /**
     * 256 bits gives a 32-byte key.
     */
    private static final int AES_KEY_SIZE = 256;

    private final String storageKey;
    private final boolean generateKeyIfMissing;
    private final String rsaMode;

    public PreAndroidMKeyStore(Context context, SQLiteStorage sqliteStorage, Listener listener, String alias,
                               String storageKey, boolean generateKeyIfMissing, String rsaMode) {
        super(context, sqliteStorage, listener, alias);
        this.storageKey = storageKey;
        this.generateKeyIfMissing = generateKeyIfMissing;
        this.rsaMode = rsaMode;
    }

    @Override
    protected boolean hasKey(java.security.KeyStore androidKeyStore) throws Exception {
        // A pair without a stored wrapped key counts as no key, so activate calls generateKey.
        return androidKeyStore.containsAlias(alias) && sqliteStorage.get(storageKey) != null;
    }

    @Override
    protected SecretKey loadKey(java.security.KeyStore androidKeyStore) throws Exception {
        Cipher rsa = Cipher.getInstance(rsaMode);
        // Only the private key, held in the key store, can unwrap.
        rsa.init(Cipher.UNWRAP_MODE, (PrivateKey) androidKeyStore.getKey(alias, null));
        // Decoded with DEFAULT, the same flag used when storing.
        byte[] wrapped = Base64.decode((String) sqliteStorage.get(storageKey), Base64.DEFAULT);
        return (SecretKey) rsa.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }

    @Override
    protected SecretKey generateKey(java.security.KeyStore androidKeyStore) throws Exception {
        // When generation is not allowed, this error reaches the listener through activate's
        // catch.
        if (!generateKeyIfMissing) {
            throw new IllegalStateException("No secret key stored under " + storageKey);
        }
        // An existing pair is kept, so only the AES key is renewed.
        if (!androidKeyStore.containsAlias(alias)) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate runs for 30 years from now.
            end.add(Calendar.YEAR, 30);
            KeyPairGenerator pairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
            pairGenerator.initialize(new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new javax.security.auth.x500.X500Principal("CN=" + alias))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build());
            pairGenerator.generateKeyPair();
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(AES_KEY_SIZE);
        // The generated key's raw 32 bytes become a plain AES key spec.
        SecretKey key = new SecretKeySpec(generator.generateKey().getEncoded(), "AES");
        // The public key comes from the pair's certificate. Because it is not secret, wrapping
        // needs no access to the private key.
        Certificate certificate = androidKeyStore.getCertificate(alias);
        Cipher rsa = Cipher.getInstance(rsaMode);
        rsa.init(Cipher.WRAP_MODE, certificate.getPublicKey());
        // The wrapped key is stored before the new key is returned. If storing throws, activate
        // reports an error and keeps no key.
        sqliteStorage.put(storageKey, Base64.encodeToString(rsa.wrap(key), Base64.DEFAULT));
        return key;
    }
}
