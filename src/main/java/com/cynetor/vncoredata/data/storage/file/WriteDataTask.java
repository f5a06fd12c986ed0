/*
 * Saves one piece of user or settings data off the main thread. doInBackground takes a data type,
 * a value and an optional third argument. For string values it calls a setter on the Settings
 * singleton, and for the other types it writes a file through the shared FileStorage. A null
 * value, or a non-String where a String is expected, clears the entry: the setter gets null, or
 * the file is removed. Failures are passed to FileStorage listeners as "onCaughtException" instead
 * of being thrown.
 */
package com.cynetor.vncoredata.data.storage.file;

import android.os.AsyncTask;

import com.cynetor.vncoredata.utils.CyneTorLog;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class WriteDataTask extends AsyncTask<Object, Void, Void>
{
    private FileStorage fileStorage;

    public WriteDataTask(FileStorage fileStorage) {
        this.fileStorage = fileStorage;
    }

    @Override
    protected Void doInBackground(Object... objects)
    {
        // objects[0] must be a FileStorage.DataType and objects[1] the value; with fewer than two
        // arguments this throws ArrayIndexOutOfBoundsException.
        FileStorage.DataType dataType = (FileStorage.DataType) objects[0];
        Object value = objects[1];
        String siteId = null;

        if (objects.length > 2)
        {
            siteId = (String)objects[2];
        }

        switch (dataType)
        {
            case USER_UUID:
                // Any value that is not a String, such as an Integer, reaches the setter as null,
                // the same as an explicit null.
                Settings.getInstance().setUserUUID((value != null && value instanceof String) ? (String)value : null);
                break;

            case USER_OAUTH_TOKEN:
                Settings.getInstance().setUserToken((value != null && value instanceof String) ? (String)value : null);
                break;
            case USER_OAUTH_TOKEN_SECRET:
                Settings.getInstance().setUserSecret((value != null && value instanceof String) ? (String)value : null);
                break;
            case EXTERNAL_SECRET_ID:
                Settings.getInstance().setExternalSecretId((value != null && value instanceof String) ? (String)value : null);
                break;
            case USER_EXTERNAL_TOKEN:
                Settings.getInstance().setExternalUserToken((value != null && value instanceof String) ? (String)value : null);
                break;
            case USER_CREDIT_CARD:
                // The value is stored with Java serialization, so an object that is not
                // Serializable fails inside writeData and is only reported to listeners.
                writeData("user_credit_card.json", value);
                break;
            case USER_PROFILE_INFO:
                writeData("user_profile_info.json", value);
                break;
            case SETTINGS:
                // The settings text is stored as a writeUTF record rather than a serialized
                // object, and an encoding over 65535 bytes fails with UTFDataFormatException,
                // which is caught and reported.
                writeString("settings.json", (value != null && value instanceof String) ? (String)value : null);
                break;
        }

        return null;
    }

    /**
     * A null value deletes the file instead of writing it. A null stream from openOutputStream
     * makes the call return quietly, and nothing is reported.
     */
    private void writeData(String filename, Object data)
    {
        if (data == null)
        {
            fileStorage.remove(filename);
            return;
        }

        OutputStream file = fileStorage.openOutputStream(filename);
        if (file == null) {
            return;
        }

        ObjectOutputStream os = null;
        try
        {
            // The ObjectOutputStream constructor already writes the stream header, so it can throw
            // before writeObject runs; os then stays null.
            os = new ObjectOutputStream(file);
            os.writeObject(data);
        }
        catch (Exception ex)
        {
            fileStorage.notifyListeners("onCaughtException", ex);

            CyneTorLog.i(this, "Write data exception:" + filename);
        }
        finally
        {
            try
            {
                // Closing os also closes the file stream under it. The direct file.close() covers
                // the case where the ObjectOutputStream constructor failed.
                if (os != null)
                    os.close();
                else
                    file.close();
            } catch (IOException ex) {fileStorage.notifyListeners("onCaughtException", ex);ex.printStackTrace();}
        }
    }

    private void writeString(String filename, String string)
    {
        if (string == null)
        {
            fileStorage.remove(filename);
            return;
        }

        OutputStream file = fileStorage.openOutputStream(filename);
        if (file == null) {
            return;
        }

        ObjectOutputStream os = null;
        try
        {
            os = new ObjectOutputStream(file);
            os.writeUTF(string);
        }
        catch (Exception ex)
        {
            fileStorage.notifyListeners("onCaughtException", ex);

            CyneTorLog.i(this, "Write String exception:" + filename);
        }
        finally
        {
            try
            {
                if (os != null)
                    os.close();
                else
                    file.close();
            } catch (IOException ex) {fileStorage.notifyListeners("onCaughtException", ex);ex.printStackTrace();}
        }
    }
}
