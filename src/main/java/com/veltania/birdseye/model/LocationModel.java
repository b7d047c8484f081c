/*
 * Jackson fills the fields directly, as there are no setters, so other code can only read them;
 * unknown keys go to additionalProperties and are written back out.
 */
package com.veltania.birdseye.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * A birding location near the user: its name and position, how many species were seen there
 * (null when unknown) and the date and time of the last sighting, written as yyyyMMddHHmm.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "name",
    "lat",
    "lng",
    "birds",
    "datetime"
})
public class LocationModel {

    @JsonProperty("name")
    private String name;
    // Primitive double: a missing lat or lng reads as 0.0, which cannot be told apart from a real
    // coordinate of 0.
    @JsonProperty("lat")
    private double lat;
    @JsonProperty("lng")
    private double lng;
    // Unboxing getBirds() while it is null throws NullPointerException.
    @JsonProperty("birds")
    private Integer birds;
    // A yyyyMMddHHmm value is 12 characters (4+2+2+2+2); it stays a string and is not parsed here.
    @JsonProperty("datetime")
    private String datetime;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public LocationModel() {}

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("lat")
    public double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return lng;
    }

    @JsonProperty("birds")
    public Integer getBirds() {
        return birds;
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
}
