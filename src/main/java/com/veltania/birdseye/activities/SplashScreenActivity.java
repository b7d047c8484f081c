package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.LifeListTaxons;
import com.veltania.birdseye.util.BirdsEyeCountDownLatch;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends Activity implements BirdsEyeConstants {
    private static final String TAG = "SplashScreenActivity";

    private LinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ActionBar actionBar = getActionBar();

        if (null != actionBar) {
            actionBar.hide();
        }
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        BirdsEyeSharedPrefsHelper.firstTimeLaunchInits(this);

        // If no lists are present, always update.
        int listsDbCount = new SQLiteDatabaseHandler(this).countAllBirdsList();
        // An empty bird list table always forces the downloads.
        Boolean performDownloads = (0 == listsDbCount);


        if (!performDownloads) {
            // OK, we have some bird list data. But is it stale?
            Date lastUpdated = BirdsEyeSharedPrefsHelper.getWorldBirdsUpdatedDateTime();
            if (null == lastUpdated) {
                performDownloads = true;
            } else {
                // Integer division truncates the elapsed time to whole days. For example, 50 hours
                // is 180000 s, which gives diffDays 2: that downloads on Wi-Fi but not on mobile
                // data. With neither connection type, performDownloads stays false.
                long duration = new Date().getTime() - lastUpdated.getTime();
                long diffSeconds = duration / 1000;
                long diffDays = diffSeconds / 86400L;
                if (NetworkConnUtil.isConnectedToInternetViaWiFi(this)) {
                    // On wifi, download bird lists daily
                    performDownloads = (diffDays >= 1);
                } else if (NetworkConnUtil.isConnectedToInternetViaWAN(this)) {
                    // On mobile data, download bird lists every three days
                    performDownloads = (diffDays >= 3);
                }
                Log.d(TAG, "Duration [" + duration + "] Days [" + diffDays + "] Download = [" + performDownloads + "]");
            }

            // This flag is set true only after a run that scheduled every download job.
            if (!performDownloads) {
                // if there are no saved playable plumages, download now.
                if (!BirdsEyeSharedPrefsHelper.hasLoadedPlumages(this)) {
                    performDownloads = true;
                }
            }
        }

        // The worker runs off the UI thread because it blocks on the latch for up to ten minutes.
        new Thread(new StartupWorker(performDownloads)).start();
    }

    /********* Flurry Start *********/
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
    /********* Flurry End *********/

    /** Switch over to the first UI activity. */
    private void startNextActivity() {
        Intent i = new Intent(SplashScreenActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**********
     * Update the life list with our stored list of seen birds
     * @param latch to flag completion.
     */
    private void updateLifeList(final BirdsEyeCountDownLatch latch) {

        // Every early return must still count down, or the latch never reaches zero.
        if (BirdsEyeSharedPrefsHelper.getFirstTimeLaunchKey(this) || (BirdsEyeSharedPrefsHelper.getAuthToken(this) == null)) {
            latch.countDown();

            BirdsEyeApplication.getApplication().logEventText("No need to update life list without account");
            return;
        }

        if (NetworkConnUtil.isConnectedToInternet(SplashScreenActivity.this)) {
            Log.d(TAG, "Connected to Internet");
        } else {
            latch.countDown();
            BirdsEyeApplication.getApplication().logEventText("Unable to update life list when offline");
            return;
        }

        // Saved the Lifelist bird in sqlite
        Response.Listener<LifeListTaxons> successObjectListener = new Response.Listener<LifeListTaxons>() {
            @Override
            public void onResponse(LifeListTaxons response) {
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(SplashScreenActivity.this);
                db.insertAsyncLifeListToDB(response);
                // The stored count is the sum of both the bith and partner lists.
                int lifeListSize = response.getBith().size() + response.getPartner().size();
                Log.d(TAG, "Lifelist Bird Size" + lifeListSize);

                BirdsEyeSharedPrefsHelper.setLifeListBirdsCount(SplashScreenActivity.this, lifeListSize);
                BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(SplashScreenActivity.this, false);
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventText("Updated life list");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // if action is not performed
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventException("Failed to update life list", error);
            }
        };

        BirdsEyeNetworkClient.getUserLifeListTaxons(successObjectListener, errorListener);

    }

    private class StartupWorker implements Runnable {

        /**
         * BASE_JOBS covers products, the life list and user assets. FULL_JOBS adds bird texts and
         * the bird list. Each job must count the latch down exactly once on every path, or await
         * waits until the timeout.
         */
        private static final int BASE_JOBS = 3;
        private static final int FULL_JOBS = BASE_JOBS + 2;

        private final  BirdsEyeCountDownLatch mStartupJobsLatch;
        private final  int mScheduledJobs;
        private final Boolean mPerformDownloads;

        StartupWorker(Boolean performDownloads) {
            mPerformDownloads = performDownloads;
            // The latch size must equal the number of jobs doStartupWork schedules. This is
            // checked after scheduling.
            mScheduledJobs = performDownloads ? FULL_JOBS : BASE_JOBS;
            mStartupJobsLatch = new BirdsEyeCountDownLatch(mScheduledJobs);
        }

        @Override
        public void run() {

            // update what we have if there's an internet connection
            if (NetworkConnUtil.isConnectedToInternet(SplashScreenActivity.this)) {

                // Perform the startup jobs
                doStartupWork();

                // Wait for all jobs to finish
                try {
                    Log.i(TAG, "Wait for start-up jobs...");
                    // await returns on timeout without throwing, so jobs that are still pending
                    // show up in the count below.
                    mStartupJobsLatch.await(10, TimeUnit.MINUTES);
                    Log.i(TAG, "Waited for start-up jobs.");
                } catch (InterruptedException e) {
                    BirdsEyeNetworkClient.logEventToServer("Interruption on bird list download latch: " + e);
                }

                // report a problem if any of the start-up jobs timed out (or some other
                // unlikely fault occurred)
                final long remainingJobs = mStartupJobsLatch.getCount();
                if (remainingJobs > 0) {
                    BirdsEyeNetworkClient.logEventToServer("Problem on startup. Remaining Jobs: " + remainingJobs);
                }
            }

            /*************** Start HomeActivity***************/
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                    startNextActivity();
                }
            });
        }

        /**
         * Execute the bulk of the start-up tasks.
         */
        void doStartupWork() {
            // Note: These tasks are little bit heavy and hence running them in background thread

            int scheduledJobs = 0;

            // what's the current product info, we should definitely do this even if we skip downloads
            BirdsEyeNetworkClient.getAllProductsAndSavetoDB(mStartupJobsLatch);
            ++scheduledJobs;

            if (mPerformDownloads) {
                // update text pool for names with ResponseLatch
                BirdsEyeNetworkClient.getBirdsTexts(mStartupJobsLatch,
                        BirdsEyeSharedPrefsHelper.getAppLanguage(SplashScreenActivity.this));
                ++scheduledJobs;
            }

            if (mPerformDownloads) {
                // Start the bird list update with ResponseLatch
                BirdsEyeNetworkClient.saveBirdsToSqlite(mStartupJobsLatch,
                        BirdsEyeSharedPrefsHelper.getAppLanguage(SplashScreenActivity.this));
                ++scheduledJobs;
            }

            // Updated the Lifelist with ResponseLatch
            updateLifeList(mStartupJobsLatch);
            ++scheduledJobs;


            // Updating the user's purchased assets from the server with ResponseLatch
            Utility.updateUsersAssetsData(mStartupJobsLatch,
                    BirdsEyeSharedPrefsHelper.getAppLanguage(SplashScreenActivity.this));
            ++scheduledJobs; // keep this last

            // Throwing here ends the worker thread before the wait, so HomeActivity is never
            // started.
            if (scheduledJobs != mScheduledJobs) {
                throw new IllegalStateException("Mismatch of startup jobs ["
                        + scheduledJobs
                        + "] to latch ["
                        + mScheduledJobs + "]");
            }
            // if we scheduled all the download jobs, we now have all plumages; a launch that
            // skips them keeps the flag as it was
            if (scheduledJobs == FULL_JOBS) {
                BirdsEyeSharedPrefsHelper.setHasLoadedPlumages(SplashScreenActivity.this, true);
            }


        }

    }

}
