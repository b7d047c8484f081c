/*
 * Adapts a list of SettingsModel entries to rows of the platform's single-line layout, showing
 * each entry's title in text1.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.birdseye.model.SettingsModel;

import java.util.ArrayList;

/**
 * Settings rows, one title each. The adapter keeps the caller's list instance, so the caller
 * refills that list and calls notifyDataSetChanged.
 */
public class SettingsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SettingsModel> settingsList;

    public SettingsAdapter(Context context, ArrayList<SettingsModel> settingsList) {
        this.mContext = context;
        this.settingsList = settingsList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return settingsList != null ? settingsList.size() : 0;
    }

    @Override
    public SettingsModel getItem(int position) {
        return settingsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only their text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView txtViewTitle = (TextView) convertView.findViewById(android.R.id.text1);
        txtViewTitle.setText(getItem(position).getSettingsTitle());
        return convertView;
    }
}
