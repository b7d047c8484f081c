/*
 * Jackson fills a Product through the annotated setters and fills the nested taxa, totals and
 * variant lists through their fields; keys it does not know go to additionalProperties and are
 * written back out. setPrimaryKeyID and setPurchased fill the two local fields, which Jackson
 * ignores. writeToParcel and the Parcel constructor must list the fields in the same order, since
 * a Parcel holds no names.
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
 * A guide store item, filled from the products list JSON or from a row of the products table.
 * primaryKeyID and purchased are local only. A Parcel carries the scalar fields only; taxa, totals
 * and product variants are not passed along.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "name",
    "short_desc",
    "long_desc",
    "author",
    "thumbnail",
    "type",
    "intro_title",
    "intro_text",
    "size",
    "taxa",
    "totals",
    "product_variants"
})
public class Product implements Parcelable {

    // Held as a string, unlike the int primaryKeyID row id.
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("short_desc")
    private String shortDesc;
    @JsonProperty("long_desc")
    private String longDesc;
    @JsonProperty("author")
    private String author;
    @JsonProperty("thumbnail")
    private String thumbnail;
    @JsonProperty("type")
    private String type;
    @JsonProperty("intro_title")
    private String introTitle;
    @JsonProperty("intro_text")
    private String introText;
    // Size in bytes. Stays null when the JSON leaves it out.
    @JsonProperty("size")
    private Long size;
    // The three lists start empty, so a product JSON without them gives empty lists, and a Product
    // rebuilt from a Parcel always has empty lists here.
    @JsonProperty("taxa")
    private List<Taxa> taxa = new ArrayList<Taxa>();
    @JsonProperty("totals")
    private List<Total> totals = new ArrayList<Total>();
    @JsonProperty("product_variants")
    private List<ProductVariant> productVariants = new ArrayList<ProductVariant>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Row id in the products table.
    @JsonIgnore
    private int primaryKeyID;
    // Not in the JSON; it is false until setPurchased runs, and it crosses a Parcel as 1 or 0.
    @JsonIgnore
    private boolean purchased;

    // Used by Jackson, which needs a no-argument constructor.
    public Product() {}

    // Must read fields in exactly the order writeToParcel writes them.
    public Product(Parcel in) {
        // primaryKeyID comes first because writeToParcel writes it first; reading a string here
        // instead would shift every later field.
        primaryKeyID = in.readInt();
        id = in.readString();
        name = in.readString();
        shortDesc = in.readString();
        longDesc = in.readString();
        author = in.readString();
        thumbnail = in.readString();
        type = in.readString();
        introTitle = in.readString();
        introText = in.readString();
        // Pairs with writeValue, which also lets a null size through.
        size = (Long) in.readValue(Long.class.getClassLoader());
        // Any nonzero int reads as true; writeToParcel only writes 1 or 0.
        purchased = in.readInt() != 0;
    }

    // Android finds this static CREATOR by name to rebuild a Product; newArray gives a typed array
    // of the requested size, all null.
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public int getPrimaryKeyID() {
        return primaryKeyID;
    }

    // Jackson ignores this field, so a parsed Product keeps 0 until this is called.
    public void setPrimaryKeyID(int primaryKeyID) {
        this.primaryKeyID = primaryKeyID;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("short_desc")
    public String getShortDesc() {
        return shortDesc;
    }

    @JsonProperty("short_desc")
    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    @JsonProperty("long_desc")
    public String getLongDesc() {
        return longDesc;
    }

    @JsonProperty("long_desc")
    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    @JsonProperty("author")
    public String getAuthor() {
        return author;
    }

    @JsonProperty("author")
    public void setAuthor(String author) {
        this.author = author;
    }

    @JsonProperty("thumbnail")
    public String getThumbnail() {
        return thumbnail;
    }

    @JsonProperty("thumbnail")
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("intro_title")
    public String getIntroTitle() {
        return introTitle;
    }

    @JsonProperty("intro_title")
    public void setIntroTitle(String introTitle) {
        this.introTitle = introTitle;
    }

    @JsonProperty("intro_text")
    public String getIntroText() {
        return introText;
    }

    @JsonProperty("intro_text")
    public void setIntroText(String introText) {
        this.introText = introText;
    }

    @JsonProperty("size")
    public Long getSize() {
        return size;
    }

    @JsonProperty("size")
    public void setSize(Long size) {
        this.size = size;
    }

    @JsonProperty("taxa")
    public List<Taxa> getTaxa() {
        // Returns the live list, so adding to it changes this Product; the same holds for
        // getTotals and getProductVariants.
        return taxa;
    }

    @JsonProperty("totals")
    public List<Total> getTotals() {
        return totals;
    }

    @JsonProperty("product_variants")
    public List<ProductVariant> getProductVariants() {
        return productVariants;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Holds any key not mapped above, so that writing the Product back out includes it.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the read order of the Parcel constructor; a new field must go at the
        // same place in both.
        out.writeInt(primaryKeyID);
        out.writeString(id);
        out.writeString(name);
        out.writeString(shortDesc);
        out.writeString(longDesc);
        out.writeString(author);
        out.writeString(thumbnail);
        out.writeString(type);
        out.writeString(introTitle);
        out.writeString(introText);
        // writeValue tags the value with its type, so a null size round-trips as null, where
        // writeLong would fail on unboxing it.
        out.writeValue(size);
        // Stored as 1 or 0 so that the reader can turn it back with != 0.
        out.writeInt(purchased ? 1 : 0);
    }
}
