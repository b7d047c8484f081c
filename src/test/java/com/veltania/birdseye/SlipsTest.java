/*
 * Robolectric tests for four behaviours: the product-sync count-down, the plumage list-photo URL,
 * Taxa and Bird hashing, and the quarter-month calculation. The first two run after Host.launch()
 * and compare the app's results with the Host backend's replies. The last one changes the JVM's
 * default time zone and locale and restores both in finally, since later tests share them.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.DateTimeHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Taxa;
import com.veltania.birdseye.util.BirdsEyeCountDownLatch;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.WeekFields;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Slips mended after the first commit; each test fails on the first commit's code. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    /** Products already current: the server answers 204 and the start-up latch counts down once. */
    @Test
    public void productsUnchangedCountsStartupLatchDownOnce() {
        Host.launch();
        // Starting at 2 means a double count-down would reach 0 and show up.
        BirdsEyeCountDownLatch latch = new BirdsEyeCountDownLatch(2);
        BirdsEyeNetworkClient.getAllProductsAndSavetoDB(latch);
        // Waits for the first count-down. settle() then lets any second one land before the count
        // must be exactly 1.
        Host.waitUntil(() -> latch.getCount() < 2);
        Host.settle();
        assertEquals(1, latch.getCount());
    }

    /** Species rows show the plumage's list photo (thumbnail), not its detail photo. */
    @Test
    public void plumageListUrlIsTheServersListPhoto() throws Exception {
        Host.launch();
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(Host.app());
        // Uses the first stored species and looks for the same taxon id in the server's bird list.
        Bird bird = db.getAllBirds().get(0);
        JsonNode birds = new ObjectMapper().readTree(new URL(Host.backend() + "birds/list?language=en-US")).get("birds");
        String expected = null;
        for (JsonNode b : birds) {
            if (b.get("taxonid").asInt() == bird.getTaxonId()) {
                // Takes the list photo of the species' first plumage. If no taxon matches,
                // expected stays null.
                expected = b.get("plumages").get(0).get("listphoto").asText();
            }
        }
        assertEquals(expected, db.getBirdPlumageListURL(bird.getId()));
    }

    /** Taxa and birds read without a taxon id hash as they compare: two of them are one set entry. */
    @Test
    public void taxaWithoutTaxonIdAreOneSetEntry() throws Exception {
        Taxa read = new ObjectMapper().readValue("{\"text\":[\"Intro\"]}", Taxa.class);
        // A set keeps one entry only when equals() and hashCode() agree, so the read Taxa must
        // hash like a new one.
        assertEquals(1, new HashSet<>(Arrays.asList(read, new Taxa())).size());
        Bird bird = new ObjectMapper().readValue("{\"comname\":\"Tester\"}", Bird.class);
        // The same rule is checked for Bird, read with only a common name.
        assertEquals(1, new HashSet<>(Arrays.asList(bird, new Bird())).size());
    }

    /**
     * A date in the 5th/6th week of a month gives the month's last quarter (month * 4 + 3), not
     * the next month's first. Calendar.getInstance() reads the default time zone, so a zone offset
     * (within +-24 days) moves "now" onto such a date.
     */
    @Test
    public void quarterMonthStaysInTheMonthInItsFifthWeek() {
        // Saved so finally can restore the JVM-wide defaults.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US); // weeks start on Sunday; week 1 holds the 1st
            long now = System.currentTimeMillis();
            // Starts 24 days before today's UTC date.
            LocalDate day = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).toLocalDate().minusDays(24);
            // Walks forward up to 48 days to a day in week 5 or later, with Sunday-start weeks.
            // Example: in a month starting on a Saturday, the 1st is week 1 and the 23rd to 29th
            // are week 5.
            for (int i = 0; i < 48 && day.get(WeekFields.of(DayOfWeek.SUNDAY, 1).weekOfMonth()) < 5; i++) {
                day = day.plusDays(1);
            }
            // None within reach only around a 4-week February (non-leap, starting on Sunday).
            Assume.assumeTrue(day.get(WeekFields.of(DayOfWeek.SUNDAY, 1).weekOfMonth()) >= 5);
            // The offset is that day's UTC noon minus now. It stays within about 24 days
            // (2073600000 ms), which fits in the int that SimpleTimeZone takes, since the int
            // limit is 2147483647.
            long noon = day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
            TimeZone.setDefault(new SimpleTimeZone((int) (noon - now), "Shifted"));
            // Months are 0-based here. For example, a May day in week 5 gives 4 * 4 + 3 = 19.
            assertEquals((day.getMonthValue() - 1) * 4 + 3, (int) DateTimeHelper.currentQuarterMonth());
        } finally {
            // Restored even when the assertion or the assumption throws.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
