/*
 * Feeds a list of sounds into list rows, each showing the sound title. When a row starts a new run
 * of sounds with the same product id, it also shows a header with that product's name, looked up
 * through the database handler. getView decides this by comparing the row's product id with the
 * previous row's in isPackageNameHeaderDisplay, so headers group correctly only when sounds of one
 * product sit next to each other in the list.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Sound;

import java.util.List;

public class SoundAdapter extends BaseAdapter {


    List<Sound> sounds;
    private Context mContext;
    private final String TAG = "SoundAdapter";
    private SQLiteDatabaseHandler handler;
    private boolean showPackageHeader = false;

    public SoundAdapter(Context context, List<Sound> sounds) {
        this.mContext = context;
        this.sounds = sounds;
        handler = new SQLiteDatabaseHandler(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return sounds == null ? 0 : sounds.size();
    }

    @Override
    public Object getItem(int position) {
        return sounds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused; for a non-null sound the title and header visibility are set
        // on every path below, so a stale header does not carry over.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // get layout from resourceId
            convertView = inflater.inflate(R.layout.sounds_list_item, null);
        }
        TextView tvSoundName = (TextView) convertView.findViewById(R.id.tv_sound_name);
        ImageView view = (ImageView) convertView.findViewById(R.id.img_view_sound_btn);
        TextView tvPackageName = (TextView) convertView.findViewById(R.id.tv_package_name);
        Log.d(TAG, "SOUNDS SIZE" + sounds.size());
        Sound sound = (Sound) getItem(position);
        if (sound != null) {

            tvSoundName.setText(sound.getTitle());
            showPackageHeader = isPackageNameHeaderDisplay(position);
            if (showPackageHeader) {
                // The name is looked up on each bind of a header row. An empty or missing name
                // hides the header rather than showing a blank one.
                String pkgName = handler.getProductNameById(sound.getProductId());
                if (!TextUtils.isEmpty(pkgName)) {
                    tvPackageName.setVisibility(View.VISIBLE);
                    tvPackageName.setText(pkgName);
                } else {
                    tvPackageName.setVisibility(View.GONE);

                }

            } else {

                tvPackageName.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Shows a header at position 0, or when this sound's product id differs, ignoring case, from
     * the previous sound's. For ids "A", "a", "B" only positions 0 and 2 get headers. If either id
     * is null, the row gets no header.
     */
    private boolean isPackageNameHeaderDisplay(int position) {
        boolean showPackageHeader = false;
        if (position == 0) {
            showPackageHeader = true;
        } else if (position > 0) {
            int prevPos = position - 1;
            if (prevPos >= 0 && (sounds.get(position).getProductId() != null)) {
                String prvPkgName = sounds.get(prevPos).getProductId();
                if (null != prvPkgName) {
                    if (!sounds.get(position).getProductId().equalsIgnoreCase(prvPkgName)) {
                        showPackageHeader = true;
                    }
                }
            }
        }
        return showPackageHeader;
    }

}
