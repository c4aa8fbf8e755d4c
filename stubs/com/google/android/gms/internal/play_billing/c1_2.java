/*
 * Stand-in for the renamed logger of the Play Billing library (an AAR, and under this name in no
 * artifact): j writes a warning to the platform log.
 */
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class c1_2 {
	private c1_2() {
	}

	public static void j(String tag, String message) {
		Log.w(tag, message);
	}
}
