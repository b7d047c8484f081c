/*
 * Jackson maps iap_id, price and expires and keeps other keys in additionalProperties; the local
 * productId is ignored by Jackson and set through setProductId. As a Parcelable, it sends
 * productId, iap_id, price and expires in that order, so the additional properties do not cross a
 * Parcel.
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
 * One purchase option of a Product: the in-app billing id, its price and how often it renews
 * ("monthly", "yearly" or anything else for a one-off purchase). productId is local only and
 * holds the products table row id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "iap_id",
    "price",
    "expires"
})
public class ProductVariant implements Parcelable {

    @JsonProperty("iap_id")
    private String iap_id;
    // Primitive double: a missing price reads as 0.0 and is always written, since NON_NULL cannot
    // drop a primitive.
    @JsonProperty("price")
    private double price;
    // Kept as the raw string; nothing here checks it against the known values.
    @JsonProperty("expires")
    private String expires;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Zero after parsing until setProductId runs, and it travels first in the Parcel.
    @JsonIgnore
    private int productId;

    public ProductVariant() {}

    // Must read fields in exactly the order writeToParcel writes them.
    public ProductVariant(Parcel in) {
        // Same order as writeToParcel (int, string, double, string); swapping readDouble and
        // readString would misread every later value.
        productId = in.readInt();
        iap_id = in.readString();
        price = in.readDouble();
        expires = in.readString();
    }

    // Android looks up this static field by name to rebuild variants, including whole arrays of
    // them through newArray.
    public static final Parcelable.Creator<ProductVariant> CREATOR =
            new Parcelable.Creator<ProductVariant>() {
        public ProductVariant createFromParcel(Parcel in) {
            return new ProductVariant(in);
        }

        public ProductVariant[] newArray(int size) {
            return new ProductVariant[size];
        }
    };

    public void setProductId(int productId) {
        this.productId = productId;
    }

    @JsonProperty("iap_id")
    public String getIap_id() {
        return iap_id;
    }

    @JsonProperty("iap_id")
    public void setIap_id(String iap_id) {
        this.iap_id = iap_id;
    }

    @JsonProperty("price")
    public double getPrice() {
        return price;
    }

    // Also takes a Double, which is unboxed, so it must not be null.
    @JsonProperty("price")
    public void setPrice(double price) {
        this.price = price;
    }

    @JsonProperty("expires")
    public String getExpires() {
        return expires;
    }

    @JsonProperty("expires")
    public void setExpires(String expires) {
        this.expires = expires;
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
        // A change to this order needs the same change in the Parcel constructor.
        out.writeInt(productId);
        out.writeString(iap_id);
        out.writeDouble(price);
        out.writeString(expires);
    }
}
