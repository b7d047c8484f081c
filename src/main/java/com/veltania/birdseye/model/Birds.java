/*
 * Jackson fills this root object from the birds list JSON; groups and plumage descriptions sit in
 * their own lists, to be looked up by id rather than nested in each bird. Keys not listed here are
 * kept in additionalProperties and written out again on serialization.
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
 * Root of the birds list JSON: the list version, the species, their groups and the plumage
 * descriptions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "version",
    "birds",
    "groups",
    "plumagedesc"
})
public class Birds {

    // Integer rather than int, so it stays null when the JSON has no version, and NON_NULL then
    // omits it on write.
    @JsonProperty("version")
    private Integer version;
    // The three lists start empty, so a missing key gives an empty list, not null; the getters
    // return these live lists.
    @JsonProperty("birds")
    private List<Bird> birds = new ArrayList<Bird>();
    @JsonProperty("groups")
    private List<Group> groups = new ArrayList<Group>();
    @JsonProperty("plumagedesc")
    private List<Plumagedesc> plumagedesc = new ArrayList<Plumagedesc>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Birds() {}

    @JsonProperty("version")
    public Integer getVersion() {
        return version;
    }

    @JsonProperty("birds")
    public List<Bird> getBirds() {
        return birds;
    }

    @JsonProperty("groups")
    public List<Group> getGroups() {
        return groups;
    }

    @JsonProperty("plumagedesc")
    public List<Plumagedesc> getPlumagedesc() {
        return plumagedesc;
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
