/*
 * Gathers device helpers: the IMEI, the screen size, and typed access to the "config" preferences
 * file. Booleans and Integers are stored typed, and everything else is stored as its
 * String.valueOf. Reads mirror this, so such values must be read back with String.class.
 */
package com.galravio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galravio.application.TrackingApplication;

public class CommonUtil {
    private static final String PREFERENCES = "config";

    /** The device's IMEI. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceID(Context context) {
        // Requires the READ_PHONE_STATE permission; the annotation only silences lint.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    private static SharedPreferences preferences() {
        // The application context lets this run without a screen, but only after
        // TrackingApplication.onCreate has set it.
        return TrackingApplication.getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A saved value; one never saved reads as "", false or 0. */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(String key, Class<T> type) {
        SharedPreferences sp = preferences();
        // Any other requested class reads as a string; for example, 5L saved earlier reads back as
        // "5" with String.class.
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(sp.getBoolean(key, false));
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(sp.getInt(key, 0));
        }
        return (T) sp.getString(key, "");
    }

    public static void setPreferences(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // A null value is saved as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        editor.apply();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getDisplayPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, so the width and height swap when the device turns.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getDisplayPx(context)[0];
    }
}
