/*
 * Maps integer result codes to named constants. Only RESULT_OK counts as success.
 */
package com.norratro.purchase.billing;

/**
 * The store's response codes.
 */
public enum ResponseCode {
    RESULT_OK(0),
    RESULT_USER_CANCELED(1),
    RESULT_BILLING_UNAVAILABLE(3),
    RESULT_ERROR(6),
    RESULT_ITEM_ALREADY_OWNED(7),
    RESULT_ITEM_NOT_OWNED(8),
    REMOTE_EXCEPTION(-1001);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    /**
     * An unknown code reads as RESULT_ERROR.
     */
    public static ResponseCode fromCode(int code) {
        // This is a linear search over the seven values. For example, fromCode(8) gives
        // RESULT_ITEM_NOT_OWNED, and fromCode(2), which no constant has, falls through to
        // RESULT_ERROR.
        for (ResponseCode r : values()) {
            if (r.code == code) {
                return r;
            }
        }
        return RESULT_ERROR;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        // Every other constant counts as failure, including RESULT_USER_CANCELED and
        // RESULT_ITEM_ALREADY_OWNED.
        return this == RESULT_OK;
    }
}
