/*
 * Jackson fills id and the short and long texts from an entry of the plumagedesc list; with no
 * setters, the annotated fields are written directly, and other keys go to additionalProperties
 * and back out on write.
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
 * A plumage description, with a short and a long text. Plumage.descid refers to its id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "short",
    "long"
})
public class Plumagedesc {

    // Integer, so it is null when absent, and unboxing it then throws NullPointerException.
    @JsonProperty("id")
    private Integer id;
    // "short" and "long" are Java keywords, hence the underscores.
    @JsonProperty("short")
    private String _short;
    @JsonProperty("long")
    private String _long;
    // Holds every key other than id, short and long.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Plumagedesc() {}

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("short")
    public String getShort() {
        // Null when the JSON has no short key; the same holds for getLong.
        return _short;
    }

    @JsonProperty("long")
    public String getLong() {
        return _long;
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
