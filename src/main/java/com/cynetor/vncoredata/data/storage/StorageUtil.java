/*
 * Shared types for Storage: which back end a key maps to, the internal key it uses there, and the
 * key names callers pass in.
 */
package com.cynetor.vncoredata.data.storage;

public class StorageUtil
{
    public enum StorageType {
        FILE,
        SQLITE
    }

    public enum SecurityLevel {
        AKS,
        VNKS
    }

    /**
     * One row of Storage's mapping, pairing a back end with the key used inside it.
     */
    public static class KeyMapEntry {
        private StorageType storageType;
        private String internalStorageKey;

        public KeyMapEntry(StorageType storageType, String internalStorageKey) {
            this.storageType = storageType;
            this.internalStorageKey = internalStorageKey;
        }

        public StorageType getStorageType() {
            return storageType;
        }

        public String getInternalStorageKey() {
            return internalStorageKey;
        }
    }

    /**
     * Storage resolves only the names registered in applyMapping. A name defined here but not
     * registered throws on put or get.
     */
    public static class StorageKeyNames {
        public static final String IMAGE = "image";

        public static final String USER_UUID = "user_uuid";
        public static final String USER_OAUTH_TOKEN = "user_oauth_token";
        public static final String USER_OAUTH_TOKEN_SECRET = "user_oauth_token_secret";
        public static final String EXTERNAL_SECRET_ID = "external_secret_id";
        public static final String ENVIRONMENT = "environment";
        public static final String CURRENT_VENUE_NAME = "current_venue_name";
        public static final String CURRENT_MERIDIAN_ENVIRONMENT = "current_meridian_environment";
    }
}
