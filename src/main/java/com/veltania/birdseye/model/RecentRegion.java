/*
 * Plain holder for one recent regions row, filled and read only through its setters and getters,
 * with no JSON mapping.
 */
package com.veltania.birdseye.model;

/**
 * One row of the recent regions table: a region code and name and the time frame chosen with it.
 */
public class RecentRegion {

    /**
     * All three fields stay null until their setters are called.
     */
    private String mRegionCode;
    private String mRegionName;
    private String mTimeFrame;

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode) {
        mRegionCode = regionCode;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    public String getTimeFrame() {
        return mTimeFrame;
    }

    public void setTimeFrame(String timeFrame) {
        mTimeFrame = timeFrame;
    }
}
