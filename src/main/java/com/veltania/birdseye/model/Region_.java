/*
 * Maps one region node of the regions JSON, nesting its sub-regions as more Region_ objects to any
 * depth. Unknown keys are kept in additionalProperties. Parcelable lets a region travel in an
 * Intent or Bundle, but a Parcel round trip keeps only code, name and hasSubRegions. The rebuilt
 * object therefore has an empty regions list and no additional properties, and a caller needing
 * the children must load them again.
 */
package com.veltania.birdseye.model;

import android.os.Parcel;
import android.os.Parcelable;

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
 * A region (country, state, county or major region) with its sub-regions from the JSON.
 * hasSubRegions is local only and set from the database. A Parcel carries code, name and
 * hasSubRegions, not the sub-regions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "code",
    "name",
    "regions"
})
public class Region_ implements Parcelable {

    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;
    @JsonProperty("regions")
    private List<Region_> regions = new ArrayList<Region_>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonIgnore
    private boolean hasSubRegions;

    public Region_() {}

    // Must read fields in exactly the order writeToParcel writes them.
    public Region_(Parcel in) {
        code = in.readString();
        name = in.readString();
        // The flag travels as an int: writeToParcel writes 1 for true and 0 for false, and any
        // non-zero value reads back as true.
        hasSubRegions = in.readInt() != 0;
    }

    public static final Parcelable.Creator<Region_> CREATOR = new Parcelable.Creator<Region_>() {
        public Region_ createFromParcel(Parcel in) {
            return new Region_(in);
        }

        public Region_[] newArray(int size) {
            return new Region_[size];
        }
    };

    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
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

    public boolean hasSubRegions() {
        return hasSubRegions;
    }

    public void setHasSubRegions(boolean hasSubRegions) {
        this.hasSubRegions = hasSubRegions;
    }

    @Override
    public int describeContents() {
        // 0 declares that the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
        out.writeInt(hasSubRegions ? 1 : 0);
    }
}
