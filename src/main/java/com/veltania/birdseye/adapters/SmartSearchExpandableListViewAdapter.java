/*
 * Backs an expandable list of birds shown in groups under string headers, with positions indexing
 * first into the header list and then into that header's bird list in a map. Copies of the
 * starting headers and lists are made at construction, and filterData either restores them or
 * keeps only the birds whose search string matches a query, rebuilding the shown collections each
 * time. Child rows show names, an abundance graph and a photo fetched through a Volley ImageLoader
 * on one disk-cached queue shared by all instances, and a tap on the photo opens a gallery screen
 * for that bird.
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
import com.veltania.birdseye.customviews.GraphView;
import com.veltania.birdseye.helper.BitmapLruCache;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartSearchExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Header order currently displayed; filterData swaps in a new list.
     */
    private List<String> dataHeaderItems;

    /**
     * Birds per displayed header; each displayed header must have an entry here, as
     * getChildrenCount and getChild do not check for null.
     */
    private Map<String, List<Bird>> childDataItems;

    /**
     * Full header order, copied once at construction and never reassigned, so filters always work
     * from the complete data.
     */
    private List<String> origHeaderItems;

    /**
     * Full birds per header; the lists are new copies, but the Bird objects are the ones passed to
     * the constructor.
     */
    private Map<String, List<Bird>> origChildItems;

    private ImageLoader.ImageCache imageCache;

    private ImageLoader imageLoader;

    private Context context;

    private static final String TAG = "SmartSearchExpandableListViewAdapter";
    /**
     * Disk cache limit: 300 * 1024 * 1024 = 314,572,800 bytes.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 300 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "photos";
    /**
     * Static, so every instance of this adapter shares one queue and disk cache, created with the
     * context of the first instance.
     */
    private static RequestQueue requestQueue;
    SQLiteDatabaseHandler dbHandler;

    public enum TabTypeEnum {ALLTAB, NEARBYTAB, RECENTTAB, NEEDSTAB};
    private TabTypeEnum tabTypeEnum;

    public SmartSearchExpandableListViewAdapter(Context context, List<String> dataHeaderItems, Map<String, List<Bird>> childDataItems, TabTypeEnum tabTypeEnum) {
        this.context = context;
        this.dataHeaderItems = dataHeaderItems;
        this.childDataItems = childDataItems;
        // The copies must be taken here, before filterData can clear and replace the shown
        // collections.
        this.origHeaderItems = deepCopyHeaderItems(dataHeaderItems);
        this.origChildItems = deepCopyChildItems(childDataItems, dataHeaderItems);
        this.tabTypeEnum = tabTypeEnum;
        this.imageCache = new BitmapLruCache();
        // Each adapter instance has its own in-memory bitmap cache; the first one starts the
        // request queue and later ones share it.
        if (requestQueue == null) {
            requestQueue = newCustomRequestQueue(context);
        }
        // The shared queue is combined with a memory cache owned by this instance, so memory reuse
        // is per adapter while disk caching is common.
        this.imageLoader = new ImageLoader(requestQueue, imageCache);
        this.dbHandler = new SQLiteDatabaseHandler(context);

    }

    @Override
    public int getGroupCount() {
        return dataHeaderItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childDataItems.get(dataHeaderItems.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataHeaderItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String header = dataHeaderItems.get(groupPosition);
        Bird bird = childDataItems.get(header).get(childPosition);
        return bird;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids and hasStableIds is false, so ids move with filtering.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header view is reused when given; a new one is inflated otherwise.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_header_item, null);
        }
        TextView header_text = (TextView) convertView.findViewById(R.id.tv_header);
        Object headerObject = getGroup(groupPosition);
        if(headerObject instanceof String){
            header_text.setText((String) headerObject);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.nearby_list_child_item, null);
        }

        TextView tvComnName = (TextView) convertView.findViewById(R.id.text_view_comn_name);
        TextView tvSciName = (TextView) convertView.findViewById(R.id.text_view_bird_name);
        NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.img_view_list_photo);
        GraphView graphView = (GraphView) convertView.findViewById(R.id.custom_graph_view);
        Object bird = getChild(groupPosition, childPosition);

        // All views are rebound on every call since convertView may be a row left over from a
        // different bird.
        if (bird instanceof Bird) {
            final Bird birdTemp = (Bird) bird;
            graphView.setyearAbundanceAndDateTime(birdTemp.getYearAbundance(), birdTemp.getDateTime());
            tvComnName.setText(birdTemp.getComname());
            tvSciName.setText(birdTemp.getSciname());
            /*Start
                *Load imageview
            */
            String thUrl = Utility.getThumbnailFromInternalStorage(birdTemp.getTaxonId());
            // A thumbnail saved locally for this taxon wins; the database's remote plumage URL is
            // looked up only when there is none.
            if(! TextUtils.isEmpty(thUrl)){
                imageView.setImageUrl(thUrl, imageLoader);
            }
            else{
                if(dbHandler != null){
                    String url = dbHandler.getBirdPlumageListURL(birdTemp.getId());
                    if(TextUtils.isEmpty(url) == false){
                        imageView.setImageUrl(url, imageLoader);
                        // Loads the remote image now and stores a thumbnail in the background, so
                        // later binds for this taxon can use the local copy.
                        new ThumbnailSaveTask().executeTask(birdTemp.getTaxonId(), url);
                    }
                    else{
                        // Passing a null URL clears the view, so a recycled row does not keep its
                        // previous bird's photo.
                        imageView.setImageUrl(null, imageLoader);
                    }
                }
            }
            /*End
            Load imageview
            */

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Because the listener is replaced on every bind and captures birdTemp, a tap
                    // opens the gallery for this row's current bird, sent as a Parcelable together
                    // with a flag requesting photos from the API.
                    Intent intent = new Intent(context, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bird", birdTemp);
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
        return true;
    }

    /**
     * Builds a request queue whose disk cache uses a custom directory and size.
     */
    private static RequestQueue newCustomRequestQueue(Context context) {
        // Cached images go to a "photos" folder under the app's files directory; mkdirs has no
        // effect when the folder exists.
        File fileCache = context.getFilesDir();
        //defining file to store cached images
        File cacheDir = new File(fileCache, DEFAULT_CACHE_DIR);
        cacheDir.mkdirs();

        final HttpStack stack = new HurlStack();
        final Network network = new BasicNetwork(stack);
        final DiskBasedCache cache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);
        final RequestQueue queue = new RequestQueue(cache, network);
        // Starting the queue launches its cache and network threads, which are needed before
        // ImageLoader requests are handled.
        queue.start();
        return queue;
    }

    public void filterData(String query){
        ArrayList<String> filteredDataHeaderItems = new ArrayList<String>();
        Map<String, List<Bird>> filteredChildDataItems = new HashMap<String, List<Bird>>();

        // For an empty or null query the originals are copied again, so clearing the shown
        // collections on a later filter cannot reach the originals.
        if(TextUtils.isEmpty(query)){
            dataHeaderItems = deepCopyHeaderItems(origHeaderItems);
            childDataItems = deepCopyChildItems(origChildItems, origHeaderItems);
            notifyDataSetChanged();
        }
        else{
            // Groups are visited in original order; the bound is the number of map entries, so the
            // map should hold exactly one list per header.
            for(int h = 0; h < origChildItems.size(); h ++){
                String header = origHeaderItems.get(h);
                List<Bird> origList = origChildItems.get(header);

                for(int i = 0; i < origList.size(); i ++){
                    boolean isPresent = Utility.isQueryValid(origList.get(i).getSearchString(), query);
                    if(isPresent){
                        if(filteredChildDataItems.get(header) != null){
                            filteredChildDataItems.get(header).add(origList.get(i));
                        }
                        else{
                            // The header joins the result only on its first match, so groups with
                            // no matching bird are dropped and the rest keep their order. With
                            // headers Ducks and Hawks and a query matching one hawk, the result is
                            // headers [Hawks] and map {Hawks: [that hawk]}.
                            List<Bird> filteredBirdList = new ArrayList<Bird>();
                            filteredBirdList.add(origList.get(i));
                            filteredDataHeaderItems.add(header);
                            filteredChildDataItems.put(header, filteredBirdList);
                        }
                    }
                }
            }
            // Empties the collections about to be replaced; on the first filter these are the list
            // and map handed to the constructor.
            dataHeaderItems.clear();
            childDataItems.clear();
            dataHeaderItems = filteredDataHeaderItems;
            childDataItems = filteredChildDataItems;
            // Makes the list rebuild its groups and children from the new collections.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list holding the same header strings, so membership changes to one list do not
     * affect the other.
     */
    private List<String> deepCopyHeaderItems(List<String> src){
        List<String> origHeaderItems = new ArrayList<String>(src.size());
        for(String headerItem : src){
            origHeaderItems.add(headerItem);
        }
        return origHeaderItems;
    }

    /**
     * Creates a new map and a new list per header holding the same Bird objects; the walk follows
     * headers, so each header must have a list in src.
     */
    private Map<String, List<Bird>> deepCopyChildItems(Map<String, List<Bird>> src, List<String> headers){
        Map<String, List<Bird>> origChildItems = new HashMap<String, List<Bird>>(src.size());
        for(int i = 0; i < headers.size(); i ++ ){
            String  header = headers.get(i);
            List<Bird> temp = src.get(header);
            ArrayList<Bird> list = new ArrayList<Bird>();
            for(int j = 0; j < temp.size(); j ++){
                list.add(temp.get(j));
            }
            origChildItems.put(header, list);
        }
        return origChildItems;
    }

}
