/*
 * Collects SKU details and owned purchases in two maps keyed by SKU; only code in this package
 * fills them, and callers read them back by SKU.
 */
package com.veltania.birdseye.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a billing inventory query found: the details of the queried SKUs and the purchases the
 * user owns.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Returns null if the store returned no details for this SKU.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a new list on each call, so changing it leaves the map alone; the order follows
        // the HashMap and is not fixed.
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        // A later details object with the same SKU replaces the earlier one, and addPurchase does
        // the same for purchases.
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
