/*
 * Builds a Crypto whose AES key is wrapped with an RSA pair from the key store. The wrapped key is
 * kept in SQLiteStorage, and a new one is made whenever it is missing.
 */
package com.cynetor.vncoredata.data.storage.crypto;

import android.content.Context;

import com.cynetor.vncoredata.data.storage.crypto.keystore.PreAndroidMKeyStore;
import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;

public class PreAndroidMCrypto extends Crypto {
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    public PreAndroidMCrypto(Context context, SQLiteStorage sqliteStorage, Listener listener) {
        // true lets a missing key be generated. RSA_MODE is used both to wrap and to unwrap the
        // stored AES key.
        super(new PreAndroidMKeyStore(context, sqliteStorage, keyStoreListener(listener), KEY_ALIAS,
                SQLiteStorage.DataTypes.SQLITE_STORAGE_ENC_KEY, true, RSA_MODE));
    }
}
