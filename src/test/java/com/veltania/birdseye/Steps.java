package com.veltania.birdseye;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the store and offline-data tests: a signed-in user (set-up), its server calls, row taps. */
final class Steps {

    private static int count;

    private Steps() {
    }

    /** Creates an account on the backend and stores its id, token and email in the app's prefs. */
    static void newUser() throws Exception {
        String email = "store" + System.nanoTime() + "-" + (++count) + "@example.org";
        JSONObject user = new JSONObject(call("POST", "users/add",
                new JSONObject().put("email", email).put("password", "secret1").put("newsletter", false).toString()));
        BirdsEyeSharedPrefsHelper.setBITHUserId(Host.app(), user.getString("userid"));
        BirdsEyeSharedPrefsHelper.setAuthToken(Host.app(), user.getString("authtoken"));
        BirdsEyeSharedPrefsHelper.setBITHUserName(Host.app(), email);
    }

    /** Records a store purchase of the SKU for the signed-in user on the server. */
    static void own(String sku) throws Exception {
        call("POST", "users/products/add", new JSONObject().put("play_product_id", sku)
                .put("play_order_id", "order-" + sku).put("play_purchase_token", "token-" + sku).toString());
    }

    /** The signed-in user's products as the server has them. */
    static JSONArray products() throws Exception {
        return new JSONArray(call("GET", "users/products", null));
    }

    /** The stored store package with this id (after Host.launch()). */
    static Product product(String id) {
        for (Product p : new SQLiteDatabaseHandler(Host.app()).getAllProducts()) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        throw new AssertionError("no product " + id);
    }

    /** Taps the list row that shows the text, as the user does. */
    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend() + path).openConnection();
        c.setRequestMethod(method);
        String id = BirdsEyeSharedPrefsHelper.getBITHUserId(Host.app());
        if (id != null) {
            c.setRequestProperty("BITH-UserID", id);
            c.setRequestProperty("BITH-AuthToken", BirdsEyeSharedPrefsHelper.getAuthToken(Host.app()));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + ": HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
