package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.FileUtil;

import java.io.IOException;

/**
 * Shows the publisher's latest message. The request saves a new message to the file cache, so the
 * page always shows the cached text, after the request ends either way.
 */
public class MessageActivity extends Activity {
    private static final String TAG = "MessageActivity";
    private WebView mWebViewMessage;
    private ProgressBar loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mWebViewMessage = (WebView) findViewById(R.id.webview_message);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.latest_message));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadMessage();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadMessage() {
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showCachedMessage();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline or failed: the last message saved still shows.
                showCachedMessage();
            }
        };

        BirdsEyeNetworkClient.getMessage(successListener, errorListener);
    }

    private void showCachedMessage() {
        String message = null;
        try {
            message = FileUtil.readMessageFromCache(this);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (message == null) {
            message = getString(R.string.message_empty);
        }
        mWebViewMessage.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        loadingProgress.setVisibility(View.GONE);
    }
}
