/*
 * Robolectric tests for the species account screen and its Map, Gallery and Sound menu items.
 * Every test goes through open, which builds BirdDetailsActivity with the bird and a position in
 * Austin. open then blocks until a given number of finished Volley requests for that taxon id have
 * been recorded. The sound tests first set up a user owning guide.texasbirds, register fake media
 * with ShadowMediaPlayer so playback can start, and check play, stop, upsell and the offline-file
 * path.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.activities.BirdDetailsActivity;
import com.veltania.birdseye.activities.BirdsGuideStoreActivity;
import com.veltania.birdseye.activities.GalleryActivity;
import com.veltania.birdseye.adapters.ImageSlideAdapter;
import com.veltania.birdseye.fragments.SoundDialogFragment;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/** Jobs 8-11: a species account and its menu (Map, Gallery, Sound), opened as a Nearby row opens it. */
@RunWith(RobolectricTestRunner.class)
public class BirdDetailsTest {

    /**
     * URLs of finished requests, recorded by a queue listener; a concurrent set because it is
     * filled from the request queue callback while the wait loop reads it. Being a set, identical
     * URLs count once.
     */
    private final Set<String> fetched = ConcurrentHashMap.newKeySet();
    /**
     * JUnit makes a new instance for each test, so this is false at the start of every test and
     * the app is launched once per test.
     */
    private boolean launched;

    @Test
    public void accountShowsNamesAndText() {
        BirdDetailsActivity details = open(401);
        assertEquals("Northern Cardinal", ((TextView) details.findViewById(R.id.tv_common_name)).getText().toString());
        assertEquals("Cardinalis cardinalis", ((TextView) details.findViewById(R.id.tv_science_name)).getText().toString());
        WebView text = details.findViewById(R.id.webview);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("cheer cheer cheer"));
    }

    @Test
    public void mapShowsSightingMarkers() {
        BirdDetailsActivity details = open(401);
        shadowOf(details).clickMenuItem(R.id.action_map);
        Host.settle();
        ViewGroup rows = (ViewGroup) details.getSupportFragmentManager().findFragmentByTag("map").getView();
        Set<String> titles = new TreeSet<>(); // sorted: the latest sighting comes first, which depends on the hour
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        // Compared as a sorted set, so only which three locations appear matters, not their order.
        assertEquals("[Commons Ford Ranch Metro Park, Hornsby Bend Bird Observatory, Lady Bird Lake]", titles.toString());
    }

    /** Job 10: opening the gallery again starts no more image threads. */
    @Test
    public void reopenedGallerySharesImageThreads() {
        // The first adapter creates any shared image threads; building a second must add none.
        new ImageSlideAdapter(Host.app(), Collections.emptyList());
        SignIn.assertBuildsNoNewImageThreads(() -> new ImageSlideAdapter(Host.app(), Collections.emptyList()));
    }

    @Test
    public void galleryShowsPhotosWithIndicator() {
        BirdDetailsActivity details = open(401);
        shadowOf(details).clickMenuItem(R.id.action_gallery);
        GalleryActivity gallery = SignIn.next(details, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertTrue(pager.getAdapter() instanceof ImageSlideAdapter);
        // Taxon 401 has two photos, one page each.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void soundsPlayForAnOwnerAndUpsellWithoutSoundContent() throws Exception {
        SignIn.newUserOwning("guide.texasbirds");
        BirdDetailsActivity details = open(401);
        shadowOf(details).clickMenuItem(R.id.action_sound);
        Host.settle();
        ListView list = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("Dialog Fragment"))
                .getDialog().findViewById(R.id.list_view_sounds);
        // savedSoundKeepsItsPackage reads the package header from row 0, which is why the sound is
        // taken from row 1.
        assertEquals(2, list.getAdapter().getCount());
        Sound song = (Sound) list.getAdapter().getItem(1);
        assertEquals("Song", song.getTitle());
        // ShadowMediaPlayer needs media info registered for the data source before it can prepare;
        // here 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSound()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        Host.settle();
        assertTrue(Utility.getMediaPlayer().isPlaying());
        // A second click on the playing row stops it.
        list.performItemClick(row, 1, 1);
        assertFalse(Utility.getMediaPlayer().isPlaying());

        // Taxon 101 has no sound content for this user, so the Sound item shows the upsell dialog
        // instead of the list.
        BirdDetailsActivity mallard = open(101);
        shadowOf(mallard).clickMenuItem(R.id.action_sound);
        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mallard.getString(R.string.error_no_sounds_available_msg), shadowOf(upsell).getMessage().toString());
        upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click run, so the store activity start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(mallard).getNextStartedActivity();
        assertEquals(BirdsGuideStoreActivity.class.getName(), store.getComponent().getClassName());
        // The store is opened for the same bird, taxon 101.
        assertEquals(101, ((Bird) store.getParcelableExtra("bird")).getTaxonId().intValue());
    }

    /** Opened with the bird alone, the sound dialog fetches the bird's sounds, lists them and plays one. */
    @Test
    public void soundDialogWithoutSoundsFetchesAndPlaysThem() throws Exception {
        SignIn.newUserOwning("guide.texasbirds");
        BirdDetailsActivity details = open(401);
        Bundle args = new Bundle();
        // Only the bird is passed, with no sounds, which forces the dialog to fetch them itself.
        args.putParcelable("bird", details.getIntent().getParcelableExtra("bird"));
        SoundDialogFragment dialog = new SoundDialogFragment();
        dialog.setArguments(args);
        dialog.show(details.getSupportFragmentManager(), "fetching");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.getDialog().findViewById(R.id.list_view_sounds);
        // The list fills only after that fetch completes.
        Host.waitUntil(() -> list.getAdapter().getCount() == 2);
        Sound song = (Sound) list.getAdapter().getItem(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSound()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.settle();
        assertTrue(Utility.getMediaPlayer().isPlaying());
    }

    /** A sound saved for offline use from a URL whose file name has no "-" still heads the list with its package. */
    @Test
    public void savedSoundKeepsItsPackage() throws Exception {
        SignIn.newUserOwning("guide.texasbirds");
        // App-private directory download_sound, with a folder named after taxon 401, holding a
        // one-byte placeholder file.
        File saved = new File(Host.app().getDir("download_sound", Context.MODE_PRIVATE), "401");
        saved.mkdirs();
        Files.write(new File(saved, "Song_song.wav-texasbirds").toPath(), new byte[]{1});
        // Waits for two fetches here rather than the default three.
        BirdDetailsActivity details = open(401, 2);
        shadowOf(details).clickMenuItem(R.id.action_sound);
        Host.settle();
        ListView list = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("Dialog Fragment"))
                .getDialog().findViewById(R.id.list_view_sounds);
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_package_name);
        // The header text is also the failure message, so a wrong package name shows in the
        // report.
        assertTrue(header.getText().toString(), header.getText().toString().startsWith("Birds of Central Texas"));
    }

    private BirdDetailsActivity open(int taxonId) {
        // Three fetches: sightings, photos and sounds.
        return open(taxonId, 3);
    }

    /** Opens the bird's account (bird, lat/lng in Austin) and waits for its sightings, photos and sounds (as many fetches as given). */
    private BirdDetailsActivity open(int taxonId, int fetches) {
        if (!launched) {
            Host.launch();
            // Records the URL of every finished request, whether it succeeded or failed.
            BirdsEyeApplication.getApplication().getRequestQueue().addRequestFinishedListener(r -> fetched.add(r.getUrl()));
            launched = true;
        }
        // Cleared so only requests finished after this opening count.
        fetched.clear();
        Bird bird = new SQLiteDatabaseHandler(Host.app()).getBirdMapForIDs(Collections.singleton(taxonId), false).get(taxonId);
        Intent intent = new Intent(Host.app(), BirdDetailsActivity.class).putExtra("bird", bird)
                .putExtra("latitude", Host.AUSTIN_LAT).putExtra("longitude", Host.AUSTIN_LNG);
        BirdDetailsActivity details = Robolectric.buildActivity(BirdDetailsActivity.class, intent).setup().get();
        // For example, open(401) waits until exactly three distinct finished URLs contain
        // taxonid=401. With fewer it keeps waiting, and a request for a different taxon id does
        // not count.
        Host.waitUntil(() -> fetched.stream().filter(u -> u.contains("taxonid=" + taxonId)).count() == fetches);
        return details;
    }
}
