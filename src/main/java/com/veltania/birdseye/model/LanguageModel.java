/*
 * A plain mutable pair with no constructor arguments: both fields stay null until their setters
 * run, and nothing here checks the values.
 */
package com.veltania.birdseye.model;

/**
 * One row of the language list: a display name and the language code sent to the server.
 */
public class LanguageModel {

    private String mName;
    private String mCode;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }
}
