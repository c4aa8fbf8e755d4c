package app.dict2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.StrictMode;
import android.provider.OpenableColumns;

import com.cyrezo.fora.android.Start;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.Strings;

/** An article's media: the page's one request for its images sets them; a play mark opens a clip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class ArticleImagesJobTest
{
	/** Imports an XDXF dictionary whose article "apple" names the resource, with its resources archive holding it. */
	private static EngineHarness imported(final String resource) throws Exception
	{
		final EngineHarness engine = new EngineHarness()
		{
			private String item;

			/** Notes the item of the resource chooser that the page got. */
			@Override public String scripts()
			{
				final String scripts = super.scripts();
				final Matcher toggle = Pattern.compile("toggleMultipleChooserItem\\('(\\w+)'\\)").matcher(scripts);
				if (toggle.find()) item = toggle.group(1);
				return scripts;
			}

			/** The resource chooser's Continue with its item (the archive) ticked. */
			@Override public void send(final String command) throws InterruptedException
			{
				super.send(command.equals("nav://multipleChooserApproved") && item != null ? command + item : command);
			}
		};
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip))
		{
			out.putNextEntry(new ZipEntry(resource));
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		engine.file("mini.xdxf.files.zip", zip.toByteArray());
		engine.importFile(engine.file("mini.xdxf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xdxf lang_from=\"ENG\" lang_to=\"ENG\""
			+ " format=\"visual\"><full_name>Mini</full_name><description>M</description>\n<ar><k>apple</k> a fruit <rref>" + resource + "</rref></ar>\n</xdxf>\n"));
		return engine;
	}

	@Test public void theFirstRequestSetsTheImage() throws Exception
	{
		final EngineHarness engine = imported("apple.png");
		engine.send("InputSubmitapple");
		EngineHarness.idle(() -> engine.scripts().contains("linkify("), 5000);

		// As scripts.js's linkify does: one "path<TAB>image id" line for each multimedia element.
		final String page = engine.page();
		final Matcher linkify = Pattern.compile("linkify\\('(\\w+)','(\\d+)'").matcher(page);
		assertTrue(page, linkify.find());
		final String id = linkify.group(1);
		final Matcher article = Pattern.compile("<div id=\"" + id + "\".*").matcher(page);
		assertTrue(article.find());
		final List<String> lines = new ArrayList<>();
		final Matcher media = Pattern.compile("<multimedia[^>]*>([^<]*)</multimedia>").matcher(article.group());
		for (int j = 0; media.find(); j++) lines.add(media.group(1).trim() + "\t" + id + "_img" + j);
		final Matcher images = Pattern.compile("window\\['images'\\] = (\\w+);").matcher(page);
		assertTrue(images.find());
		engine.send("nav://resources" + id + "," + images.group(1) + "," + linkify.group(2) + "," + Strings.encode64(String.join("\n", lines)));
		EngineHarness.idle(() -> engine.scripts().contains("setResourcesCompleted('" + id + "')"), 10000);
		assertTrue(engine.scripts(), Pattern.compile("setImage\\('" + id + "_img0','file:[^']*/res_cache/apple\\.png[?'][^)]*\\);").matcher(engine.scripts()).find());
	}

	/**
	 * A video's play mark (scripts.js's linkify) hands the clip to the viewer app as a content URI
	 * that it may read, where Android stops a file URI from leaving the app.
	 */
	@Test public void thePlayMarkOpensAVideoInTheViewerApp() throws Exception
	{
		final EngineHarness engine = imported("clip.mp4");
		engine.send("InputSubmitapple");
		EngineHarness.idle(() -> engine.scripts().contains("linkify("), 5000);
		final Matcher linkify = Pattern.compile("linkify\\('\\w+','(\\d+)'").matcher(engine.page());
		assertTrue(linkify.find());
		StrictMode.enableDeathOnFileUriExposure();
		try
		{
			engine.send("play://" + linkify.group(1) + "," + Strings.encode64("clip.mp4"));
			EngineHarness.idle(() -> shadowOf(engine.activity).peekNextStartedActivity() != null, 10000);
		}
		finally
		{
			StrictMode.disableDeathOnFileUriExposure();
		}
		final Intent view = shadowOf(engine.activity).getNextStartedActivity();
		assertNotNull(view);
		assertEquals("video/mp4", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("video/mp4", engine.activity.getContentResolver().getType(view.getData()));
		try (Cursor clip = engine.activity.getContentResolver().query(view.getData(), null, null, null, null))
		{
			assertTrue(clip.moveToFirst());
			assertEquals("clip.mp4", clip.getString(clip.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
		}
	}
}
