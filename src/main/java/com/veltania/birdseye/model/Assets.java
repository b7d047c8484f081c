/*
 * Jackson binds the products and permissions keys to the two lists; any other key lands in
 * additionalProperties through the any-setter and is written back out by the any-getter, so
 * unknown keys survive a read and a write.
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
 * What a signed-in user owns: products and permission strings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "products",
    "permissions"
})
public class Assets {

    // Starts as an empty list, so a response without this key still gives a list rather than null;
    // permissions starts empty the same way.
    @JsonProperty("products")
    private List<UserProduct> products = new ArrayList<UserProduct>();
    @JsonProperty("permissions")
    private List<String> permissions = new ArrayList<String>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Assets() {}

    @JsonProperty("products")
    public List<UserProduct> getProducts() {
        // Returns the live list, so changes made through it reach this object.
        return products;
    }

    @JsonProperty("permissions")
    public List<String> getPermissions() {
        return permissions;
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
