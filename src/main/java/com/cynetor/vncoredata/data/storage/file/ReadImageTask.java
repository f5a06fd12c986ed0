/*
 * Loads one cached image in the background: doInBackground takes the URL as its first argument and
 * derives the same hashed filename FileStorage uses. It then decrypts the file through
 * FileStorage.openInputStream and decodes a Bitmap. onPostExecute hands the result, possibly null,
 * to the StorageResult on the main thread. Errors are reported through FileStorage.notifyListeners
 * rather than thrown.
 */
package com.cynetor.vncoredata.data.storage.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

//============================================================================================
public class ReadImageTask extends AsyncTask<Object, Void, Bitmap> {

    //region PROPERTIES =======================================================================
    //-----------------------------------------------------------------------------------------

    private FileStorage fileStorage;
    private FileStorage.StorageResult storageResult;

    //endregion
    //region PUBLIC METHODS ===================================================================
    //-----------------------------------------------------------------------------------------

    public ReadImageTask(FileStorage fileStorage, FileStorage.StorageResult storageResult) {
        this.fileStorage = fileStorage;
        this.storageResult = storageResult;
    }

    @Override
    protected Bitmap doInBackground(Object... objects) {
        // Only the first argument is used, and it must be a String URL.
        String url = (String) objects[0];
        return readImage(url);
    }

    /**
     * Returns null when the file is missing, shorter than the IV, or not decodable; an opened
     * stream is closed in finally.
     */
    public Bitmap readImage(String url) {
        InputStream is = null;
        Bitmap bm = null;
        try {
            is = fileStorage.openInputStream(getFilenameForUrl(url));
            if (is != null) {
                bm = BitmapFactory.decodeStream(is);
            }
        }
        catch(Exception e) {
            fileStorage.notifyListeners("onCaughtException", e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    fileStorage.notifyListeners("onCaughtException", e);
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    //endregion
    //region PRIVATE METHODS ==================================================================
    //-----------------------------------------------------------------------------------------

    private String getFilenameForUrl(String url) {
        // Must give the same name as FileStorage.getFilenameForUrl for stored images to be found:
        // the decimal hash of the first half followed by that of the second half.
        int mid = url.length()/2;
        return String.valueOf(url.substring(0, mid).hashCode()) + String.valueOf(url.substring(mid).hashCode());
    }

    //endregion
    //region PROTECTED METHODS ================================================================
    //-----------------------------------------------------------------------------------------


    @Override
    protected void onPostExecute(Bitmap bm) {
        // Runs on the main thread; with a null storageResult the bitmap is simply dropped.
        if (storageResult != null) {
            storageResult.onBitmapLoaded(bm);
        }
    }

    //endregion
}
