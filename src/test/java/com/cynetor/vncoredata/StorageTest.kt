/*
 * Exercises the storage layer under Robolectric: the Storage front over SQLite with encrypted and
 * plain values, recovery after the SQLite key disappears from the Android key store, encrypted
 * file storage for settings and images, and the Settings object with its listeners and
 * persistence. setUp installs the key-store provider before Storage is created and activated,
 * passes a listener that collects every exception the file layer reports, and then creates
 * Settings; tearDown clears the FileStorage and Settings singletons so each test loads again from
 * disk. File writes finish on background tasks that post to the main looper, so tests poll with
 * waitFor.
 */
package com.cynetor.vncoredata

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.vncoredata.data.storage.Storage
import com.cynetor.vncoredata.data.storage.StorageUtil
import com.cynetor.vncoredata.data.storage.database.SQLiteStorage
import com.cynetor.vncoredata.data.storage.file.FileStorage
import com.cynetor.vncoredata.data.storage.file.Settings
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Tests assert on the types collected here, for example FileNotFoundException for a missing
     * file or JSONException for unreadable settings.
     */
    private val caught = mutableListOf<Exception>()
    private val listener = object : FileStorage.StorageListener() {
        override fun onCaughtException(exception: Exception) { caught += exception }
    }

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        Storage.initInstance(context, listener)
        Storage.getInstance().activate()
        Settings.initInstance(context, "arena", "1.0")
    }

    @After
    fun tearDown() {
        FileStorage.clearInstance()
        Settings.clearInstance()
    }

    /**
     * FileStorage writes settings.json and the other data files here.
     */
    private fun storageDir() = File(context.filesDir, "storage")

    /** Waits for the AsyncTask writes and the main-thread work they post. */
    private fun waitFor(condition: () -> Boolean) {
        // Gives background writes up to 20 s; the final assertTrue fails the test if the condition
        // never holds.
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Sleeping lets the background task run, and idling the main looper runs the work that
            // task posted.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @Test
    fun encryptedAndPlainValuesRoundTripThroughSQLite() {
        Storage.getInstance().put(StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN, "token-123")
        assertEquals("token-123", Storage.getInstance().get(StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN))

        // A second SQLiteStorage, activated on its own, reads and writes the same stored rows as
        // the Storage front.
        val sqlite = SQLiteStorage.create(context).apply { activate() }
        sqlite.put(SQLiteStorage.DataTypes.SECURITY_LEVEL_PREFIX + "x", "AKS")
        assertEquals("AKS", sqlite.get(SQLiteStorage.DataTypes.SECURITY_LEVEL_PREFIX + "x"))

        // A data type built at run time is the same type as the constant.
        sqlite.put(String(SQLiteStorage.DataTypes.USER_UUID.toCharArray()), "uuid-7")
        assertEquals("uuid-7", sqlite.get(String(SQLiteStorage.DataTypes.USER_UUID.toCharArray())))

        // Putting null removes the value, so the next get returns null.
        Storage.getInstance().put(StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN, null)
        assertNull(Storage.getInstance().get(StorageUtil.StorageKeyNames.USER_OAUTH_TOKEN))
        Storage.getInstance().clearSQLiteStorage()
        assertFalse(Storage.getInstance().isEmpty())
    }

    @Test
    fun lostKeyDropsEncryptedValuesButKeepsPlainOnes() {
        val sqlite = SQLiteStorage.create(context).apply { activate() }
        Storage.getInstance().put(StorageUtil.StorageKeyNames.USER_UUID, "uuid-1")
        sqlite.put(SQLiteStorage.DataTypes.SECURITY_LEVEL_PREFIX + "x", "AKS")
        // Deleting the key-store entry makes the SQLite key unavailable for the next activation.
        java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry("vnsqlite")

        // A new key is generated on activation; what the old key encrypted is dropped.
        Storage.initInstance(context, listener)
        Storage.getInstance().activate()
        // USER_UUID was written through Storage with the old key and is gone, while the
        // security-level value, stored unencrypted, reads back.
        assertNull(Storage.getInstance().get(StorageUtil.StorageKeyNames.USER_UUID))
        assertEquals("AKS", sqlite.get(SQLiteStorage.DataTypes.SECURITY_LEVEL_PREFIX + "x"))
    }

    @Test
    fun fileStorageWritesEncryptedFilesAndImages() {
        val settings = Settings.getInstance()
        settings.setTicketmasterUserAccountNumber("acct-42")
        val file = File(storageDir(), "settings.json")
        // Waits for both the file on disk and a decrypted read that contains the account number,
        // since the write is asynchronous.
        waitFor { file.exists() && (FileStorage.getInstance().getData(FileStorage.DataType.SETTINGS) as String?)?.contains("acct-42") == true }
        // ISO-8859-1 decodes every byte, so any file content becomes text; the plaintext value
        // must not appear in it.
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("acct-42"))
        assertTrue((FileStorage.getInstance().getData(FileStorage.DataType.SETTINGS) as String).contains("acct-42"))

        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        Storage.getInstance().putImage("https://example.test/a.png", bitmap)
        waitFor { Storage.getInstance().getImage("https://example.test/a.png") != null }
        // Reading an image that was never stored returns null and reports FileNotFoundException to
        // the listener.
        assertNull(Storage.getInstance().getImage("https://example.test/other.png"))
        assertTrue(caught.any { it is FileNotFoundException })
    }

    @Test
    fun missingFileReadsAsNullAndIsReported() {
        assertNull(FileStorage.getInstance().getData(FileStorage.DataType.USER_CREDIT_CARD))
        // single() also fails if setUp reported any exception, so this read must be the only
        // failure.
        assertTrue(caught.single() is FileNotFoundException)
    }

    @Test
    fun settingsPersistAcrossInstancesAndTellListeners() {
        var emailChanges = 0
        var accountChanges = 0
        val settings = Settings.getInstance()
        settings.addListener(object : Settings.Listener() {
            override fun onTMUserEmailChanged() { emailChanges++ }
            override fun onTMAccountChanged() { accountChanges++ }
        })
        settings.setTicketmasterUserEmail("fan@example.test")
        settings.setTMAccount(org.json.JSONObject().put("id", 7))
        // Listeners are called synchronously, once per setter, so the counts can be checked
        // without waiting.
        assertEquals(1, emailChanges)
        assertEquals(1, accountChanges)
        // The account is saved under the "tm_account" key, the same key the unreadable-value test
        // writes directly.
        waitFor { File(storageDir(), "settings.json").exists() && (FileStorage.getInstance().getData(FileStorage.DataType.SETTINGS) as String?)?.contains("tm_account") == true }

        Settings.clearInstance()
        // A new instance reads the saved settings.json, so the email and the account id 7 come
        // back from disk.
        val reloaded = Settings.initInstance(context, "arena", "1.0")
        assertEquals("fan@example.test", reloaded.ticketmasterUserEmail)
        assertEquals(7, reloaded.tmAccount.getInt("id"))
    }

    @Test
    fun unreadableSettingsValueIsReportedAsItsException() {
        val settings = Settings.getInstance()
        settings.putString("tm_account", "{not json")
        // The getter falls back to an empty object for text that is not JSON and reports the
        // JSONException.
        assertEquals(0, settings.tmAccount.length())
        assertTrue(caught.any { it is JSONException })
    }

    @Test
    fun resetSettingsStayEmptyAndCorruptSettingsStartEmpty() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("old_pref", "x").commit()
        // has also sees keys in the default shared preferences, not only in the settings file.
        assertTrue(Settings.getInstance().has("old_pref"))
        Settings.getInstance().reset()
        // reset writes an empty JSON object to the settings file.
        waitFor { FileStorage.getInstance().getData(FileStorage.DataType.SETTINGS) == "{}" }
        Settings.clearInstance()
        // After reset and reload, the shared-preference key is not brought back.
        assertFalse(Settings.initInstance(context, "arena", "1.0").has("old_pref"))

        // Writing unreadable text straight to the file simulates a corrupt settings file.
        FileStorage.getInstance().setData(FileStorage.DataType.SETTINGS, "{not json")
        waitFor { FileStorage.getInstance().getData(FileStorage.DataType.SETTINGS) == "{not json" }
        Settings.clearInstance()
        // Loading the corrupt file succeeds with empty settings that still accept values, and
        // reports a JSONException.
        val settings = Settings.initInstance(context, "arena", "1.0")
        settings.setTicketmasterUserEmail("fan@example.test")
        assertEquals("fan@example.test", settings.ticketmasterUserEmail)
        assertTrue(caught.any { it is JSONException })
    }
}
