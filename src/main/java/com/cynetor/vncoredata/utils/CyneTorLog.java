/*
 * Wraps android.util.Log. The Object overloads take the tag from the caller's simple class name
 * and then hand off to the String-tag overloads. The String-tag overloads replace a message that
 * Utils.Str.isEmpty reports as empty with "Missing message". They log only while ENABLE_APP_LOGS
 * is true.
 */
package com.cynetor.vncoredata.utils;

import android.util.Log;

public class CyneTorLog
{
    private static class Constants
    {
        /**
         * The flag is not final, so CyneTorLog itself could switch logging off at runtime. It is
         * read again on every call.
         */
        public static boolean ENABLE_APP_LOGS = true;
    }

    public static void e(Object obj, String message)
    {
        // Passing a null obj throws NullPointerException. An anonymous class has an empty simple
        // name, so it gives an empty tag.
        String tag = obj.getClass().getSimpleName();
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        // tag is a String, so this call goes to e(String, String) and does not call itself again.
        CyneTorLog.e(tag, msg);
    }

    public static void d(Object obj, String message)
    {
        String tag = obj.getClass().getSimpleName();
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        CyneTorLog.d(tag, msg);
    }

    public static void i(Object obj, String message)
    {
        String tag = obj.getClass().getSimpleName();
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        CyneTorLog.i(tag, msg);
    }

    public static void w(Object obj, String message)
    {
        String tag = obj.getClass().getSimpleName();
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        CyneTorLog.w(tag, msg);
    }

    public static void v(Object obj, String message)
    {
        String tag = obj.getClass().getSimpleName();
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        CyneTorLog.v(tag, msg);
    }

    public static void e(String tag, String message)
    {
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.e(tag, msg);
        }
    }

    /**
     * Passing ex to Log.e adds its stack trace to the log entry.
     */
    public static void e(String tag, String message, Exception ex)
    {
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.e(tag, msg, ex);
        }
    }

    /**
     * The tag argument is any object, and its class's simple name becomes the tag, as in the
     * single-object overloads.
     */
    public static void e(Object tag, String message, Exception ex)
    {
        String strtag = tag.getClass().getSimpleName();
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.e(strtag, msg, ex);
        }
    }

    public static void w(String tag, String message)
    {
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String message)
    {
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String message)
    {
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String message)
    {
        String msg = (Utils.Str.isEmpty(message)) ? "Missing message" : message;

        if (Constants.ENABLE_APP_LOGS)
        {
            Log.d(tag, msg);
        }
    }

    /**
     * A null exception logs nothing. A null message is logged as the fixed text below, and the
     * stack trace is never included.
     */
    public static void e(Object obj, Exception exception)
    {
        String tag = obj.getClass().getSimpleName();

        if (exception != null)
        {
            if (exception.getMessage() != null)
            {
                e(tag, exception.getMessage());
            }
            else
            {
                e(tag, "Empty exception message...");
            }
        }
    }
}
