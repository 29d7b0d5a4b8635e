/*
 * Fills a list view with one row per recorded clip, showing its create time and size. Rows are
 * recycled and every shown value is rewritten on each bind. One selected position is kept in
 * selectItem, and the row at that position is drawn activated. The list is held by reference, as
 * the caller passed it.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.bean.VoiceFileItem;
import com.galravio.cloud_comm.R;

import java.util.List;

/** A row per recorded clip: its time and size; the selected row is marked. */
public class VoiceFileAdapter extends BaseAdapter {
    private final Context context;
    private final List<VoiceFileItem> list;
    /**
     * -1 matches no position, so no row starts selected.
     */
    private int selectItem = -1;

    public VoiceFileAdapter(Context context, List<VoiceFileItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Stores the position only; the rows redraw once the caller calls notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_file, parent, false);
        }
        VoiceFileItem voice = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_voice_file_time)).setText(voice.getCrateTime());
        ((TextView) convertView.findViewById(R.id.item_voice_file_size)).setText(voice.getSize());
        // Set on every bind, both ways, so a recycled row that was selected loses its mark when it
        // shows another clip.
        convertView.setActivated(position == selectItem);
        return convertView;
    }
}
