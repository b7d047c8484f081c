/*
 * Supplies the shared test environment. backend starts one BackendServer on a free loopback port
 * with a temporary state directory and publishes its base URL in the birdseye.base_url system
 * property. launch builds the splash screen and waits for it to hand off to HomeActivity.
 * waitUntil and settle pump the Robolectric main looper while background threads run, and locate
 * sets the shadow LocationManager's last GPS fix. backend must run before the app reads that
 * property, which is why launch calls it first.
 */
package com.veltania.birdseye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The host's side of a run: the backend replacement on a loopback port, a location fix, the launcher. */
public final class Host {

    /**
     * Test coordinates for Austin; they match the lat and lng in the filter tests' expected
     * request URLs.
     */
    public static final double AUSTIN_LAT = 30.2672, AUSTIN_LNG = -97.7431;

    private Host() {
    }

    /** Starts the backend once per JVM and points the app at it (before the client class loads). */
    public static synchronized String backend() {
        // The property doubles as the started flag. Together with synchronized, it means only the
        // first call in a JVM starts a server, and later calls return the same URL.
        String url = System.getProperty("birdseye.base_url");
        if (url == null) {
            try {
                // Port 0 lets the system choose a free port, and the server keeps its state in a
                // new temporary directory.
                url = BackendServer.start(0, Files.createTempDirectory("birdseye-state")).baseUrl();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("birdseye.base_url", url);
        }
        return url;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the device a GPS fix. */
    public static void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Caps the wait at 60 seconds, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs queued main-thread tasks, and the short sleep gives background threads
            // time to post their results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted while the condition was being checked, so callers see
        // the main thread settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets queued work finish for a short while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // Reuses waitUntil with a time-only condition, so the looper is pumped for about 500 ms
        // whatever is queued.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Launches the manifest's launcher and runs its start-up jobs until it starts HomeActivity; returns that intent. */
    public static Intent launch() {
        backend();
        // The manifest's launcher intent is used, so the splash receives the same intent a real
        // start would give it.
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; the loop ends as soon as
        // the splash starts any activity.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Any other first screen means start-up took another path, so the launch fails here
        // instead of later in the test.
        if (!HomeActivity.class.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("splash started " + next[0]);
        }
        return next[0];
    }
}
