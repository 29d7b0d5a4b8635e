/*
 * Lists alarm types from a JSONArray, each row showing the type's name and an open or closed icon.
 * A tap on the icon hands the row's JSONObject to the PushAlarmID callback. The adapter itself
 * never changes the entry or the icon, so switching and refreshing belong to the callback's owner.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.company.interfas.PushAlarmID;

import org.json.JSONArray;
import org.json.JSONObject;

/** A row per alarm type: its name and its on/off switch. */
public class PushSettingAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;
    /**
     * Receives each icon tap with the row's entry.
     */
    private final PushAlarmID pushAlarmID;

    public PushSettingAdapter(Context context, JSONArray array, PushAlarmID pushAlarmID) {
        this.context = context;
        this.array = array;
        this.pushAlarmID = pushAlarmID;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_push_setting, parent, false);
        }
        final JSONObject entry = array.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.item_push_setting_type)).setText(entry.optString("alarmType"));
        ImageView state = (ImageView) convertView.findViewById(R.id.item_push_setting_state);
        // Only the string "1" counts as on; any other value, or a missing key (read as ""), shows
        // the closed icon.
        state.setImageResource("1".equals(entry.optString("state")) ? R.mipmap.ic_open : R.mipmap.ic_close);
        // A new listener is set on every bind, replacing the one from the entry the recycled row
        // showed before, so a tap always reports the entry now on screen.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is passed unchanged, as it was before the tap.
                pushAlarmID.state(entry);
            }
        });
        return convertView;
    }
}
