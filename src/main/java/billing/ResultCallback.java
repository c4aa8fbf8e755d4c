/*
 * Receives either a billing operation's BillingResult or a cancellation notice.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public interface ResultCallback {

	void onResult(BillingResult billingResult);

	void onCancel();
}
