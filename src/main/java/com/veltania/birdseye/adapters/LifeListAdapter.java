/*
 * Binds a list of Bird objects to rows showing names, package type, taxon id and a thumbnail, and
 * in edit mode marks each row from a map of bird ids to selection flags. Callers change that map
 * with addValueToMap and removeValuefromMap, or replace it with setSelectedBirds, which is the
 * only one of the three that redraws. getFilter returns a Filter that matches each bird's search
 * string against the query and swaps the displayed list. Its first run takes a copy of the
 * unfiltered list, and later queries, including an empty one, work from that copy. Thumbnails come
 * from a stored file first, then a database URL, through a static Volley queue shared by all
 * instances.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.LifeListActivity;
import com.veltania.birdseye.asyncTasks.ThumbnailSaveTask;
import com.veltania.birdseye.helper.BitmapLruCache;
import com.veltania.birdseye.helper.ImageUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LifeListAdapter extends BaseAdapter {
    private ArrayList<Bird> mBirdArrayList = null;

    private Context mContext;
    private final String REGEX_SEPRATOR = "[\\s+\\-]";
    private List<Product> mProductList;
    private ImageLoader imageLoader;
    private static RequestQueue requestQueue;
    private ImageLoader.ImageCache imageCache;
    private SQLiteDatabaseHandler dbHandler;
    private HashMap<Long, Boolean> mSelectedBirds;
    /**
     * Null until the first filtering run, then the list every later query searches.
     */
    private ArrayList<Bird> mOrignalBirdList;
    private SearchFilter mSearchFilter;
    /**
     * Compared with LifeListActivity.EDIT_LIST_MODE; it is fixed at construction.
     */
    private int mListmode;

    public static final String TAG = "LifeListAdapter";

    public LifeListAdapter(Context ctx, ArrayList<Bird> birdList, int listmode) {
        mContext = ctx;
        mBirdArrayList = birdList;
        mListmode = listmode;
        imageCache = new BitmapLruCache();
        // The first adapter starts the request queue; later ones share it.
        if (requestQueue == null) {
            requestQueue = ImageUtil.newCustomRequestQueue(mContext);
        }
        imageLoader = new ImageLoader(requestQueue,
                imageCache);
        dbHandler = new SQLiteDatabaseHandler(mContext);
        initMap();
    }

    private void initMap() {
        mSelectedBirds = new HashMap<Long, Boolean>();

    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return mBirdArrayList == null ? 0 : mBirdArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBirdArrayList == null ? null : mBirdArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Only called for positions below getCount, so the list exists here. Birds with equal hash
        // codes get the same id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is stored as the row's tag, so the findViewById lookups run once per inflated
        // row, not once per bind.
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.life_edit_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.birdThumbnail = (NetworkImageView) convertView.findViewById(R.id.bird_thumbnail);
            viewHolder.birdNameText = (TextView) convertView.findViewById(R.id.bird_name);
            viewHolder.birdSciFiNameText = (TextView) convertView
                    .findViewById(R.id.bird_sci_name);
            viewHolder.birdPackText = (TextView) convertView.findViewById(R.id.bird_pack);
            viewHolder.checkimage = (ImageView) convertView.findViewById(R.id.checkmarkimg);
            viewHolder.taxonIdtext = (TextView) convertView.findViewById(R.id.taxontext);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final Bird bird = (Bird) getItem(position);

        if (bird != null) {
            viewHolder.birdNameText.setText(bird.getComname());
            viewHolder.birdSciFiNameText.setText(bird.getSciname());
            viewHolder.birdPackText.setText(bird.getPackageType());
            viewHolder.taxonIdtext.setText(String.valueOf(bird.getTaxonId()));
            // Outside edit mode the taxon text, check image and background are left untouched, so
            // they keep what the layout inflates.
            if (mListmode == LifeListActivity.EDIT_LIST_MODE) {
                viewHolder.taxonIdtext.setVisibility(View.VISIBLE);
                viewHolder.checkimage.setVisibility(View.VISIBLE);

                // Both branches set the background and check image, so a recycled row never keeps
                // another bird's selection look.
                if (getValuefromMap(bird.getId())) {
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.edit_list_selected_item_color));
                    viewHolder.checkimage.setImageResource(R.drawable.checkon_list);
                } else {
                    convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                    viewHolder.checkimage.setImageResource(R.drawable.checkoff_list);
                }
            }
            // Code to download bird thumbnails
            String thumbnailPath = Utility.getThumbnailFromInternalStorage(bird.getTaxonId());
            // Same order as elsewhere: the stored thumbnail path first, then the database URL,
            // which also goes to ThumbnailSaveTask. A null URL clears any image left by an earlier
            // bind.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                viewHolder.birdThumbnail.setImageUrl(thumbnailPath, imageLoader);
            } else if (dbHandler != null) {
                String url = dbHandler.getBirdPlumageListURL(bird.getId());
                if (!TextUtils.isEmpty(url)) {
                    viewHolder.birdThumbnail.setImageUrl(url, imageLoader);
                    new ThumbnailSaveTask().executeTask(bird.getTaxonId(), url);
                } else {
                    viewHolder.birdThumbnail.setImageUrl(null, imageLoader);
                }
            }
        }

        return convertView;
    }


    /**
     * Keeps the caller's map object itself, so the caller's later changes to it show on the next
     * redraw.
     */
    public void setSelectedBirds(HashMap<Long, Boolean> viewBackgroundStatus) {
        mSelectedBirds = viewBackgroundStatus;
        this.notifyDataSetChanged();
    }

    /**
     * Does not redraw; a row shows the new flag only on its next bind.
     */
    public void addValueToMap(long key, boolean value) {
        if (mSelectedBirds != null)
            mSelectedBirds.put(key, value);
    }

    public void removeValuefromMap(long key) {
        if (mSelectedBirds != null && mSelectedBirds.containsKey(key))
            mSelectedBirds.remove(key);
    }


    /**
     * A bird with no entry, or a null map, counts as not selected.
     */
    private boolean getValuefromMap(long key) {
        boolean value = false;
        if (mSelectedBirds != null && mSelectedBirds.containsKey(key)) {
            value = mSelectedBirds.get(key);
        }
        return value;
    }


    private class ViewHolder {
        public NetworkImageView birdThumbnail;
        public TextView birdNameText;
        public TextView birdSciFiNameText;
        public TextView birdPackText;
        public ImageView checkimage;
        public TextView taxonIdtext;
    }

    /**
     * Created on first use and reused, so its copy of the original list persists across queries.
     */
    public Filter getFilter() {
        if(mSearchFilter == null) {
            mSearchFilter = new SearchFilter();
        }
        return mSearchFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Bird> filteredBirdList = new ArrayList<Bird>();
            // The copy holds the list as it was when the first query ran, and later queries all
            // search it. Android runs performFiltering on a worker thread.
            if(mOrignalBirdList == null) {
                mOrignalBirdList = new ArrayList<Bird>(mBirdArrayList);
            }
                // A null or empty query returns the copy itself, which then becomes the displayed
                // list.
                if(charSequence != null && charSequence.length() != 0) {
                    for (Bird bird : mOrignalBirdList) {
                        Log.d(TAG, bird.getSearchString());
                        boolean flag = Utility.isQueryValid(bird.getSearchString(), charSequence.toString());
                        Log.d(TAG, "Flag Value:" + flag);
                        if (flag) {
                            filteredBirdList.add(bird);
                        }

                    }
                    filterResults.values = filteredBirdList;
                    filterResults.count = filteredBirdList.size();
                } else {
                    filterResults.values = mOrignalBirdList;
                    filterResults.count = mOrignalBirdList.size();
                }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread and replaces the displayed list with the result, so getCount
            // and getItem read it on the redraw.
            mBirdArrayList = (ArrayList<Bird>) filterResults.values;
            LifeListAdapter.this.notifyDataSetChanged();
        }
    }
}
