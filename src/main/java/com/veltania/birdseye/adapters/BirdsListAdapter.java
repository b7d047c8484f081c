/*
 * Shows birds as list rows with a common name, a scientific name and three media icons, and
 * narrows the list by a search query. getView reuses or inflates a row, and initBirds fills it.
 * Each icon lights up for the matching content type stored in contentsMap under the bird's taxon
 * id. Names turn black when the taxon id is in the owned set. SearchFilter matches each query
 * against mOrignalBirdList and publishes the result into birds. getItem, getCount and initBirds
 * all read birds, so the rows shown follow the last published filter.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Content;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.Total;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BirdsListAdapter extends ArrayAdapter implements BirdsEyeConstants {
    private static final String TAG = "BirdsListAdapter";

    /**
     * The list currently on screen; each published filter result replaces it, while the list held
     * by the ArrayAdapter superclass stays as given.
     */
    private List<Bird> birds;
    private Map<Integer, List<Content>> contentsMap;
    private List<Product> subscriptions;
    /**
     * Every query is matched against this unfiltered list, so widening a query after narrowing it
     * brings rows back.
     */
    private List<Bird> mOrignalBirdList;
    private List<Total> mTotals;
    private SearchFilter mSearchFilter;
    /**
     * Birds whose taxon id is here are drawn in black; a null or empty set leaves every row grey.
     */
    private Set<Integer> mOwnedTaxonIds;

    public BirdsListAdapter(Context context, List<Bird> birds)
    {
        super(context, R.layout.birds_list_item, birds);
        this.mOrignalBirdList = birds;
        this.birds = birds;
    }

    /**
     * This constructor is the one that sets both contentsMap and ownedTaxonIds, so only its rows
     * can show lit icons and black names together.
     */
    public BirdsListAdapter(Context context, List<Bird> birds, Map<Integer, List<Content>> contentsMap, List<Product> userSubs, Set<Integer> ownedTaxonIds){
        super(context, R.layout.birds_list_item, birds);
        this.contentsMap = contentsMap;
        this.subscriptions = userSubs;
        this.mOrignalBirdList = birds;
        this.birds = birds;
        this.mOwnedTaxonIds = ownedTaxonIds;
    }

    public BirdsListAdapter(Context context, List<Bird> birds, List<Total> totalList, List<Product> userSubs) {
        super(context, R.layout.birds_list_item, birds);
        this.contentsMap = contentsMap;
        this.subscriptions = userSubs;
        this.mOrignalBirdList = birds;
        this.birds = birds;
        this.mTotals = totalList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.birds_list_item, parent, false);
        }

        initBirds(position, convertView);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return birds.get(position);
    }

    private void initBirds(int position, View convertView){
        TextView tvComnName = (TextView)convertView.findViewById(R.id.tv_comn_name);
        TextView tvSciName = (TextView)convertView.findViewById(R.id.tv_sci_name);
        ImageView ivText = (ImageView)convertView.findViewById(R.id.iv_text_icon);
        ImageView ivAudio = (ImageView)convertView.findViewById(R.id.iv_audio_icon);
        ImageView ivPhoto = (ImageView)convertView.findViewById(R.id.iv_photo_icon);

        // Resets every field to the dimmed default first, because a recycled row still holds the
        // previous bird's icons, colours and names.
        ivText.setImageResource(R.drawable.icon_text_d);
        ivAudio.setImageResource(R.drawable.icon_audio_d);
        ivPhoto.setImageResource(R.drawable.icon_photos_d);
        tvComnName.setTextColor(Color.LTGRAY);
        tvSciName.setTextColor(Color.LTGRAY);
        tvComnName.setText("");
        tvSciName.setText("");

        Bird bird = birds.get(position);
        if (bird != null) {
            if (contentsMap != null) {

                // Example: a bird with contents of type photo and text lights the photo and text
                // icons and leaves audio dimmed. Types other than photo, sound and text change
                // nothing.
                List<Content> contents = contentsMap.get(bird.getTaxonId());
                if (contents != null && contents.size() > 0) {
                    for (Content content : contents) {
                        String type = content.getType();
                        Log.d(TAG, type);
                        if (type.equals("photo")) {
                            ivPhoto.setImageResource(R.drawable.icon_photos);
                        } else if (type.equals("sound")) {
                            ivAudio.setImageResource(R.drawable.icon_audio);
                        } else if(type.equals("text")){
                            ivText.setImageResource(R.drawable.icon_text);
                        }
                    }
                }
            }

            // An owned bird gets black names, and the row view is tagged with 1.
            if(mOwnedTaxonIds != null && mOwnedTaxonIds.size() > 0 && mOwnedTaxonIds.contains(bird.getTaxonId())){
                tvComnName.setTextColor(Color.BLACK);
                tvSciName.setTextColor(Color.BLACK);
                convertView.setTag(1);
            }

            // An empty or null name leaves the name blank.
            if (!TextUtils.isEmpty(bird.getComname())) {
                tvComnName.setText(bird.getComname());
            }

            if (!TextUtils.isEmpty(bird.getSciname())) {
                tvSciName.setText(bird.getSciname());
            }
        }
    }

    @Override
    public Filter getFilter() {

        // The filter is created on first request and then reused, so every call returns the same
        // instance.
        if(mSearchFilter == null){
            mSearchFilter = new SearchFilter();
        }

        return mSearchFilter;

    }

    private class SearchFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            ArrayList<Bird> filteredBirdList = new ArrayList<Bird>();
            // When no original list was kept, the currently shown list becomes the original.
            if(mOrignalBirdList == null){
                mOrignalBirdList = new ArrayList<Bird>(birds);
            }

            if(constraint == null || constraint.length() == 0){
                filterResults.values = mOrignalBirdList;
                filterResults.count = mOrignalBirdList.size();
            }
            else{
                for(Bird bird : mOrignalBirdList){
                    boolean isValid = Utility.isQueryValid(bird.getSearchString(), constraint.toString());
                    if(isValid){
                        filteredBirdList.add(bird);
                    }
                }
                filterResults.values = filteredBirdList;
                filterResults.count = filteredBirdList.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is swapped and the view is told to redraw, so getCount and
            // getItem read the new list from then on.
            birds = (ArrayList<Bird>)results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return birds != null?birds.size():0;
    }


}
