/*
 * Builds the settings screen as a list of option rows and rebuilds it each time the screen
 * resumes, so account names and login state stay current. Which rows appear depends on stored
 * login data and on the app variant. Tapping a row branches on its type and opens another
 * activity, a dialog fragment or an external view intent. The clear-data dialog hands its choice
 * back through onFragmentInteraction. That starts ClearDataTask, which empties the package
 * subfolders of one private storage directory, or of three, behind a progress dialog.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.SettingsAdapter;
import com.veltania.birdseye.fragments.ClearDataFragment;
import com.veltania.birdseye.fragments.DownloadDialogFragment;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.AppVariantHelper;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.OnDialogResultListener;
import com.veltania.birdseye.model.SettingsModel;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own list click listener and also the callback for ClearDataFragment, which
 * passes back the option string to clear.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener,
        ClearDataFragment.OnFragmentInteractionListener{
    private static final String TAG = "SettingsActivity";
    /**
     * The adapter holds settingsModelArrayList itself. Rows are changed in place and the adapter
     * is then notified, so that list object must not be replaced by a new one.
     */
    private SettingsAdapter mSettimgsAdapter;
    private ListView settingsOptionList;
    private ActionBar mActionBar;
    private ArrayList<SettingsModel> settingsModelArrayList = null;

    /**
     * Takes one string: "clear_all" or the name of a single storage directory. A progress dialog
     * is shown before the work and dismissed, with a toast, after it.
     */
    private class ClearDataTask extends BaseAsyncTask<String, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so each run shows and closes its
         * own dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SettingsActivity.this, R.style.customLoadingDialog);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first parameter is read. The match ignores case, so "CLEAR_ALL" also clears
            // all three directories. Any other value is used directly as a directory name.
            if (params != null) {
                if (params[0].equalsIgnoreCase("clear_all")) {
                    // The three directory names that a clear-all empties, one after another.
                    String[] allOptionArray = {"download_sound", "download_photo", "download_thumbnail"};
                    for (String option : allOptionArray) {
                        clearOfflineStorageData(option);
                    }

                } else {
                    clearOfflineStorageData(params[0]);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Toast.makeText(SettingsActivity.this, "Cleared offline data", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list starts empty here and gets its rows in onResume through addItemListview.
        setContentView(R.layout.activity_settings);
        mActionBar = getActionBar();
        // Without an action bar there is no title and no up arrow, but the rest of setup still
        // runs.
        if (null != mActionBar) {
            mActionBar.setTitle(getResources().getString(R.string.title_activity_settings));
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        settingsOptionList = (ListView) findViewById(R.id.settings_option_list);
        // Row taps go to onItemClick below.
        settingsOptionList.setOnItemClickListener(this);
        settingsModelArrayList = new ArrayList<>();
        mSettimgsAdapter = new SettingsAdapter(this, settingsModelArrayList);
        settingsOptionList.setAdapter(mSettimgsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made in the screens this one opens, such as
        // signing in or linking an eBird account.
        addItemListview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The purchase item is reported as handled and does nothing more. Every other item goes to
        // the base class.
        return item.getItemId() == R.id.action_purchase || super.onOptionsItemSelected(item);
    }

    /* Add item in the ListView */

    private void addItemListview() {
        // Cleared first so that repeated resumes do not stack duplicate rows.
        settingsModelArrayList.clear();
        SettingsModel settingoption = new SettingsModel();
        // The account row is always first. With a stored user name its title becomes the birds_eye
        // string, ": " and the name; otherwise it is the manage-account prompt.
        if (BirdsEyeSharedPrefsHelper.getBITHUserName(this) == null) {
            settingoption.setSettingsTitle(getString(R.string.manage_birdeye_accnt));
        } else {
            settingoption.setSettingsTitle(getResources().getString(R.string.birds_eye) + ": "
                    + BirdsEyeSharedPrefsHelper.getBITHUserName(this));
        }
        settingoption.setType(SettingsModel.TYPE_BIRDEYE_ACCOUNT);
        settingsModelArrayList.add(settingoption);
        // The eBird row is added only when an auth token is stored. Its title carries the eBird
        // user name once one is saved.
        if (BirdsEyeSharedPrefsHelper.getAuthToken(this) != null) {
            settingoption = new SettingsModel();
            if (BirdsEyeSharedPrefsHelper.getEbirdUserName(this) != null) {
                settingoption.setSettingsTitle(getResources().getString(R.string.ebird_account) + " "
                        + BirdsEyeSharedPrefsHelper.getEbirdUserName(this));
            } else {
                settingoption.setSettingsTitle(getString(R.string.manage_ebird_account));
            }
            settingoption.setType(SettingsModel.TYPE_EBIRD_ACCOUNT);
            settingsModelArrayList.add(settingoption);
        }
        SettingsModel settingoption1 = new SettingsModel();
        settingoption1.setSettingsTitle(getString(R.string.change_bird_list));
        settingoption1.setType(SettingsModel.TYPE_CHANGE_BIRD_LIST);
        settingsModelArrayList.add(settingoption1);
        SettingsModel settingoption2 = new SettingsModel();
        settingoption2.setSettingsTitle(getString(R.string.language_bird_names));
        settingoption2.setType(SettingsModel.TYPE_LANGUAGE);
        settingsModelArrayList.add(settingoption2);
        // Restore purchase is shown in the non-partner app, and in a partner app that is also
        // regional.
        if (!AppVariantHelper.isPartnerApp() || AppVariantHelper.isRegionalApp()) {
            SettingsModel settingoption3 = new SettingsModel();
            settingoption3.setSettingsTitle(getString(R.string.restore_purchase));
            settingoption3.setType(SettingsModel.TYPE_RESTORE_PURCHASE);
            settingsModelArrayList.add(settingoption3);
        }
        // The download and clear rows are added together, and only when the variant allows offline
        // downloads.
        if (AppVariantHelper.allowsOfflineDownloads()) {
            SettingsModel settingoption3 = new SettingsModel();
            settingoption3.setSettingsTitle(getString(R.string.download_data));
            settingoption3.setType(SettingsModel.TYPE_DOWNLOAD_DATA);
            settingsModelArrayList.add(settingoption3);
            SettingsModel settingoption4 = new SettingsModel();
            settingoption4.setSettingsTitle(getString(R.string.clear_data));
            settingoption4.setType(SettingsModel.TYPE_CLEAR_DATA);
            settingsModelArrayList.add(settingoption4);
        }
        SettingsModel settingoption3 = new SettingsModel();
        settingoption3.setSettingsTitle(getString(R.string.latest_message));
        settingoption3.setType(SettingsModel.TYPE_LATEST_MESSAGE);
        settingsModelArrayList.add(settingoption3);
        // The website and marketplace rows appear only in the partner variant and always come
        // last.
        if (AppVariantHelper.isPartnerApp()) {
            SettingsModel settingoption4 = new SettingsModel();
            settingoption4.setSettingsTitle(getString(R.string.visit_birdseye));
            settingoption4.setType(SettingsModel.TYPE_BIRDSEYE_WEBSITE);
            settingsModelArrayList.add(settingoption4);
            settingoption = new SettingsModel();
            settingoption.setSettingsTitle(getString(R.string.birdseye_marketplace));
            settingoption.setType(SettingsModel.TYPE_BIRDSEYE_MARKET);
            settingsModelArrayList.add(settingoption);
        }
        // The order of the adds above is the order shown on screen.
        mSettimgsAdapter.notifyDataSetChanged();
    }

    /* On List item click */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Branches on the row's type rather than its position, because which rows exist changes
        // with login and variant. A type with no case does nothing.
        SettingsModel model = (SettingsModel) adapterView.getItemAtPosition(position);
        switch (model.getType()) {
            case SettingsModel.TYPE_BIRDEYE_ACCOUNT:
                Log.d(TAG, "Manage BirdEye account clicked");
                // This intent variable is declared in the first case and reused by later cases,
                // since all cases of a switch share one scope.
                Intent intent = new Intent(this, AuthenticationActivity.class);
                startActivity(intent);
                break;

            case SettingsModel.TYPE_EBIRD_ACCOUNT:
                Log.d(TAG, "Manage eBird account clicked");
                intent = new Intent(this, EBirdAccountActivity.class);
                startActivity(intent);
                break;

            case SettingsModel.TYPE_CHANGE_BIRD_LIST:
                Log.d(TAG, "Change BirdList clicked");
                intent = new Intent(this, ChangeAreaActivity.class);
                startActivity(intent);
                break;

            case SettingsModel.TYPE_LANGUAGE:
                Log.d(TAG, "Language Option clicked");
                intent = new Intent(this, LanguageActivity.class);
                startActivity(intent);
                break;

            case SettingsModel.TYPE_RESTORE_PURCHASE:
                Log.d(TAG, "Restore purchase Option clicked");
                // Restoring needs a signed-in user. Without a token a register prompt is shown
                // instead, with SETTINGS passed as the screen it came from.
                String userAuthToken = BirdsEyeSharedPrefsHelper.getAuthToken(this);
                if (null != userAuthToken) {
                    intent = new Intent(this, RestoreActivity.class);
                    startActivity(intent);
                } else {
                    ErrorUtil.showRegisterMessageDialog(this, getString(R.string.authentication_popup_title),
                            getString(R.string.authentication_msg_purchase),
                            getString(R.string.authentication_pos_btn_text),
                            getString(R.string.authentication_neg_btn_text),
                            ActivitiesHelper.ActivitiesEnum.SETTINGS);
                }
                break;

            case SettingsModel.TYPE_DOWNLOAD_DATA:
                Log.d(TAG, "Download offline data clicked");
                DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();

                // Only onFailed acts. The status "no_user_subscription" (case ignored) shows the
                // package download error, and any other status is ignored.
                downloadDialogFragment.registerResultListener(new OnDialogResultListener() {
                    @Override
                    public void onValueReceived(String value) {

                    }

                    @Override
                    public void onValueReceived(String productId, String price) {
                    }

                    @Override
                    public void onFailed(String status) {
                        if (status.equalsIgnoreCase("no_user_subscription")) {
                            ErrorUtil.showErrorDialog(SettingsActivity.this, R.string.error_download_title, R.string.error_download_message_pkgs);
                        }
                    }
                });
                downloadDialogFragment.show(getFragmentManager(), "DIALOG_FRAGMENT");
                break;

            case SettingsModel.TYPE_CLEAR_DATA:
                Log.d(TAG, "Clear offline data clicked");
                // The user's choice from this dialog arrives later in onFragmentInteraction.
                ClearDataFragment clearDialogFragment = new ClearDataFragment();
                clearDialogFragment.show(getFragmentManager(), "Clear_Data_Fragment");
                break;

            case SettingsModel.TYPE_LATEST_MESSAGE:
                Log.d(TAG, "Show Latest message clicked");
                intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
                break;

            case SettingsModel.TYPE_BIRDSEYE_WEBSITE:
                Log.d(TAG, "Visit website");
                String url = "http://www.sample-app.example";
                // The event is logged before the browser intent is started.
                AppTracking.flurryLogEvent("Visit website: " + url);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;

            case SettingsModel.TYPE_BIRDSEYE_MARKET:
                Log.d(TAG, "Visit play store");
                String marketUrl = "market://search?q=pub:Example+Publisher";
                AppTracking.flurryLogEvent("Visit market: " + marketUrl);
                // The market scheme is handed to whatever activity handles it, usually an
                // installed app store.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                startActivity(intent);
                break;
        }
    }

    /********* Flurry Start *********/
    @Override
    protected void onStart() {
        super.onStart();
        // Tracking start and stop are paired with the activity's onStart and onStop so each visit
        // is recorded.
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }
    /********* Flurry End *********/

    private void clearOfflineStorageData(String optionPath) {

        // Find the path to the specified folder name.
        String file_path = new ContextWrapper(BirdsEyeApplication.getApplication()).getDir(optionPath, MODE_PRIVATE).getAbsolutePath();
        // getDir returns a private app directory named by the option and creates it if it is
        // missing, so the path points to a directory.
        File file = new File(file_path);
        File[] files = file.listFiles();
        // Get the list of internal directories from file and delete the files from each pkg downloaded.
        if (files != null && files.length > 0) {
            // Only subdirectories, one for each downloaded package, are emptied. Plain files at
            // the top level and the subdirectories themselves are left in place.
            for (File aFile : files) {
                if (aFile.isDirectory()) {
                    deleteFiles(aFile.listFiles());
                }
            }
        }
        Log.d(TAG, "Length of offline storagefiles: " + files.length);
    }

    /**
     * Deletes each entry with File.delete. That call does not recurse and removes a directory only
     * when it is empty, so nested folders with content survive.
     */
    private void deleteFiles(File[] fileNames) {
        Log.d(TAG, "File Names" + fileNames.length);
        for (File fileName : fileNames) {
            Log.d(TAG, fileName.getAbsolutePath());
            // The result is only logged. For example, a non-empty nested folder reports false and
            // is kept.
            boolean deleteStatus = fileName.delete();
            Log.d(TAG, "Files deleted status" + deleteStatus);
        }
    }

    @Override
    public void onFragmentInteraction(String value) {

        Log.d(TAG, value);
        // The value is the dialog's choice, "clear_all" or one directory name. A new task is
        // created for every request, so the deletion runs away from the UI thread.
        new ClearDataTask().executeTask(value);

    }
}
