/*
 * Static helpers in nested groups: null-safe string checks, main-thread detection and posting, and
 * a copy of a location with non-finite coordinates set to zero.
 */
package com.cynetor.vncoredata.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils
{
    public static class Str
    {
        public static boolean isEmpty(String str)
        {
            return str == null || str.length() == 0;
        }

        /**
         * Null-safe; two nulls are equal.
         */
        public static boolean equals(String a, String b)
        {
            return a == null ? b == null : a.equals(b);
        }
    }

    public static class Thread
    {
        public static boolean isUiThread()
        {
            // A thread with no looper has a null myLooper, so it is never the UI thread.
            return Looper.myLooper() == Looper.getMainLooper();
        }

        public static void runOnUiThread(Context context, Runnable runnable)
        {
            // The runnable is always posted, even from the main thread, so it runs later rather
            // than inline.
            new Handler(context.getMainLooper()).post(runnable);
        }
    }

    public static class Location
    {
        /**
         * A copy whose coordinates are all finite: JSON has no NaN or infinity, so those become 0.
         */
        public static android.location.Location getJsonFriendlyLocation(android.location.Location location)
        {
            // The copy keeps every other field of the location; only latitude, longitude and
            // altitude are changed. A NaN altitude, for example, becomes 0.
            android.location.Location result = new android.location.Location(location);
            result.setLatitude(finite(location.getLatitude()));
            result.setLongitude(finite(location.getLongitude()));
            result.setAltitude(finite(location.getAltitude()));
            return result;
        }

        private static double finite(double value)
        {
            return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
        }
    }
}
