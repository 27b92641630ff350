/*
 * Holds owned purchases keyed by SKU, in the order first added; a later purchase for the same SKU
 * replaces the earlier one.
 */
package com.android.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items that the user owns, by SKU.
 */
public class Inventory
{
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase purchase)
    {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public List<Purchase> getAllPurchases()
    {
        // Returns a fresh list, so callers can change it without touching the map.
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
