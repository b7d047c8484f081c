/*
 * Pairs a settings row's title with an int type, one of ten constants numbered 0 through 9.
 */
package com.veltania.birdseye.model;

public class SettingsModel {

    private String mSettingsTitle;
    /**
     * Not checked against the constants; any int is stored as given.
     */
    private int mType;

    /**
     * Values are distinct so they can be told apart in a switch.
     */
    public static final int TYPE_BIRDEYE_ACCOUNT = 0;
    public static final int TYPE_EBIRD_ACCOUNT = 1;
    public static final int TYPE_CHANGE_BIRD_LIST = 2;
    public static final int TYPE_LANGUAGE = 3;
    public static final int TYPE_RESTORE_PURCHASE = 4;
    public static final int TYPE_DOWNLOAD_DATA = 5;
    public static final int TYPE_CLEAR_DATA = 6;
    public static final int TYPE_LATEST_MESSAGE = 7;
    public static final int TYPE_BIRDSEYE_WEBSITE = 8;
    public static final int TYPE_BIRDSEYE_MARKET = 9;

    public String getSettingsTitle() {
        return mSettingsTitle;
    }

    public void setSettingsTitle(String settingsTitle) {
        mSettingsTitle = settingsTitle;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
