package com.veltania.birdseye.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.ImageSlideAdapter;
import com.veltania.birdseye.asyncTasks.PhotosSaveTask;
import com.veltania.birdseye.customviews.CirclePageIndicator;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.ImageFileNameComparator;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that shows the layout for viewing user-captured photos for a particular bird
 *
 */
public class GalleryActivity extends Activity implements BirdsEyeConstants {

    private static final String TAG = "GalleryActivity";
    private ImageSlideAdapter adapter;
    private CirclePageIndicator mIndicator;
    private ViewPager mViewPager;

    private Bird bird;
    private List<Photo> photos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        boolean getPhotosFromAPI = getIntent().getBooleanExtra("get_photos_from_api", false);
        bird = getIntent().getParcelableExtra("bird");

        if (getPhotosFromAPI) //user has added photo(s) to local storage - get all photos from storage
        {
            // Empty placeholder only; getBirdPhotos replaces it with the stored list or the API
            // result.
            photos = new ArrayList<Photo>();
            // initView must run before getBirdPhotos, because that method can call setAdapter
            // right away, and setAdapter uses mViewPager and mIndicator.
            initView();
            getBirdPhotos(bird); //get photos from storage, or from BE API if none are stored
        }
        else //photo(s) list already exists when activity is started
        {
            photos = getIntent().getParcelableArrayListExtra("photo");
            initView();
            setAdapter();
        }

        getActionBar().setTitle(bird.getComname());
    }


    /**
     * Initializes the views in this layout
     */
    public void initView()
    {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * Populates the view pager with the captured bird photos
     */
    public void setAdapter()
    {
        adapter = new ImageSlideAdapter(this, photos);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The Up button only closes this screen and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This call is paired with flurryOnActivityStop in onStop.
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    // ***********************************************************
    // *************** NETWORK METHODS ***************************
    // ***********************************************************
    private void getBirdPhotos(Bird bird)
    {
        //check for photos in local storage first and display if found, otherwise load from API
        final int taxonId = bird.getTaxonId();
        // A null result means nothing is stored for this taxon. A non-null but empty list is still
        // shown, with no pages, and the API is not called.
        photos = Utility.getPhotosFromInternalStorage(bird.getTaxonId());

        if (photos != null){ //photos found in local storage, display them and exit method

            // Both stored and downloaded photos are sorted by file name, so the pages keep the
            // same order whichever source they came from.
            Collections.sort(photos, new ImageFileNameComparator());
            setAdapter();

        }else if (!NetworkConnUtil.isConnectedToInternet(this))
            ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title, R.string.error_no_internet_photos);
        else {

            Response.Listener<List<Photo>> successListener = new Response.Listener<List<Photo>>() {
                @Override
                public void onResponse(final List<Photo> response) {
                    // A null or empty response leaves the pager without an adapter and saves
                    // nothing.
                    if (response != null && response.size() > 0) {

                        Log.d(TAG, "SUCCESS PHOTO API");
                        photos = response;
                        Collections.sort(photos, new ImageFileNameComparator());
                        setAdapter();

                        //save photos to local storage
                        PhotosSaveTask photosSaveTask = new PhotosSaveTask();
                        // The list saved here is the same sorted list already handed to the
                        // adapter.
                        photosSaveTask.executeTask(taxonId, photos);
                    }
                }
            };

            //here we fail silently - no photos of this bird will be shown
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //empty method
                }
            };

            // The request is asynchronous; the pager stays empty until successListener runs.
            BirdsEyeNetworkClient.getBirdPhotos(successListener, errorListener, bird.getTaxonId());
        }

    }
}
