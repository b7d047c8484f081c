/*
 * Maps the login or sign-up reply to the user id, auth token, email, owned products as UserProduct
 * entries, and permission strings. There are no setters, so Jackson fills the fields directly
 * through their annotations. Unknown keys are kept in additionalProperties. Both lists start
 * empty, so a reply lacking those keys gives empty lists, not null.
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
 * A signed-in BirdsEye account as returned on login or sign-up, with the products it owns and
 * its permission strings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "userid",
    "authtoken",
    "email",
    "products",
    "permissions"
})
public class User {

    @JsonProperty("userid")
    private Long userid;
    @JsonProperty("authtoken")
    private String authtoken;
    @JsonProperty("email")
    private String email;
    @JsonProperty("products")
    private List<UserProduct> products = new ArrayList<UserProduct>();
    @JsonProperty("permissions")
    private List<String> permissions = new ArrayList<String>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public User() {}

    @JsonProperty("userid")
    public Long getUserid() {
        return userid;
    }

    @JsonProperty("authtoken")
    public String getAuthtoken() {
        return authtoken;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("products")
    public List<UserProduct> getProducts() {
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
