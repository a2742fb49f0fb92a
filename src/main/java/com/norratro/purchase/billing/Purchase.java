/*
 * Parses the store's purchase JSON once in the constructor and keeps the raw text and the
 * signature as given; consumeState is the only field that changes afterwards.
 */
package com.norratro.purchase.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it. Keys missing from the JSON read as "" or 0.
 */
public final class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    /** Not success until set. */
    private ResponseCode consumeState = ResponseCode.RESULT_ERROR;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Text that is not a JSON object throws JSONException here, so no Purchase is made from
        // it.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        // The SKU comes from the key productId; for example {"orderId":"A1","productId":"coin100"}
        // gives order ID "A1", SKU "coin100", time 0 and payload "".
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public ResponseCode getConsumeState() {
        return consumeState;
    }

    /**
     * Any code, null included, is stored as given.
     */
    public void setConsumeState(ResponseCode consumeState) {
        this.consumeState = consumeState;
    }

    @Override
    public String toString() {
        // Prints the original JSON as it was received, not the parsed fields.
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
