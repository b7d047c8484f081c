/*
 * Shows checklists as rows with an observer name, a location line and a short date. The checklists
 * are kept in mChecklists and not handed to the ArrayAdapter superclass, so getCount and getItem
 * are overridden to read that field. getView reuses or inflates a row and passes it to
 * initChecklist to fill.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.model.Checklist;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChecklistAdapter extends ArrayAdapter implements BirdsEyeConstants {

    private static final String TAG = "ChecklistAdapter";

    private List<Checklist> mChecklists;


    public ChecklistAdapter(Context context, List<Checklist> objects) {
        // No items go to the superclass, so ArrayAdapter's own storage stays empty and all
        // counting and lookup depend on mChecklists.
        super(context, R.layout.checklist_list_item);
        mChecklists = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.checklist_list_item, parent, false);
        }

        initChecklist(position,convertView);
        return convertView;
    }

    @Override
    public int getCount() {
        return mChecklists != null ? mChecklists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions index straight into mChecklists, matching the count that getCount reports.
        return mChecklists.get(position);
    }

    private void initChecklist(int position, View convertView){
        TextView tvObserverName = (TextView)convertView.findViewById(R.id.tv_observer_name);
        TextView tvLocation = (TextView)convertView.findViewById(R.id.tv_location_name);
        TextView tvDateTime = (TextView)convertView.findViewById(R.id.tv_datetime);

        // Resets the colour, name and date because the row may be recycled.
        tvObserverName.setTextColor(Color.DKGRAY);
        tvLocation.setTextColor(Color.DKGRAY);
        tvObserverName.setText("");
        tvDateTime.setText("");

        Checklist  checklist = mChecklists.get(position);
        if(checklist != null){

            if(!TextUtils.isEmpty(checklist.getName())){
                tvObserverName.setText(checklist.getName());
            }

            // A sightings count of zero or less is shown as "X" instead of a number.
            String sightingsText;
            if (checklist.getSightings() > 0) {
                sightingsText = Integer.toString(checklist.getSightings());
            }else{
                sightingsText = "X";
            }

            // The line starts with a check mark and a space for confirmed checklists, or two
            // spaces otherwise. Example: a confirmed checklist at "Lake" with 12 sightings gives
            // "✓ Lake (12)". An unconfirmed one with no location and 0 sightings gives "  X".
            StringBuffer locationInfo = new StringBuffer();
            locationInfo.append(checklist.getConfirmed() ? "\u2713 " : "  ");
            if(!TextUtils.isEmpty(checklist.getLocation())){
                locationInfo.append(checklist.getLocation());
                locationInfo.append(" (");
                locationInfo.append(sightingsText);
                locationInfo.append(")");
            }else{
                locationInfo.append(sightingsText);
            }
            tvLocation.setText(locationInfo);

            Date dt = checklist.getDateTimeObject();
            // A row with no date leaves the date blank.
            if (dt != null) {
                // The short date style in the device's default locale decides the order of day,
                // month and year.
                DateFormat d = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                String dateDisplay = d.format(dt);
                tvDateTime.setText(dateDisplay);
            }
        }
    }
}
