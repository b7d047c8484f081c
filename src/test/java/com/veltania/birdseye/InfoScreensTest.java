/*
 * Drives Home in Robolectric to reach three screens: the publisher's message from the banner,
 * About from its button, and troubleshooting from a long press on the user label. Each test builds
 * Home from the intent Host.launch returns, acts on one view, then uses SignIn.next to build
 * whichever activity Home started and inspects its content. The two web pages are checked through
 * assertPageShows, which waits for the page's HTML to be handed to the WebView, since that happens
 * after setup returns.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltania.birdseye.activities.AboutActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.MessageActivity;
import com.veltania.birdseye.activities.TroubleshootingActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 27–29: the screens Home opens for the publisher's message, About and troubleshooting. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** Job 27: a new apps/message shows Home's banner, which opens the message. */
    @Test
    public void newMessageBannerOpensTheMessage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        View banner = home.findViewById(R.id.new_message_text);
        // The banner is made visible only once the new message has been fetched, so clicking
        // straight after setup could hit a hidden view and start nothing.
        Host.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertPageShows(SignIn.next(home, MessageActivity.class).findViewById(R.id.webview_message), "Fork-tailed Flycatcher");
    }

    /** Job 28: Home's About button opens About, which loads apps/about. */
    @Test
    public void aboutButtonOpensTheAboutPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        ((ViewGroup) home.findViewById(R.id.text_view_login_name).getParent()).getChildAt(1).performClick();
        assertPageShows(SignIn.next(home, AboutActivity.class).findViewById(R.id.webview_about_info), "About BirdsEye");
    }

    /** Job 29: a long press on Home's "User: <email>" label lists the account and the stored data. */
    @Test
    public void longPressOnUserLabelOpensTroubleshooting() throws Exception {
        Intent started = Host.launch();
        String email = SignIn.signedIn();
        // Home is built only after signedIn has stored the account, so the label and the
        // troubleshooting list read that account rather than a signed-out state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        home.findViewById(R.id.text_view_login_name).performLongClick();

        String shown = SignIn.shown(SignIn.next(home, TroubleshootingActivity.class).findViewById(R.id.list_view_troubleshooting));
        // The assertion message is the whole rendered list, so a failure shows what was listed;
        // the expected token is read back from shared preferences instead of being fixed in the
        // test.
        assertTrue(shown, shown.contains("Username: " + email) && shown.contains("Taxons: #12")
                && shown.contains("Token: " + BirdsEyeSharedPrefsHelper.getAuthToken(Host.app())));
    }

    private static void assertPageShows(WebView page, String text) {
        // The shadow's last loadDataWithBaseURL stays null until the page calls that method, so a
        // page filled any other way never ends this wait.
        Host.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data, loaded.data.contains(text));
    }
}
