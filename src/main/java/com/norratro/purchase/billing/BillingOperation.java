/*
 * Names which billing step a BillingResult reports on.
 */
package com.norratro.purchase.billing;

/**
 * The billing call a BillingResult answers.
 */
public enum BillingOperation {
    SETUP,
    PURCHASE,
    QUERY_INVENTORY,
    CONSUME_PURCHASE
}
