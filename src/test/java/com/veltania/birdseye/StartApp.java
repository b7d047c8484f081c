/*
 * A runnable start written as a test: it prints the backend in use, places the device at Austin,
 * builds HomeActivity from the intent Host.launch returns, lets pending work settle, and then
 * prints what was stored and shown.
 */
package com.veltania.birdseye;

import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app under Robolectric as its host against the backend
 * replacement, from the launcher to the home screen, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Backend: " + Host.backend());
        Host.locate(Host.AUSTIN_LAT, Host.AUSTIN_LNG);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before they are read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        Host.settle();
        System.out.println("Birds stored: " + new SQLiteDatabaseHandler(home).countAllBirdsList());
        System.out.println("Home screen:");
        ListView rows = home.findViewById(R.id.list_view_birdseye);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is cast to BirdsEye, so an adapter that holds another item type throws a
            // ClassCastException here.
            System.out.println("  " + ((com.veltania.birdseye.model.BirdsEye) rows.getAdapter().getItem(i)).getName());
        }
        System.out.println("  " + ((TextView) home.findViewById(R.id.text_view_login_name)).getText());
    }
}
