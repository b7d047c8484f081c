/*
 * Edits the saved search filters for the nearby, hotspot, notable or rare bird views and writes
 * them to shared preferences. onCreate reads the filter_type extra to choose the filter type and
 * its set of distance choices, builds one clickable label per choice, and sets up two seek bars
 * that snap to evenly spaced positions. The saved distance, unit, weeks and confirmed-only values
 * are loaded into the controls, and only the sections that apply to the type are shown. Saving
 * maps each seek bar position back to a value, stores it per filter type and reopens the matching
 * browse activity.
 */
package com.veltania.birdseye.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.DistanceType;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;

public class FilterActivity extends Activity implements BirdsEyeConstants {
    private static final String TAG = "FilterActivity";
    private SeekBar distanceSeekBar;
    /**
     * Distance choices per filter type. Each entry maps to one evenly spaced seek bar position, so
     * the first sits at position 0 and the last one step per entry further along.
     */
    private int[] seekBarNearbyDistanceValues = new int[]{1, 5, 10, 25, 50};
    private int[] seekBarHotspotDistanceValues = new int[]{0, 1, 5, 10, 25, 50};
    private int[] seekBarFeaturedDistanceValues = new int[]{1, 5, 10, 25, 50};
    private int[] seekBarFeaturedDistanceExtendedValues = new int[]{1, 5, 10, 25, 50,100,250};
    private int[] seekBarWeeksValues = new int[]{1, 2, 4};
    /**
     * The active choices. They stay the nearby set when the intent carries no extras.
     */
    private int[] distanceValues = seekBarNearbyDistanceValues;
    private RadioButton milesRadioBtn;
    private RadioButton kmsRadioBtn;
    private SeekBar weeksSeekBar;
    private CheckBox confirmedCheckBox;
    /**
     * Whether the confirmed-only and distance sections apply to this type. They are set near the
     * end of onCreate, and performFilterSave uses them to decide what to store.
     */
    private Boolean mConfirmed = false;
    private Boolean mDistance = false;
    /**
     * Stays null when the intent has no extras. Preferences are then read and written with a null
     * type, and Save opens no browse screen.
     */
    private FilterTypes filterType;
    View.OnClickListener clickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        confirmedCheckBox = (CheckBox) findViewById(R.id.cb_confirmed_sightings);
        distanceSeekBar = (SeekBar) findViewById(R.id.seekbar_distance);
        weeksSeekBar = (SeekBar) findViewById(R.id.seekbar_weeks);
        milesRadioBtn = (RadioButton) findViewById(R.id.radio_btn_miles);
        kmsRadioBtn = (RadioButton) findViewById(R.id.radio_btn_kms);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_seekbar_distance);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchDistanceTextClicked(view);
            }
        };

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String filterTypeStr = bundle.getString("filter_type");
            // The type name is compared ignoring case, and any other or empty value falls back to
            // nearby.
            if (!TextUtils.isEmpty(filterTypeStr) && filterTypeStr.equalsIgnoreCase(FilterTypes.HOTSPOT.name())) {
                distanceValues = seekBarHotspotDistanceValues;
                filterType = FilterTypes.HOTSPOT;
            } else if (!TextUtils.isEmpty(filterTypeStr) && filterTypeStr.equalsIgnoreCase(FilterTypes.NOTABLE.name())) {
                filterType = FilterTypes.NOTABLE;
                SQLiteDatabaseHandler sqLiteDatabaseHandler = new SQLiteDatabaseHandler(this);
                // Notable searches get the extended set, reaching 250, only when the database
                // grants this permission.
                Boolean hasPermission = sqLiteDatabaseHandler.hasPermission("search_all_distances");
                if(!hasPermission){
                    distanceValues = seekBarFeaturedDistanceValues;
                }else {
                    distanceValues = seekBarFeaturedDistanceExtendedValues;
                }
            } else if (!TextUtils.isEmpty(filterTypeStr) && filterTypeStr.equalsIgnoreCase(FilterTypes.RARE.name())) {
                filterType = FilterTypes.RARE;
                distanceValues = seekBarFeaturedDistanceValues;
            } else {
                filterType = FilterTypes.NEARBY;
                distanceValues = seekBarNearbyDistanceValues;
            }
        }

        // Each label's view id is its index, which onSearchDistanceTextClicked turns back into a
        // seek bar position. The labels share equal weight so they spread evenly under the bar.
        for (int index = 0; index < distanceValues.length; index++) {
            TextView tv = new TextView(this);
            tv.setId(index);
            tv.setText("" + distanceValues[index]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 2;
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setLayoutParams(params);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setOnClickListener(clickListener);
            linearLayout.addView(tv);
        }

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int disProgress;

            // This is computed when the listener is created, so distanceValues must already be
            // chosen above. It is not refreshed later.
            private int distanceStep = getDistanceStep();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Snaps to the nearest step. Example: if the bar's maximum were 100 with five
                // choices, the step is 25, and progress 60 gives 60/25 = 2.4. That rounds to 2, so
                // position 50 is applied when the touch ends.
                int roundedVal = Math.round((float) progress / distanceStep);
                disProgress = distanceStep * roundedVal;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The snapped value is applied only when the user lets go, so the thumb moves
                // freely while dragging.
                seekBar.setProgress(disProgress);

            }


        });

        weeksSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            final int weeksStep = getWeeksStep();
            int weeksProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {

                int roundedVal = Math.round((float) progress / weeksStep);
                weeksProgress = weeksStep * roundedVal;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seekBar.setProgress(weeksProgress);
            }
        });

        // The restored positions are already exact multiples of the step, so no snapping is needed
        // here.
        setDistanceType();
        distanceSeekBar.setProgress(getDistanceProgress());
        weeksSeekBar.setProgress(getWeeksProgress());

        // Notable shows both sections, while nearby, hotspot and a missing type show only the
        // distance section.
        if(filterType == FilterTypes.RARE){
            // Rare have confirmed but no distance
            mConfirmed = true;
            mDistance = false;
        }else if(filterType == FilterTypes.NOTABLE){
            mConfirmed = true;
            mDistance = true;
        }else{
            mConfirmed = false;
            mDistance = true;
        }

        LinearLayout confirmedLL = (LinearLayout) findViewById(R.id.ll_confirmed_components);
        int visibility = mConfirmed ? View.VISIBLE : View.GONE;
        confirmedLL.setVisibility(visibility);

        // The checkbox is loaded even when its section is hidden. performFilterSave writes it back
        // only when mConfirmed is set.
        confirmedCheckBox.setChecked(BirdsEyeSharedPrefsHelper.getConfirmedOnly(this, filterType));

        LinearLayout distanceLL = (LinearLayout) findViewById(R.id.ll_distance_components);
        int distvisibility = mDistance ? View.VISIBLE : View.GONE;
        distanceLL.setVisibility(distvisibility);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the tracking session
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the tracking session
        AppTracking.flurryOnActivityStop(this);
    }

    /**
     * Checks one radio button for the saved unit. A value matching neither unit leaves both
     * unchecked, which saves as miles.
     */
    private void setDistanceType() {
        DistanceType distanceType = BirdsEyeSharedPrefsHelper.getSearchDistanceType(this, filterType);

        milesRadioBtn.setChecked(distanceType == DistanceType.MILES);
        kmsRadioBtn.setChecked(distanceType == DistanceType.KILOMETERS);

    }

    /**
     * Turns the saved distance into a seek bar position: the index of the matching choice times
     * the step. Example: a saved 10 in the nearby set is index 2, so the position is 2 × step. A
     * value not in the current set, such as 250 after the permission is lost, falls back to
     * position 0.
     */
    private int getDistanceProgress() {
        int searchDisValue = BirdsEyeSharedPrefsHelper.getSearchDistance(this, filterType);
        for (int index = 0; index < distanceValues.length; index++) {
            if (distanceValues[index] == searchDisValue) {
                int seekbarIndex = (getDistanceStep() * index);
                return seekbarIndex;
            }
        }
        return 0;
    }


    /**
     * Applies the same mapping to weeks, so 1, 2 and 4 weeks sit at 0, 1 and 2 steps.
     */
    private int getWeeksProgress() {
        int searchWeeksVal = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(this, filterType);
        for (int index = 0; index < seekBarWeeksValues.length; index++) {
            if (seekBarWeeksValues[index] == searchWeeksVal) {
                int seekbarIndex = (getWeeksStep() * index);
                return seekbarIndex;
            }
        }
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_save) {
            performFilterSave();
            // Each type reopens its browse screen with CLEAR_TOP. Hotspot forwards this screen's
            // own extras, notable and rare pass their type name, and nearby passes none.
            if (this.filterType == FilterTypes.HOTSPOT) {
                Bundle bundle = getIntent().getExtras();
                Intent intent = new Intent(FilterActivity.this, BrowseNearbySpeciesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            } else if (this.filterType == FilterTypes.NEARBY) {
                Intent intent = new Intent(FilterActivity.this, BrowseNearbySpeciesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (this.filterType == FilterTypes.NOTABLE) {

                Intent intent = new Intent(FilterActivity.this, BrowseNotableRareSpeciesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle extras = new Bundle();
                extras.putString("filter_type", FilterTypes.NOTABLE.name());
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            } else if (this.filterType == FilterTypes.RARE) {
                Intent intent = new Intent(FilterActivity.this, BrowseNotableRareSpeciesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle extras = new Bundle();
                extras.putString("filter_type", FilterTypes.RARE.name());
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }

            return true;
        }

        if (id == android.R.id.home) {
            finish();
        }
        // Home finishes here and still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses integer division, so the last position is step × (count − 1), which equals the maximum
     * only when it divides evenly. Example: a maximum of 100 with seven choices gives step 16, so
     * the last choice sits at 96.
     */
    private int getDistanceStep() {
        return distanceSeekBar.getMax() / (distanceValues.length - 1);
    }

    private int getWeeksStep() {
        return weeksSeekBar.getMax() / (seekBarWeeksValues.length - 1);
    }

    /**
     * Stores only the values that apply to the type: confirmed-only when mConfirmed is set,
     * distance and unit when mDistance is set, and weeks always.
     */
    private void performFilterSave() {


        if (mConfirmed) {
            Boolean confirmedOnly = confirmedCheckBox.isChecked();
            BirdsEyeSharedPrefsHelper.setConfirmedOnly(this, confirmedOnly, filterType);
        }

        int distanceVal = 0;
        if(mDistance) {
            int disProgress = distanceSeekBar.getProgress();
            // The position is divided back by the step to get the choice index. Example: position
            // 75 with step 25 gives index 3, which is 25 in the nearby set.
            distanceVal = disProgress / getDistanceStep();
            if (distanceVal < distanceValues.length) {
                distanceVal = distanceValues[distanceVal];
            }

            // Defaults to miles unless the kilometres button is checked.
            DistanceType distanceType = DistanceType.MILES;
            if (kmsRadioBtn.isChecked()) {
                distanceType = DistanceType.KILOMETERS;
            }
            BirdsEyeSharedPrefsHelper.setSearchDistance(this, distanceVal, filterType);
            BirdsEyeSharedPrefsHelper.setSearchDistanceType(this, distanceType, filterType);
        }
        int weeksVal = weeksSeekBar.getProgress() / getWeeksStep();
        if (weeksVal < seekBarWeeksValues.length) {
            weeksVal = seekBarWeeksValues[weeksVal];
        }
        BirdsEyeSharedPrefsHelper.setSearchTimeFrameInWeeks(this, weeksVal, filterType);

    }

    /**
     * Labels carry ids 0 to 6, enough for the seven extended choices, and each id moves the bar to
     * that many steps.
     */
    public void onSearchDistanceTextClicked(View v) {

        int buttonId = v.getId();

        switch (buttonId) {
            case 0:
                distanceSeekBar.setProgress(getDistanceStep() * 0);
                break;
            case 1:
                distanceSeekBar.setProgress(getDistanceStep() * 1);
                break;
            case 2:
                distanceSeekBar.setProgress(getDistanceStep() * 2);
                break;
            case 3:
                distanceSeekBar.setProgress(getDistanceStep() * 3);
                break;
            case 4:
                distanceSeekBar.setProgress(getDistanceStep() * 4);
                break;
            case 5:
                distanceSeekBar.setProgress(getDistanceStep() * 5);
                break;
            case 6:
                distanceSeekBar.setProgress(getDistanceStep() * 6);
                break;
        }
    }

    /**
     * Maps the three weeks labels to 0, 1 and 2 steps, matching the three week choices.
     */
    public void onSearchWeeksTextClicked(View v) {

        int buttonId = v.getId();

        switch (buttonId) {
            case R.id.text_view_weeks_first:
                weeksSeekBar.setProgress(getWeeksStep() * 0);
                break;
            case R.id.text_view_weeks_second:
                weeksSeekBar.setProgress(getWeeksStep() * 1);
                break;
            case R.id.text_view_weeks_third:
                weeksSeekBar.setProgress(getWeeksStep() * 2);
                break;

        }
    }

}
