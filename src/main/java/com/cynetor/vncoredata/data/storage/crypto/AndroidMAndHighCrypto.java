/*
 * Builds a Crypto whose AES key lives in the Android key store under the shared alias. Its block
 * mode and padding are set to CBC and PKCS7 to match Crypto's cipher.
 */
package com.cynetor.vncoredata.data.storage.crypto;

import android.content.Context;
import android.security.keystore.KeyProperties;

import com.cynetor.vncoredata.data.storage.crypto.keystore.AndroidMAndHighKeyStore;
import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;

public class AndroidMAndHighCrypto extends Crypto {
    public AndroidMAndHighCrypto(Context context, SQLiteStorage sqliteStorage, Listener listener) {
        super(new AndroidMAndHighKeyStore(context, sqliteStorage, keyStoreListener(listener), KEY_ALIAS,
                KeyProperties.BLOCK_MODE_CBC, KeyProperties.ENCRYPTION_PADDING_PKCS7));
    }
}
