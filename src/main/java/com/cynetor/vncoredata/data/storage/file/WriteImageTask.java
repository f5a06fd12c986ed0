/*
 * Caches a Bitmap as a PNG file whose name is built from a URL string. The write is skipped when
 * the image already stored under that name is identical. readImage uses the same naming scheme, so
 * writes and reads for one URL reach the same FileStorage file. Errors go to FileStorage listeners
 * instead of propagating.
 */
package com.cynetor.vncoredata.data.storage.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WriteImageTask extends AsyncTask<Object, Void, Void>
{
    private FileStorage fileStorage;

    public WriteImageTask(FileStorage fileStorage) {
        this.fileStorage = fileStorage;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        String hashUrl = (String)objects[0];
        Bitmap newImage = (Bitmap)objects[1];

        Bitmap existImage = readImage(hashUrl);
        // sameAs compares dimensions, config and pixels, so an unchanged image is not re-encoded
        // or rewritten.
        if (existImage != null && existImage.sameAs(newImage))
            return null;

        OutputStream file = null;

        try
        {
            file = fileStorage.openOutputStream(getFilenameForUrl(hashUrl));
            if (file != null) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                newImage.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        }
        catch (Exception ex) {fileStorage.notifyListeners("onCaughtException", ex);}
        finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ex) {fileStorage.notifyListeners("onCaughtException", ex);ex.printStackTrace();}
        }

        return null;
    }

    /**
     * Splits the URL at length / 2 and joins the decimal hashCode of each half. For example,
     * "abcd" gives "ab" → 3105 and "cd" → 3169, so the name is "31053169". An empty URL gives
     * "00", and a negative hash adds a '-'.
     */
    private String getFilenameForUrl(String url)
    {
        int length = url.length();
        return String.valueOf(url.substring(0, length / 2).hashCode()) + String
                .valueOf(url.substring(length / 2).hashCode());
    }

    public Bitmap readImage(String hashUrl)
    {
        Bitmap image = null;

        InputStream file =  null;

        try
        {
            file = fileStorage.openInputStream(getFilenameForUrl(hashUrl));

            if (file != null) {
                // decodeStream returns null for data it cannot decode, so a damaged file reads
                // back as null, the same as a missing one.
                image = BitmapFactory.decodeStream(file);
            }
        }
        catch (Exception ex)
        {
            fileStorage.notifyListeners("onCaughtException", ex);
        }
        finally
        {
            try
            {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ex) {fileStorage.notifyListeners("onCaughtException", ex);ex.printStackTrace();}
        }

        return image;

    }

}
