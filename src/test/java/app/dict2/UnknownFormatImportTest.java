package app.dict2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A file of a format that no importer reads: offered alone it is not imported; packed in an
 * archive, the import reports that it found no dictionary and removes what it unpacked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class UnknownFormatImportTest
{
	@Test public void importsNothingFromAFileOfUnknownFormat() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final byte[] text = "apple\ta red fruit\n".getBytes(StandardCharsets.UTF_8);
		engine.importFile(engine.file("fruit.abc", text));
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip))
		{
			out.putNextEntry(new ZipEntry("fruit.abc"));
			out.write(text);
		}
		final String report = engine.importFile(engine.file("fruit.zip", zip.toByteArray()));
		assertTrue(report, report.contains("No dictionaries found."));
		assertEquals(0, DictionaryManager.dictionariesOf(engine.manager).length);
		assertEquals("", engine.lookup("apple"));
	}
}
