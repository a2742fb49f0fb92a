/*
 * Carries five purchase fields from a PurchaseInfo to a payload string with encode, and back from
 * that string with the second constructor. toString builds the JSON that encode either returns as
 * is or encrypts, and the reading constructor undoes the steps in reverse order: Base64,
 * decryption, UTF-8, then JSON.
 */
package com.norratro.purchase.billing;

import android.util.Base64;

import com.norratro.utils.Crypto;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase fields sent with a purchase and read back in recovery, as JSON. Encrypted, it is
 * that JSON encrypted with Crypto and Base64 encoded (NO_WRAP); the same info always gives the
 * same text.
 */
final class DeveloperPayload {
    /**
     * Used both to encrypt in encode and to decrypt in the reading constructor.
     */
    private static final byte[] KEY = "YOUR_PAYLOAD_CIPHER_KEY".getBytes();

    private final boolean encrypt;
    private String accessToken;
    private boolean socialGame;
    private String settlementType;
    private String itemCode;
    private String paymentId;

    DeveloperPayload(PurchaseInfo info, boolean encrypt) {
        this.encrypt = encrypt;
        // The values are copied now, so later changes to the PurchaseInfo do not reach the
        // payload.
        accessToken = info.getAccessToken();
        socialGame = info.isSocialGame();
        settlementType = info.getSettlementType();
        itemCode = info.getItemCode();
        paymentId = info.getPaymentId();
    }

    /**
     * Encrypted: throws NullPointerException for a null payload or one that does not decrypt.
     * Plain: fields that cannot be read stay null, and text that is not JSON leaves them all null.
     */
    DeveloperPayload(String payload, boolean encrypted) {
        this.encrypt = encrypted;
        String text = payload;
        if (encrypted) {
            if (payload == null) {
                throw new NullPointerException("payload is null");
            }
            byte[] plain;
            try {
                plain = Crypto.decrypt(Base64.decode(payload, Base64.NO_WRAP), KEY);
            }
            catch (IllegalArgumentException e) {
                // A bad Base64 string fails with the same NullPointerException type as the other
                // two failures.
                throw new NullPointerException("payload is not Base64");
            }
            if (plain == null) {
                throw new NullPointerException("payload does not decrypt");
            }
            text = new String(plain, StandardCharsets.UTF_8);
        }

        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            // isNull is true for a missing key or a JSON null, and both give a Java null rather
            // than a string.
            accessToken = json.isNull("accessToken") ? null : json.optString("accessToken");
            // A missing or unreadable value gives false.
            socialGame = json.optBoolean("socialGame");
            settlementType = json.isNull("settlementType") ? null : json.optString("settlementType");
            itemCode = json.isNull("itemCode") ? null : json.optString("itemCode");
            paymentId = json.isNull("paymentId") ? null : json.optString("paymentId");
        }
        catch (JSONException e) {
            Logger.debug("payload is not JSON", e);
        }
    }

    String encode() {
        String json = toString();
        if (!encrypt) {
            return json;
        }
        // NO_WRAP keeps the result on one line, with no line breaks.
        return Base64.encodeToString(Crypto.encrypt(json.getBytes(StandardCharsets.UTF_8), KEY), Base64.NO_WRAP);
    }

    String getAccessToken() {
        return accessToken;
    }

    boolean isSocialGame() {
        return socialGame;
    }

    String getSettlementType() {
        return settlementType;
    }

    String getItemCode() {
        return itemCode;
    }

    String getPaymentId() {
        return paymentId;
    }

    /**
     * The plain JSON, keys always in the same order.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A null value puts no key, so null fields are absent from the JSON and read back as
            // null; for example, only itemCode "c1" with socialGame false gives
            // {"socialGame":false,"itemCode":"c1"}.
            json.put("accessToken", accessToken);
            json.put("socialGame", socialGame);
            json.put("settlementType", settlementType);
            json.put("itemCode", itemCode);
            json.put("paymentId", paymentId);
        }
        catch (JSONException e) {
            // Only a null key or a non-finite number fails, and there is neither.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
