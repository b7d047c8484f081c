/*
 * Jackson-bound record holding a taxon id, an abundance value, an integer list under
 * "yearabundance" and a datetime string, exposed through the shared taxon-id interface. Each field
 * is bound to its lowercase JSON key by annotations on both the field and its accessors. Any key
 * not declared is kept in a side map, so reading and then writing an object preserves it. Null
 * fields are left out when the object is serialized.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"taxonid",
				"abundance",
				"yearabundance",
				"datetime" })
public class AdditionalBirds implements TaxonIdentified {

	@JsonProperty("taxonid")
	private Integer taxonid;
	@JsonProperty("abundance")
	private Integer abundance;
	@JsonProperty("yearabundance")
	private List<Integer> yearabundance = new ArrayList<Integer>();
	@JsonProperty("datetime")
	private String datetime;
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	// The getter is spelled getTaxonId and the setter setTaxonid; both carry the "taxonid"
	// annotation, which binds them to one JSON property instead of two.
	@Override
	@JsonProperty("taxonid")
	public Integer getTaxonId() {
		return taxonid;
	}

	@JsonProperty("taxonid")
	public void setTaxonid(Integer taxonid) {
		this.taxonid = taxonid;
	}

	@JsonProperty("abundance")
	public Integer getAbundance() {
		return abundance;
	}

	@JsonProperty("abundance")
	public void setAbundance(Integer abundance) {
		this.abundance = abundance;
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

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	// Jackson calls this for each incoming key not matched above; a repeated key overwrites the
	// earlier value in the map.
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
