/*
 * Shows the alarm records of one vehicle plate for a chosen time range and fetches them from the
 * server through getAlarmRecord. Tapping the date icon toggles windowDate, which offers today,
 * yesterday or a custom range. Custom opens windowSelect, where four text views hold the start and
 * end dates and times; each picker reads its view's current text, writes back a zero-padded value
 * and calls checkDate to warn. Range strings use "%20" between date and time, and checkDate turns
 * that back into a space before parsing. initWeight must run before any click or onDestroy,
 * because it creates both popups.
 */
package com.galravio.company.monitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.api.TrackingRequest;
import com.galravio.cloud_comm.R;
import com.galravio.company.adapter.NoticeAdapter;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notice)
public class PARActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used as context for the popups and the picker dialogs.
     */
    private Context context = this;
    @ViewInject(R.id.activity_par_ivdate)
    ImageView ivDate;
    @ViewInject(R.id.activity_notice_listview)
    ListView list;
    @ViewInject(R.id.activity_par_tvback)
    TextView tvBack;
    @ViewInject(R.id.activity_notice_linear)
    LinearLayout linear;
    private TextView today, yesterday, custom;
    private PopupWindow windowDate, windowSelect;
    private String plate;
    /**
     * Holds the last array reply. Each array response replaces it and rebuilds adapter around it.
     */
    private JSONArray alarmArr;
    private NoticeAdapter adapter;

    /**
     * xUtils routes clicks on the date icon and the back label here. The icon toggles windowDate
     * as a dropdown under itself, so windowDate must already exist from initWeight.
     */
    @Event({R.id.activity_par_ivdate, R.id.activity_par_tvback})
    private void onTouch(View v) {
        switch (v.getId()) {
            case R.id.activity_par_ivdate:
                if (windowDate.isShowing()) {
                    windowDate.dismiss();
                } else {
                    windowDate.showAsDropDown(ivDate);
                }
                break;
            case R.id.activity_par_tvback:
                finish();
                this.showBackwardAnim();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the bar title "报警列表"; the other two arguments are passed as null.
        super.init(true, "报警列表", null, null);
        // The status bar handling is applied to the injected root layout only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // Null if the extra is missing; it is put unchanged as "Cph" into every request.
        plate = getIntent().getStringExtra("plate");
        // Builds both popups and the default range, which the click handlers and onDestroy rely
        // on.
        initWeight();

    }

    /**
     * Screen size from CommonUtil; only element [0] is used, as windowDate's width.
     */
    private int[] displayPx;
    private TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime;
    /**
     * Shared by initWeight's default range and the yesterday shortcut. Each use first resets it
     * with setTime, so earlier adds never carry over.
     */
    private Calendar calendar;
    /**
     * Formats as "yyyy-MM-dd HH:mm". Splitting the result on the space gives the date part at [0]
     * and the time part at [1].
     */
    private SimpleDateFormat formatTime;

    /**
     * Creates windowDate, with its three shortcut labels wired to onClick, and windowSelect, with
     * the range editor. It then fills in the default range and attaches a picker to each of the
     * four range views.
     */
    public void initWeight() {
        displayPx = CommonUtil.getDisplayPx(context);
        calendar = Calendar.getInstance(Locale.getDefault());
        formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        // The shortcut popup spans the full screen width and wraps its height.
        windowDate = new PopupWindow(context);
        View dateView = LinearLayout.inflate(context, R.layout.layout_selectdate, null);
        windowDate.setContentView(dateView);
        windowDate.setOutsideTouchable(false);
        windowDate.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowDate.setWidth(displayPx[0]);
        windowDate.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        today = (TextView) dateView.findViewById(R.id.layout_selectdate_today);
        yesterday = (TextView) dateView.findViewById(R.id.layout_selectdate_yestoday);
        custom = (TextView) dateView.findViewById(R.id.layout_selectdate_custom);
        today.setOnClickListener(this);
        yesterday.setOnClickListener(this);
        custom.setOnClickListener(this);

        // The custom-range editor. Cancel only dismisses it; Sure validates and queries.
        windowSelect = new PopupWindow(context);
        View windowSelectView = LinearLayout.inflate(context, R.layout.window_date, null);
        windowSelect.setContentView(windowSelectView);
        windowSelect.setOutsideTouchable(false);
        windowSelect.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowSelect.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        windowSelect.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        tvStartDate = (TextView) windowSelectView.findViewById(R.id.window_date_textview_startdate);
        tvStartTime = (TextView) windowSelectView.findViewById(R.id.window_date_textview_starttime);
        tvEndDate = (TextView) windowSelectView.findViewById(R.id.window_date_textview_enddate);
        tvEndTime = (TextView) windowSelectView.findViewById(R.id.window_date_textview_endtime);
        TextView cancel, sure;
        cancel = (TextView) windowSelectView.findViewById(R.id.window_date_textview_cancel);
        sure = (TextView) windowSelectView.findViewById(R.id.window_date_textview_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowSelect.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds strings of the form "yyyy-MM-dd%20HH:mm", the shape that getAlarmRecord
                // sends and checkDate parses.
                String from = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                String to = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                // A refused range sends no query and leaves the window open; checkDate has warned.
                if (!checkDate(from, to)) {
                    return;
                }
                // The query is sent before both popups close. windowDate was already dismissed
                // when custom was chosen, so dismissing it again here does nothing visible.
                getAlarmRecord(from, to);
                windowDate.dismiss();
                windowSelect.dismiss();
            }
        });

        // The default start is seven days before now, keeping only the date part, at a fixed time
        // of 00:00.
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        String startTi = formatTime.format(calendar.getTime());
        String[] sta = startTi.split(" ");
        tvStartDate.setText(sta[0]);
        tvStartTime.setText("00:00");
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the shown date at its first and last '-'. Because DatePickerDialog counts
                // months from 0, the parsed month goes in as month - 1; text with month "03" opens
                // the picker at index 2.
                String startT = tvStartDate.getText().toString();
                int year = Integer.parseInt(startT.substring(0, startT.indexOf("-")));
                int month = Integer.parseInt(startT.substring(startT.indexOf("-") + 1, startT.lastIndexOf("-")));
                int day = Integer.parseInt(startT.substring(startT.lastIndexOf("-") + 1, startT.length()));
                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String date;
                        // Adds 1 to the 0-based month and zero-pads the month and day to two
                        // digits. For example, monthOfYear 2 and day 5 give "-03-05", and
                        // monthOfYear 10 and day 12 give "-11-12".
                        if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) > 9 && dayOfMonth <= 9) {
                            date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                        tvStartDate.setText(date);
                        String from = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                        String to = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                        // The result is ignored. A bad range only shows a toast, and the new date
                        // stays in the view until Sure rejects it.
                        checkDate(from, to);

                    }
                }, year, month - 1, day);
                datePicker.show();
            }
        });
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startT = tvStartTime.getText().toString();
                // Splits the shown time at ':' to open the picker at the current hour and minute.
                int showHour = Integer.parseInt(startT.substring(0, startT.indexOf(":")));
                int showMinute = Integer.parseInt(startT.substring(startT.indexOf(":") + 1, startT.length()));
                TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        // Zero-pads the hour and minute, so 7 and 5 become "07:05" and 14 and 30
                        // stay "14:30".
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = "" + hourOfDay + ":0" + minute;
                        } else {
                            time = "" + hourOfDay + ":" + minute;
                        }
                        tvStartTime.setText(time);
                        String from = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                        String to = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                        checkDate(from, to);
                    }
                }, showHour, showMinute, true);
                timePicker.show();
            }
        });

        // Adding 6 to the date seven days back gives yesterday. The default range therefore runs
        // from day -7 at 00:00 to day -1 at 23:59, which is six whole days, so it passes
        // checkDate's 7-day limit.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        String endTi = formatTime.format(calendar.getTime());
        String[] en = endTi.split(" ");
        tvEndDate.setText(en[0]);
        tvEndTime.setText("23:59");
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same date parsing as the start picker, applied to the end date.
                String endT = tvEndDate.getText().toString();
                int year = Integer.parseInt(endT.substring(0, endT.indexOf("-")));
                int month = Integer.parseInt(endT.substring(endT.indexOf("-") + 1, endT.lastIndexOf("-")));
                int day = Integer.parseInt(endT.substring(endT.lastIndexOf("-") + 1, endT.length()));
                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String date;
                        if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) > 9 && dayOfMonth <= 9) {
                            date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                        tvEndDate.setText(date);
                        String from = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                        String to = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                        checkDate(from, to);

                    }
                }, year, month - 1, day);
                datePicker.show();
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endT = tvEndTime.getText().toString();
                int showHour = Integer.parseInt(endT.substring(0, endT.indexOf(":")));
                int showMinute = Integer.parseInt(endT.substring(endT.indexOf(":") + 1, endT.length()));
                TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = "" + hourOfDay + ":0" + minute;
                        } else {
                            time = "" + hourOfDay + ":" + minute;
                        }
                        // Like the other three pickers, changing the end time calls checkDate.
                        tvEndTime.setText(time);
                        String from = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                        String to = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                        checkDate(from, to);
                    }
                }, showHour, showMinute, true);
                timePicker.show();
            }
        });
    }

    /**
     * Sends the plate and range with an empty type. A JSON object reply containing "IsOver" means
     * no data and empties the list; a JSON array reply replaces the list contents. Any other
     * reply shape is ignored.
     */
    public void getAlarmRecord(String from, String to) {
        // Request parameters: the plate as "Cph", the two range strings as given (already holding
        // "%20"), and an empty "type".
        Map<String, String> map = new HashMap<>();
        map.put("Cph", plate);
        map.put("from", from);
        map.put("to", to);
        map.put("type", "");
        TrackingRequest.sendRequest(this, "Install", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply shape is chosen by its first and last characters, and only then
                    // parsed.
                    if (response.startsWith("{") && response.endsWith("}")) {
                        JSONObject obj = new JSONObject(response);
                        // An object without "IsOver" leaves the current list as it is. An object
                        // with it shows a "no data" toast and removes the adapter.
                        if (obj.has("IsOver")) {
                            ToastUtil.showShort("未查询到数据");
                            list.setAdapter(null);
                        }
                    } else if (response.startsWith("[") && response.endsWith("]")) {
                        // A fresh adapter is built on each array reply rather than updating the
                        // old one.
                        alarmArr = new JSONArray(response);
                        adapter = new NoticeAdapter(PARActivity.this, alarmArr);
                        list.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                // The request's error message is shown to the user as a toast.
                ToastUtil.showShort(msg);
            }
        });
    }

    /**
     * Returns false and shows a toast when start is at or after end, or when the span is more than
     * 7 whole days. Otherwise it returns true. Because of integer truncation, 7 days 23:59 passes,
     * while exactly 8 days gives day = 8 and is refused.
     */
    private boolean checkDate(String from, String to) {
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            // Turns the "%20" separators back into spaces so the strings match the pattern.
            String fixStartT = from.replace("%20", " ");
            String fixEndT = to.replace("%20", " ");
            Date from_Dt = sdf.parse(fixStartT);
            Date to_Dt = sdf.parse(fixEndT);
            long diff = to_Dt.getTime() - from_Dt.getTime();
            // Integer division truncates to whole days, e.g. 6 days 23:59 gives 6. The cast to int
            // is taken before the ordering check, but the value is used only when start is before
            // end.
            int day = (int) (diff / (1000 * 60 * 60 * 24));
            if (from_Dt.getTime() >= to_Dt.getTime()) {
                ToastUtil.showShort("开始时间不能大于或等于结束时间");
                return false;
            } else {
                if (day > 7) {
                    ToastUtil.showShort("时间跨度不能超过7天");
                    return false;
                }
            }
        } catch (ParseException e) {
            Log.e("onClick", "ParseException", e);
        }
        return true;
    }

    /**
     * Handles the three shortcut labels in windowDate. Neither the today nor the yesterday
     * shortcut goes through checkDate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_selectdate_custom:
                windowDate.dismiss();
                // The custom popup is shown centred, anchored on a view inflated from
                // activity_alarmrecord into a new LinearLayout.
                LinearLayout layout = new LinearLayout(context);
                View view = getLayoutInflater().inflate(R.layout.activity_alarmrecord, layout, false);
                windowSelect.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            case R.id.layout_selectdate_today:
                // Today runs from 00:00 up to the current minute, taken from formatting the
                // current time once.
                String strat = formatTime.format(new Date());
                String[] s = strat.split(" ");
                String time1 = s[0] + "%2000:00";
                String end = s[0] + "%20" + s[1];
                getAlarmRecord(time1, end);
                windowDate.dismiss();
                break;
            case R.id.layout_selectdate_yestoday:
                // Resets the shared calendar to now, then steps back one day. Yesterday is queried
                // as the whole day, 00:00 to 23:59.
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String starT = formatTime.format(calendar.getTime());
                String[] st = starT.split(" ");
                getAlarmRecord(st[0] + "%2000:00", st[0] + "%2023:59");
                windowDate.dismiss();
                break;
        }
    }

    /**
     * Dismisses any popup still showing, so it is not left attached to the window of a finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (windowDate.isShowing()) {
            windowDate.dismiss();
        }
        if (windowSelect.isShowing()) {
            windowSelect.dismiss();
        }
    }
}
