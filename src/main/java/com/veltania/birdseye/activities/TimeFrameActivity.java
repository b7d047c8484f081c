package com.veltania.birdseye.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Region_;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.Calendar;

/**
 * Activity to select the time frame and Entire region to get the life list
 */
public class TimeFrameActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "TimeFrameActivity";
    private TextView timeFrameText;
    private TextView lifeText;
    private TextView selectMsgText;
    private TextView filterText;
    private SQLiteDatabaseHandler mSQLiteHelper;
    private Region_ region;
    private TextView infoMsgText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeframe);
        timeFrameText = (TextView)findViewById(R.id.country_text);
        lifeText = (TextView)findViewById(R.id.major_region_text);
        selectMsgText = (TextView)findViewById(R.id.select_msg);
        filterText = (TextView)findViewById(R.id.region_msg);
        //Get the passed in region
        region = getIntent().getParcelableExtra("regions");

        String currentYearText = getResources().getString(R.string.current_year_text);
        // Taken from the device calendar when the screen is created; the same call is repeated on
        // click.
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        timeFrameText.setText(currentYearText + currentYear);
        lifeText.setText(getResources().getString(R.string.life_text));
        selectMsgText.setText(getResources().getString(R.string.timeframe_filter_msg));
        filterText.setText(getResources().getString(R.string.timeframe_life_msg));
        timeFrameText.setOnClickListener(this);
        lifeText.setOnClickListener(this);
        mSQLiteHelper = new SQLiteDatabaseHandler(this);

        Log.d(TAG, "SAVED REGION NAME" + BirdsEyeSharedPrefsHelper.getRegionName(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppTracking.flurryOnActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Order matters here. Entries are cleared first, then the time frame goes to prefs,
            // then the task starts. The task reads the time frame from prefs, so it must be set
            // before the task runs.
            case R.id.country_text: {
                //Delete the life list table to add new entries based on time frame or location filter
                mSQLiteHelper.deleteLifeListTableEntries();
                //Update the shared prefs with the Current year
                BirdsEyeSharedPrefsHelper.setLifeListTimeFrame(this, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                //Save the selected region and time frame to DB
                if(region != null) {
                    // The task is not awaited, so LifeListActivity opens at once and the
                    // recent-region insert may finish after it.
                    new saveRegionSelectionTask().executeTask(region);
                }
                //Start Life list activity
                Intent lifeListIntent = new Intent(this, LifeListActivity.class);
                startActivity(lifeListIntent);

            }break;
            case R.id.major_region_text: {
                //Delete the life list table to add new entries based on time frame or location filter
                mSQLiteHelper.deleteLifeListTableEntries();
                //Update the shared prefs with the Life list
                BirdsEyeSharedPrefsHelper.setLifeListTimeFrame(this, "life");
                //Save the selected region and time frame to DB
                if(region != null) {
                    new saveRegionSelectionTask().executeTask(region);
                }
                //Start Life List activity
                Intent lifeListIntent = new Intent(this, LifeListActivity.class);
                startActivity(lifeListIntent);

            }break;
        }
    }

    //Task to Save the recently selected Region and timeframe to display
    private class saveRegionSelectionTask extends BaseAsyncTask<Region_, Void, Void>{

        @Override
        protected Void doInBackground(Region_... params) {
            //Save the region and timeframe
            if (params != null) {
                //Save the region to recents
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                // Only the first region passed is stored.
                db.insertRecentRegionToDB(params[0], BirdsEyeSharedPrefsHelper.getLifeListTimeFrame(BirdsEyeApplication.getApplication()));
            }


            return null;
        }
    }
}
