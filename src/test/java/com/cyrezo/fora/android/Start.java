package com.cyrezo.fora.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The program's start under Robolectric (README, Start): starts FDActivity and replays the page
 * commands of the file named by -Dcommands (one a line, exactly as the page's script sends them
 * through the "host" interface; the lines back, pause and resume are host events), each as it
 * arrives, until the file ends. After each line it prints the text of the page that the web view
 * holds and the scripts that the screen ran on it since.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class Start
{
	/**
	 * Keeps every script that the host runs in the page.
	 */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		public final List<String> scripts = new ArrayList<>();

		@Implementation @Override protected void evaluateJavascript(final String script, final ValueCallback<String> callback)
		{
			scripts.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	static ActivityController<FDActivity> start() throws InterruptedException
	{
		final ActivityController<FDActivity> controller = Robolectric.buildActivity(FDActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * Five seconds of the app's time, so that delayed work and the screen's threads finish.
	 */
	static void idle() throws InterruptedException
	{
		for (int i = 0; i < 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	static void send(final ActivityController<FDActivity> controller, final String line) throws InterruptedException
	{
		switch (line)
		{
			case "back": controller.get().onBackPressed(); break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			default: ((FDActivity.PageBridge) shadowOf(controller.get().webView).getJavascriptInterface("host")).send(line);
		}
		idle();
	}

	static String pageText(final FDActivity activity)
	{
		final ShadowWebView.LoadDataWithBaseURL page = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
		return page == null ? "" : activity.htmlToText(page.data.replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")).trim();
	}

	@Test public void replay() throws Exception
	{
		final ActivityController<FDActivity> controller = start();
		final RecordingWebView web = Shadow.extract(controller.get().webView);
		int shown = 0;
		// Each line runs as it arrives, so the file may be a named pipe that the user writes into.
		try (BufferedReader commands = Files.newBufferedReader(Paths.get(System.getProperty("commands", "src/test/resources/start-commands.txt"))))
		{
			for (String line; (line = commands.readLine()) != null; )
			{
				if (line.isEmpty()) continue;
				send(controller, line);
				System.out.println("> " + line + "\n" + pageText(controller.get()));
				for (; shown < web.scripts.size(); shown++) System.out.println("  script: " + web.scripts.get(shown));
			}
		}
	}
}
