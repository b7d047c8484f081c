/*
 * Stores one description's attributes: two photo strings, eight color values, eight habitat
 * values, a start and end month and five size values, all integers defaulting to 0. An instance
 * can be filled from JSON, from a database Cursor row by column position, or from a Parcel. The
 * four hasNo methods report whether a whole group is zero, which toString also prints. Cursor
 * column order and Parcel field order are fixed, so adding a field means changing both
 * constructors and writeToParcel in step.
 */
package com.veltania.birdseye.model;

import android.database.Cursor;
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
 * Only descid and the two photo keys have a set output order; the rest follow after them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "descid",
    "detailphoto",
    "listphoto"
})
public class Plumage implements Parcelable {

    // Has no default, unlike the integer attributes below, so it is null until set.
    @JsonProperty("descid")
    private Integer descid;
    @JsonProperty("detailphoto")
    private String detailphoto;
    @JsonProperty("listphoto")
    private String listphoto;
    // Defaults of 0 let the hasNo checks treat a key absent from the JSON as "not set".
    @JsonProperty("black")
    private Integer black = 0;
    @JsonProperty("blue")
    private Integer blue = 0;
    @JsonProperty("gray")
    private Integer gray = 0;
    @JsonProperty("green")
    private Integer green = 0;
    @JsonProperty("brown")
    private Integer brown = 0;
    @JsonProperty("red")
    private Integer red = 0;
    @JsonProperty("white")
    private Integer white = 0;
    @JsonProperty("yellow")
    private Integer yellow = 0;
    @JsonProperty("feeder")
    private Integer feeder = 0;
    @JsonProperty("urban")
    private Integer urban = 0;
    @JsonProperty("night")
    private Integer night = 0;
    @JsonProperty("water")
    private Integer water = 0;
    @JsonProperty("open")
    private Integer open = 0;
    @JsonProperty("forest")
    private Integer forest = 0;
    @JsonProperty("stillwater")
    private Integer stillWater = 0;
    @JsonProperty("openwater")
    private Integer openWater = 0;
    // Together these make up the group that hasNoDates checks.
    @JsonProperty("monthstart")
    private Integer monthStart = 0;
    @JsonProperty("monthend")
    private Integer monthEnd = 0;
    // Checked together by hasNoSizes.
    @JsonProperty("size1")
    private Integer size1 = 0;
    @JsonProperty("size2")
    private Integer size2 = 0;
    @JsonProperty("size3")
    private Integer size3 = 0;
    @JsonProperty("size4")
    private Integer size4 = 0;
    @JsonProperty("size5")
    private Integer size5 = 0;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Leaves every attribute at its 0 default and both photo strings and descid null.
    public Plumage() {}

    // Reads by position, starting at column 3, so the query feeding this cursor must return
    // descid, the photos and then each attribute in exactly this order. Columns 0 to 2 are not
    // read here.
    public Plumage(Cursor cursor) {
        descid = cursor.getInt(3);
        detailphoto = cursor.getString(4);
        listphoto = cursor.getString(5);
        black = cursor.getInt(6);
        blue = cursor.getInt(7);
        gray = cursor.getInt(8);
        green = cursor.getInt(9);
        brown = cursor.getInt(10);
        red = cursor.getInt(11);
        white = cursor.getInt(12);
        yellow = cursor.getInt(13);
        feeder = cursor.getInt(14);
        urban = cursor.getInt(15);
        night = cursor.getInt(16);
        water = cursor.getInt(17);
        open = cursor.getInt(18);
        forest = cursor.getInt(19);
        stillWater = cursor.getInt(20);
        openWater = cursor.getInt(21);
        monthStart = cursor.getInt(22);
        monthEnd = cursor.getInt(23);
        size1 = cursor.getInt(24);
        size2 = cursor.getInt(25);
        size3 = cursor.getInt(26);
        size4 = cursor.getInt(27);
        size5 = cursor.getInt(28);
    }

    // Must mirror writeToParcel field for field; a mismatch shifts every later value.
    public Plumage(Parcel in) {
        descid = in.readInt();
        detailphoto = in.readString();
        listphoto = in.readString();
        black = in.readInt();
        blue = in.readInt();
        gray = in.readInt();
        green = in.readInt();
        brown = in.readInt();
        red = in.readInt();
        white = in.readInt();
        yellow = in.readInt();
        feeder = in.readInt();
        urban = in.readInt();
        night = in.readInt();
        water = in.readInt();
        open = in.readInt();
        forest = in.readInt();
        stillWater = in.readInt();
        openWater = in.readInt();
        monthStart = in.readInt();
        monthEnd = in.readInt();
        size1 = in.readInt();
        size2 = in.readInt();
        size3 = in.readInt();
        size4 = in.readInt();
        size5 = in.readInt();
    }

    @JsonProperty("descid")
    public Integer getDescid() {
        return descid;
    }

    @JsonProperty("descid")
    public void setDescid(Integer descid) {
        this.descid = descid;
    }

    @JsonProperty("detailphoto")
    public String getDetailphoto() {
        return detailphoto;
    }

    @JsonProperty("detailphoto")
    public void setDetailphoto(String detailphoto) {
        this.detailphoto = detailphoto;
    }

    @JsonProperty("listphoto")
    public String getListphoto() {
        return listphoto;
    }

    @JsonProperty("listphoto")
    public void setListphoto(String listphoto) {
        this.listphoto = listphoto;
    }

    @JsonProperty("black")
    public Integer getBlack() {
        return black;
    }

    @JsonProperty("black")
    public void setBlack(Integer black) {
        this.black = black;
    }

    @JsonProperty("blue")
    public Integer getBlue() {
        return blue;
    }

    @JsonProperty("blue")
    public void setBlue(Integer blue) {
        this.blue = blue;
    }

    @JsonProperty("gray")
    public Integer getGray() {
        return gray;
    }

    @JsonProperty("gray")
    public void setGray(Integer gray) {
        this.gray = gray;
    }

    @JsonProperty("green")
    public Integer getGreen() {
        return green;
    }

    @JsonProperty("green")
    public void setGreen(Integer green) {
        this.green = green;
    }

    @JsonProperty("brown")
    public Integer getBrown() {
        return brown;
    }

    @JsonProperty("brown")
    public void setBrown(Integer brown) {
        this.brown = brown;
    }

    @JsonProperty("red")
    public Integer getRed() {
        return red;
    }

    @JsonProperty("red")
    public void setRed(Integer red) {
        this.red = red;
    }

    @JsonProperty("white")
    public Integer getWhite() {
        return white;
    }

    @JsonProperty("white")
    public void setWhite(Integer white) {
        this.white = white;
    }

    @JsonProperty("yellow")
    public Integer getYellow() {
        return yellow;
    }

    @JsonProperty("yellow")
    public void setYellow(Integer yellow) {
        this.yellow = yellow;
    }

    @JsonProperty("feeder")
    public Integer getFeeder() {
        return feeder;
    }

    @JsonProperty("feeder")
    public void setFeeder(Integer feeder) {
        this.feeder = feeder;
    }

    @JsonProperty("urban")
    public Integer getUrban() {
        return urban;
    }

    @JsonProperty("urban")
    public void setUrban(Integer urban) {
        this.urban = urban;
    }

    @JsonProperty("night")
    public Integer getNight() {
        return night;
    }

    @JsonProperty("night")
    public void setNight(Integer night) {
        this.night = night;
    }

    @JsonProperty("water")
    public Integer getWater() {
        return water;
    }

    @JsonProperty("water")
    public void setWater(Integer water) {
        this.water = water;
    }

    @JsonProperty("open")
    public Integer getOpen() {
        return open;
    }

    @JsonProperty("open")
    public void setOpen(Integer open) {
        this.open = open;
    }

    @JsonProperty("forest")
    public Integer getForest() {
        return forest;
    }

    @JsonProperty("forest")
    public void setForest(Integer forest) {
        this.forest = forest;
    }

    @JsonProperty("stillwater")
    public Integer getStillWater() {
        return stillWater;
    }

    @JsonProperty("stillwater")
    public void setStillWater(Integer stillWater) {
        this.stillWater = stillWater;
    }

    @JsonProperty("openwater")
    public Integer getOpenWater() {
        return openWater;
    }

    @JsonProperty("openwater")
    public void setOpenWater(Integer openWater) {
        this.openWater = openWater;
    }

    @JsonProperty("monthstart")
    public Integer getMonthStart() {
        return monthStart;
    }

    @JsonProperty("monthstart")
    public void setMonthStart(Integer monthStart) {
        this.monthStart = monthStart;
    }

    @JsonProperty("monthend")
    public Integer getMonthEnd() {
        return monthEnd;
    }

    @JsonProperty("monthend")
    public void setMonthEnd(Integer monthEnd) {
        this.monthEnd = monthEnd;
    }

    @JsonProperty("size1")
    public Integer getSize1() {
        return size1;
    }

    @JsonProperty("size1")
    public void setSize1(Integer size1) {
        this.size1 = size1;
    }

    @JsonProperty("size2")
    public Integer getSize2() {
        return size2;
    }

    @JsonProperty("size2")
    public void setSize2(Integer size2) {
        this.size2 = size2;
    }

    @JsonProperty("size3")
    public Integer getSize3() {
        return size3;
    }

    @JsonProperty("size3")
    public void setSize3(Integer size3) {
        this.size3 = size3;
    }

    @JsonProperty("size4")
    public Integer getSize4() {
        return size4;
    }

    @JsonProperty("size4")
    public void setSize4(Integer size4) {
        this.size4 = size4;
    }

    @JsonProperty("size5")
    public Integer getSize5() {
        return size5;
    }

    @JsonProperty("size5")
    public void setSize5(Integer size5) {
        this.size5 = size5;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Each comparison unboxes, so all five fields must be non-null; true only when every one is 0.
    public boolean hasNoSizes() {
        return size1 == 0 && size2 == 0 && size3 == 0 && size4 == 0 && size5 == 0;
    }

    // Covers the eight fields from feeder through openWater; true only when every one is 0.
    public boolean hasNoHabitats() {
        return feeder == 0 && urban == 0 && night == 0 && water == 0 &&
                open == 0 && forest == 0 && stillWater == 0 && openWater == 0;
    }

    // Covers the eight color fields from black through yellow; true only when every one is 0.
    public boolean hasNoColors() {
        return black == 0 && blue == 0 && gray == 0 && green == 0 &&
                brown == 0 && red == 0 && white == 0 && yellow == 0;
    }

    // True only when both month fields are 0.
    public boolean hasNoDates() {
        return monthStart == 0 && monthEnd == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeInt unboxes, so descid must be set before parceling; the other ints already default
        // to 0.
        out.writeInt(descid);
        out.writeString(detailphoto);
        out.writeString(listphoto);
        out.writeInt(black);
        out.writeInt(blue);
        out.writeInt(gray);
        out.writeInt(green);
        out.writeInt(brown);
        out.writeInt(red);
        out.writeInt(white);
        out.writeInt(yellow);
        out.writeInt(feeder);
        out.writeInt(urban);
        out.writeInt(night);
        out.writeInt(water);
        out.writeInt(open);
        out.writeInt(forest);
        out.writeInt(stillWater);
        out.writeInt(openWater);
        out.writeInt(monthStart);
        out.writeInt(monthEnd);
        out.writeInt(size1);
        out.writeInt(size2);
        out.writeInt(size3);
        out.writeInt(size4);
        out.writeInt(size5);
    }

    // Rebuilds instances through the Parcel constructor.
    public static final Parcelable.Creator<Plumage> CREATOR =
            new Parcelable.Creator<Plumage>() {
        public Plumage createFromParcel(Parcel in) {
            return new Plumage(in);
        }

        public Plumage[] newArray(int size) {
            return new Plumage[size];
        }
    };

    @Override
    public String toString() {
        // Produces the default object string, then descid and the four group flags, as in "...:12:
        // !Colors false: !Habs true: !Sizes false: !Dates true".
        return super.toString() + ":" + descid + ": !Colors " + hasNoColors() +
                ": !Habs " + hasNoHabitats() +
                ": !Sizes " + hasNoSizes() +
                ": !Dates " + hasNoDates();
    }
}
