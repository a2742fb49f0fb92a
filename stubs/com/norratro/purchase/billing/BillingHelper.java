/*
 * Stand-in for the store's billing service: process-wide, it shows no screen and answers every
 * purchase at once. Unless a test sets the next answer, a purchase comes back unpaid
 * (USER_CANCELED). A paid purchase stays owned until it is consumed.
 */
package com.norratro.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingHelper {
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static ResponseCode nextResponse = ResponseCode.RESULT_USER_CANCELED;
    private static int orderCount;

    private volatile boolean disposed;

    BillingHelper(Context ctx, String base64PublicKey) {
        // The stand-in needs neither a context nor the store's public key.
    }

    /** Test hook: the answer to the next purchase; RESULT_OK pays it. */
    public static synchronized void setNextResponse(ResponseCode code) {
        nextResponse = code;
    }

    /** Test hook: an owned purchase, as left by an earlier run that was not consumed. */
    public static synchronized void addOwnedPurchase(Purchase p) {
        owned.add(p);
    }

    /** Test hook: no owned purchases, and the next purchase comes back unpaid. */
    public static synchronized void reset() {
        owned.clear();
        nextResponse = ResponseCode.RESULT_USER_CANCELED;
    }

    void startSetup(OnSetupFinishedListener l) {
        l.onSetupFinished(new BillingResult(BillingOperation.SETUP, ResponseCode.RESULT_OK, "Setup successful."));
    }

    void dispose() {
        disposed = true;
    }

    void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnPurchaseFinishedListener l, String developerPayload) {
        checkNotDisposed();
        ResponseCode code;
        Purchase purchase = null;
        synchronized (BillingHelper.class) {
            code = nextResponse;
            nextResponse = ResponseCode.RESULT_USER_CANCELED;
            if (code.isSuccess()) {
                orderCount++;
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderId", "ORDER." + orderCount);
                    json.put("productId", sku);
                    json.put("purchaseTime", System.currentTimeMillis());
                    json.put("developerPayload", developerPayload);
                    json.put("purchaseToken", "token." + orderCount);
                    purchase = new Purchase(itemType, json.toString(), "");
                }
                catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.add(purchase);
            }
        }

        if (purchase != null) {
            l.onPurchaseFinished(new BillingResult(BillingOperation.PURCHASE, code, "Success."), purchase);
        }
        else {
            l.onPurchaseFinished(new BillingResult(BillingOperation.PURCHASE, code, "Purchase not completed: " + code),
                    null);
        }
    }

    Inventory queryInventory() throws BillingException {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        synchronized (BillingHelper.class) {
            for (Purchase p : owned) {
                inventory.addPurchase(p);
            }
        }
        return inventory;
    }

    void consume(Purchase p) throws BillingException {
        checkNotDisposed();
        synchronized (BillingHelper.class) {
            Iterator<Purchase> iterator = owned.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getOrderId().equals(p.getOrderId())) {
                    iterator.remove();
                    return;
                }
            }
        }
        throw new BillingException(new BillingResult(BillingOperation.CONSUME_PURCHASE,
                ResponseCode.RESULT_ITEM_NOT_OWNED, "Item not owned"));
    }

    /**
     * No screen was shown, so no activity result is this helper's.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed.");
        }
    }
}
