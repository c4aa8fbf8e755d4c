/*
 * Writes a dictionary with IndexWriter into a temp folder and reads it back with DictionaryReader,
 * checking that each term finds its text: a plain term, a non-ASCII one, a very long text, and a
 * term added twice. A second test checks that reads of a dictzip-compressed file end where its
 * data ends.
 */
package app.dict;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import archive.ArchiveFormats;
import io.gzip.GzipRandomAccessFile;

import com.cyrezo.fora.kernel.FDLibrary;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexWriterTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void writtenArticlesAreFoundByTheirTermsInTheCompressedVolume() throws Exception {
		FDLibrary.setRootDir(dir.getRoot());
		IndexWriter writer = new IndexWriter(dir.getRoot(), "dict.index", "dict.data", false, false, 1L << 30, 1);
		assertTrue(writer.openStreams());
		StringBuilder longText = new StringBuilder();
		// Each line is 7 to 11 characters ("line " plus 1 to 5 digits plus a newline), about 199
		// KB in all, far larger than the other texts.
		for (int i = 0; i < 20000; i++) longText.append("line ").append(i).append('\n');
		writer.addText("zebra", "a striped horse");
		writer.addText("\u00e9t\u00e9", "summer");
		writer.addText("long", longText.toString());
		// Both terms share these bytes; the later addText extends only "colour", so "color" keeps
		// just "a hue".
		writer.addEntries(new String[] {"colour", "color"}, "a hue".getBytes("UTF-8"));
		writer.addText("colour", "; also a flag");
		writer.finish(null);
		File volume = new File(dir.getRoot(), "Vol-1");
		// After finish the data is in the Vol-1 folder in compressed form only.
		assertTrue(new File(volume, "dict.data.dz").isFile());
		assertFalse(new File(volume, "dict.data").exists());
		// The reader is given the uncompressed name dict.data yet opens, with only dict.data.dz on
		// disk.
		DictionaryReader reader = new DictionaryReader(volume, new String[] {"dict.index", "dict.data"});
		assertTrue(reader.open());
		assertEquals("a striped horse", reader.getDefinition("zebra"));
		assertEquals("summer", reader.getDefinition("\u00e9t\u00e9"));
		assertEquals(longText.toString(), reader.getDefinition("long"));
		assertEquals("a hue", reader.getDefinition("color"));
		assertEquals("a hue; also a flag", reader.getDefinition("colour"));
		// A word that appears only inside a definition is not a term.
		assertNull(reader.getDefinition("horse"));
		reader.closeFiles();
	}

	/** A read past the data of the last, short block gives what is there, then the end. */
	@Test
	public void readsOfACompressedVolumeEndWhereItsDataEnds() throws Exception {
		File data = dir.newFile("dict.data");
		Files.write(data.toPath(), "a short volume".getBytes("UTF-8"));
		File compressed = new File(dir.getRoot(), "dict.data.dz");
		assertTrue(ArchiveFormats.DICTZIP.compress(null, data, compressed, null));
		try (GzipRandomAccessFile volume = new GzipRandomAccessFile(compressed)) {
			byte[] buffer = new byte[16];
			volume.seek(8);
			// From offset 8 of the 14 bytes, 6 are left, so the 16-byte read returns 6.
			assertEquals(6, volume.read(buffer, 0, buffer.length));
			assertEquals("volume", new String(buffer, 0, 6, "UTF-8"));
			assertEquals(-1, volume.read());
		}
	}
}
