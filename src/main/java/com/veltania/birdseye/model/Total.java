/*
 * Maps one entry of a product's totals, a content type with a quantity and a size, and keeps
 * unknown keys through the any-setter and any-getter. primeID and subId are marked JsonIgnore, so
 * JSON neither reads nor writes them; they only change through their own setters.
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
 * How much of one content type ("photos", "sounds" or "text") a Product holds, and its size.
 * primeID and subId are local only and hold the totals row id and the product row id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "qty",
    "size"
})
public class Total {

    @JsonProperty("type")
    private String type;
    @JsonProperty("qty")
    private int qty;
    @JsonProperty("size")
    private int size;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonIgnore
    private int primeID;
    @JsonIgnore
    private int subId;

    public Total() {}

    public void setPrimeID(int primeID) {
        this.primeID = primeID;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("qty")
    public int getQty() {
        return qty;
    }

    @JsonProperty("qty")
    public void setQty(int qty) {
        this.qty = qty;
    }

    @JsonProperty("size")
    public int getSize() {
        return size;
    }

    @JsonProperty("size")
    public void setSize(int size) {
        this.size = size;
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
