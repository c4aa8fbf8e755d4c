package com.cyrezo.fora.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class FDActivityTest
{
	/**
	 * Once the page reports itself loaded, the home page shows the empty dictionary list, whose
	 * button imports dictionaries.
	 */
	@Test public void startsOnTheHomePageWithTheEmptyDictionaryList() throws Exception
	{
		final ActivityController<FDActivity> controller = Start.start();
		// Start.send idles the main looper for five seconds of app time after the message, so the
		// scripts it triggers are recorded before the checks.
		Start.send(controller, "nav://splash");
		final Start.RecordingWebView web = Shadow.extract(controller.get().webView);
		assertTrue(web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.scripts.stream().anyMatch(script -> script.startsWith("setElementIfExists(") && script.contains("nav://import")));
	}
}
