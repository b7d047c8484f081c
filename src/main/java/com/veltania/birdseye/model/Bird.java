/*
 * Species record that Jackson fills from JSON, that can be rebuilt from a database cursor row, and
 * that Android passes between components as a Parcelable. The JSON-bound fields follow the
 * declared property order. The fields id, packageType, abundance, dateTime, yearAbundance,
 * searchString and downloadStatus carry no JSON annotations and are set by app code. The cursor
 * constructor, the Parcel constructor and writeToParcel each rely on a fixed positional layout, so
 * adding a field means updating the matching read and write together. Hashing and equality rest on
 * taxonid alone.
 */
package com.veltania.birdseye.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.interfaces.TaxonIdentified;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "codes",
    "sciname",
    "groupid",
    "order",
    "taxonid",
    "comname",
    "plumages",
    "abacode",
    "desc"
})
public class Bird implements  Parcelable, TaxonIdentified {

    @JsonProperty("codes")
    private List<String> codes = new ArrayList<String>();
    @JsonProperty("sciname")
    private String sciname;
    @JsonProperty("groupid")
    private Integer groupid;
    @JsonProperty("order")
    private Integer order;
    @JsonProperty("taxonid")
    private Integer taxonid;
    @JsonProperty("comname")
    private String comname;
    @JsonProperty("plumages")
    private List<Plumage> plumages = new ArrayList<Plumage>();
    @JsonProperty("abacode")
    private Integer abacode;
    @JsonProperty("desc")
    private String desc;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	/**
	 * Not present in the API results.  This is internal only
	 */
	private long id;
	private String packageType;
	// Starts at -1, not 0, until setAbundance runs; a Parcel round trip keeps whatever value is
	// held.
	private int abundance = -1;
	private Date dateTime;
	private List<Integer> yearAbundance;
	private String searchString;
	// Held as a plain int; testBird stores a StatusEnum ordinal here, so reordering that enum's
	// constants would change the meaning of stored values.
	private int downloadStatus;

	public Bird() {}

	// Reads columns by position, 0 through 9: id, comma-joined codes, sciname, groupid, order,
	// taxonid, comname, abacode, desc and searchString, so the query behind the cursor must select
	// them in exactly that order. Plumages, abundance, dateTime and downloadStatus are not read
	// and keep their defaults.
	public Bird(Cursor cursor) {
		setId(cursor.getLong(0));
		String strCode = cursor.getString(1);
		// A null codes column leaves the initial empty list; otherwise "A,B" becomes ["A","B"],
		// with any spaces kept because the split is on bare commas. Arrays.asList returns a
		// fixed-size list, so adding to codes afterwards throws.
		if (strCode != null) {
			setCodes(Arrays.asList(strCode.split(",")));
		}
		setSciname(cursor.getString(2));
		setGroupid(cursor.getInt(3));
		setOrder(cursor.getInt(4));
		setTaxonid(cursor.getInt(5));
		setComname(cursor.getString(6));
		setAbacode(cursor.getInt(7));
		setDesc(cursor.getString(8));
		setSearchString(cursor.getString(9));
	}

	// Reads in the exact order writeToParcel writes. Codes, plumages, yearAbundance and
	// additionalProperties are not parceled, so a rebuilt Bird has empty codes and plumages lists,
	// a null yearAbundance and an empty extra-properties map.
	public Bird(Parcel in) {
		id = in.readLong();
		comname = in.readString();
		sciname = in.readString();
		abacode = in.readInt();
		desc = in.readString();
		groupid = in.readInt();
		taxonid = in.readInt();
		packageType = in.readString();
		abundance = in.readInt();
		dateTime = (Date) in.readValue(Date.class.getClassLoader());
		searchString = in.readString();
		// A Bird whose order was null on the writing side comes back with order -1, since
		// writeToParcel substitutes that value.
		order = in.readInt();
		downloadStatus = in.readInt();
	}

	// Android uses this static creator to rebuild Bird instances and arrays from a Parcel; it
	// delegates to the Parcel constructor.
	public static final Parcelable.Creator<Bird> CREATOR = new Parcelable.Creator<Bird>() {
		public Bird createFromParcel(Parcel in) {
			return new Bird(in);
		}

		public Bird[] newArray(int size) {
			return new Bird[size];
		}
	};

    @JsonProperty("codes")
    public List<String> getCodes() {
        return codes;
    }

    @JsonProperty("codes")
    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    @JsonProperty("sciname")
    public String getSciname() {
        return sciname;
    }

    @JsonProperty("sciname")
    public void setSciname(String sciname) {
        this.sciname = sciname;
    }

    @JsonProperty("groupid")
    public Integer getGroupid() {
        return groupid;
    }

    @JsonProperty("groupid")
    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }

    @JsonProperty("order")
    public Integer getOrder() {
        return order;
    }

    @JsonProperty("order")
    public void setOrder(Integer order) {
        this.order = order;
    }

    // Named getTaxonId to satisfy TaxonIdentified; the matching setter is setTaxonid, and the
    // shared "taxonid" annotation joins them.
    @Override
    @JsonProperty("taxonid")
    public Integer getTaxonId() {
        return taxonid;
    }

    @JsonProperty("taxonid")
    public void setTaxonid(Integer taxonid) {
        this.taxonid = taxonid;
    }

    @JsonProperty("comname")
    public String getComname() {
        return comname;
    }

    @JsonProperty("comname")
    public void setComname(String comname) {
        this.comname = comname;
    }

    @JsonProperty("plumages")
    public List<Plumage> getPlumages() {
        return plumages;
    }

    @JsonProperty("plumages")
    public void setPlumages(List<Plumage> plumages) {
        this.plumages = plumages;
    }

    @JsonProperty("abacode")
    public Integer getAbacode() {
        return abacode;
    }

    @JsonProperty("abacode")
    public void setAbacode(Integer abacode) {
        this.abacode = abacode;
    }

    @JsonProperty("desc")
    public String getDesc() {
        return desc;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public int getAbundance() {
        return abundance;
    }

    public void setAbundance(int abundance) {
        this.abundance = abundance;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public List<Integer> getYearAbundance() {
        return yearAbundance;
    }

    public void setYearAbundance(List<Integer> yearAbundance) {
        this.yearAbundance = yearAbundance;
    }

    // Returns 0 because no file descriptors are written into the parcel.
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(comname);
		out.writeString(sciname);
		// writeInt unboxes abacode, groupid and taxonid, so each must be non-null before a Bird is
		// parceled; only order is guarded below.
		out.writeInt(abacode);
		out.writeString(desc);
		out.writeInt(groupid);
		out.writeInt(taxonid);
		out.writeString(packageType);
		out.writeInt(abundance);
		// writeValue tags the value's type and accepts null, which lets dateTime stay unset;
		// readValue in the Parcel constructor reverses it.
		out.writeValue(dateTime);
		out.writeString(searchString);
		out.writeInt(order == null ? -1 : order);
		out.writeInt(downloadStatus);
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	// Object's part is class name, "@" and the hex of hashCode, which here is taxonid; for
	// testBird the result ends in "Bird@1:1:Common Tester:Scientific".
	public String toString() {
		return super.toString() + ":" + taxonid + ":" + comname +":"+ sciname;
	}

	// Hashes on taxonid only, matching equals. A null taxonid hashes to 0.
	@Override
	public int hashCode() {
		return taxonid == null ? 0 : taxonid;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also rejects null, so equals(null) returns false before any cast.
		if (! (obj instanceof Bird)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Only taxonid is compared, so two Birds with equal taxonids but different names, codes or
		// ids are equal and collapse to one entry in a HashSet.
		Bird rhs = (Bird) obj;
		// compare taxon ids by value, not by Integer identity
		return taxonid == null ? rhs.taxonid == null : taxonid.equals(rhs.taxonid);
	}

	// Builds a fully populated fixture in which every boxed field that writeToParcel unboxes is
	// set, so it can be parceled as is.
	public static final Bird testBird() {
		Bird bird = new Bird();
		bird.setComname("Common Tester");
		bird.setTaxonid(1);
		bird.setSciname("Scientific");
		bird.setAbacode(1);
		bird.setDesc("Testing");
		bird.setAbundance(1);
		// The split pattern trims spaces around commas, giving ["A","B","C"].
		bird.setCodes(Arrays.asList("A,B,C".split("\\s*,\\s*")));
		bird.setDateTime(new Date());
		bird.setGroupid(1);
		bird.setDownloadStatus(BirdsEyeConstants.StatusEnum.SUCCESS.ordinal());
		bird.setOrder(1);
		return bird;
	}
}
