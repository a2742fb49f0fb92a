/*
 * A checked exception carrying a BillingResult, whose text becomes the message, or "null" when
 * there is no result.
 */
package com.norratro.purchase.billing;

public class BillingException extends Exception {
    private final BillingResult result;

    public BillingException(BillingResult result) {
        super(String.valueOf(result));
        this.result = result;
    }

    public BillingResult getResult() {
        return result;
    }
}
