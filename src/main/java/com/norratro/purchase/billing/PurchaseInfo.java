/*
 * A mutable holder of the current purchase's fields, filled through setters and read by the
 * billing code; DeveloperPayload copies its access token, social-game flag, settlement type, item
 * code and payment ID. It only holds values and does nothing with them, and no setter checks what
 * it is given. Strings that were never set are null, except orderId, which starts empty.
 */
package com.norratro.purchase.billing;

/**
 * The current purchase as the app and the coin server describe it.
 */
public final class PurchaseInfo {
    private String appId;
    private String accessToken;
    private String settlementType;
    /**
     * coinId and itemId are ints, so they are 0 until set.
     */
    private int coinId;
    private boolean chargeCoinOnly;
    private int itemId;
    private boolean socialGame;
    /**
     * Both coin quantities are kept as text, exactly as given, and are never parsed here.
     */
    private String itemCoinQuantity;
    private String coinQuantity;
    private String itemCode;
    private String paymentId;
    private String serverKey;
    private String sku;
    /** Empty until a charge sets it, since it is passed on as the order ID. */
    private String orderId = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public int getCoinId() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    public boolean isChargeCoinOnly() {
        return chargeCoinOnly;
    }

    public void setChargeCoinOnly(boolean chargeCoinOnly) {
        this.chargeCoinOnly = chargeCoinOnly;
    }

    /**
     * itemId is read back only through toString.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean isSocialGame() {
        return socialGame;
    }

    public void setSocialGame(boolean socialGame) {
        this.socialGame = socialGame;
    }

    public String getItemCoinQuantity() {
        return itemCoinQuantity;
    }

    public void setItemCoinQuantity(String itemCoinQuantity) {
        this.itemCoinQuantity = itemCoinQuantity;
    }

    public String getCoinQuantity() {
        return coinQuantity;
    }

    public void setCoinQuantity(String coinQuantity) {
        this.coinQuantity = coinQuantity;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * A change made after a DeveloperPayload is built does not reach it, since it copies the value
     * at construction.
     */
    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * serverKey is read back only through toString.
     */
    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * A null here replaces the empty default, so getOrderId can then return null.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields in declaration order, with nulls printed as "null".
        return "PurchaseInfo [appId=" + appId + ", accessToken=" + accessToken + ", settlementType="
                + settlementType + ", coinId=" + coinId + ", chargeCoinOnly=" + chargeCoinOnly + ", itemId="
                + itemId + ", socialGame=" + socialGame + ", itemCoinQuantity=" + itemCoinQuantity
                + ", coinQuantity=" + coinQuantity + ", itemCode=" + itemCode + ", paymentId=" + paymentId
                + ", serverKey=" + serverKey + ", sku=" + sku + ", orderId=" + orderId + "]";
    }
}
