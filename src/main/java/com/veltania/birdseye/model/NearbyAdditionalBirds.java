/*
 * Holds two lists read from a JSON object's "nearby" and "additional" keys, each starting empty
 * rather than null. Any other key in the object lands in additionalProperties through the
 * any-setter and is written back out by the any-getter, so unknown fields survive a read-write
 * round trip.
 */
package com.veltania.birdseye.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null fields are omitted when writing, and nearby is written before additional.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "nearby",
        "additional"
})
public class NearbyAdditionalBirds {

    @JsonProperty("nearby")
    private List<NearbyBird> nearby = new ArrayList<NearbyBird>();
    @JsonProperty("additional")
    private List<AdditionalBirds> additional = new ArrayList<AdditionalBirds>();
    // Holds JSON keys with no matching field, by name, in no particular order.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("nearby")
    public List<NearbyBird> getNearbyBirds() {
        return nearby;
    }

    @JsonProperty("nearby")
    public void setNearby(List<NearbyBird> nearby) {
        this.nearby = nearby;
    }

    @JsonProperty("additional")
    public List<AdditionalBirds> getAdditionalBirds() {
        return additional;
    }

    @JsonProperty("additional")
    public void setAdditionalBirds(List<AdditionalBirds> additional) {
        this.additional = additional;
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
