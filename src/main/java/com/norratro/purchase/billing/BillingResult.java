/*
 * An unchanging record of one billing step, its response code and a message; success is decided by
 * the response code alone, and isFailure is always its opposite.
 */
package com.norratro.purchase.billing;

public final class BillingResult {
    private final BillingOperation operation;
    private final ResponseCode response;
    private final String message;

    public BillingResult(BillingOperation operation, ResponseCode response, String message) {
        this.operation = operation;
        this.response = response;
        this.message = message;
    }

    public ResponseCode getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // A null response makes this throw NullPointerException.
        return response.isSuccess();
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult [" + operation + ", " + response + ", " + message + "]";
    }
}
