/*
 * Keeps app data as files in a "storage" subdirectory of the app's files directory, each encrypted
 * with AES/CBC under a secret key obtained from a platform-dependent KeyStore. A single shared
 * instance is created by initInstance. Either activate or the first encrypted open loads the key.
 * The KeyStore listener wipes the directory whenever a new key is generated or the key fails,
 * because files written under an old key can no longer be decrypted. Writes are handed to task
 * objects through execute, while reads come either from Settings or from synchronous decryption in
 * openInputStream. openInputStream expects each file to start with the IV that openOutputStream
 * writes, and every caught exception is passed to the StorageListener.
 */
package com.cynetor.vncoredata.data.storage.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.security.keystore.KeyProperties;

import com.cynetor.vncoredata.data.storage.crypto.keystore.AndroidMAndHighKeyStore;
import com.cynetor.vncoredata.data.storage.crypto.keystore.KeyStore;
import com.cynetor.vncoredata.data.storage.crypto.keystore.PreAndroidMKeyStore;
import com.cynetor.vncoredata.data.storage.database.SQLiteStorage;
import com.cynetor.vncoredata.utils.CyneTorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

//============================================================================================
public class FileStorage {

    //-----------------------------------------------------------------------------------------
    public enum DataType {
        USER_OAUTH_TOKEN,
        USER_OAUTH_TOKEN_SECRET,
        USER_UUID,
        EXTERNAL_SECRET_ID,
        USER_CREDIT_CARD,
        USER_PROFILE_INFO,
        USER_EXTERNAL_TOKEN,
        SETTINGS,
        IMAGE;

        /**
         * Scans the constants and compares name() exactly and case-sensitively, so "SETTINGS" maps
         * to SETTINGS while "settings", an unknown string or null yields null.
         */
        public static DataType getEnumByString(String codeStr){
            for(DataType e : DataType.class.getEnumConstants()){
                if(e.name().equals(codeStr)){
                    return e;
                }
            }
            return null;
        }
    }

    //-----------------------------------------------------------------------------------------
    public static class StorageListener {
        /**
         * Does nothing by default; callers subclass and override it to receive each exception
         * FileStorage reports through notifyListeners.
         */
        public void onCaughtException(Exception exception) {}
    }

    //-----------------------------------------------------------------------------------------
    public static class StorageResult {
        /**
         * Does nothing by default; ReadImageTask calls it from onPostExecute with the decoded
         * bitmap, or with null when the file is missing or could not be decoded.
         */
        public void onBitmapLoaded(Bitmap bitmap) { }
    }

    //region PROPERTIES =======================================================================
    //-----------------------------------------------------------------------------------------

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Alias under which the KeyStore implementations look up or create the file-encryption key.
     */
    private static final String KEY_ALIAS = "vnstorage";
    private static final int KEY_SIZE = 256;

    /**
     * Passed only to the pre-Android M KeyStore; AES_MODE is what encrypts and decrypts the files
     * themselves.
     */
    private static final String RSA_MODE = "RSA/ECB/OAEPPadding";
    /**
     * Used for both reading and writing, so openInputStream and openOutputStream agree on it; CBC
     * needs the IV that each file keeps in its first block.
     */
    private static final String AES_MODE = "AES/CBC/PKCS7Padding";

    private Context context;

    /**
     * Process-wide singleton, set by initInstance and cleared by clearInstance.
     */
    private static FileStorage g_Instance = null;

    /**
     * Null until initKey fetches it from keyStore; makeFile with force true loads it lazily before
     * any cipher is initialised.
     */
    private SecretKey key;

    private StorageListener listener;
    private KeyStore keyStore;
    private SQLiteStorage sqliteStorage;

    /**
     * Name of the subdirectory under getFilesDir that holds every file; reset deletes the contents
     * of this directory.
     */
    private String storageName;

    //endregion
    //region KEY STORE LISTENER ===============================================================
    //-----------------------------------------------------------------------------------------

    private KeyStore.Listener keyStoreListener = new KeyStore.Listener() {
        // Files encrypted with a previous key become unreadable once a new key exists, so the
        // storage directory is wiped.
        @Override
        public void onGenerateSecretKey() {
            FileStorage.this.reset();
        }

        // On a key failure the files are wiped as well, and the error is forwarded to the
        // StorageListener.
        @Override
        public void onSecretKeyError(Exception e) {
            FileStorage.this.reset();
            FileStorage.this.notifyListeners("onCaughtException", e);
        }
    };

    //endregion
    //region PUBLIC METHODS ===================================================================
    //-----------------------------------------------------------------------------------------

    private FileStorage(Context context, SQLiteStorage sqliteStorage, StorageListener listener) {
        this.context = context;
        this.key = null;

        this.sqliteStorage = sqliteStorage;

        // From Android M the key store gets the CBC block mode and PKCS7 padding matching
        // AES_MODE; older versions get RSA_MODE and the SQLite slot FILE_STORAGE_ENC_KEY instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.keyStore =
                new AndroidMAndHighKeyStore(
                    context,
                    sqliteStorage,
                    keyStoreListener,
                    KEY_ALIAS,
                    KeyProperties.BLOCK_MODE_CBC,
                    KeyProperties.ENCRYPTION_PADDING_PKCS7
                );
        }
        else {
            this.keyStore =
                new PreAndroidMKeyStore(
                    context,
                    sqliteStorage,
                    keyStoreListener,
                    KEY_ALIAS,
                    SQLiteStorage.DataTypes.FILE_STORAGE_ENC_KEY,
                    true,
                    RSA_MODE
                );
        }

        this.storageName = "storage";
        this.listener = listener;

    }

    /**
     * Only the first call constructs the instance; later calls return it and ignore their
     * arguments until clearInstance resets it.
     */
    public static FileStorage initInstance(Context context, SQLiteStorage sqliteStorage, StorageListener listener) {
        if (g_Instance == null) {
            g_Instance = new FileStorage(context, sqliteStorage, listener);
        }
        return g_Instance;
    }

    public static void clearInstance() {
        g_Instance = null;
    }

    public static FileStorage getInstance() {
        return g_Instance;
    }

    /**
     * Loads the secret key up front; without this call the key is still fetched on the first
     * openInputStream or openOutputStream.
     */
    public void activate() {
        initKey();
    }

    public String getStorageName() {
        return storageName;
    }

    @Deprecated
    public void setData(DataType type, Object obj) {
        setData(type, obj, null);
    }

    /**
     * Each call creates a new WriteDataTask and passes type, object and key to its execute.
     */
    @Deprecated
    public void setData(DataType type, Object obj, String key) {
        WriteDataTask task = new WriteDataTask(this);
        task.execute(type, obj, key);
    }

    /**
     * IMAGE requests need a "url" String entry in params and a Bitmap as data; every other type
     * string goes through the enum-based setData with a null key.
     */
    public void setData(String type, Map<String, Object> params, Object data) {
        DataType dataType = DataType.getEnumByString(type);
        if (dataType == DataType.IMAGE) {
            String url = (String) params.get("url");
            writeImage(url, (Bitmap) data);
        }
        else {
            setData(dataType, data);
        }
    }

    /**
     * Passes a null object for the given type to a new WriteDataTask.
     */
    public void clearData(DataType type) {
        WriteDataTask task = new WriteDataTask(this);
        task.execute(type, null);
    }

    @Deprecated
    public Object getData(DataType type) {
        return getData(type, null);
    }

    /**
     * Token, secret, UUID and external ids come from the Settings singleton. Card and profile data
     * are read with readObject from their encrypted files, and settings are read as a UTF string.
     * IMAGE has no case here, so it returns null, and the key argument is not used.
     */
    @Deprecated
    public Object getData(DataType type, String key) {
        Object data = null;
        switch (type) {
            case USER_OAUTH_TOKEN:
                data = Settings.getInstance().getUserToken();
                break;
            case USER_OAUTH_TOKEN_SECRET:
                data = Settings.getInstance().getUserSecret();
                break;
            case USER_UUID:
                data = Settings.getInstance().getUserUUID();
                break;
            case EXTERNAL_SECRET_ID:
                data = Settings.getInstance().getExternalSecretId();
                break;
            case USER_EXTERNAL_TOKEN:
                data = Settings.getInstance().getExternalUserToken();
                break;
            case USER_CREDIT_CARD:
                data = readData("user_credit_card.json");
                break;
            case USER_PROFILE_INFO:
                data = readData("user_profile_info.json");
                break;
            case SETTINGS:
                data = readString("settings.json");
                break;
        }
        return data;
    }

    /**
     * For IMAGE the bitmap is decoded synchronously from the file named after params "url"; other
     * types go through getData(DataType).
     */
    public Object getData(String type, Map<String, Object> params) {
        DataType dataType = DataType.getEnumByString(type);
        if (dataType == DataType.IMAGE) {
            String url = (String) params.get("url");
            return readImage(url);
        }
        else {
            return getData(dataType);
        }
    }

    /**
     * Asynchronous counterpart of readImage(String): ReadImageTask performs the same read in the
     * background and reports through storageResult.
     */
    private void readImage(String url, StorageResult storageResult) {
        ReadImageTask task = new ReadImageTask(this, storageResult);
        task.execute(url);
    }

    /**
     * Decodes on the calling thread and returns null when the file is absent, too short to hold
     * the IV, or not a decodable image.
     */
    private Bitmap readImage(String url) {
        InputStream is = null;
        Bitmap bm = null;
        try {
            is = openInputStream(getFilenameForUrl(url));
            if (is != null) {
                bm = BitmapFactory.decodeStream(is);
            }
        }
        catch(Exception e) {
            notifyListeners("onCaughtException", e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    notifyListeners("onCaughtException", e);
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    private void writeImage(String url, Bitmap data) {
        WriteImageTask task = new WriteImageTask(this);
        task.execute(url, data);
    }

    /**
     * Writes null for every DataType except IMAGE, each through its own WriteDataTask; image files
     * are not touched here.
     */
    public void clearUserData() {
        setData(DataType.USER_UUID, null);
        setData(DataType.USER_OAUTH_TOKEN, null);
        setData(DataType.USER_OAUTH_TOKEN_SECRET, null);
        setData(DataType.EXTERNAL_SECRET_ID, null);
        setData(DataType.USER_EXTERNAL_TOKEN, null);
        setData(DataType.USER_CREDIT_CARD, null);
        setData(DataType.USER_PROFILE_INFO, null);
        setData(DataType.SETTINGS, null);
    }

    /**
     * Deletes each entry directly inside the storage directory, where a non-empty subdirectory
     * would stay because File.delete fails on it. makeFile with a null name returns the directory
     * itself, and force false avoids loading the key just to delete files.
     */
    public void reset() {
        try {
            File storageDir = makeFile(null, false);
            String[] fileList = storageDir.list();
            if (fileList != null) {
                for (String fileName : fileList) {
                    new File(storageDir, fileName).delete();
                }
            }
        } catch (Exception e){
            notifyListeners("onCaughtException", e);
            e.printStackTrace();
        }
    }

    //endregion
    //region PRIVATE METHODS ==================================================================
    //-----------------------------------------------------------------------------------------


    private void initKey() {

        // The key is fetched only once; reset removes files but keeps the cached key.
        if (key == null) {

            keyStore.activate();
            key = keyStore.getSecretKey();
        }
    }

    /**
     * Expects the decrypted stream to hold an ObjectOutputStream header followed by one writeUTF
     * string; returns null when the file cannot be opened or read.
     */
    private String readString(String filename) {
        InputStream is = openInputStream(filename);
        ObjectInputStream input = null;
        String data;

        if (is != null) {
            try {
                input = new ObjectInputStream(is);
                data = input.readUTF();
            } catch (Exception e) {
                data = null;
                notifyListeners("onCaughtException", e);
                CyneTorLog.i(this, "Read data exception:" + filename);
            } finally {
                try {
                    // Closing the ObjectInputStream also closes the cipher stream below it; is is
                    // closed directly only when the ObjectInputStream constructor failed.
                    if (input != null){
                        input.close();
                    }
                    else if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    notifyListeners("onCaughtException", e);
                    e.printStackTrace();
                }
            }
        }
        else {
            data = null;
        }

        return data;
    }

    /**
     * Same flow as readString, but it returns one object read with readObject; any failure gives
     * null after the listener is notified.
     */
    private Object readData(String filename) {
        InputStream is = openInputStream(filename);
        ObjectInputStream input = null;
        Object data;

        if (is != null) {
            try {
                input = new ObjectInputStream(is);
                data = input.readObject();
            } catch (Exception e) {
                data = null;
                notifyListeners("onCaughtException", e);
                CyneTorLog.i(this, "Read data exception:" + filename);
            } finally {
                try {
                    if (input != null){
                        input.close();
                    }
                    else if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    notifyListeners("onCaughtException", e);
                    e.printStackTrace();
                }
            }
        }
        else {
            data = null;
        }

        return data;
    }

    private String getFilenameForUrl(String url) {
        // Hashes the two halves of the URL separately and concatenates the decimal hash codes. For
        // example, "abcd" splits at 2 into "ab" (3105) and "cd" (3169), giving "31053169". An odd
        // length puts the extra character in the second half, and a negative hash adds a minus
        // sign.
        int mid = url.length()/2;
        return String.valueOf(url.substring(0, mid).hashCode()) + String.valueOf(url.substring(mid).hashCode());
    }

    //endregion
    //region PROTECTED METHODS ================================================================
    //-----------------------------------------------------------------------------------------

    private synchronized File makeFile(String filename, boolean force) {

        // Synchronized so concurrent tasks do not interleave creating the directory or loading the
        // key; the result of mkdir is not checked, so a failure only shows up when the file is
        // opened.
        File file;

        // Only load the key when the file is going to be encrypted or decrypted
        if (force && key == null) {
            initKey();
        }

        File root = context.getFilesDir();

        if (storageName != null) {
            root = new File(root, storageName);
            if (!root.exists()) {
                root.mkdir();
            }
        }

        // A null filename returns the directory itself, which reset uses to list its contents.
        if (filename != null) {
            file = new File(root, filename);
        }
        else {
            file = root;
        }
        return file;
    }

    /**
     * Deletes one file by name without loading the key; for a missing file, File.delete just
     * returns false.
     */
    protected void remove(String filename) {
        File file = makeFile(filename, false);
        file.delete();
    }

    protected InputStream openInputStream(String filename) {

        // Returns a decrypting stream positioned after the IV, or null when the file is missing,
        // shorter than one block, or the cipher cannot be set up; in those cases the file stream
        // is closed.
        InputStream is = null;
        Cipher cipher;
        int blockSize = 0;
        FileInputStream fis = null;

        try {

            cipher = Cipher.getInstance(AES_MODE);
            // For AES this is 16 bytes, the length of the IV that openOutputStream writes at the
            // start of each file.
            blockSize = cipher.getBlockSize();

            byte[] iv = new byte[blockSize];

            // makeFile with force true loads the key first, so key is set before cipher.init
            // below.
            fis = new FileInputStream(makeFile(filename, true));
            // The first block of the file holds the IV
            if (fis.read(iv) == blockSize) {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                is = new CipherInputStream(fis, cipher);
            } else {
                // Too short to hold the IV: nothing to decrypt, so the file is closed here.
                fis.close();
            }
        }
        catch (Exception e) {
            notifyListeners("onCaughtException", e);

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    notifyListeners("onCaughtException", e);
                    e2.printStackTrace();
                }
            }
        }

        // Callers own the returned stream and must close it, which also closes the underlying
        // file.
        return is;
    }

    protected OutputStream openOutputStream(String filename) {
        OutputStream os;

        Cipher cipher;
        FileOutputStream fos = null;

        // Opens and truncates the file, writes the cipher's IV as the header, and returns a
        // CipherOutputStream that encrypts everything after it; returns null after notifying the
        // listener on any failure.
        os = null;
        try {
            cipher = Cipher.getInstance(AES_MODE);

            fos = new FileOutputStream(makeFile(filename, true));
            // No IV is passed, so the cipher picks a fresh random one for each file; it is written
            // before any ciphertext so openInputStream can read it back.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            fos.write(cipher.getIV()); // IV is stored as the file header
            os = new CipherOutputStream(fos, cipher);
        }
        catch (Exception e) {

            notifyListeners("onCaughtException", e);

            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e2) {
                    notifyListeners("onCaughtException", e);
                }
            }
            e.printStackTrace();
        }

        return os;
    }

    /**
     * Only the "onCaughtException" event is dispatched, and its payload must be an Exception;
     * other event names and a null listener are ignored.
     */
    public void notifyListeners(String eventName, Object payload) {

        if (this.listener != null) {

            if ("onCaughtException".equals(eventName)) {
                listener.onCaughtException((Exception)payload);
            }
        }
    }

    //endregion
}
