/*
 * Lets the user pick the app language from a fixed list, then refreshes bird data for that
 * language from the server. Tapping a row while online stores the row's language code in shared
 * preferences and starts a background task that shows a blocking progress dialog. The task makes
 * the first request, getBirdsTexts. Its success triggers the second request, saveBirdsListToDisk,
 * and both read the stored code back from preferences. Whichever step ends the chain dismisses the
 * dialog: a failure shows an error dialog, and the second response shows a success dialog.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.LanguageAdapter;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.model.BirdsText;
import com.veltania.birdseye.model.LanguageModel;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;

/**
 * The activity is its own list click listener, so a row tap lands in onItemClick.
 */
public class LanguageActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "LanguageActivity";
    private ListView language_list;
    private LanguageAdapter languageAdapter;
    /**
     * Filled once by addItemInList in onCreate, before the adapter is built. Insertion order is
     * row order, so position 0 is the first entry added.
     */
    private ArrayList<LanguageModel> languageModelArrayList;
    private ActionBar mActionBar;
    /**
     * Shared by the task and by both request chains. Each path that ends the chain must dismiss
     * it, because it cannot be cancelled by the user.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getResources().getString(R.string.title_activity_language));
        }
        language_list = (ListView) findViewById(R.id.language_list);
        language_list.setOnItemClickListener(this);
        // Single-choice mode lets the list keep one row checked at a time.
        language_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        progressDialog = new ProgressDialog(this, R.style.customLoadingDialog);
        progressDialog.setCancelable(false);
        // Must run before the adapter is created, because the adapter is built on this list.
        addItemInList();

        languageAdapter = new LanguageAdapter(this, languageModelArrayList);
        language_list.setAdapter(languageAdapter);
    }

    /**
     * Appends 27 entries in a fixed order. Each pairs a display name with a code, and both come
     * from string resources; only the code is saved when a row is tapped. The list is created on
     * first use and never cleared, so a second call would add a second copy of every entry.
     */
    private void addItemInList() {
        if (languageModelArrayList == null) {
            languageModelArrayList = new ArrayList<>();
        }
        LanguageModel language_model = new LanguageModel();
        language_model.setName(getString(R.string.bahasa_indonesia));
        language_model.setCode(getString(R.string.bahasa_code));
        // Position 0 in the list.
        languageModelArrayList.add(language_model);

        LanguageModel language_model1 = new LanguageModel();
        language_model1.setName(getString(R.string.chinese));
        language_model1.setCode(getString(R.string.chinese_code));
        languageModelArrayList.add(language_model1);

        LanguageModel language_model2 = new LanguageModel();
        language_model2.setName(getString(R.string.english_australia));
        language_model2.setCode(getString(R.string.english_aus_code));
        languageModelArrayList.add(language_model2);

        LanguageModel language_model3 = new LanguageModel();
        language_model3.setName(getString(R.string.english_newzealand));
        language_model3.setCode(getString(R.string.english_nz_code));
        languageModelArrayList.add(language_model3);

        LanguageModel language_model4 = new LanguageModel();
        language_model4.setName(getString(R.string.english_uk));
        language_model4.setCode(getString(R.string.english_uk_code));
        languageModelArrayList.add(language_model4);

        LanguageModel language_model5 = new LanguageModel();
        language_model5.setName(getString(R.string.english_uae));
        language_model5.setCode(getString(R.string.english_uae_code));
        languageModelArrayList.add(language_model5);

        LanguageModel language_model6 = new LanguageModel();
        language_model6.setName(getString(R.string.english_us));
        language_model6.setCode(getString(R.string.english_us_code));
        languageModelArrayList.add(language_model6);

        LanguageModel language_model7 = new LanguageModel();
        language_model7.setName(getString(R.string.espanol));
        language_model7.setCode(getString(R.string.espanol_code));
        languageModelArrayList.add(language_model7);

        LanguageModel language_model8 = new LanguageModel();
        language_model8.setName(getString(R.string.espanol_argentina));
        language_model8.setCode(getString(R.string.espanol_argt_code));
        languageModelArrayList.add(language_model8);

        LanguageModel language_model9 = new LanguageModel();
        language_model9.setName(getString(R.string.espnol_chille));
        language_model9.setCode(getString(R.string.espnol_chille_code));
        languageModelArrayList.add(language_model9);

        LanguageModel language_model10 = new LanguageModel();
        language_model10.setName(getString(R.string.espanol_cuba));
        language_model10.setCode(getString(R.string.espanol_cuba_code));
        // Position 10; the positions are the same as the numeric suffixes of the local variable
        // names.
        languageModelArrayList.add(language_model10);

        LanguageModel language_model11 = new LanguageModel();
        language_model11.setName(getString(R.string.espanol_dominicana));
        language_model11.setCode(getString(R.string.espanol_dominicana_code));
        languageModelArrayList.add(language_model11);

        LanguageModel language_model12 = new LanguageModel();
        language_model12.setName(getString(R.string.espanol_mexico));
        language_model12.setCode(getString(R.string.espanol_mexico_code));
        languageModelArrayList.add(language_model12);

        LanguageModel language_model13 = new LanguageModel();
        language_model13.setName(getString(R.string.espanol_panama));
        language_model13.setCode(getString(R.string.espanol_panama_code));
        languageModelArrayList.add(language_model13);

        LanguageModel language_model14 = new LanguageModel();
        language_model14.setName(getString(R.string.espanol_puero_rico));
        language_model14.setCode(getString(R.string.espanol_puero_rico_code));
        languageModelArrayList.add(language_model14);

        LanguageModel language_model15 = new LanguageModel();
        language_model15.setName(getString(R.string.finnish_sumon));
        language_model15.setCode(getString(R.string.finnish_sumon_code));
        languageModelArrayList.add(language_model15);

        LanguageModel language_model16 = new LanguageModel();
        language_model16.setName(getString(R.string.french_canada));
        language_model16.setCode(getString(R.string.french_canada_code));
        languageModelArrayList.add(language_model16);

        LanguageModel language_model17 = new LanguageModel();
        language_model17.setName(getString(R.string.french_france));
        language_model17.setCode(getString(R.string.french_france_code));
        languageModelArrayList.add(language_model17);

        LanguageModel language_model18 = new LanguageModel();
        language_model18.setName(getString(R.string.french_haiti));
        language_model18.setCode(getString(R.string.french_haiti_code));
        languageModelArrayList.add(language_model18);

        LanguageModel language_model19 = new LanguageModel();
        language_model19.setName(getString(R.string.german));
        language_model19.setCode(getString(R.string.german_code));
        languageModelArrayList.add(language_model19);

        LanguageModel language_model20 = new LanguageModel();
        language_model20.setName(getString(R.string.haitian));
        language_model20.setCode(getString(R.string.haitian_code));
        languageModelArrayList.add(language_model20);

        LanguageModel language_model21 = new LanguageModel();
        language_model21.setName(getString(R.string.icelandic));
        language_model21.setCode(getString(R.string.icelandic_code));
        languageModelArrayList.add(language_model21);

        LanguageModel language_model22 = new LanguageModel();
        language_model22.setName(getString(R.string.japanese));
        language_model22.setCode(getString(R.string.japanese_code));
        languageModelArrayList.add(language_model22);

        LanguageModel language_model23 = new LanguageModel();
        language_model23.setName(getString(R.string.portugese_brazil));
        language_model23.setCode(getString(R.string.portugese_brazil_code));
        languageModelArrayList.add(language_model23);

        LanguageModel language_model24 = new LanguageModel();
        language_model24.setName(getString(R.string.portugese));
        language_model24.setCode(getString(R.string.portugese_code));
        languageModelArrayList.add(language_model24);

        LanguageModel language_model25 = new LanguageModel();
        language_model25.setName(getString(R.string.turkish));
        language_model25.setCode(getString(R.string.turkish_code));
        languageModelArrayList.add(language_model25);

        LanguageModel language_model26 = new LanguageModel();
        language_model26.setName(getString(R.string.scientific));
        language_model26.setCode(getString(R.string.scientific_code));
        // Position 26, the last row.
        languageModelArrayList.add(language_model26);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            returnFlag = true;
        }
        // Only the up button is handled here; every other item goes to the superclass.
        return returnFlag ? true : super.onOptionsItemSelected(item);
    }


    /**
     * Runs the first request from a background task. onPostExecute does not dismiss the dialog, so
     * the dialog stays up after the task ends until the request chain dismisses it.
     */
    private void loadBirdListAsync() {
        BaseAsyncTask<Void, Void, Void> birdListTask =
                new BaseAsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Log.d(TAG, "IN Pre execute");
                        // Because the dialog was made non-cancellable, it stays up until
                        // dissmissDialogAndFinish or a failed step dismisses it.
                        progressDialog.setMessage("Please wait, updating Birds for selected language");
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Only the first step is started here. The second step is started from
                        // inside its success listener.
                        updateBirdsText();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        Log.d(TAG, "IN Post execute");
                    }
                };
        // executeTask is BaseAsyncTask's entry point and is used here in place of calling execute
        // directly.
        birdListTask.executeTask();
    }

    /**
     * First of two chained requests, using the language code already stored in preferences. The
     * returned BirdsText is not read. A successful response only triggers the second step; a
     * failed one dismisses the progress dialog and shows the server error.
     */
    private void updateBirdsText() {
        Response.Listener<BirdsText> successListener = new Response.Listener<BirdsText>() {
            @Override
            public void onResponse(BirdsText birdsText) {
                // The BirdsText payload is ignored. Success only moves the chain on to the
                // disk-save step.
                saveBirdsInDBWithNewLanguageCode();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure ends the chain here, so the dialog is dismissed before the server
                // error is shown.
                progressDialog.dismiss();
                ErrorUtil.showErrorDialog(LanguageActivity.this, R.string.error_server_title, R.string.error_server_message);
            }
        };
        // The language comes back from preferences, where onItemClick wrote it just before
        // starting the task.
        BirdsEyeNetworkClient.getBirdsTexts(successListener, errorListener, BirdsEyeSharedPrefsHelper.getAppLanguage(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model comes from the adapter at the tapped position and supplies the code to store.
        LanguageModel model = (LanguageModel) parent.getItemAtPosition(position);
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        // The row is checked before connectivity is tested, so it looks selected even when the
        // offline error follows.
        checkedTextView.setChecked(true);
        // Connectivity is checked against the application context. When offline, the stored
        // language and the bird data are left unchanged.
        if (NetworkConnUtil.isConnectedToInternet(BirdsEyeApplication
                .getApplication())) {
            Log.d(TAG, model.getCode());
            // The code is saved before the task starts, because both requests read it from
            // preferences. Example: tapping position 0 stores the bahasa_code resource value, and
            // both requests then use it.
            BirdsEyeSharedPrefsHelper.setAppLanguage(this, model.getCode());
            loadBirdListAsync();
        } else {
            ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title,
                    R.string.error_internet_failure_message);
        }
    }

    /**
     * Second step: fetches the bird list for the stored language and saves it to disk. Its
     * success response dismisses the progress dialog with the success message; a failure, or a
     * lost connection, dismisses it with an error message.
     */
    private void saveBirdsInDBWithNewLanguageCode() {
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Loading birds");
                // This second success is the only path that reaches the success dialog.
                dissmissDialogAndFinish();
            }
        };
        Response.ErrorListener errorListener = new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                ErrorUtil.showErrorDialog(LanguageActivity.this, R.string.error_server_title, R.string.error_server_message);
            }
        };
        // Connectivity is checked again here. If the connection has dropped since the first step,
        // no request is made and the dialog gives way to the connection message.
        if (NetworkConnUtil.isConnectedToInternet(this)) {
            // Both listeners here end the chain, one with success and one with the server error.
            BirdsEyeNetworkClient.saveBirdsListToDisk(successListener,
                    errorListener, BirdsEyeSharedPrefsHelper.getAppLanguage(this));
        } else {
            progressDialog.dismiss();
            ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title,
                    R.string.error_internet_failure_message);
        }
    }

    /**
     * Dismisses the progress dialog, then shows the update-success title and message through
     * showErrorDialog with an extra true argument. finish() is not called in this method.
     */
    private void dissmissDialogAndFinish() {
        progressDialog.dismiss();
        ErrorUtil.showErrorDialog(this, R.string.update_success,
                R.string.language_update_bird_successful, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking starts when the activity becomes visible and stops in onStop.
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

}
