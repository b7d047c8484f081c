/*
 * Fills list rows from birds_eye_list_item, one per BirdsEye item, putting the item's name in the
 * text view and its icon resource in the image view. The row count comes from the list given to
 * the constructor.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.model.BirdsEye;

import java.util.List;

public class BirdsEyeAdapter extends ArrayAdapter<BirdsEye> {

    private List<BirdsEye> birdsEyeList;

    public BirdsEyeAdapter(Context context, List<BirdsEye> birdsEyeList){
        super(context, R.layout.birds_eye_list_item, birdsEyeList);
        this.birdsEyeList = birdsEyeList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so a new one is inflated without
        // being attached to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.birds_eye_list_item, parent, false);
        }

        ImageView imgViewIcon = (ImageView)convertView.findViewById(R.id.img_view_icon);
        TextView txtViewName = (TextView)convertView.findViewById(R.id.text_view_name);

        txtViewName.setText(birdsEyeList.get(position).getName());
        imgViewIcon.setImageResource(birdsEyeList.get(position).getIcon());

        return convertView;
    }

    @Override
    public int getCount() {
        return birdsEyeList != null?birdsEyeList.size():0;
    }
}
