/*
 * Stand-in for the billing result of the Play Billing library (an AAR): billing.ResultCallback only
 * receives it and calls none of its members.
 */
package com.android.billingclient.api;

public final class BillingResult {
}
