/*
 * Tests the life list screen and its Edit screen against the server that Host and SignIn prepare.
 * SignIn.record seeds a region, a list type and taxon ids; LifeListActivity is built, the test
 * waits for its adapter, and the rows are read through SignIn.shown. The Edit tests tick rows on
 * EditListActivity, press Done, wait for it to finish, and compare the list the server now holds,
 * read with SignIn.serverLifeList. One test builds LifeListAdapter directly to check how it shares
 * image threads and recycles rows.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.veltania.birdseye.activities.EditListActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.LifeListActivity;
import com.veltania.birdseye.adapters.LifeListAdapter;
import com.veltania.birdseye.model.Bird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 12 and 13: the signed-in user's life list, shown from the server and edited in the app. */
@RunWith(RobolectricTestRunner.class)
public class LifeListTest {

    /** Job 12: Home's "My ... Bird List" row opens the life list, which shows the server's records. */
    @Test
    public void homeRowShowsTheServersLifeList() throws Exception {
        Intent started = Host.launch();
        SignIn.signedIn();
        // Two taxa, 101 and 401, are recorded in US-TX-453, which is why the list below is
        // expected to hold exactly 2 rows.
        SignIn.record("US-TX-453", "life", 101, 401);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();

        ListView list = SignIn.fromHomeRow(home, "Bird List", LifeListActivity.class).findViewById(R.id.life_list);

        // The adapter is set only after the server's records arrive, so counting rows before this
        // wait would read no adapter at all.
        Host.waitUntil(() -> list.getAdapter() != null);
        String shown = SignIn.shown(list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("Mallard") && shown.contains("Northern Cardinal") && shown.contains("BirdsEye Record"));
    }

    /** Job 12: a reloaded list starts no more image threads, and a recycled row keeps no photo of the bird shown before. */
    @Test
    public void reloadedListSharesImageThreadsAndRecycledRowsDropOldPhotos() {
        Host.launch();
        // One stored bird (401) and the bird from SignIn.unknownBird give the adapter two
        // different rows to build.
        ArrayList<Bird> birds = new ArrayList<>(Arrays.asList(SignIn.storedBird(401), SignIn.unknownBird()));
        LifeListAdapter list = new LifeListAdapter(Host.app(), birds, LifeListActivity.LIFE_LIST_MODE);
        // A second adapter over the same birds; the helper fails if building it starts any image
        // thread beyond those already running.
        SignIn.assertBuildsNoNewImageThreads(() -> new LifeListAdapter(Host.app(), birds, LifeListActivity.LIFE_LIST_MODE));
        // The lambda hands the helper getView for position i with row as the view to reuse, so a
        // row built for one bird can be passed back for another and its R.id.bird_thumbnail
        // checked.
        SignIn.assertRecycledRowDropsPhoto((i, row) -> list.getView(i, row, null), R.id.bird_thumbnail);
    }

    /** Job 13: the life list's Edit menu ticks and unticks species; Done sends the change, the list shows it. */
    @Test
    public void editingTheListSendsTheChangeAndShowsIt() throws Exception {
        Host.launch();
        SignIn.signedIn();
        SignIn.record("world", "life", 101);
        LifeListActivity lifeList = Robolectric.buildActivity(LifeListActivity.class).setup().get();
        ListView list = lifeList.findViewById(R.id.life_list);
        Host.waitUntil(() -> list.getAdapter() != null);

        shadowOf(lifeList).clickMenuItem(R.id.action_edit_list);
        // The request intent is kept so the same intent can be passed back to the life list with
        // the result below.
        ShadowActivity.IntentForResult request = shadowOf(lifeList).getNextStartedActivityForResult();
        assertEquals(EditListActivity.class.getName(), request.intent.getComponent().getClassName());
        EditListActivity edit = Robolectric.buildActivity(EditListActivity.class, request.intent).setup().get();
        ListView birds = edit.findViewById(R.id.life_year_list);
        // The server starts with [101]: ticking Blue Jay adds 402 and unticking Mallard removes
        // 101, so Done should leave {"bith":[402]}.
        SignIn.tapRow(birds, "Blue Jay");
        SignIn.tapRow(birds, "Mallard");
        shadowOf(edit).clickMenuItem(R.id.done_btb);
        Host.waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Robolectric does not return the Edit screen's result by itself; receiveResult calls the
        // life list's onActivityResult, which is what makes it reload.
        shadowOf(lifeList).receiveResult(request.intent, Activity.RESULT_OK, null);
        Host.waitUntil(() -> SignIn.shown(list).contains("Blue Jay"));
        assertFalse(SignIn.shown(list).contains("Mallard"));
        assertEquals("{\"bith\":[402],\"partner\":[]}", SignIn.serverLifeList("world", "life"));
    }

    /** Job 13: a listed bird unticked and ticked again before Done keeps its record (it was sent to remove and add). */
    @Test
    public void untickingAndTickingABirdAgainKeepsIt() throws Exception {
        Host.launch();
        SignIn.signedIn();
        SignIn.record("US-TX-453", "life", 101);
        LifeListActivity lifeList = Robolectric.buildActivity(LifeListActivity.class).setup().get();
        ListView list = lifeList.findViewById(R.id.life_list);
        Host.waitUntil(() -> list.getAdapter() != null);

        // Edit is built on its own rather than from the life list, so it has to take the user's
        // current list from stored data or the server.
        EditListActivity edit = Robolectric.buildActivity(EditListActivity.class).setup().get();
        ListView birds = edit.findViewById(R.id.life_year_list);
        SignIn.tapRow(birds, "Mallard");
        // The first tap unticks 101 and the second ticks it again; the server list must still read
        // [101] afterwards.
        SignIn.tapRow(birds, "Mallard");
        shadowOf(edit).clickMenuItem(R.id.done_btb);
        Host.waitUntil(edit::isFinishing);
        assertEquals("{\"bith\":[101],\"partner\":[]}", SignIn.serverLifeList("US-TX-453", "life"));
    }

    /** Job 13: when Done's request fails (the sign-in was ended on another device), the user is told and stays. */
    @Test
    public void aFailedEditIsShown() throws Exception {
        Host.launch();
        String email = SignIn.signedIn();
        // Changes the account's password on the server before the Edit screen opens, so the
        // session the app holds is the one Done's request is refused with.
        SignIn.call("POST", "users/edit", "{\"email\":\"" + email + "\",\"password\":\"Changed-2\",\"newsletter\":\"true\"}");
        EditListActivity edit = Robolectric.buildActivity(EditListActivity.class).setup().get();
        SignIn.tapRow(edit.findViewById(R.id.life_year_list), "Blue Jay");
        shadowOf(edit).clickMenuItem(R.id.done_btb);
        // SignIn.dialogMessage gives the text of the dialog shown after Done, which must be the
        // server-error string.
        assertEquals(edit.getString(R.string.error_server_message), SignIn.dialogMessage());
        assertFalse(edit.isFinishing());
    }
}
