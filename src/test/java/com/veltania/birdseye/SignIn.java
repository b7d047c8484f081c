/*
 * Static helpers shared by the Robolectric tests, in three groups: set-up of accounts and their
 * data on the backend over HTTP, look-ups of what the server and the device have stored, and user
 * steps on screens. All backend traffic goes through send(), which targets Host.backend() plus a
 * path. sendAsTheApp() reads the BITH user id and token from the app's shared prefs on every call,
 * so own(), record(), serverProducts() and serverLifeList() act for whichever account signedIn()
 * stored last. Server replies, activity starts and image loads arrive asynchronously, so the
 * screen steps poll with Host.waitUntil instead of asserting at once.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.SettingsActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Product;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * The tests' shared support: accounts and calls on the backend (set-up and server look-ups), and
 * the screen steps a user takes (opening screens, tapping rows, typing, reading dialogs).
 */
final class SignIn {

    /**
     * Every account is created with this password, so login tests can type it back.
     */
    static final String PASSWORD = "Secret-1";
    /**
     * One shared mapper both builds request bodies and parses replies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private SignIn() {
    }

    // ---- Accounts and the signed-in user's data on the server (set-up) ----

    static String newEmail() {
        // The first 12 characters of a random UUID make each address unique; serverRecord() relies
        // on that uniqueness to find its account.
        return "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
    }

    /** Creates a server account (users/add, set-up only); returns the reply (userid, authtoken, email). */
    private static JsonNode createAccount() throws Exception {
        // The request goes through call(), so the headers of any account already stored in the app
        // go with it, and a non-200 reply fails the test.
        return JSON.readTree(call("POST", "users/add", JSON.createObjectNode().put("email", newEmail())
                .put("password", PASSWORD).put("newsletter", "true").toString()));
    }

    /** Creates a server account without signing the app in; returns its email. */
    static String account() throws Exception {
        // Nothing is written to prefs, so the app stays signed out (or signed in as before).
        return createAccount().get("email").asText();
    }

    /** Creates an account and stores its user id, token and email as a signed-in app would; returns the email. */
    static String signedIn() throws Exception {
        // The account is created before any prefs are written, so the request carries the headers
        // of the previous stored account, if there is one.
        JsonNode user = createAccount();
        // Once these three values are stored, every later sendAsTheApp() request carries this
        // user's headers.
        BirdsEyeSharedPrefsHelper.setBITHUserId(Host.app(), user.get("userid").asText());
        BirdsEyeSharedPrefsHelper.setAuthToken(Host.app(), user.get("authtoken").asText());
        BirdsEyeSharedPrefsHelper.setBITHUserName(Host.app(), user.get("email").asText());
        return user.get("email").asText();
    }

    /** Signs in a new account that bought each SKU (a variant's Play product id) on the server. */
    static void newUserOwning(String... skus) throws Exception {
        // signedIn() must come first so that each own() call is recorded for the new account.
        signedIn();
        for (String sku : skus) {
            own(sku);
        }
    }

    /** Records a store purchase of the SKU for the signed-in user on the server. */
    static void own(String sku) throws Exception {
        // The order id and purchase token are derived from the SKU, so each SKU in one account
        // gets distinct values.
        call("POST", "users/products/add", JSON.createObjectNode().put("play_product_id", sku)
                .put("play_order_id", "order-" + sku).put("play_purchase_token", "token-" + sku).toString());
    }

    /** Adds the taxa to the signed-in user's records on the server, as another device would add them. */
    static void record(String region, String timeframe, int... taxa) throws Exception {
        // The edit adds the given taxa and removes nothing. With no taxa it sends an empty add
        // list.
        ArrayNode add = JSON.createArrayNode();
        for (int taxon : taxa) {
            add.add(taxon);
        }
        ObjectNode body = JSON.createObjectNode();
        body.set("add", add);
        body.set("remove", JSON.createArrayNode());
        call("POST", "users/lifelist/edit", body.put("region", region).put("timeframe", timeframe).toString());
    }

    /**
     * Makes a signed-in account (a member when asked, with the given taxa on its world life list),
     * then opens Home near Austin (homeNearAustin()).
     */
    static HomeActivity signedInHomeNearAustin(boolean member, int... lifeList) throws Exception {
        // The purchase and the life-list edit are made before the app starts, so the launch reads
        // them from the server.
        signedIn();
        if (member) {
            own("membership.yearly");
        }
        if (lifeList.length > 0) {
            // An empty lifeList skips the edit call entirely.
            record("world", "life", lifeList);
        }
        return homeNearAustin();
    }

    /** Gives the device an Austin fix, launches the app and opens Home once the fix is saved. */
    static HomeActivity homeNearAustin() {
        Host.locate(Host.AUSTIN_LAT, Host.AUSTIN_LNG);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        // Polls until a latitude above zero is stored, which is taken as the Austin location
        // having been saved.
        Host.waitUntil(() -> BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(Host.app()) > 0);
        return home;
    }

    /** The stored store package with this id (after Host.launch()). */
    static Product storedProduct(String id) {
        // Reads all products from the device database on every call and scans them in turn. No
        // match fails the test with the id.
        for (Product p : new SQLiteDatabaseHandler(Host.app()).getAllProducts()) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        throw new AssertionError("no product " + id);
    }

    /** The stored species with this taxon id (after Host.launch()). */
    static Bird storedBird(int taxonId) {
        for (Bird b : new SQLiteDatabaseHandler(Host.app()).getAllBirds()) {
            if (b.getTaxonId() == taxonId) {
                return b;
            }
        }
        throw new AssertionError("no bird " + taxonId);
    }

    /** A species the device has no record, photo or thumbnail of. */
    static Bird unknownBird() {
        // The id and taxon id are set to the same value. The common name is the only other field
        // set.
        Bird b = new Bird();
        b.setId(99999);
        b.setTaxonid(99999);
        b.setComname("Unknown Bird");
        return b;
    }

    // ---- Calls on the backend and server look-ups ----

    /**
     * Sends a request to the backend, with the signed-in account's BITH headers when the app has
     * them stored; fails unless the reply is 200 and returns its body.
     */
    static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = sendAsTheApp(method, path, body);
        // A non-200 reply fails with the method, path and status code.
        if (c.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + ": HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** POSTs a JSON body as call() does; returns the JSON reply, or {"status": N} when it is not 200. */
    static JsonNode post(String path, String body) throws Exception {
        // Unlike call(), a rejection is not a failure: the status is wrapped in a JSON object so
        // tests can assert on it.
        HttpURLConnection c = sendAsTheApp("POST", path, body);
        if (c.getResponseCode() != 200) {
            return JSON.createObjectNode().put("status", c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.readTree(in);
        }
    }

    /** GETs a path with the given BITH headers; returns the status. */
    static int get(String path, String userId, String token) throws Exception {
        // The headers come from the arguments, not from prefs. A null userId sends no BITH
        // headers.
        return send("GET", path, null, userId, token).getResponseCode();
    }

    /** The signed-in user's products as the server has them. */
    static JsonNode serverProducts() throws Exception {
        return JSON.readTree(call("GET", "users/products", null));
    }

    /** The server's users/lifelist reply for the signed-in user. */
    static String serverLifeList(String region, String timeframe) throws Exception {
        // The query is concatenated without encoding, so region and timeframe must already be
        // URL-safe.
        return call("GET", "users/lifelist?region=" + region + "&timeframe=" + timeframe, null);
    }

    /**
     * The backend's stored record (state.json user, or reset-outbox.log line) for this email. The
     * state folder is a temp folder of Host.backend(); emails are unique, so a scan finds ours.
     */
    static JsonNode serverRecord(String file, String email) throws Exception {
        // Scans every temp folder whose name starts with birdseye-state, including any left by
        // earlier runs. listFiles returns null when the folder can't be read, which becomes an
        // empty loop.
        File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("birdseye-state"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File f = new File(dir, file);
            if (!f.isFile()) {
                continue;
            }
            // state.json keeps a "users" array; the match is on the exact email field.
            if (file.equals("state.json")) {
                for (JsonNode u : JSON.readTree(f).get("users")) {
                    if (email.equals(u.get("email").asText())) {
                        return u;
                    }
                }
            } else {
                // Any other file is read as one JSON object per line, and a line matches when it
                // holds the email in quotes. If no folder has a match, the method returns null.
                for (String line : Files.readAllLines(f.toPath())) {
                    if (line.contains("\"" + email + "\"")) {
                        return JSON.readTree(line);
                    }
                }
            }
        }
        return null;
    }

    /** Sends the request with the BITH headers of the account the app has stored, if any. */
    private static HttpURLConnection sendAsTheApp(String method, String path, String body) throws Exception {
        // Prefs are read at send time, so a sign-in stored midway through a test changes the
        // requests after it.
        return send(method, path, body, BirdsEyeSharedPrefsHelper.getBITHUserId(Host.app()),
                BirdsEyeSharedPrefsHelper.getAuthToken(Host.app()));
    }

    /** Sends the request to Host.backend() + path, with the BITH headers when a user id is given. */
    private static HttpURLConnection send(String method, String path, String body, String userId, String token)
            throws Exception {
        // The connection is returned unread. The caller's getResponseCode() sends any request that
        // has not gone out yet and waits for the reply.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend() + path).openConnection();
        c.setRequestMethod(method);
        if (userId != null) {
            c.setRequestProperty("BITH-UserID", userId);
            c.setRequestProperty("BITH-AuthToken", token);
        }
        if (body != null) {
            // setDoOutput must come before getOutputStream. The stream is closed before the caller
            // reads the status.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    // ---- Screen steps ----

    /** Opens Settings, taps the row and builds the screen it starts. */
    static <T extends Activity> T fromSettingsRow(int position, Class<T> expected) {
        // The return value is unused; Host.backend() is only called before the Settings screen is
        // built.
        Host.backend();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.settings_option_list);
        // The row view comes from the adapter itself, and its position doubles as the item id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return next(settings, expected);
    }

    /** Taps the Home row that shows the label and builds the screen it starts. */
    static <T extends Activity> T fromHomeRow(HomeActivity home, String label, Class<T> expected) {
        tapRow(home.findViewById(R.id.list_view_birdseye), label);
        return next(home, expected);
    }

    /** Builds the screen the activity started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent. A missing intent or a different class fails
        // and names what was started instead.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
        }
        // The new screen is built from the started intent, so its extras reach it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits until the activity starts another one; returns its class name. */
    static String waitForNext(Activity from) {
        Intent[] next = new Intent[1];
        // peekNextStartedActivity leaves the intent in place, so a later next() can still build
        // the screen. The array lets the lambda hand the intent out.
        Host.waitUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Taps the first list row (not a header) whose text contains the given text, once it shows, as the user does. */
    static void tapRow(ListView list, String text) {
        int[] at = {-1};
        // Polls until a row shows the text. Its index comes out through the one-element array.
        Host.waitUntil(() -> (at[0] = rowShowing(list, text)) >= 0);
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
    }

    private static int rowShowing(ListView list, String text) {
        // Starts past the header views. The adapter is checked on every pass, so a list with no
        // adapter yet gives -1 and waitUntil keeps polling.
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
        // Unlike rowShowing(), this starts at 0, so header rows are included.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    private static String texts(View v) {
        // Any TextView, including buttons and edit fields, yields its own text plus a space and is
        // not searched further.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        // Other views are searched depth-first through ViewGroup children. A leaf that is not a
        // TextView adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /** Building one more adapter (as a rebuilt screen does) starts no more Volley network threads. */
    static void assertBuildsNoNewImageThreads(Runnable build) {
        // Counts the dispatcher threads before and after build; any difference fails.
        long threads = imageThreads();
        build.run();
        assertEquals(threads, imageThreads());
    }

    /** Volley network threads running now (each started image request queue has four). */
    private static long imageThreads() {
        // Counts every live thread in the JVM that is a NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Binds position 0 (a bird with a photo) to a new row, then rebinds that row to position 1 (a bird without): it shows no photo. */
    static void assertRecycledRowDropsPhoto(BiFunction<Integer, View, View> bind, int imageId) {
        // bind takes (position, convertView). A null convertView makes a new row, and passing the
        // same row second is how a list recycles it.
        View row = bind.apply(0, null);
        waitForPhoto(row, imageId);
        bind.apply(1, row);
        // The rebound row must not keep the first bird's bitmap.
        assertNull(photo(row, imageId));
    }

    /** Lays the row out as its list would, then waits until its image view shows a photo. */
    private static void waitForPhoto(View row, int imageId) {
        // Measuring at an exact 480 px width with free height, then laying out, gives the image
        // view a real size before the photo is awaited.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        // The image loader hands out its results 100 ms late, on the main looper's clock.
        Host.waitUntil(() -> {
            // Each poll moves the main looper's clock 100 ms forward, which releases the delayed
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo(row, imageId) != null;
        });
    }

    /** The bitmap the row's image view shows, or null. */
    private static Bitmap photo(View row, int imageId) {
        Drawable d = ((ImageView) row.findViewById(imageId)).getDrawable();
        // A drawable that is not a bitmap counts as no photo.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Sets the final text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for the message dialog (not the progress dialog, an AlertDialog too); returns its message. */
    static String dialogMessage() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded, and only a dialog that
        // is still showing counts.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    /** The screen's saved state as it comes back after the process was ended: written to a parcel and read again. */
    static Bundle parcelledState(ActivityController<?> screen) {
        Bundle state = new Bundle();
        // The state is written to a parcel and read back, so anything that cannot be parcelled
        // fails here. The rewind before reading is required.
        screen.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Bundle.CREATOR.createFromParcel(parcel);
    }
}
