/*
 * Builds the start intent from system properties and starts that activity with Robolectric. It
 * then runs the main looper in real time so replies from the server can land. Each tap is followed
 * by two more seconds of running. The final dump walks the activity's views, then the latest popup
 * and dialog if still showing, then the latest toast. Tapped views are looked up on the screen
 * first, then in a showing popup, then in the latest dialog.
 */
package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.util.CommonUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a phone would (the launcher screen, or the screen named by -Dactivity with
 * the string extras of -Dextras=key=value,...), lets it run for -Dseconds (5), makes the taps of
 * -Dtaps and prints the texts that the screen shows. The README's start command runs it.
 */
public class StartApp extends LoggedInSession {

    @Test
    public void start() throws Exception {
        // The ad address is saved before any screen starts and points at the server.
        CommonUtil.setPreferences("AdUrl", server.url() + "news/ad.png");
        // A device's decoder would tell the player how long a clip is: two seconds here.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", "com.galravio.main.MainActivity"));
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                // Splits at the first '=', so "a=b=c" gives key a and value b=c, and an entry
                // without '=' is skipped.
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        run(Long.parseLong(System.getProperty("seconds", "5")) * 1000);
        // -Dtaps=id,id#row,...: taps the view of that id (on the screen, its latest popup or
        // dialog), or the row of that list
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                // For "list#3" the id is list and row 3 of that adapter view is clicked. A plain
                // id is clicked through tap, with its 300 ms pause.
                String[] idRow = tap.split("#");
                View view = find(activity, activity.getResources().getIdentifier(idRow[0], "id", activity.getPackageName()));
                if (idRow.length > 1) {
                    shadowOf((AdapterView<?>) view).performItemClick(Integer.parseInt(idRow[1]));
                } else {
                    tap(view);
                }
                // Two seconds of running after each tap lets the click's work settle before the
                // next tap.
                run(2000);
            }
        }
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup");
            print(popup.getContentView());
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void run(long millis) throws InterruptedException {
        // Alternates 20 ms of looper time with 20 ms of real sleep until the wall clock passes the
        // end, so background threads keep pace with the main thread.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static View find(Activity activity, int id) {
        View view = activity.findViewById(id);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = popup.getContentView().findViewById(id);
        }
        // Falls back to the latest dialog when neither the screen nor a showing popup has the id.
        return view != null ? view : ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Activated views get a leading asterisk, so a selected state shows in the output.
            System.out.println((view.isActivated() ? "* " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
