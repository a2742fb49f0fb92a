/*
 * Gives each executor thread the name PurchaseThread; the daemon flag and priority are left
 * unchanged.
 */
package com.norratro.purchase.billing;

import java.util.concurrent.ThreadFactory;

final class PurchaseThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PurchaseThread");
    }
}
