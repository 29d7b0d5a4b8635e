/*
 * Lets a screen draw under a translucent status bar and pushes one view down by the bar's height
 * so its content stays visible.
 */
package com.galravio.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class ImmersedStatusbarUtils {
    /** Makes the status bar translucent and keeps view clear of it. */
    public static void initAfterSetContentView(Activity activity, View view) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Looks the system's status bar height dimension up by name; if it is absent, the height
        // is 0 and no padding is added.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // Adds to the existing top padding, so calling this twice on one view pads twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
