/*
 * Stand-in for the game's coin server: an in-memory ledger. It hands out payment IDs and the SKU
 * of a coin ID, remembers what each SKU and order is worth, keeps the coin balance and records
 * reported consume errors. A result of 0 means success.
 */
package com.norratro.purchase.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CoinChargeHelper {
    private static final Map<String, Integer> skuCoins = new HashMap<String, Integer>();
    private static final Map<String, Integer> orderCoins = new HashMap<String, Integer>();
    private static final List<String> consumeErrors = new ArrayList<String>();
    private static int balance;
    private static int paymentCount;

    /**
     * Social purchases bring their own payment ID; others get a new one.
     */
    static synchronized boolean fetchPaymentId(InAppBillingV3 billing) {
        PurchaseInfo info = billing.getGgeePurchase();
        if (info.getPaymentId() == null) {
            paymentCount++;
            info.setPaymentId("PAY." + paymentCount);
        }
        return true;
    }

    /**
     * Sets the SKU of the coin ID and remembers what it is worth, when the coin quantity is given.
     */
    static synchronized boolean fetchInAppKey(InAppBillingV3 billing) {
        PurchaseInfo info = billing.getGgeePurchase();
        String sku = "coin." + info.getCoinId();
        if (info.getCoinQuantity() != null) {
            try {
                skuCoins.put(sku, Integer.parseInt(info.getCoinQuantity()));
            }
            catch (NumberFormatException e) {
                return false;
            }
        }
        info.setSku(sku);
        return true;
    }

    static synchronized int registerPurchase(InAppBillingV3 billing, Purchase p) {
        orderCoins.put(p.getOrderId(), coinsOf(p));
        return 0;
    }

    static synchronized int chargeCoin(InAppBillingV3 billing, Purchase p, boolean recovery) {
        addCoins(p);
        billing.getGgeePurchase().setOrderId(p.getOrderId());
        return 0;
    }

    /**
     * Fails (1) and changes nothing when the item costs more than the balance plus the order's
     * coins.
     */
    static synchronized int purchaseItemWithCoin(InAppBillingV3 billing, Purchase p, boolean recovery) {
        PurchaseInfo info = billing.getGgeePurchase();
        int cost = Integer.parseInt(info.getItemCoinQuantity());
        int coins = coinsOf(p);
        if (cost > balance + coins) {
            return 1;
        }
        balance = balance + coins - cost;
        info.setOrderId(p.getOrderId());
        return 0;
    }

    static synchronized int chargeSocialCoin(InAppBillingV3 billing, Purchase p) {
        return addCoins(p);
    }

    /** Completes a V1 social purchase. */
    static synchronized int coinPurchaseComplete(InAppBillingV3 billing, Purchase p) {
        return addCoins(p);
    }

    /** Completes a V1 item or coin purchase. */
    static synchronized int itemCoinPurchaseComplete(InAppBillingV3 billing, Purchase p) {
        return addCoins(p);
    }

    static synchronized String getBalance(InAppBillingV3 billing) {
        return String.valueOf(balance);
    }

    static synchronized int reportConsumeError(InAppBillingV3 billing, Purchase p, ResponseCode code) {
        consumeErrors.add(p.getOrderId() + ":" + code);
        return 0;
    }

    private static int addCoins(Purchase p) {
        balance += coinsOf(p);
        return 0;
    }

    /**
     * What the order is worth: as registered, else what its SKU is worth, else 0.
     */
    private static int coinsOf(Purchase p) {
        Integer coins = orderCoins.get(p.getOrderId());
        if (coins == null) {
            coins = skuCoins.get(p.getSku());
        }
        return coins == null ? 0 : coins.intValue();
    }
}
