package app.dict2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.options.ExtractionOptions;
import app.engine.callbacks.EngineEventListener;
import app.ui.DictionaryScreen;
import com.cyrezo.fora.android.FDActivity;
import com.cyrezo.fora.android.Start;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import util.Strings;

/**
 * The engine's jobs as DictionaryScreen runs them: starts FDActivity (the program's start), takes
 * its DictionaryScreen and that screen's DictionaryManager, imports files the way the file chooser
 * hands them on (DictionaryScreen.importFilesOf, then the properties page's OK), and waits for the
 * queued tasks. Test classes run with @RunWith(RobolectricTestRunner.class) and
 * @Config(shadows = Start.RecordingWebView.class).
 */
public class EngineHarness
{
	public final FDActivity activity;
	public final DictionaryScreen screen;
	public final DictionaryManager manager;
	/** A temp folder for the test's dictionary files. */
	public final File dir;
	/** The description that the user types on the properties page; null takes the proposed one. */
	public String description;

	public EngineHarness() throws Exception
	{
		activity = Robolectric.buildActivity(FDActivity.class).setup().get();
		screen = activity.screen;
		idle(() -> false, 2000);
		manager = (DictionaryManager) ui("getJsBridge", screen);
		send("nav://splash");
		dir = Files.createTempDirectory("dicts").toFile();
	}

	/** Calls a static helper of DictionaryScreen that app.ui keeps package-private. */
	public static Object ui(final String name, final Object... args) throws Exception
	{
		for (final Method method : DictionaryScreen.class.getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == args.length
				&& java.lang.reflect.Modifier.isStatic(method.getModifiers()))
			{
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs the main looper and lets the background threads work until done() or the time (ms) ends. */
	public static boolean idle(final BooleanSupplier done, final long millis) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; )
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Writes a file of the temp folder (folders made as needed). */
	public File file(final String name, final byte[] bytes) throws Exception
	{
		final File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	public File file(final String name, final String text) throws Exception
	{
		return file(name, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a command as the page's script does. */
	public void send(final String command) throws InterruptedException
	{
		((FDActivity.PageBridge) shadowOf(activity.webView).getJavascriptInterface("host")).send(command);
		idle(() -> false, 300);
	}

	/** The scripts that the page got (their strings unescaped), one a line. */
	public String scripts()
	{
		final Start.RecordingWebView web = Shadow.extract(activity.webView);
		return String.join("\n", web.scripts).replace("\\x3C", "<").replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n");
	}

	/** All that the page got: the last page loaded and the scripts run on it. */
	public String page()
	{
		final ShadowWebView.LoadDataWithBaseURL last = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
		return (last == null ? "" : last.data) + "\n" + scripts();
	}

	/**
	 * Imports the file as the file chooser hands it on, answering the pages that the import shows
	 * as a user who takes what they propose: the properties page (name, languages, encoding), the
	 * file's encoding (UTF-8) and the resources to copy (none). Waits until the import and the
	 * manager's queued tasks end; returns the scripts that the page got (the import's report).
	 */
	public String importFile(final File file) throws Exception
	{
		((Start.RecordingWebView) Shadow.extract(activity.webView)).scripts.clear();
		ui("importFilesOf", screen, new File[] {file});
		return answerImport();
	}

	/** Answers the pages of the import that runs, as importFile does, and waits until it ends. */
	public String answerImport() throws Exception
	{
		final Start.RecordingWebView web = Shadow.extract(activity.webView);
		final Pattern ok = Pattern.compile("propsOK' \\+ \\(String\\((\\d+)\\)"), choose = Pattern.compile("modalChoose\\('(\\w+)','[^']*','([^']*)'");
		final BooleanSupplier updating = () -> { try { return ((util.BoolHolder) ui("getUpdatingFlag", screen)).isSet(); } catch (Exception e) { throw new RuntimeException(e); } };
		final StringBuilder all = new StringBuilder();
		while (idle(() -> ok.matcher(scripts()).find() || choose.matcher(scripts()).find()
			|| scripts().contains("nav://multipleChooserApproved") || !updating.getAsBoolean(), 10000) && updating.getAsBoolean())
		{
			final String page = scripts();
			all.append(page).append('\n');
			web.scripts.clear();
			final Matcher props = ok.matcher(page), chooser = choose.matcher(page);
			if (props.find())
			{
				// Each select sends its selected option, the first one when none is marked.
				final List<String> selected = new ArrayList<>();
				final Matcher select = Pattern.compile("<select id='pf_\\d'.*?</select>", Pattern.DOTALL).matcher(page);
				while (select.find())
				{
					final Matcher option = Pattern.compile("value='(\\d+)' selected").matcher(select.group());
					selected.add(option.find() ? option.group(1) : "0");
				}
				final Matcher text = Pattern.compile("<textarea id='pf_[01]'[^>]*>([^<]*)<").matcher(page);
				final String name = text.find() ? text.group(1) : "", proposed = text.find() ? text.group(1) : "";
				send("nav://propsOK" + props.group(1) + "," + Strings.encode64(name) + "," + Strings.encode64(description != null ? description : proposed) + ","
					+ String.join(",", selected));
			}
			else if (chooser.find()) send("nav://" + chooser.group(1) + Arrays.asList(chooser.group(2).split(",")).indexOf("UTF-8"));
			else send("nav://multipleChooserApproved");
		}
		idle(() -> !updating.getAsBoolean() && !manager.hasTasks(), 30000);
		idle(() -> false, 1000);
		return all.append(scripts()).toString();
	}

	/** What the page sends when the item that shows this text is tapped: its onclick's send(...). */
	public String tap(final String label)
	{
		final Matcher send = Pattern.compile("send\\('([^']*)'\\);?\">" + Pattern.quote(label) + "<").matcher(scripts());
		String command = null;
		while (send.find()) command = send.group(1);
		if (command == null) throw new AssertionError(label + " not on the page: " + scripts());
		return command;
	}

	/** The id of the chooser's item that shows this text: what its check box adds to the chosen ids. */
	public String item(final String label)
	{
		final Matcher box = Pattern.compile(">" + Pattern.quote(label) + "</td><td><input id=\"(\\w+)\"").matcher(scripts());
		String id = null;
		while (box.find()) id = box.group(1);
		if (id == null) throw new AssertionError(label + " not in the chooser: " + scripts());
		return id;
	}

	/** Taps the item of the last choose dialog that shows this text (modalChooseChosen in scripts-dialogs.js). */
	public void choose(final String label) throws InterruptedException
	{
		final Matcher dialog = Pattern.compile("modalChoose\\('(\\w+)','[^']*','([^']*)'").matcher(scripts());
		String command = null;
		int index = -1;
		while (dialog.find())
		{
			command = dialog.group(1);
			index = Arrays.asList(dialog.group(2).split(",")).indexOf(label);
		}
		if (index < 0) throw new AssertionError(label + " not offered: " + scripts());
		send("nav://" + command + index);
	}

	/** Looks the word up as the search page does; the HTML of each hit's article, joined. */
	public String lookup(final String word) throws Exception
	{
		final ExtractionOptions options = new ExtractionOptions(word, (app.disk.XmlDict) ui("getCurrentSettings", screen),
			(app.dict3.RenderContext) ui("getStore", screen), screen.appDir);
		final StringBuilder html = new StringBuilder();
		final boolean[] done = {false};
		manager.searchAsync(new EngineEventListener()
		{
			@Override public void onProgress(final int processed, final int total) {}

			@Override public void onResult(final FieldEntry entry)
			{
				synchronized (html) { html.append(entry.category).append('\n'); }
			}

			/** As the screen's listeners do: the id is kept, the cancel that it comes with is not run. */
			@Override public void postDelayed(final long id, final Runnable cancel) {}

			@Override public void onCompleted(final long requestId, final boolean status) { done[0] = true; }
		}, options);
		idle(() -> done[0], 10000);
		synchronized (html) { return html.toString(); }
	}
}
