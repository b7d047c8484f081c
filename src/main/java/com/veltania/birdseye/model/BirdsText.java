/*
 * Jackson maps "default" and "taxa" onto the two fields; other keys go to additionalProperties and
 * are written back out. With no setters, Jackson writes the annotated fields directly.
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
 * Root of the birds text JSON: the text shown when a bird has none of its own, and the text
 * fragments of each taxon.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "default",
    "taxa"
})
public class BirdsText {

    // "default" is a Java keyword, hence the underscore.
    @JsonProperty("default")
    private String _default;
    // Starts empty, so a document without taxa gives an empty list rather than null.
    @JsonProperty("taxa")
    private List<Taxa> taxa = new ArrayList<Taxa>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public BirdsText() {}

    @JsonProperty("default")
    public String getDefault() {
        // Null when the JSON has no default key; NON_NULL then leaves it out on write.
        return _default;
    }

    @JsonProperty("taxa")
    public List<Taxa> getTaxa() {
        return taxa;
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
