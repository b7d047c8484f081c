/*
 * Maps one sighting entry of the sightings JSON and makes it Parcelable so it can be passed
 * between screens. Jackson fills the fields directly through their annotations, since there are no
 * setters. A Parcel round trip carries lat, lng, name and datetime in that fixed order, and drops
 * additionalProperties.
 */
package com.veltania.birdseye.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest sighting of a bird at one location: its position, the location name and the date
 * and time, written as yyyyMMddHHmm.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "lat",
    "lng",
    "name",
    "datetime"
})
public class Sighting implements Parcelable {

    @JsonProperty("lat")
    private double lat;
    @JsonProperty("lng")
    private double lng;
    @JsonProperty("name")
    private String name;
    @JsonProperty("datetime")
    private String datetime;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Sighting() {}

    // Must read fields in exactly the order writeToParcel writes them.
    public Sighting(Parcel in) {
        // Doubles must be read before the strings because writeToParcel writes them first;
        // reordering either side shifts every later value.
        lat = in.readDouble();
        lng = in.readDouble();
        name = in.readString();
        datetime = in.readString();
    }

    public static final Parcelable.Creator<Sighting> CREATOR = new Parcelable.Creator<Sighting>() {
        public Sighting createFromParcel(Parcel in) {
            return new Sighting(in);
        }

        public Sighting[] newArray(int size) {
            return new Sighting[size];
        }
    };

    @JsonProperty("lat")
    public double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return lng;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("datetime")
    public String getDatetime() {
        return datetime;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(lat);
        out.writeDouble(lng);
        out.writeString(name);
        out.writeString(datetime);
    }
}
