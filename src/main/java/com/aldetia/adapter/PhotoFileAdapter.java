/*
 * Fills a list view with one row per downloaded photo. Glide draws the photo from its bytes, and
 * two text views show the photo's create time and size. A row is inflated only when the list view
 * passes no old one. Every field is then overwritten, so a recycled row keeps nothing from the
 * photo it showed before. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galravio.bean.PhotoFileList;
import com.galravio.cloud_comm.R;

import java.util.List;

/** A row per downloaded photo: the photo, its time and its size. */
public class PhotoFileAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoFileList> list;

    public PhotoFileAdapter(Context context, List<PhotoFileList> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, so an id follows the slot rather than the photo when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false inflates against parent's layout params without attaching, since the
            // list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_file, parent, false);
        }
        PhotoFileList photo = list.get(position);
        // getImgUrl returns the image bytes, which Glide decodes directly rather than fetching an
        // address.
        Glide.with(context).load(photo.getImgUrl()).into((ImageView) convertView.findViewById(R.id.item_photo_file_iv));
        ((TextView) convertView.findViewById(R.id.item_photo_file_time)).setText(photo.getCrateTime());
        ((TextView) convertView.findViewById(R.id.item_photo_file_size)).setText(photo.getSize());
        return convertView;
    }
}
