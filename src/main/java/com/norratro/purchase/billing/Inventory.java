/*
 * Collects purchases in the order they are added, duplicates included.
 */
package com.norratro.purchase.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store lists as owned.
 */
public final class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    /**
     * A copy, so the caller may change it freely.
     */
    public List<Purchase> getAllPurchases() {
        // The list is new, but its Purchase objects are shared, so setConsumeState on one of them
        // changes it here too.
        return new ArrayList<Purchase>(purchases);
    }

    public void addPurchase(Purchase p) {
        purchases.add(p);
    }
}
