package com.cyrezo.fora.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.ui.Listeners;

/**
 * The host's sink for the events of DictionaryScreen.
 */
public class FDListeners extends Listeners
{
	private final FDActivity activity;
	private final SharedPreferences preferences;
	private final FDStore store;

	public FDListeners(final FDActivity activity, final SharedPreferences preferences, final FDStore store)
	{
		this.activity = activity;
		this.preferences = preferences;
		this.store = store;
	}

	/**
	 * "home": the home page shows whole, without the keyboard. "settingsReset" and
	 * "licenseStatusChanged": the stored settings (such as a new LicenseCode) are written at once.
	 * "buyNow": the store is asked for the full version; a paid purchase still needs its licence
	 * code entered. "enterFullScreen" hides the toolbar with the search box, "exitFullScreen"
	 * shows it again.
	 */
	@Override public void onEvent(final String eventName)
	{
		activity.runOnUiThread(() ->
		{
			switch (eventName)
			{
				case "home":
					((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
					break;
				case "settingsReset":
				case "licenseStatusChanged":
					preferences.edit().commit();
					break;
				case "buyNow":
					Toast.makeText(activity, store.purchase() ? R.string.purchase_paid : R.string.purchase_unpaid, Toast.LENGTH_LONG).show();
					break;
				case "enterFullScreen":
				case "exitFullScreen":
					activity.toolbar.setVisibility(eventName.equals("enterFullScreen") ? View.GONE : View.VISIBLE);
					break;
			}
		});
	}
}
