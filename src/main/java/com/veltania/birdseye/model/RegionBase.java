/*
 * Maps the regions list JSON to an integer version and the top-level regions, each a Region_ tree
 * with its own sub-regions. Unknown keys go into additionalProperties through the any-setter and
 * come back out through the any-getter. Null fields are skipped on write.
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
 * Root of the regions list JSON. The first region is "Countries" and the second holds the major
 * regions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "version",
    "regions"
})
public class RegionBase {

    @JsonProperty("version")
    private Integer version;
    @JsonProperty("regions")
    private List<Region_> regions = new ArrayList<Region_>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public RegionBase() {}

    @JsonProperty("version")
    public Integer getVersion() {
        return version;
    }

    @JsonProperty("regions")
    public List<Region_> getRegions() {
        return regions;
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
