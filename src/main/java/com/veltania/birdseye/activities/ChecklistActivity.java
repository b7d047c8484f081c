/*
 * Lists the eBird checklists of a bird passed in as the "listed_bird" parcelable extra, and opens
 * the tapped checklist's web page in a browser. initView binds the list view before the extra is
 * read. If the extra is missing, the title, adapter and click handling are all left unset.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.ChecklistAdapter;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.model.Checklist;
import com.veltania.birdseye.model.ListedBird;

public class ChecklistActivity extends FragmentActivity implements BirdsEyeConstants {

    private final static String TAG = "ChecklistActivity";

    private ActionBar mActionBar;
    private ListedBird mListedBird;
    private ListView lvBirds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklists);

        initView();

        if (getIntent().getExtras() != null) {
            mListedBird = getIntent().getExtras().getParcelable("listed_bird");
        }

        if (mListedBird != null) {
            mActionBar = getActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                // The title comes from the wrapped bird's common name, so a listed bird is
                // expected to carry a non-null bird.
                mActionBar.setTitle(mListedBird.getBird().getComname());
            }

            lvBirds.setAdapter(new ChecklistAdapter(this, mListedBird.getChecklists()));
            lvBirds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Reads the tapped position from the bird's own checklist list; the adapter is
                    // built from that same list, so the indexes match.
                    Checklist checklist = mListedBird.getChecklists().get(position);
                    // The checklist's subid becomes the subID query parameter of the eBird
                    // checklist page.
                    String eBirdPageUrl = "http://ebird.org/ebird/view/checklist?subID=" + checklist.getSubid();
                    // ACTION_VIEW with an http URI lets the system choose an app that can open the
                    // page.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eBirdPageUrl));
                    startActivity(browserIntent);
                }
            });
        }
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

    private void initView() {
        lvBirds = (ListView) findViewById(R.id.list_view_checklist_list);
    }

}
