/*
 * Stores named string settings in the KeyValue table. User and session values are encrypted, while
 * key material and security levels stay in plain text. put and get route each known data type to
 * putString or getString, which use the DAO and, for encrypted rows, a Crypto chosen by API level.
 * activate must run before any encrypted value is read or written, because it is what creates the
 * Crypto. When the Crypto reports a new or failing secret key, every encrypted row is deleted.
 */
package com.cynetor.vncoredata.data.storage.database;

import android.content.Context;
import android.os.Build;

import androidx.room.Room;

import com.cynetor.vncoredata.data.storage.crypto.AndroidMAndHighCrypto;
import com.cynetor.vncoredata.data.storage.crypto.Crypto;
import com.cynetor.vncoredata.data.storage.crypto.PreAndroidMCrypto;
import com.cynetor.vncoredata.data.storage.file.FileStorage;

import java.util.List;
import java.util.Map;

public class SQLiteStorage {
	private Context context;
	private Crypto crypto;
	private AppStorageDatabase db;
	/**
	 * Both callbacks wipe the encrypted rows when a new key is generated or the key fails. A
	 * failure is also forwarded to the file storage listeners as onCaughtException.
	 */
	private Crypto.Listener cryptoListener = new Crypto.Listener() {
		@Override
		public void onGenerateSecretKey() {
			deleteAllEncrypted();
		}

		@Override
		public void onSecretKeyError(Exception e) {
			deleteAllEncrypted();
			FileStorage.getInstance().notifyListeners("onCaughtException", e);
		}
	};

	/**
	 * Data type names double as the table's primary keys; SECURITY_LEVEL_PREFIX matches any key
	 * that begins with it.
	 */
	public static class DataTypes {
		public static final String SECURITY_LEVEL_PREFIX = "security_level_";
		public static final String FILE_STORAGE_ENC_KEY = "file_storage_enc_key";
		public static final String SQLITE_STORAGE_ENC_KEY = "sqlite_storage_enc_key";
		public static final String USER_OAUTH_TOKEN = "user_oauth_token";
		public static final String USER_OAUTH_TOKEN_SECRET = "user_oauth_token_secret";
		public static final String USER_UUID = "user_uuid";
		public static final String EXTERNAL_SECRET_ID = "external_secret_id";
		public static final String CURRENT_VENUE_NAME = "current_venue_name";
		public static final String CURRENT_MERIDIAN_ENVIRONMENT = "current_meridian_environment";
	}

	/**
	 * crypto stays null here and is created only by activate.
	 */
	public SQLiteStorage(Context context, AppStorageDatabase db) {
		this.context = context;
		this.db = db;
	}

	public void activate() {
		initCrypto();
	}

	private void initCrypto() {
		// Android M and later get AndroidMAndHighCrypto, older versions get PreAndroidMCrypto;
		// both receive this storage and the listener above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			crypto = new AndroidMAndHighCrypto(context, this, cryptoListener);
		} else {
			crypto = new PreAndroidMCrypto(context, this, cryptoListener);
		}
		crypto.activate();
	}

	/**
	 * dataType must be non-null and value must be a String or null, or the cast throws. The first
	 * three branches store plain text and the rest encrypt, e.g. put(USER_UUID, "abc") stores
	 * ciphertext with encrypted = 1. Any other dataType is ignored and nothing is written.
	 */
	public void put(String dataType, Map<String, Object> meta, Object value) {
		if (dataType.startsWith(DataTypes.SECURITY_LEVEL_PREFIX)) {
			putString(dataType, (String) value, false);
		} else if (DataTypes.FILE_STORAGE_ENC_KEY.equals(dataType)) {
			putString(dataType, (String) value, false);
		} else if (DataTypes.SQLITE_STORAGE_ENC_KEY.equals(dataType)) {
			putString(dataType, (String) value, false);
		} else if (DataTypes.USER_OAUTH_TOKEN.equals(dataType)) {
			putString(dataType, (String) value, true);
		} else if (DataTypes.USER_OAUTH_TOKEN_SECRET.equals(dataType)) {
			putString(dataType, (String) value, true);
		} else if (DataTypes.USER_UUID.equals(dataType)) {
			putString(dataType, (String) value, true);
		} else if (DataTypes.EXTERNAL_SECRET_ID.equals(dataType)) {
			putString(dataType, (String) value, true);
		} else if (DataTypes.CURRENT_VENUE_NAME.equals(dataType)) {
			putString(dataType, (String) value, true);
		} else if (DataTypes.CURRENT_MERIDIAN_ENVIRONMENT.equals(dataType)) {
			putString(dataType, (String) value, true);
		}
	}
	public void put(String dataType, Object value) {
		put(dataType, null, value);
	}

	/**
	 * Reads back any type that put accepts; an unknown dataType or a missing row returns null.
	 */
	public Object get(String dataType, Map<String, Object> meta) {
		if (dataType.startsWith(DataTypes.SECURITY_LEVEL_PREFIX)) {
			return getString(dataType);
		} else if (DataTypes.FILE_STORAGE_ENC_KEY.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.SQLITE_STORAGE_ENC_KEY.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.USER_OAUTH_TOKEN.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.USER_OAUTH_TOKEN_SECRET.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.USER_UUID.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.EXTERNAL_SECRET_ID.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.CURRENT_VENUE_NAME.equals(dataType)) {
			return getString(dataType);
		} else if (DataTypes.CURRENT_MERIDIAN_ENVIRONMENT.equals(dataType)) {
			return getString(dataType);
		}
		return null;
	}
	public Object get(String dataType) {
		return get(dataType, null);
	}

	/**
	 * Leaves plain rows, such as the stored encryption keys and security levels, in place.
	 */
	public void deleteAllEncrypted() {
		db.keyValueDao().deleteAllEncrypted();
	}

	public boolean isEmpty() {
		List<KeyValue> all = db.keyValueDao().getAll();
		// True when the table holds no rows at all, plain or encrypted.
		return all == null || all.size() == 0;
	}

	/**
	 * Synchronized on this instance, so a write and a getString call never interleave. A null
	 * value deletes the row for dataType instead of storing it.
	 */
	private synchronized void putString(String dataType, String value, boolean shouldEncrypt) {
		String encryptionData = null;

		if (value == null) {
			KeyValue keyValue = new KeyValue(dataType, value, shouldEncrypt, null);
			db.keyValueDao().delete(keyValue);
		} else {
			if (shouldEncrypt) {
				// encrypt returns the ciphertext and the data needed to decrypt it
				Object[] encryptedValue = crypto.encrypt(value);
				value = (String) encryptedValue[0];
				encryptionData = (String) encryptedValue[1];
			}

			// Plain values keep encryptionData null; the DAO's upsert replaces any earlier row for
			// the same dataType.
			KeyValue keyValue = new KeyValue(dataType, value, shouldEncrypt, encryptionData);
			db.keyValueDao().insert(keyValue);
		}
	}

	/**
	 * Decryption follows the flag stored in the row, not the data type, so a row written in plain
	 * text reads back unchanged.
	 */
	private synchronized String getString(String dataType) {
		KeyValue keyValue = db.keyValueDao().getValue(dataType);
		if (keyValue == null) return null;
		String result = keyValue.getValue();

		if (keyValue.isEncrypted()) {
			String encryptionData = keyValue.getEncryptionData();
			result = crypto.decrypt(result, encryptionData);
		}

		return result;
	}

	/**
	 * Opens or creates the database file named vn-database; main-thread queries are allowed
	 * because every method here calls the DAO synchronously on the caller's thread.
	 */
	public static SQLiteStorage create(Context context) {
		AppStorageDatabase db = Room.databaseBuilder(context, AppStorageDatabase.class, "vn-database")
				                .allowMainThreadQueries()
				                .build();
		return new SQLiteStorage(context, db);
	}

}
