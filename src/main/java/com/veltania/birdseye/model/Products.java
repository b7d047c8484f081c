/*
 * Maps the products list JSON to a catalogue version string and the list of store items. Keys
 * outside version and products are kept in additionalProperties by the any-setter and written back
 * out as top-level keys by the any-getter, so they survive a read and write. Null fields are left
 * out when written.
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
 * Root of the products list JSON: the catalogue version and the store items.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "version",
    "products"
})
public class Products {

    // Kept as text because it is stored as the products API version string.
    @JsonProperty("version")
    private String version;
    @JsonProperty("products")
    private List<Product> products = new ArrayList<Product>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Products() {}

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonProperty("products")
    public List<Product> getProducts() {
        return products;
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
