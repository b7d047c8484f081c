/*
 * Bundles one species' sighting summary (taxon id, sighting and confirmed counts, a timestamp
 * string and its checklists) so it can be read from JSON and passed between Android components as
 * a Parcelable. getInformation turns the checklists into a one-line label, and getDateTimeObject
 * turns the timestamp string into a Date; each builds its value on first use and keeps it in a
 * field. The bird, the label and the parsed date are left out of JSON, and only the bird is
 * written to a Parcel.
 */
package com.veltania.birdseye.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltania.birdseye.helper.DateTimeHelper;
import com.veltania.birdseye.helper.StringHelper;
import com.veltania.birdseye.interfaces.TaxonIdentified;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListedBird implements Parcelable, TaxonIdentified {

    /**
     * Not part of the JSON; it is attached with setBird and does go through the Parcel.
     */
    @JsonIgnore
    private Bird bird;

    /**
     * Label built by getInformation and kept afterwards; it is neither serialized nor parceled, so
     * it is rebuilt after unparceling.
     */
    @JsonIgnore
    private String information;

    @JsonProperty("checklists")
    private List<Checklist> checklists = new ArrayList<Checklist>();

    @JsonProperty("taxonid")
    private Integer taxonId;

    @JsonProperty("sightings")
    private Integer sightings;

    @JsonProperty("confirmed")
    private Integer confirmed;

    @JsonProperty("datetime")
    private String datetime;

    /**
     * Parsed form of datetime, filled on the first successful getDateTimeObject call.
     */
    @JsonIgnore
    private Date date;

    /**
     * Number of distinct location names spelled out in a multi-checklist label before the rest are
     * collapsed into "and N more".
     */
    private static final int MAX_LOCATIONS = 2;

    public ListedBird() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them: taxonId, sightings, confirmed,
     * datetime, checklists, bird.
     */
    public ListedBird(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();

        // A null count written as 0 comes back as 0, not null.
        taxonId = in.readInt();
        sightings = in.readInt();
        confirmed = in.readInt();
        datetime = in.readString();
        checklists = (List) in.readValue(loader);
        bird = (Bird) in.readValue(loader);
    }

    @Override
    @JsonProperty("taxonid")
    public Integer getTaxonId() {
        return taxonId;
    }

    @JsonProperty("taxonid")
    public void setTaxonId(Integer taxonId) {
        this.taxonId = taxonId;
    }

    @JsonProperty("confirmed")
    public Integer getConfirmed() {
        return confirmed;
    }

    @JsonProperty("confirmed")
    public void setConfirmed(Integer confirmed) {
        this.confirmed = confirmed;
    }

    @JsonProperty("sightings")
    public Integer getSightings() {
        return sightings;
    }

    @JsonProperty("sightings")
    public void setSightings(Integer sightings) {
        this.sightings = sightings;
    }

    @JsonProperty("datetime")
    public String getDatetime() {
        return datetime;
    }

    @JsonProperty("datetime")
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    @JsonProperty("checklists")
    public List<Checklist> getChecklists() {
        return checklists;
    }

    @JsonProperty("checklists")
    public void setChecklists(List<Checklist> checklists) {
        this.checklists = checklists;
    }

    @JsonIgnore
    public Bird getBird() {
        return bird;
    }

    @JsonIgnore
    public void setBird(Bird bird) {
        this.bird = bird;
    }

    /**
     * Builds the label only when none is cached; later changes to checklists are not reflected
     * once it exists. A check mark prefix appears if any checklist is confirmed.
     */
    @JsonIgnore
    public String getInformation() {
        // Taken once so every checklist's date is formatted against the same instant.
        Calendar nowCalendar = DateTimeHelper.getNowCalendar();
        Date nowDateTime = nowCalendar.getTime();

        if (information == null) {
            Boolean somethingConfirmed = false;
            for (Checklist checklist: this.checklists) {
                ChecklistInformation checklistInformation = new ChecklistInformation();
                checklistInformation.setDateInfo(checklist.formattedDate(nowCalendar, nowDateTime));
                // Use only the first part of the location name
                String locationInfo = checklist.getLocation().split(",")[0];
                checklistInformation.setRollupInformation(locationInfo);
                // The multi-checklist branch below reads this stored object back, so this loop
                // must run first.
                checklist.setChecklistInformation(checklistInformation);

                somethingConfirmed |= checklist.getConfirmed();
            }

            String confirmedFlag;
            if (somethingConfirmed) {
                confirmedFlag = "\u2713 ";
            }
            else {
                confirmedFlag = "  ";
            }

            // One checklist gives "<flag> <date> - <location>". An empty list takes the other
            // branch with a count of 0.
            if (1 == this.checklists.size()) {
                ChecklistInformation checklistInformation = checklists.get(0).getChecklistInformation();
                information = String.format("%s %s - %s", confirmedFlag, checklistInformation.getDateInfo(),
                        checklistInformation.getRollupInformation());
            }
            else {
                // Keeps distinct names in first-seen order.
                List<String> locations = new ArrayList<>();
                for (Checklist checklist : this.checklists) {
                    String location = checklist.getChecklistInformation().getRollupInformation();
                    if (! locations.contains(location)) {
                        locations.add(location);
                    }
                }
                String locationInfo;
                // For five checklists at A, B, A, C, D, the distinct names are A, B, C, D. That
                // gives "A, B and 2 more".
                if (locations.size() > MAX_LOCATIONS) {
                    List<String> pickedLocations = locations.subList(0, MAX_LOCATIONS);
                    String pickedLocationInfo = StringHelper.join(", ", pickedLocations);
                    locationInfo = String.format("%s and %d more", pickedLocationInfo, locations.size() - MAX_LOCATIONS);
                }
                else {
                    locationInfo = StringHelper.join(", ", locations);
                }
                // The count is of all checklists, not of distinct locations, so the example above
                // reads "5 checklists".
                information = String.format("%s %d checklists - %s", confirmedFlag, checklists.size(), locationInfo);
            }
        }

        return information;
    }

    @JsonIgnore
    public Date getDateTimeObject() {
        // Expects twelve digits (year, month, day, hour, minute) in the default time zone.
        if (date == null && ! TextUtils.isEmpty(datetime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                date = sdf.parse(datetime);
            } catch (ParseException e) {
                // A parse failure leaves date null, so the method returns null and tries again on
                // the next call.
                e.printStackTrace();
            }
        }

        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel ints cannot hold null, so missing counts are written as 0.
        out.writeInt(taxonId != null ? taxonId : 0);
        out.writeInt(sightings != null ? sightings : 0);
        out.writeInt(confirmed != null ? confirmed : 0);
        out.writeString(datetime);
        out.writeValue(checklists);
        out.writeValue(bird);
    }

    public static final Parcelable.Creator<ListedBird> CREATOR =
            new Parcelable.Creator<ListedBird>() {
        public ListedBird createFromParcel(Parcel in) {
            return new ListedBird(in);
        }

        public ListedBird[] newArray(int size) {
            return new ListedBird[size];
        }
    };

    /**
     * Fixture with one test checklist and a test bird; its datetime "testing" cannot be parsed, so
     * getDateTimeObject returns null for it.
     */
    public static final ListedBird testBird() {
        ListedBird bird = new ListedBird();
        bird.setConfirmed(1);
        bird.setDatetime("testing");

        List<Checklist> checklists = new ArrayList<>();
        checklists.add(Checklist.testChecklist());
        bird.setChecklists(checklists);

        Bird inner = Bird.testBird();
        bird.setBird(inner);

        return bird;
    }
}
