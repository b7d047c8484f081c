package com.veltania.birdseye;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.model.BirdsEye;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Set-up shared by the location job tests: a signed-in user near Austin on the home screen. */
final class NearAustin {

    private NearAustin() {
    }

    /**
     * Makes a server account (a member when asked, with the given taxa on its life list), signs
     * the app in, gives the device an Austin fix and opens Home once the fix is saved.
     */
    static HomeActivity home(boolean member, Integer... lifeList) throws Exception {
        String email = "b" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
        JsonNode u = post("users/add", "{\"email\":\"" + email + "\",\"password\":\"Secret-1\",\"newsletter\":\"false\"}", null);
        String[] auth = {u.get("userid").asText(), u.get("authtoken").asText()};
        if (member) {
            post("users/products/add", "{\"play_product_id\":\"membership.yearly\",\"play_order_id\":\"o-" + email + "\"}", auth);
        }
        if (lifeList.length > 0) {
            post("users/lifelist/edit", "{\"add\":" + Arrays.toString(lifeList) + ",\"remove\":[],\"region\":\"world\",\"timeframe\":\"life\"}", auth);
        }
        BirdsEyeSharedPrefsHelper.setBITHUserId(Host.app(), auth[0]);
        BirdsEyeSharedPrefsHelper.setAuthToken(Host.app(), auth[1]);
        BirdsEyeSharedPrefsHelper.setBITHUserName(Host.app(), email);
        Host.locate(Host.AUSTIN_LAT, Host.AUSTIN_LNG);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        Host.waitUntil(() -> BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(Host.app()) > 0);
        return home;
    }

    /** Taps the Home row whose label starts with the text and returns the screen it starts. */
    static Intent tapRow(HomeActivity home, String label) {
        ListView rows = home.findViewById(R.id.list_view_birdseye);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((BirdsEye) rows.getItemAtPosition(i)).getName().toLowerCase().startsWith(label.toLowerCase())) {
                rows.performItemClick(null, i, i);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no Home row " + label);
    }

    private static JsonNode post(String path, String body, String[] auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        if (auth != null) {
            c.setRequestProperty("BITH-UserID", auth[0]);
            c.setRequestProperty("BITH-AuthToken", auth[1]);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(path + " answered " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
