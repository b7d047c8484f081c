/*
 * Feeds an expandable list whose groups are header strings and whose children are ListedBird
 * entries, looked up in a map keyed by those headers. The constructor keeps the caller's list and
 * map as the live data and copies them as the originals that filterData rebuilds from. Each child
 * row shows the bird's names and information and loads a thumbnail through a Volley ImageLoader.
 * It tries a path from internal storage first, then a URL from the database, which is also passed
 * to ThumbnailSaveTask. The request queue behind every loader is static, so all instances share
 * it, and tapping a thumbnail opens GalleryActivity for that bird.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.GalleryActivity;
import com.veltania.birdseye.asyncTasks.ThumbnailSaveTask;
import com.veltania.birdseye.helper.BitmapLruCache;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.ListedBird;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Live child data. Every header in dataHeaderItems needs a non-null list here, or
     * getChildrenCount and getChild throw a NullPointerException.
     */
    private Map<String, List<ListedBird>> childDataItems;
    private List<String> dataHeaderItems;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;
    SQLiteDatabaseHandler dbHandler;
    private static final int DEFAULT_DISK_USAGE_BYTES = 300 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "photos";
    private static final String TAG = "FeaturedExapandableListViewAdapter";
    /**
     * Static, so the queue is built once with the first adapter's context and reused by every
     * later instance of this class.
     */
    private static RequestQueue requestQueue;

    /**
     * Copies of the unfiltered data made at construction. filterData always searches these, so a
     * new query searches the full set and not the previous result.
     */
    private Map<String, List<ListedBird>> origChildItems;
    private List<String> origHeaderItems;
    private TabTypeEnum tabTypeEnum;
    public enum TabTypeEnum {
        ALLTAB,
        NEEDSTAB
    }

    public FeaturedExpandableListViewAdapter(Context ctx,
                                             List<String> headerList,
                                             Map<String, List<ListedBird>> followedBirdsMap,
                                             TabTypeEnum tabType) {
        this.context = ctx;
        this.dataHeaderItems = headerList;
        this.childDataItems = followedBirdsMap;
        // The copies are new collections holding the same String and ListedBird objects, so a
        // change made to a bird shows in both.
        this.origHeaderItems = deepCopyHeaderItems(headerList);
        // Needs a list in the map for every header in headerList; a missing one throws at
        // tempList.size().
        this.origChildItems = deepCopyChildItems(followedBirdsMap, headerList);
        this.tabTypeEnum = tabType;
        // Each adapter gets its own in-memory bitmap cache, while the queue and its disk cache are
        // shared.
        this.imageCache = new BitmapLruCache();
        // The first adapter starts the request queue; later ones share it.
        if (requestQueue == null) {
            requestQueue = newCustomRequestQueue(ctx);
        }
        this.imageLoader = new ImageLoader(requestQueue,
                imageCache);
        dbHandler = new SQLiteDatabaseHandler(context);
    }

    @Override
    public int getGroupCount() {
        return this.dataHeaderItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Resolves the position to its header string, then counts that header's list. For headers
        // [A, B] with B mapped to 3 birds, position 1 gives 3.
        return this.childDataItems.get(this.dataHeaderItems.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.dataHeaderItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final String headerText = this.dataHeaderItems.get(groupPosition);
        final ListedBird bird = this.childDataItems.get(headerText).get(childPosition);
        return bird;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, and child ids repeat across groups. Positions shift whenever
        // filterData swaps the lists, so the ids are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_header_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_header);
        Object groupObj = getGroup(groupPosition);
        if (groupObj instanceof String) {
            tv.setText((String) groupObj);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.featured_list_child_item, null);
        }
        TextView tvComnName = (TextView) convertView.findViewById(R.id.text_view_comn_name);
        TextView tvSciName = (TextView) convertView.findViewById(R.id.text_view_bird_name);
        TextView tvInformation = (TextView) convertView.findViewById(R.id.text_view_information);
        final NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.img_view_list_photo);

        Object childObj = getChild(groupPosition, childPosition);
        if (childObj instanceof ListedBird) {
            final ListedBird listedBird = (ListedBird) childObj;
            tvComnName.setText(listedBird.getBird().getComname());
            tvSciName.setText(listedBird.getBird().getSciname());
            tvInformation.setText(listedBird.getInformation());
            String thumbnailPath = Utility.getThumbnailFromInternalStorage(listedBird.getBird().getTaxonId());
            // Prefers the stored thumbnail path. Only when that is empty does it fall back to the
            // plumage URL from the database.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                imageView.setImageUrl(thumbnailPath, imageLoader);
            } else if(dbHandler != null) {
                String url = dbHandler.getBirdPlumageListURL(listedBird.getBird().getId());
                if (!TextUtils.isEmpty(url)) {
                    imageView.setImageUrl(url, imageLoader);
                    // The image shows from the network URL while the same URL and taxon id go to
                    // ThumbnailSaveTask.
                    new ThumbnailSaveTask().executeTask(listedBird.getBird().getTaxonId(), url);
                } else {
                    // A null URL clears the image a recycled row may still hold from another bird.
                    imageView.setImageUrl(null, imageLoader);
                }
            }

            // A new listener is set on every bind, so a recycled row opens the bird it currently
            // shows, captured in listedBird.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bird", listedBird.getBird());
                    bundle.putBoolean("get_photos_from_api", true);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }

    /**
     * Builds and starts the request queue that every adapter shares. Its disk cache lives in
     * files/photos and is capped at 300 * 1024 * 1024 = 314,572,800 bytes.
     */
    private static RequestQueue newCustomRequestQueue(Context ctx) {
        // define cache folder
        File fileCache = ctx.getFilesDir();
        File cacheDir = new File(fileCache, DEFAULT_CACHE_DIR);
        cacheDir.mkdirs();

        HttpStack stack = new HurlStack();
        Network network = new BasicNetwork(stack);

        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);
        RequestQueue customQueue = new RequestQueue(diskBasedCache, network);
        // Starting the queue here means requests added later by ImageLoader are dispatched without
        // further calls.
        customQueue.start();

        return customQueue;
    }

    /*
        Filters the headers and their birds by the search query; an empty query restores the original lists
     */
    public void filterData(String query){
        ArrayList<String> filterHeaders = new ArrayList<String>();
        Map<String, List<ListedBird>> filterChilds = new HashMap<>();

        // TextUtils.isEmpty is also true for null. New copies are made rather than reusing the
        // originals, so a later clear() on the live lists cannot empty the originals.
        if (TextUtils.isEmpty(query) ) {
            this.dataHeaderItems = deepCopyHeaderItems(this.origHeaderItems);
            this.childDataItems = deepCopyChildItems(this.origChildItems, this.origHeaderItems);
            notifyDataSetChanged();
        } else {
            boolean isValid;
            // origChildItems has one entry per distinct header, so with distinct headers this
            // visits each header once, in header order.
            for (int j = 0; j < origChildItems.size(); j++) {
                String header = origHeaderItems.get(j);
                List<ListedBird> tempChildItems = origChildItems.get(header);
                for (int i = 0; i < tempChildItems.size(); i++) {
                    isValid = Utility.isQueryValid(tempChildItems.get(i).getBird().getSearchString(), query);
                    // If matching record found, add header and correspoding items to filtered lists
                    if (isValid) {
                        // A header is added to filterHeaders on its first match only. Headers keep
                        // their original order and headers with no match are dropped. With headers
                        // [A, B, C] and matches only in C, the result is [C].
                        if (filterChilds.get(header) != null) {
                            filterChilds.get(header).add(tempChildItems.get(i));
                        } else {
                            List<ListedBird> tempBirds = new ArrayList<ListedBird>();
                            tempBirds.add(tempChildItems.get(i));
                            filterHeaders.add(header);
                            filterChilds.put(header, tempBirds);
                        }
                    }
                }
            }
            // Before the first filter these are the same list and map the caller passed in, so the
            // caller's collections are emptied too. After a filter or reset they are this
            // adapter's own collections.
            this.dataHeaderItems.clear();
            this.childDataItems.clear();

            // The filtered lists are swapped in before notifyDataSetChanged, so the redraw reads
            // the new data.
            this.dataHeaderItems = filterHeaders;
            this.childDataItems = filterChilds;
            notifyDataSetChanged();

        }
    }

    private List<String> deepCopyHeaderItems(List<String> list) {
        List<String> origList = new ArrayList<>(list.size());
        for(String s: list) {
            origList.add(s);
        }
        return origList;
    }

    /**
     * Walks headerList and not the map's keys, so the copy holds only headers present in
     * headerList. Each list is new, but the birds in it are shared.
     */
    private Map<String, List<ListedBird>> deepCopyChildItems(Map<String, List<ListedBird>> map, List<String> headerList) {
        Map<String, List<ListedBird>> origMap = new HashMap<>(map.size());
        for (int i=0;i<headerList.size();i++) {
            String header = headerList.get(i);
            List<ListedBird> tempList = map.get(header);
            ArrayList<ListedBird> listCopy = new ArrayList<ListedBird>();
            for(int j = 0; j < tempList.size(); j++) {
                listCopy.add(tempList.get(j));
            }
            origMap.put(header, listCopy);
        }
        return origMap;
    }
}
