/*
 * Parses one SKU's JSON at construction and keeps the raw text for toString.
 */
package com.veltania.birdseye.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one SKU, parsed from the JSON the billing service returns in DETAILS_LIST.
 */
public class SkuDetails {

    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        // getString throws JSONException when productId is absent, unlike the price fields, which
        // fall back to "" and 0.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The price formatted by the store for display, e.g. "$4.99".
     */
    public String getPrice() {
        return mPrice;
    }

    /**
     * The price in currency units (price_amount_micros / 1,000,000), e.g. 4.99.
     */
    public double getPriceAmount() {
        // The double divisor keeps the fraction: 4990000 / 1000000.0 is 4.99, where long division
        // would give 4.
        return mPriceAmountMicros / 1000000.0;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mJson;
    }
}
