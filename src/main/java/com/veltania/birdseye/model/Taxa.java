/*
 * Holds one taxon entry as it moves between JSON and the local database. Jackson fills taxonid,
 * content and text from JSON, while the Cursor constructor fills the row id, sub id and taxon id
 * from a query row. The id is read from either "taxonid" or "taxon_id", and both go to one field.
 * Any other JSON key is kept in additionalProperties so it is written back out.
 */
package com.veltania.birdseye.model;

import android.database.Cursor;

import com.veltania.birdseye.interfaces.TaxonIdentified;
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
 * Null fields, such as an unset taxonid, are left out of the output; the lists start empty, so
 * they are still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "taxonid",
        "content"
})
public class Taxa implements TaxonIdentified {



    @JsonProperty("taxonid")

    private Integer taxonid;
    @JsonProperty("content")
    private List<Content> content = new ArrayList<>();
    @JsonProperty("text")
    private List<String> text = new ArrayList<String>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private int _id;
    private boolean isDownloaded;
    private int subId;

    // Default constructor
    public Taxa() {
    }

    // Expects the cursor on a row whose columns 0, 1 and 2 hold the row id, sub id and taxon id;
    // each long is cast to int, so values outside the int range wrap.
    public Taxa(Cursor cursor) {
        this._id = (int) cursor.getLong(0);
        this.setSubId((int) cursor.getLong(1));
        this.setTaxonid((int) cursor.getLong(2));
    }

    @JsonProperty("text")
    public List<String> getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(List<String> text) {
        this.text = text;
    }

    @JsonProperty("taxonid")
    @Override
    public Integer getTaxonId() {
        return taxonid;
    }

    @JsonProperty("taxonid")
    public void setTaxonid(Integer taxonid) {
        this.taxonid = taxonid;
    }

    // A second mapping for the same field, so input that names the id "taxon_id" also lands in
    // taxonid; with both getters annotated, serializing writes the id under both keys.
    @JsonProperty("taxon_id")
    public Integer getAlternativeTaxonId() {
        return taxonid;
    }

    @JsonProperty("taxon_id")
    public void setAlternativeTaxonid(Integer taxonid) {
        this.taxonid = taxonid;
    }

    @JsonProperty("content")
    public List<Content> getContent() {
        return content;
    }

    @JsonProperty("content")
    public void setContent(List<Content> content) {
        this.content = content;
    }

    // Works with the any-setter below: keys with no matching property are collected on reading and
    // written back as top-level keys, so they survive a round trip.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public int getPrimeID() {
        return _id;
    }

    public void setPrimeID(int _id) {
        this._id = _id;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    // Hashing and equality use taxonid alone. _id, subId, content and text play no part, so two
    // rows with one taxon id count as one set entry or map key. A null taxon id hashes to 0.
    @Override
    public int hashCode() {
        return taxonid == null ? 0 : taxonid;
    }

    // Two Taxa are equal when their taxon ids are equal or both null, which keeps this in line
    // with hashCode; a null or non-Taxa argument gives false.
    @Override
    public boolean equals(Object obj) {
        //check for reference equality.
        if (obj instanceof Taxa) {
            if (obj == this) {
                return true;
            }
            Taxa rhs = (Taxa) obj;
            if (this.taxonid == null ? rhs.taxonid == null : this.taxonid.equals(rhs.taxonid))
                return true;

        }
        return false;
    }
}
