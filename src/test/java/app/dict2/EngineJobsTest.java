package app.dict2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Engine jobs beside the plain formats: MediaWiki dumps, Hunspell, the app's own pre-built
 * dictionaries, a profile's enabled dictionaries, export, and a broken index; each run from the
 * program's start as DictionaryScreen runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class EngineJobsTest
{
	private static int count(final String text, final String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** The dictionary folders that the imports wrote into the manager's working folder. */
	private static File[] written(final EngineHarness engine)
	{
		final File[] dirs = new File(engine.screen.getWorkingDirectoryPath()).listFiles(dir -> new File(dir, "Main.props").isFile());
		Arrays.sort(dirs);
		return dirs;
	}

	/**
	 * A MediaWiki dump imports on the desktop only: on Android it is refused with the page's
	 * message, and nothing is left to look up.
	 */
	@Test public void mediaWikiDumpIsRefusedOnAndroid() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final String report = engine.importFile(engine.file("wiki.xml",
			"<mediawiki><page><title>Apple</title><revision><text>'''Apple''' is a red fruit.</text></revision></page></mediawiki>"));
		assertTrue(report, report.contains(engine.screen.getString("option_import_mediawiki_not_available")));
		assertEquals(0, written(engine).length);
		assertEquals("", engine.lookup("Apple"));
	}

	/** An imported .aff/.dic pair checks spelling and suggests, as the search page asks the manager. */
	@Test public void hunspellSpellChecksAndSuggests() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.file("hs/xq_XX.dic", "2\ncat/S\ndog/S\n");
		engine.importFile(engine.file("hs/xq_XX.aff", "SET UTF-8\nTRY aeioucdgst\n\nSFX S Y 1\nSFX S 0 s .\n"));
		final List<String> wrong = new ArrayList<>(), right = new ArrayList<>();
		DictionaryManager.collectWords("cta", words -> wrong.addAll(Arrays.asList(words)));
		DictionaryManager.collectWords("cats", words -> right.add(String.join(",", words)));
		EngineHarness.idle(() -> right.size() > 0, 5000);
		assertTrue(wrong.toString(), wrong.contains("cat"));
		assertEquals(Collections.singletonList(""), right);
		assertEquals(Collections.singletonList("dog"), Arrays.asList(DictionaryManager.lookupWords("xq", "dogs")));
	}

	/**
	 * A dictionary in the engine's own indexed form, as an .aaf archive of its folder and as a zip
	 * holding it, is taken as it is and answers lookups (the first import, packed, then deleted).
	 */
	@Test public void preBuiltDictionariesImport() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("words.txt", "apple\ta red fruit\nbanana\ta yellow fruit\n"));
		final File folder = written(engine)[0];
		for (final String name : new String[] {"words.aaf", "packed/words.zip"})
		{
			final File archive = engine.file(name, new byte[0]);
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive)))
			{
				for (final File file : Files.walk(folder.toPath()).map(java.nio.file.Path::toFile).filter(File::isFile).toArray(File[]::new))
				{
					zip.putNextEntry(new ZipEntry("words/" + folder.toPath().relativize(file.toPath()).toString().replace('\\', '/')));
					zip.write(Files.readAllBytes(file.toPath()));
				}
			}
		}
		final boolean[] removed = {false};
		engine.manager.removeDictionary(((DictionaryProfile) EngineHarness.ui("currentResults", engine.screen)).primaryIds[0], () -> removed[0] = true);
		EngineHarness.idle(() -> removed[0], 5000);
		engine.importFile(new File(engine.dir, "words.aaf"));
		engine.importFile(new File(engine.dir, "packed/words.zip"));
		assertEquals(2, written(engine).length);
		assertEquals(2, count(engine.lookup("banana"), "a yellow fruit"));
	}

	/** Disabling a dictionary in the current profile takes it out of lookups; enabling brings it back. */
	@Test public void profileEnabledDictionaries() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("fruits.txt", "apple\ta red fruit\n"));
		engine.importFile(engine.file("trees.txt", "apple\ta tree of the rose family\n"));
		final DictionaryProfile state = (DictionaryProfile) EngineHarness.ui("currentResults", engine.screen);
		final int fruits = Arrays.asList(state.names).indexOf("fruits");
		assertEquals(2, state.names.length);

		engine.manager.setDictionaryEnabledAsync(state.timestamp, state.primaryIds[fruits], false);
		final String without = engine.lookup("apple");
		assertFalse(without, without.contains("a red fruit"));
		assertTrue(without, without.contains("a tree of the rose family"));
		final LanguageInfo[] status = new LanguageInfo[1];
		engine.manager.getProfileStatusAsync(info -> status[0] = info);
		EngineHarness.idle(() -> status[0] != null, 5000);
		assertEquals(1, status[0].enabledCount);

		engine.manager.setDictionaryEnabledAsync(state.timestamp, state.primaryIds[fruits], true);
		final String with = engine.lookup("apple");
		assertTrue(with, with.contains("a red fruit") && with.contains("a tree of the rose family"));
	}

	/**
	 * Export writes the dictionary's folder as a numbered .aaf archive into the folder picked in the
	 * file chooser, without its identifier; the archive imports back.
	 */
	@Test public void exportWritesAnAafArchive() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("words.txt", "apple\ta red fruit\n"));
		final DictionaryProfile state = (DictionaryProfile) EngineHarness.ui("currentResults", engine.screen);
		final File out = new File(engine.activity.getFilesDir(), "out");
		out.mkdirs();
		EngineHarness.ui("runFuzzyCallback", engine.screen, new ArrayList<>(Collections.singletonList(state.primaryIds[0])), new ArrayList<>());
		EngineHarness.idle(() -> false, 500);
		engine.send(engine.tap("out"));
		// The screen drops chooser taps that come within 300 ms of the chooser page it just drew.
		EngineHarness.idle(() -> false, 500);
		engine.send("nav://fileChooserSelected");
		EngineHarness.idle(() -> out.list().length > 0, 10000);
		EngineHarness.idle(() -> false, 1000);
		final File archive = out.listFiles()[0];
		assertTrue(archive.getName(), archive.getName().matches("001.words\\.aaf"));
		try (ZipFile zip = new ZipFile(archive))
		{
			assertTrue(zip.getEntry("words/Vol-1/dict.index") != null);
			assertFalse(new String(zip.getInputStream(zip.getEntry("words/Main.props")).readAllBytes(), "UTF-8").contains("Identifier"));
		}
		engine.importFile(archive);
		assertEquals(2, count(engine.lookup("apple"), "a red fruit"));
	}

	/**
	 * A dictionary whose index is broken gives no hit and does not stop the lookup in the others;
	 * one whose index is gone no longer loads.
	 */
	@Test public void brokenIndex() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("fruits.txt", "apple\ta red fruit\n"));
		engine.importFile(engine.file("trees.txt", "apple\ta tree of the rose family\n"));
		final File[] dirs = written(engine);
		Files.write(new File(dirs[0], "Vol-1/dict.index").toPath(), "apple\tzz\t-9\n".getBytes("UTF-8"));
		final String html = engine.lookup("apple");
		assertFalse(html, html.contains("a red fruit"));
		assertTrue(html, html.contains("a tree of the rose family"));

		Files.delete(new File(dirs[1], "Vol-1/dict.index").toPath());
		assertEquals("", engine.lookup("apple"));
	}
}
