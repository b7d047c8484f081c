/*
 * Maps one sound entry to its location, title and product id. The three strings are settable both
 * by Jackson and by callers. Parcelable lets a sound be handed to other components. writeToParcel
 * and the Parcel constructor move exactly these three strings in the order sound, title, product
 * id, so unknown JSON keys in additionalProperties are lost across a Parcel. NON_NULL drops any of
 * the three that is null when written as JSON.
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

import java.util.HashMap;
import java.util.Map;

/**
 * A recording of a bird: its URL or local file path, a title and the id of the Product it comes
 * from.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "sound",
    "title",
    "product_id"
})
public class Sound implements Parcelable {

    @JsonProperty("sound")
    private String sound;
    @JsonProperty("title")
    private String title;
    @JsonProperty("product_id")
    private String productId;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Sound() {}

    // Must read fields in exactly the order writeToParcel writes them.
    public Sound(Parcel in) {
        sound = in.readString();
        title = in.readString();
        productId = in.readString();
    }

    public static final Parcelable.Creator<Sound> CREATOR = new Parcelable.Creator<Sound>() {
        public Sound createFromParcel(Parcel in) {
            return new Sound(in);
        }

        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };

    @JsonProperty("sound")
    public String getSound() {
        return sound;
    }

    @JsonProperty("sound")
    public void setSound(String sound) {
        this.sound = sound;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("product_id")
    public String getProductId() {
        return productId;
    }

    @JsonProperty("product_id")
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel.writeString accepts null, and readString then gives null back, so a sound with
        // missing fields still round-trips.
        out.writeString(sound);
        out.writeString(title);
        out.writeString(productId);
    }
}
