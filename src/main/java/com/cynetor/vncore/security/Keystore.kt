/*
 * Encrypts and decrypts single values under named aliases. encryptText gets or makes the alias's
 * key, encrypts, and records the IV. decryptData reads that IV back. The two calls therefore share
 * state in CyneTorPreferences as well as in the key store.
 */
package com.cynetor.vncore.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.cynetor.vncore.util.CyneTorPreferences

import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

private const val ANDROID_KEY_STORE = "AndroidKeyStore"
private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"

/**
 * Encrypts values with an AES key per alias held in the Android key store. The IV of the last
 * encryption under an alias is kept in CyneTorPreferences, so only that value decrypts.
 */
object Keystore {

    /**
     * A key store must be loaded before it can be read. The Android key store takes no stream or
     * password, so load(null). Each call gets and loads a new instance.
     */
    private fun keyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    fun doesContain(alias: String): Boolean = keyStore().containsAlias(alias)

    private fun secretKey(alias: String): SecretKey {
        val store = keyStore()
        // An existing key is reused, so a value encrypted earlier under the same alias can still
        // be decrypted.
        if (store.containsAlias(alias)) return store.getKey(alias, null) as SecretKey

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        // The key is limited to CBC with PKCS7 padding to match TRANSFORMATION. The key store
        // refuses to use it with any other mode or padding.
        generator.init(KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build())
        return generator.generateKey()
    }

    fun encryptText(context: Context, alias: String, text: String): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher picks a random one, which is read back on the next line.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(alias))
        // The IV is saved before doFinal runs, so it replaces the alias's previous IV even if the
        // encryption then fails.
        CyneTorPreferences.setIv(context, alias, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
        return cipher.doFinal(text.toByteArray(Charsets.UTF_8))
    }

    fun decryptData(context: Context, alias: String, data: ByteArray): String {
        // This must be the IV that the latest encryptText saved for the alias. Ciphertext from an
        // earlier encryption does not come back as it was.
        val iv = CyneTorPreferences.getIv(context, alias) ?: ""
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(alias), IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)))
        return String(cipher.doFinal(data), Charsets.UTF_8)
    }
}
