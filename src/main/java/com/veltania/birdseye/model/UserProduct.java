/*
 * Maps one owned-product entry of the user reply: the product id from product_id and the expires
 * string. Jackson fills both fields directly, and unknown keys go into additionalProperties and
 * are written back out. Null fields are left out on write.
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
 * A product the user owns: the Product id and when the ownership ends (empty when it does not).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "product_id",
    "expires"
})
public class UserProduct {

    @JsonProperty("product_id")
    private String productId;
    @JsonProperty("expires")
    private String expires;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public UserProduct() {}

    @JsonProperty("product_id")
    public String getProductId() {
        return productId;
    }

    @JsonProperty("expires")
    public String getExpires() {
        return expires;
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
