package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Set-up and screen steps shared by LifeListTest, ChangeAreaTest, LanguageTest and InfoScreensTest. */
final class Birder {

    private Birder() {
    }

    /** A new account on the server (users/add), stored in the app as signed in; returns the email. */
    static String signIn(String name) throws Exception {
        String email = name + System.nanoTime() + "@example.com";
        JSONObject user = new JSONObject(call("POST", "users/add",
                new JSONObject().put("email", email).put("password", "secret1").toString()));
        BirdsEyeSharedPrefsHelper.setBITHUserId(Host.app(), user.getString("userid"));
        BirdsEyeSharedPrefsHelper.setAuthToken(Host.app(), user.getString("authtoken"));
        BirdsEyeSharedPrefsHelper.setBITHUserName(Host.app(), email);
        return email;
    }

    /** The signed-in user's records on the server, as another device would add them. */
    static void record(String region, String timeframe, int... taxa) throws Exception {
        call("POST", "users/lifelist/edit", new JSONObject().put("add", new org.json.JSONArray(taxa))
                .put("remove", new org.json.JSONArray()).put("region", region).put("timeframe", timeframe).toString());
    }

    /** The server's users/lifelist reply for the signed-in user. */
    static String serverList(String region, String timeframe) throws Exception {
        return call("GET", "users/lifelist?region=" + region + "&timeframe=" + timeframe, null);
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend() + path).openConnection();
        c.setRequestMethod(method);
        if (BirdsEyeSharedPrefsHelper.getAuthToken(Host.app()) != null) {
            c.setRequestProperty("BITH-UserID", BirdsEyeSharedPrefsHelper.getBITHUserId(Host.app()));
            c.setRequestProperty("BITH-AuthToken", BirdsEyeSharedPrefsHelper.getAuthToken(Host.app()));
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The screen the given one started, built from its intent, as the app joins its screens. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the first list row (not a header) whose text contains the given text, once it shows. */
    static void tapRow(ListView list, String text) {
        int[] at = {-1};
        Host.waitUntil(() -> (at[0] = find(list, text)) >= 0);
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
    }

    private static int find(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** All text the list's rows show, one row a line. */
    static String shown(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
