/*
 * Stand-in for the renamed billing result of the Play Billing library (an AAR, and under this name in
 * no artifact): billing.ResultCallback only receives it and calls none of its members.
 */
package com.android.billingclient.api;

public final class d_2 {
}
