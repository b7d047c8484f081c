/*
 * Shows region names in a list and narrows them with a case-insensitive prefix match through an
 * Android Filter, whose results replace the list the adapter shows. The full list is captured on
 * the first filtering pass, and every later query, including an empty one, works from that
 * snapshot.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.model.Region_;

import java.util.ArrayList;

public class RegionListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Region_> mRegionArrayList;
    /**
     * Full region list, null until the first filtering pass copies whatever list is shown at that
     * time.
     */
    private ArrayList<Region_> mOrignalRegionList;
    private SearchFilter mSearchFilter;
    private static final String TAG = "RegionListAdapter";
    public RegionListAdapter(Context context, ArrayList<Region_> regionArrayList){
        mSearchFilter = null;
        this.mContext = context;
        this.mRegionArrayList = regionArrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return (mRegionArrayList == null) ? 0 : mRegionArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mRegionArrayList == null) ? null : mRegionArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Inflates against parent without attaching, so the row gets the parent's layout
            // params and the list adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.region_list_item, parent, false);
        }

        Region_ region =(Region_) getItem(position);
        TextView regionName = (TextView) convertView.findViewById(R.id.region_name);
        regionName.setText(region.getName());
        return convertView;
    }

    public Filter getFilter() {
        // Creates the filter once and reuses it on later calls.
        if(mSearchFilter == null){
            mSearchFilter = new SearchFilter();
        }
        return mSearchFilter;
    }

    private class SearchFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            ArrayList<Region_> filterList = new ArrayList<Region_>();

            if(mOrignalRegionList == null){
                // The copy is taken only once; later passes reuse it even after mRegionArrayList
                // has been replaced by a filtered list.
                mOrignalRegionList = new ArrayList<Region_>(mRegionArrayList);
            }

            if(charSequence == null || charSequence.length() == 0){
                results.values = mOrignalRegionList;
                results.count = mOrignalRegionList.size();
            }
            else{
                for(Region_ region : mOrignalRegionList){
                    String name = region.getName();
                    // Matches only at the start of the name, ignoring case: "ca" matches
                    // "California" but not "North Carolina".
                    if(name.toUpperCase().startsWith(charSequence.toString().toUpperCase())){
                        filterList.add(region);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps in the result list; for an empty query this is the snapshot itself rather than
            // a copy.
            mRegionArrayList = (ArrayList<Region_>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
