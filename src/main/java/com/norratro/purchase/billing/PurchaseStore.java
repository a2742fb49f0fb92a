/*
 * Holds one process-wide store key; the field is volatile, so a key set on one thread is seen by
 * reads on any other.
 */
package com.norratro.purchase.billing;

/**
 * Keeps the store key given to InAppBillingV3.setStoreKey.
 */
final class PurchaseStore {
    private static volatile String storeKey;

    static void setStoreKey(String key) {
        storeKey = key;
    }
}
