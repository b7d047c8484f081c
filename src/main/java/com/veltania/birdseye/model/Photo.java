/*
 * Jackson maps the single photo key and keeps other keys in additionalProperties. As a Parcelable,
 * a Photo can go into an Intent or Bundle, but only the photo string crosses the Parcel, so
 * additionalProperties arrive empty on the other side.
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
 * A photo of a bird, given as a URL or a local file path.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "photo"
})
public class Photo implements Parcelable {

    @JsonProperty("photo")
    private String photo;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Photo() {}

    // Reads the one string that writeToParcel writes; both sides must keep the same order if
    // fields are added.
    public Photo(Parcel in) {
        photo = in.readString();
    }

    // Android looks up this static CREATOR field by name to rebuild a Photo from a Parcel;
    // newArray builds typed arrays for it.
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @JsonProperty("photo")
    public String getPhoto() {
        return photo;
    }

    @JsonProperty("photo")
    public void setPhoto(String photo) {
        this.photo = photo;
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
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(photo);
    }
}
