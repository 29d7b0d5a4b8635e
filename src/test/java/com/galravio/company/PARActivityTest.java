/*
 * Checks the custom time range of the plate's alarm list. A valid range lists the server's alarms
 * in it, an empty range clears the list with a toast, and a reversed or too long range is refused
 * without a query. openCustomRange starts the activity once per test and reopens the range popup
 * on each call. setRange fills the four text fields directly and presses confirm. Dates are built
 * relative to today with daysAgo, so the asserted times move with the current date.
 */
package com.galravio.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.LoggedInSession;
import com.galravio.cloud_comm.R;
import com.galravio.company.monitor.PARActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PARActivityTest extends LoggedInSession {
    /**
     * Kept after the first openCustomRange, so later calls reuse the same screen.
     */
    private PARActivity activity;

    /** Opens the range window of the plate's alarm list and returns its view. */
    private View openCustomRange() throws InterruptedException {
        if (activity == null) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PARActivity.class).putExtra("plate", "粤B12345");
            activity = Robolectric.buildActivity(PARActivity.class, intent).setup().get();
        }
        tap(activity.findViewById(R.id.activity_par_ivdate));
        // The latest popup is fetched again after the custom entry is clicked, since that click
        // opens the range window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_selectdate_custom).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Called on the 10th of a month with days 1, it returns the 9th in yyyy-MM-dd form.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static void setRange(View window, String startDate, String startTime, String endDate, String endTime) {
        ((TextView) window.findViewById(R.id.window_date_textview_startdate)).setText(startDate);
        ((TextView) window.findViewById(R.id.window_date_textview_starttime)).setText(startTime);
        ((TextView) window.findViewById(R.id.window_date_textview_enddate)).setText(endDate);
        ((TextView) window.findViewById(R.id.window_date_textview_endtime)).setText(endTime);
        // Setting the texts and then pressing confirm queries that range without going through the
        // date and time pickers.
        window.findViewById(R.id.window_date_textview_sure).performClick();
    }

    @Test
    public void aCustomRangeListsExactlyTheAlarmsInIt() throws Exception {
        setRange(openCustomRange(), daysAgo(1), "12:00", daysAgo(1), "23:00");
        ListView list = activity.findViewById(R.id.activity_notice_listview);
        idleUntil(() -> list.getAdapter() != null);
        // Yesterday from 12:00 to 23:00 holds two alarms, the second at 22:10.
        assertEquals(2, list.getAdapter().getCount());
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        assertEquals("粤B12345", first.getString("Cph"));
        assertEquals("疲劳驾驶", first.getString("AlarmType"));
        assertEquals(daysAgo(1) + " 22:10", ((JSONObject) list.getAdapter().getItem(1)).getString("GpsTime"));
    }

    @Test
    public void aRangeWithoutAlarmsSaysSoAndLeavesNoRows() throws Exception {
        setRange(openCustomRange(), daysAgo(1), "12:00", daysAgo(1), "23:00");
        ListView list = activity.findViewById(R.id.activity_notice_listview);
        idleUntil(() -> list.getAdapter() != null);
        // On the same activity, a three-day range from eight to five days back has no alarms, and
        // the list's adapter is removed rather than left with the earlier rows.
        setRange(openCustomRange(), daysAgo(8), "00:00", daysAgo(5), "23:59");
        idleUntil(() -> "未查询到数据".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
    }

    @Test
    public void aBadRangeIsWarnedOfAndNotQueried() throws Exception {
        View window = openCustomRange();
        String[] start = daysAgo(7).split("-");
        // Ends the range at 00:00 seven days ago, which the toast shows is at or before the start
        // already in the window.
        window.findViewById(R.id.window_date_textview_enddate).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) date).updateDate(Integer.parseInt(start[0]), Integer.parseInt(start[1]) - 1, Integer.parseInt(start[2]));
        ((DatePickerDialog) date).onClick(date, DialogInterface.BUTTON_POSITIVE);
        window.findViewById(R.id.window_date_textview_endtime).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) time).updateTime(0, 0);
        ((TimePickerDialog) time).onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("开始时间不能大于或等于结束时间", ShadowToast.getTextOfLatestToast());

        window.findViewById(R.id.window_date_textview_startdate).performClick();
        date = ShadowDialog.getLatestDialog();
        // A start sixteen days back gives a nine-day span to the end seven days back, over the
        // seven-day limit.
        String[] tooEarly = daysAgo(16).split("-");
        ((DatePickerDialog) date).updateDate(Integer.parseInt(tooEarly[0]), Integer.parseInt(tooEarly[1]) - 1, Integer.parseInt(tooEarly[2]));
        ((DatePickerDialog) date).onClick(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("时间跨度不能超过7天", ShadowToast.getTextOfLatestToast());

        window.findViewById(R.id.window_date_textview_sure).performClick();
        // Confirming the bad range leaves the window open.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Real time passes as well as looper time, so a request, had one been sent, would have had
        // time to fill the list.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) activity.findViewById(R.id.activity_notice_listview)).getAdapter());
        assertEquals("时间跨度不能超过7天", ShadowToast.getTextOfLatestToast());
    }
}
