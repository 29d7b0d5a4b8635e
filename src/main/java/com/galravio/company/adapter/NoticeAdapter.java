/*
 * Shows the tracking server's alarm list, one JSONObject per row, reading three string keys per
 * row into three text views. The JSONArray is held as given, and rows are recycled with each text
 * rewritten per bind.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** A row per alarm as the tracking server sends it: type, time and address. */
public class NoticeAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;

    public NoticeAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null, rather than throwing, for an index out of range or a
        // non-object element.
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
        }
        // A missing key reads as "" through optString, so its text view shows empty instead of
        // failing.
        JSONObject alarm = array.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.item_notice_type)).setText(alarm.optString("AlarmType"));
        ((TextView) convertView.findViewById(R.id.item_notice_time)).setText(alarm.optString("GpsTime"));
        ((TextView) convertView.findViewById(R.id.item_notice_address)).setText(alarm.optString("Address"));
        return convertView;
    }
}
