/*
 * Shows a short toast on the application context, so callers need no screen.
 */
package com.galravio.util;

import android.widget.Toast;

import com.galravio.application.TrackingApplication;

public class ToastUtil {
    public static void showShort(String message) {
        Toast.makeText(TrackingApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
