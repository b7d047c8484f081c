/*
 * Mutable pair of display strings, date information and rollup information, that Checklist holds
 * outside its JSON and parcel data.
 */
package com.veltania.birdseye.model;

public class ChecklistInformation {

	private String dateInfo;
	private String rollupInformation;

	public String getDateInfo() {
		return dateInfo;
	}

	public void setDateInfo(String dateInfo) {
		this.dateInfo = dateInfo;
	}

	public String getRollupInformation() {
		return rollupInformation;
	}

	public void setRollupInformation(String rollupInformation) {
		this.rollupInformation = rollupInformation;
	}
}
