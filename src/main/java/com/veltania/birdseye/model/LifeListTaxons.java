/*
 * Jackson-bound holder for two integer lists read from the JSON keys "bith" and "partner". Any
 * other key is kept in a side map and written back out on serialization.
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
 * NON_NULL drops a list that has been set to null when writing; empty lists are still written as
 * [].
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"bith",
		"partner" })
public class LifeListTaxons {

	@JsonProperty("bith")
	private List<Integer> bith = new ArrayList<Integer>();
	@JsonProperty("partner")
	private List<Integer> partner = new ArrayList<Integer>();
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("bith")
	public List<Integer> getBith() {
		return bith;
	}

	@JsonProperty("bith")
	public void setBith(List<Integer> bith) {
		this.bith = bith;
	}

	@JsonProperty("partner")
	public List<Integer> getPartner() {
		return partner;
	}

	@JsonProperty("partner")
	public void setPartner(List<Integer> partner) {
		this.partner = partner;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	// Called for each incoming key other than bith and partner; a repeated key keeps only its last
	// value.
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
