/*
 * Downloads bird sounds, photo metadata and thumbnails for every taxon in the user's subscribed
 * products, reporting progress in one notification. onHandleIntent reads the mode and product
 * list, the taxon ids are resolved from the database, and sound and photo work is submitted as one
 * task per taxon to a fresh thread pool. Thumbnails are fetched one by one on the handling thread
 * itself. Every finished step bumps a shared counter and refreshes the notification; both are
 * synchronized on the service because pool threads call them at once. The handler then waits for
 * the pool before returning.
 */
package com.veltania.birdseye.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Photo;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.Sound;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class will be responsible either to fetch photo, sound or to update notification bar
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    private final String BIRD_PHOTOS_URI = "birds/photos?taxonid=%d";
    /**
     * Up to this many taxon downloads run at the same time within one intent.
     */
    private final int NUM_THREAD = 50;
    private ResultReceiver mDownloadReceiver;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Counts notification updates; it is only logged.
     */
    private Integer mCount = 0;
    /**
     * The number of steps the notification counts toward, set per mode in prepareDownloading.
     */
    private Integer totalTaxonIdCount = 0;
    /**
     * Steps finished so far, shared by all pool threads; it changes only in the synchronized
     * updateProgressCount.
     */
    private Integer mProgressIndex = 0;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so only one pool exists
     * at once; a missing download_type gives -1, which falls to the default case.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        List<Product> productList;
        if (intent != null) {
            Log.d(TAG, "In Handle Intent");
            int downloadMode = intent.getIntExtra("download_type", -1);
            mDownloadReceiver = intent.getParcelableExtra("download_receiver");
            productList = intent.getParcelableArrayListExtra("user_subscription");
            prepareDownloading(downloadMode, productList);
        }
    }

    private void prepareDownloading(int downloadMode, List<Product> productList) {
        // Each intent counts its own steps and updates from zero.
        mProgressIndex = 0;
        mCount = 0;
        Set<Integer> downloadTaxonIds = getTaxonIdsFromUserProduct(productList);
        showNotification(downloadTaxonIds.size(), getResources().getString(R.string.download_contents));
        // A new pool per intent, since the previous one was shut down at the end of the last run.
        executorService = Executors.newFixedThreadPool(NUM_THREAD);
        // 0: audio, images and thumbnails; 1: audio; 2: images; 3: thumbnails
        switch (downloadMode) {
            // One step per taxon for each of the three kinds, e.g. 10 taxa give 30 steps;
            // thumbnails run synchronously here while the audio and image tasks already run in the
            // pool.
            case Utility.DOWNLOAD_ALL:
                totalTaxonIdCount = downloadTaxonIds.size() * 3;
                downloadAudioFromServer(downloadTaxonIds);
                downloadImagesFromServer(downloadTaxonIds);
                downloadThumbnails(downloadTaxonIds);
                break;
            case Utility.DOWNLOAD_AUDIO:
                totalTaxonIdCount = downloadTaxonIds.size();
                downloadAudioFromServer(downloadTaxonIds);
                break;
            case Utility.DOWNLOAD_IMAGES:
                totalTaxonIdCount = downloadTaxonIds.size();
                downloadImagesFromServer(downloadTaxonIds);
                break;
            case Utility.DOWNLOAD_THUMBNAILS:
                totalTaxonIdCount = downloadTaxonIds.size();
                downloadThumbnails(downloadTaxonIds);
                break;
            // An unknown mode submits nothing, but the notification has already been posted and
            // totalTaxonIdCount keeps its previous value.
            default:
                break;


        }
        // shutdown lets queued tasks finish but accepts no new ones, and awaitTermination blocks
        // this thread until they end or three hours pass; after a timeout the method returns while
        // tasks may still run.
        try {
            executorService.shutdown();
            executorService.awaitTermination(3, TimeUnit.HOURS);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void downloadAudioFromServer(Set<Integer> downloadTaxonIds) {
        if (downloadTaxonIds != null && downloadTaxonIds.size() > 0) {
            for (Integer taxonId : downloadTaxonIds) {
                executorService.execute(new DownloadAudioTask(taxonId, "Audio"));
            }
        }
    }

    private void downloadImagesFromServer(Set<Integer> downloadTaxonIds) {
        if (downloadTaxonIds != null && downloadTaxonIds.size() > 0) {
            for (Integer taxonId : downloadTaxonIds) {
                executorService.execute(new DownloadImageTask(taxonId, "mode"));
            }

        }
    }

    /**
     * The method acts as main task to download birds thumbnail
     *
     * @param downloadTaxonIds-taxonId whose bird thumbnail needs to downloaded.
     */
    private void downloadThumbnails(Set<Integer> downloadTaxonIds) {
        // Birds are looked up once for all ids, and each taxon's thumbnail is then saved in turn
        // on the calling thread.
        SQLiteDatabaseHandler databaseHandler = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
        Map<Integer, Bird> allBirds = databaseHandler.getBirdMapForIDs(downloadTaxonIds, false);
        for (Integer taxonId : downloadTaxonIds) {
            Bird bird = allBirds.get(taxonId);
            if (bird != null) {
                String urlString = databaseHandler.getBirdPlumageListURL(bird.getId());
                // The step is counted before the save, so a failed save still advances the
                // progress.
                updateProgressCount();
                updateNotification("Downloading Thumbnails");
                try {
                    Utility.saveThumbnailToStorage(taxonId, urlString);
                } catch (IOException e) {
                    BirdsEyeApplication.getApplication().logEventException(
                            "DownloadService: Failed to save thumbnail: ", e);
                }
            } else {
                // A taxon with no bird record is logged and adds no step, so the counter can stop
                // short of the total.
                BirdsEyeApplication.getApplication().logEventText(
                        "DownloadService: Missing bird for Taxon ID: "
                                + taxonId);
            }
        }
    }

    /**
     * A null or empty product list gives an empty set, which leads to no downloads.
     */
    private Set<Integer> getTaxonIdsFromUserProduct(List<Product> productList) {

        Set<Integer> taxonIds = new HashSet<>();
        SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
        if (productList != null && productList.size() > 0) {
            taxonIds = handler.getTaxonIdsFromTaxaByProductsPrimaryKeyIDs(productList);
        }
        Log.d(TAG, "Total TaxonId size" + taxonIds.size());
        return taxonIds;
    }

    /**
     * Creates the builder and manager that updateNotification reuses, so it must run before any
     * task starts.
     */
    private void showNotification(int taxonIdSize, String statusString) {
        mNotifyManager = (NotificationManager) BirdsEyeApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(BirdsEyeApplication.getApplication());
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        mBuilder.setContentTitle(statusString);
        mBuilder.setContentText(getString(R.string.downloading_progress));
        mBuilder.setProgress(totalTaxonIdCount, 0, false);
        mBuilder.setAutoCancel(true);
        mNotifyManager.notify(R.integer.notification_id, mBuilder.build());
    }

    /**
     * Shows progress while the index is below total minus one; otherwise it posts the completed
     * state. For example, with 30 steps, updates 1 to 28 show progress, and the 29th and 30th show
     * complete. The increment and this call are separate locks, so another thread may advance the
     * index between them.
     */
    public synchronized void updateNotification(String updatedString) {
        mCount++;
        Log.d(TAG, "Count is " + mCount);
        if (!(mProgressIndex == totalTaxonIdCount - 1) && (mProgressIndex < totalTaxonIdCount)) {
            Log.d(TAG, "Progress Index" + mProgressIndex);
            mBuilder.setProgress(totalTaxonIdCount, mProgressIndex, false);
            mBuilder.setContentText("Downloaded " + mProgressIndex + " out of " + totalTaxonIdCount);
            mBuilder.setContentTitle(updatedString);
            mNotifyManager.notify(R.integer.notification_id, mBuilder.build());
        } else {
            Log.d(TAG, "Condition is true");
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(getString(R.string.download_complete));
            mBuilder.setContentText("");
            mBuilder.setProgress(0, 0, false);
            mBuilder.setAutoCancel(true);
            mNotifyManager.notify(R.integer.notification_id, mBuilder.build());

        }
    }

    /**
     * Synchronized so that concurrent tasks do not lose increments of the shared index.
     */
    private synchronized void updateProgressCount() {
        mProgressIndex = mProgressIndex + 1;
    }

    /**
     * A taxon whose photos are already stored skips the request but still counts as one step.
     */
    private void downloadPhotos(int taxonId) {
        long startTime = System.currentTimeMillis();
        if (!Utility.isPhotosSaved(taxonId)) {

            String photoUrl = BirdsEyeNetworkClient.BIRDEYE_BASE_URL + String.format(BIRD_PHOTOS_URI, taxonId);
            HttpClient httpClient = new DefaultHttpClient();
            Map<String, String> headers = new HashMap<String, String>();
            HttpUriRequest httpReq = new HttpGet(photoUrl);
            headers.put("User-Agent", BirdsEyeNetworkClient.buildBirdEyeHeader());
            // Only the photo request sends the display size, taken from stored screen width and
            // height as "WxH".
            headers.put("BITH-Device-Display-Size", BirdsEyeSharedPrefsHelper.getScreenWidth(BirdsEyeApplication.getApplication()) + "x" + BirdsEyeSharedPrefsHelper.getScreenHeight(BirdsEyeApplication.getApplication()));
            headers.put("BITH-Device-Type", "android");
            // Sends the auth headers only when both the token and the user id are stored.
            if (BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()) != null && BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()) != null) {
                headers.put("BITH-AuthToken", BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                headers.put("BITH-UserID", BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
            }
            // The request is new, so containsHeader is false for every key and all collected
            // headers are added.
            for (String key : headers.keySet()) {
                if (!httpReq.containsHeader(key)) {
                    httpReq.addHeader(key, headers.get(key));
                }
            }

            try {
                HttpResponse httpResponse = httpClient.execute(httpReq);
                int mHTTPResponseCode = httpResponse.getStatusLine().getStatusCode();
                Log.d(TAG, "Response code======>" + mHTTPResponseCode);
                // A 200 reply with a body is buffered and parsed as a JSON array of Photo, then
                // stored for the taxon.
                if (mHTTPResponseCode == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        HttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
                        InputStream is = null;
                        try {
                            is = bufHttpEntity.getContent();
                            ObjectMapper mapper = new ObjectMapper();
                            List<Photo> photos = Arrays.asList(mapper.readValue(is, Photo[].class));
                            Utility.savePhotoToStorage(taxonId, photos);
                            updateProgressCount();
                            updateNotification("Downloading Images...");
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        updateProgressCount();
                        updateNotification("Downloading Images...");
                    }
                } else if (mHTTPResponseCode == 204) {

                    updateProgressCount();
                    updateNotification("Downloading Images...");
                }
            } catch (IOException e) {
                updateProgressCount();
                updateNotification("Downloading Images...");
                Log.e(TAG, "Failed to download photos for taxon " + taxonId, e);
            } finally {
                // Each task owns its client, so its connections are released here whatever the
                // outcome.
                httpClient.getConnectionManager().shutdown();
            }
            long endTime = System.currentTimeMillis();
            long elapsedTime = endTime - startTime;
            System.out.println("ElapsedTime Using System.currentTimeMillis==========> "
                    + elapsedTime + "(milliseconds)");
        } else {
            updateProgressCount();
            updateNotification("Downloading Images...");
        }
    }

    /**
     * Mirrors downloadPhotos for sounds, without the display-size header, and with a check for an
     * empty body.
     */
    private void dowloadAudio(int taxonId) {
        if (!Utility.isSoundSaved(taxonId)) {
            String soundUrl = BirdsEyeNetworkClient.BIRDEYE_BASE_URL + String.format("birds/sounds?taxonid=%d", taxonId);
            HttpClient httpClient = new DefaultHttpClient();
            Map<String, String> headers = new HashMap<String, String>();
            HttpUriRequest httpReq = new HttpGet(soundUrl);
            headers.put("User-Agent", BirdsEyeNetworkClient.buildBirdEyeHeader());
            headers.put("BITH-Device-Type", "android");
            if (BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()) != null && BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()) != null) {
                headers.put("BITH-AuthToken", BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                headers.put("BITH-UserID", BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
            }
            for (String key : headers.keySet()) {
                if (!httpReq.containsHeader(key)) {
                    httpReq.addHeader(key, headers.get(key));
                }
            }
            try {
                HttpResponse httpResponse = httpClient.execute(httpReq);
                int mHTTPResponseCode = httpResponse.getStatusLine().getStatusCode();
                Log.d(TAG, "Response code======>" + mHTTPResponseCode);
                if (mHTTPResponseCode == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        HttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
                        InputStream is = null;
                        try {
                            is = bufHttpEntity.getContent();
                            // A buffered body that reports no available bytes is treated as no
                            // sounds, which avoids parsing empty input.
                            if (is.available() == 0) {
                                Log.d(TAG, "In if condition of inputstream");
                                updateProgressCount();
                                updateNotification("Downloading Sounds...");
                            } else {
                                ObjectMapper mapper = new ObjectMapper();
                                List<Sound> soundList = Arrays.asList(mapper.readValue(is,
                                        Sound[].class));
                                Utility.saveSoundToStorage(taxonId, soundList);
                                updateProgressCount();
                                updateNotification("Downloading Sounds...");
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        updateProgressCount();
                        updateNotification("Downloading Sounds...");
                    }
                } else if (mHTTPResponseCode == 204) {
                    updateProgressCount();
                    updateNotification("Downloading Sounds...");
                }
            } catch (IOException e) {
                updateProgressCount();
                updateNotification("Downloading Sounds...");
                Log.e(TAG, "Failed to download sounds for taxon " + taxonId, e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } else {
            updateProgressCount();
            updateNotification("Downloading Sounds...");
        }
    }

    /**
     * Carries one taxon id to the pool; the mode argument is not stored.
     */
    private class DownloadAudioTask implements Runnable {
        private int mTaxonId;

        public DownloadAudioTask(Integer taxonId, String mode) {
            mTaxonId = taxonId;

        }

        @Override
        public void run() {
            Log.d(TAG, "Taxon Id is =====>" + mTaxonId);
            dowloadAudio(mTaxonId);
        }
    }

    /**
     * Set afresh by prepareDownloading for each intent and read by the submit loops that follow
     * it.
     */
    private ExecutorService executorService;

    private class DownloadImageTask implements Runnable {
        private int mTaxonId;

        public DownloadImageTask(Integer taxonId, String mode) {
            mTaxonId = taxonId;
        }

        @Override
        public void run() {
            Log.d(TAG, "Taxon Id is =====>" + mTaxonId);
            downloadPhotos(mTaxonId);
        }
    }
}
