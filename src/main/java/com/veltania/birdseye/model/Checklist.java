/*
 * Checklist summary bound to the JSON keys sightings, confirmed, name, location, datetime and
 * subid, which Android can also pass as a Parcelable. The datetime string is parsed lazily into a
 * cached Date, and formattedDate turns that Date into a short label relative to the present time.
 * The checklist information and the parsed Date are excluded from JSON and are not parceled. After
 * a Parcel round trip the information is therefore null, and the Date is rebuilt on the next call
 * to getDateTimeObject.
 */
package com.veltania.birdseye.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltania.birdseye.helper.DateTimeHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Checklist implements Parcelable {

	@JsonProperty("sightings")
	private Integer sightings = 0;
	@JsonProperty("confirmed")
	private Boolean confirmed;
	@JsonProperty("name")
	private String name;
	@JsonProperty("location")
	private String location;
	@JsonProperty("datetime")
	private String datetime;
	@JsonProperty("subid")
	private String subid;
	@JsonIgnore
	private ChecklistInformation checklistInfo;
	/**
	 * Cache of the parsed datetime, filled by getDateTimeObject.
	 */
	@JsonIgnore
	private Date date;

	public Checklist() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them; checklistInfo and date are not parceled
	 * and start null.
	 */
	public Checklist(Parcel in) {
		sightings = in.readInt();
		// Confirmed always comes back as a non-null Boolean.
		confirmed = in.readByte() != 0; //My boolean == true if byte != 0
		name = in.readString();
		location = in.readString();
		datetime = in.readString();
		subid = in.readString();
	}

	public static final Creator<Checklist> CREATOR = new Creator<Checklist>() {
		public Checklist createFromParcel(Parcel in) {
			return new Checklist(in);
		}

		public Checklist[] newArray(int size) {
			return new Checklist[size];
		}
	};

	@JsonProperty("confirmed")
	public Boolean getConfirmed() {
		return confirmed;
	}

	@JsonProperty("confirmed")
	public void setConfirmed(Boolean confirmed) {
		this.confirmed = confirmed;
	}

	@JsonProperty("datetime")
	public String getDatetime() {
		return datetime;
	}

	@JsonProperty("datetime")
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("location")
	public String getLocation() {
		return location;
	}

	@JsonProperty("location")
	public void setLocation(String location) {
		this.location = location;
	}

	@JsonProperty("subid")
	public String getSubid() {
		return subid;
	}

	@JsonProperty("subid")
	public void setSubid(String subid) {
		this.subid = subid;
	}

	@JsonProperty("sightings")
	public Integer getSightings() {
		return sightings;
	}

	@JsonProperty("sightings")
	public void setSightings(Integer sightings) {
		this.sightings = sightings;
	}

	@JsonIgnore
	public ChecklistInformation getChecklistInformation() {
		return checklistInfo;
	}

	@JsonIgnore
	public void setChecklistInformation(ChecklistInformation checklistInfo) {
		this.checklistInfo = checklistInfo;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fixture with no datetime, so getDateTimeObject returns null and formattedDate returns the
	 * empty string for it.
	 */
	public static final Checklist testChecklist() {
		Checklist checklist = new Checklist();
		checklist.setName("Tester");
		checklist.setConfirmed(true);
		checklist.setLocation("Some Location");
		checklist.setSightings(1);
		checklist.setSubid("SomeReferenceID");
		return checklist;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(sightings != null ? sightings : 0);
		// Unboxing requires confirmed to be non-null before parceling; sightings has a null guard
		// above, but confirmed has none.
		out.writeByte((byte) (confirmed ? 1 : 0));     //if myBoolean == true, byte == 1
		out.writeString(name);
		out.writeString(location);
		out.writeString(datetime);
		out.writeString(subid);
	}

	@JsonIgnore
	public Date getDateTimeObject() {
		// A failed or empty parse leaves date null, so the next call tries again; a successful
		// parse is cached and reused.
		if (date == null) {
			if (!TextUtils.isEmpty(datetime)) {
				try {
					// The pattern expects twelve digits, year through minute, and they are read in
					// the default time zone.
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
					date = dateTimeFormat.parse(datetime);
				} catch (ParseException pre) {
					pre.printStackTrace();
				}
			}
		}
		return date;
	}

	public String formattedDate() {
		// Delegates with the current time from DateTimeHelper, so the two-argument form can be
		// called directly with a fixed calendar.
		Calendar nowCalendar = DateTimeHelper.getNowCalendar();
		Date nowDateTime = nowCalendar.getTime();
		return formattedDate(nowCalendar, nowDateTime);
	}

	/**
	 * Shows the year when the calendar years differ by more than one, or by one and the current
	 * month is earlier than the checklist month. Otherwise it shows "Today" for the same day, else
	 * month/day, and an empty string when datetime is missing or unreadable. Now is passed in, so
	 * the result depends only on the arguments.
	 */
	public String formattedDate(Calendar nowCalendar, Date nowDateTime) {
		String formattedString;
		Calendar checklistCalendar = Calendar.getInstance();
		Date checklistDateTime = getDateTimeObject();
		if (checklistDateTime == null) {
			return "";
		}
		checklistCalendar.setTime(checklistDateTime);
		int yearDelta = nowCalendar.get(Calendar.YEAR) - checklistCalendar.get(Calendar.YEAR);
		Boolean showYear = yearDelta > 1;
		if (!showYear) {    // one year delta does not mean it's been a year
			if (1 == yearDelta) {
				// Months are zero-based. If now is in month 2 and the checklist is in month 5 of
				// the previous year, the sum is 2 + (12 - 5) = 9, which is less than 12, so the
				// year is shown. With now in month 7, the sum is 14 and MM/dd is shown. In the
				// same month the sum is exactly 12, which also gives MM/dd.
				int month = nowCalendar.get(Calendar.MONTH) + (12 - checklistCalendar.get(Calendar.MONTH));
				showYear = month < 12;
			}
		}
		if (showYear) {
			formattedString = new SimpleDateFormat("yyyy").format(checklistDateTime);
		} else {
			// DAY_OF_YEAR alone matches the same day in different years, so yearDelta must also be
			// 0. A checklist dated in a later year than now gives a negative yearDelta and falls
			// through to MM/dd.
			if (yearDelta == 0 && checklistCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
				formattedString = "Today";
			} else {
				formattedString = new SimpleDateFormat("MM/dd").format(checklistDateTime);
			}
		}
		return formattedString;
	}
}
