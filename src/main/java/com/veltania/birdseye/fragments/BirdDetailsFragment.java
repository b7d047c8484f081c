/*
 * Shows one bird's common and scientific names and renders an HTML description in a WebView. The
 * bird arrives as a Parcelable under "bird" in the fragment arguments. The description template
 * from resources is filled with two parts: the bird text from the database, skipped in partner
 * builds, and the user's subscription text. A stored default text is used when both parts are
 * empty. Views are bound in onCreateView before onActivityCreated fills them.
 */
package com.veltania.birdseye.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppVariantHelper;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;

import java.util.Map;

public class BirdDetailsFragment extends Fragment implements BirdsEyeConstants {


    private TextView tvCommonName;
    private TextView tvSciName;
    private static final String TAG = "BirdDetailsFragment";

    private WebView webView;

    public BirdDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bird_details, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments nothing is filled in, and the views keep their layout defaults.
        if (bundle != null) {
            SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(getActivity());
            Bird bird = bundle.getParcelable("bird");
            String desc = bird.getDesc();
            Log.d(TAG, "Description " + desc);

            tvCommonName.setText(bird.getComname());
            tvSciName.setText(bird.getSciname());

            String birdsText = "";
            if (!AppVariantHelper.isPartnerApp()) {
                birdsText = dbHandler.getBirdsText(bird.getTaxonId());
            }
            String descHtmlStr = getResources().getString(R.string.description_html_string);
            Map<String, String> usersSubsMap = dbHandler.getUsersSubsBirdsText(bird.getTaxonId());
            String usersTextStrBody = "";
            // Only a non-empty value under users_text_key is used; a null map or a missing key
            // leaves the body empty.
            if (usersSubsMap != null && !TextUtils.isEmpty(usersSubsMap.get("users_text_key"))) {
                usersTextStrBody = usersSubsMap.get("users_text_key");
            }

            // The default replaces the bird text only when both parts are empty, so a user text
            // alone suppresses it.
            if (TextUtils.isEmpty(birdsText) && TextUtils.isEmpty(usersTextStrBody)) {
                birdsText = BirdsEyeSharedPrefsHelper.getBirdsDefaultText(getActivity());
            }
            // The template's two format slots take the bird text first and the user text second.
            String formattedString = String.format(descHtmlStr, birdsText, usersTextStrBody);
            webView.loadDataWithBaseURL(null, formattedString, "text/html", "utf-8", null);
            // Records this tab as the last one opened in the detail screen.
            BirdsEyeSharedPrefsHelper.setLastOpenedFargmentInDetailScreen(getActivity(), "detail_fragment");
        }

    }

    private void initViews(View rootView) {
        tvCommonName = (TextView) rootView.findViewById(R.id.tv_common_name);
        tvSciName = (TextView) rootView.findViewById(R.id.tv_science_name);
        webView = (WebView) rootView.findViewById(R.id.webview);
    }
}
