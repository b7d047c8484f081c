package com.veltania.birdseye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltania.birdseye.activities.SettingsActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** Account set-up, screen steps and server look-ups shared by the account tests. */
final class SignIn {

    static final String PASSWORD = "Secret-1";
    private static final ObjectMapper JSON = new ObjectMapper();

    private SignIn() {
    }

    /** Opens Settings, taps the row and builds the screen it starts. */
    static <T extends Activity> T fromSettingsRow(int position, Class<T> expected) {
        Host.backend();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.settings_option_list);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return next(settings, expected);
    }

    /** Builds the screen the activity started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits until the activity starts another one; returns its class name. */
    static String waitForNext(Activity from) {
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for the message dialog (not the progress dialog, an AlertDialog too); returns its message. */
    static String dialogMessage() {
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
    }

    /** POSTs a JSON body to the backend; returns the JSON reply, or {"status": N} when it is not 200. */
    static JsonNode post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend() + path).openConnection();
        c.setDoOutput(true);
        if (BirdsEyeSharedPrefsHelper.getBITHUserId(Host.app()) != null) {
            c.setRequestProperty("BITH-UserID", BirdsEyeSharedPrefsHelper.getBITHUserId(Host.app()));
            c.setRequestProperty("BITH-AuthToken", BirdsEyeSharedPrefsHelper.getAuthToken(Host.app()));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            return JSON.createObjectNode().put("status", c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.readTree(in);
        }
    }

    /** GETs a path with the BITH headers; returns the status. */
    static int get(String path, String userId, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend() + path).openConnection();
        c.setRequestProperty("BITH-UserID", userId);
        c.setRequestProperty("BITH-AuthToken", token);
        return c.getResponseCode();
    }

    /** Creates a server account (set-up only); returns the reply (userid, authtoken, email). */
    static JsonNode add() throws Exception {
        return post("users/add", "{\"email\":\"" + newEmail() + "\",\"password\":\"" + PASSWORD + "\",\"newsletter\":\"true\"}");
    }

    static String account() throws Exception {
        return add().get("email").asText();
    }

    /** Creates an account and stores its user id, token and email as a signed-in app would. */
    static String signedIn() throws Exception {
        JsonNode u = add();
        BirdsEyeSharedPrefsHelper.setBITHUserId(Host.app(), u.get("userid").asText());
        BirdsEyeSharedPrefsHelper.setAuthToken(Host.app(), u.get("authtoken").asText());
        BirdsEyeSharedPrefsHelper.setBITHUserName(Host.app(), u.get("email").asText());
        return u.get("email").asText();
    }

    /** Signs in a new account that bought each SKU (a variant's Play product id) on the server. */
    static void newUserOwning(String... skus) throws Exception {
        signedIn();
        for (String sku : skus) {
            post("users/products/add", "{\"play_product_id\":\"" + sku + "\",\"play_order_id\":\"" + sku + newEmail() + "\"}");
        }
    }

    /**
     * The backend's stored record (state.json user, or reset-outbox.log line) for this email. The
     * state folder is a temp folder of Host.backend(); emails are unique, so a scan finds ours.
     */
    static JsonNode serverRecord(String file, String email) throws Exception {
        File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("birdseye-state"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File f = new File(dir, file);
            if (!f.isFile()) {
                continue;
            }
            if (file.equals("state.json")) {
                for (JsonNode u : JSON.readTree(f).get("users")) {
                    if (email.equals(u.get("email").asText())) {
                        return u;
                    }
                }
            } else {
                for (String line : Files.readAllLines(f.toPath())) {
                    if (line.contains("\"" + email + "\"")) {
                        return JSON.readTree(line);
                    }
                }
            }
        }
        return null;
    }
}
