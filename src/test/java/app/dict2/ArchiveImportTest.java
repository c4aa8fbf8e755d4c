/*
 * Imports one small tab-separated word list packed five ways (zip, tar, gzip, bzip2 and xz)
 * through EngineHarness, and looks up a word that only that archive holds. Each archive carries
 * its own marker word, so a hit shows that this particular file was unpacked and indexed.
 */
package app.dict2;

import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tab-separated dictionary inside each archive that the import unpacks: zip, tar, gz, bz2, xz.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class ArchiveImportTest
{
	/**
	 * Two entries: "apple", the same in each archive, and a word for this kind, such as "zipword"
	 * with the text "packed in zip".
	 */
	static byte[] words(final String kind)
	{
		return ("apple\ta red fruit\n" + kind + "word\tpacked in " + kind + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Lets one compress method take any single-stream compressor; their constructors from an
	 * OutputStream fit as method references.
	 */
	interface Compressor
	{
		OutputStream wrap(OutputStream out) throws Exception;
	}

	static byte[] compress(final String kind, final Compressor compressor) throws Exception
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the compressor in try-with-resources writes the end of its stream before the
		// bytes are taken.
		try (OutputStream out = compressor.wrap(bytes))
		{
			out.write(words(kind));
		}
		return bytes.toByteArray();
	}

	@Test public void importsTheDictionaryInsideEachArchive() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final ByteArrayOutputStream zip = new ByteArrayOutputStream(), tar = new ByteArrayOutputStream();
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(zip))
		{
			out.putArchiveEntry(new ZipArchiveEntry("zip.txt"));
			out.write(words("zip"));
			out.closeArchiveEntry();
		}
		// A tar header records the entry's size, so it is set before putArchiveEntry; this entry
		// sits in a subfolder.
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar))
		{
			final TarArchiveEntry entry = new TarArchiveEntry("folder/tar.txt");
			entry.setSize(words("tar").length);
			out.putArchiveEntry(entry);
			out.write(words("tar"));
			out.closeArchiveEntry();
		}
		// The imports run one after another into the same engine, so all five dictionaries are in
		// place for the lookups.
		final String[] reports = {
			engine.importFile(engine.file("zip.zip", zip.toByteArray())),
			engine.importFile(engine.file("tar.tar", tar.toByteArray())),
			engine.importFile(engine.file("gz.txt.gz", compress("gz", GzipCompressorOutputStream::new))),
			engine.importFile(engine.file("bz2.txt.bz2", compress("bz2", BZip2CompressorOutputStream::new))),
			engine.importFile(engine.file("xz.txt.xz", compress("xz", XZCompressorOutputStream::new)))};
		final String[] kinds = {"zip", "tar", "gz", "bz2", "xz"};
		for (int i = 0; i < kinds.length; i++)
		{
			// A failure message carries that import's report.
			assertTrue(kinds[i] + ": " + reports[i], engine.lookup(kinds[i] + "word").contains("packed in " + kinds[i]));
		}
	}
}
