package billing;

import com.android.billingclient.api.d_2;

/**
 * Receives either a billing result or a cancellation.
 */
public interface ResultCallback {

	void onResult(d_2 billingResult);

	void onCancel();
}
