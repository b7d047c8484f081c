/*
 * Maps one JSON entry with a taxon id, a list of yearly abundance values, a datetime string and an
 * abundance value. Exposes the taxon id through TaxonIdentified so it can be handled alongside
 * other taxon-keyed types. Unrecognized keys are kept in a map and written back out.
 */
package com.veltania.birdseye.model;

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
 * Null fields are left out of the output, and the four named keys are written in the listed order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "taxonid",
        "yearabundance",
        "datetime",
        "abundance"
})
public class NearbyBird implements TaxonIdentified {

    @JsonProperty("taxonid")
    private Integer taxonid;
    @JsonProperty("yearabundance")
    private List<Integer> yearabundance = new ArrayList<Integer>();
    @JsonProperty("datetime")
    private String datetime;
    @JsonProperty("abundance")
    private Integer abundance;
    // Filled by setAdditionalProperty for any key not matched above.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Implements TaxonIdentified using the lower-case taxonid field.
    @Override
    @JsonProperty("taxonid")
    public Integer getTaxonId() {
        return taxonid;
    }

    // Spelled differently from the getter, but the annotation binds it to the same "taxonid" key.
    @JsonProperty("taxonid")
    public void setTaxonid(Integer taxonid) {
        this.taxonid = taxonid;
    }

    @JsonProperty("yearabundance")
    public List<Integer> getYearabundance() {
        return yearabundance;
    }

    @JsonProperty("yearabundance")
    public void setYearabundance(List<Integer> yearabundance) {
        this.yearabundance = yearabundance;
    }

    @JsonProperty("datetime")
    public String getDatetime() {
        return datetime;
    }

    @JsonProperty("datetime")
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    @JsonProperty("abundance")
    public Integer getAbundance() {
        return abundance;
    }

    @JsonProperty("abundance")
    public void setAbundance(Integer abundance) {
        this.abundance = abundance;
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
