/*
 * Builds a zip from a folder with ArchiveFormats.ZIP.extractStream, then reads it through
 * ZipArchive. Its open writes an index that a later ZipArchive for the same file reports through
 * hasIndex. find looks entries up by name, and openEntry streams a match back.
 */
package app.zip;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import archive.ArchiveFormats;

public class ZipArchiveTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void mediaIsFoundThroughTheIndexAndReadBack() throws Exception {
		File media = dir.newFolder("media");
		new File(media, "sound").mkdir();
		StringBuilder picture = new StringBuilder();
		// The picture text is 16 890 characters: 30 for i below 10, 360 up to 99, 4 500 up to 999
		// and 12 000 up to 2999.
		for (int i = 0; i < 3000; i++) picture.append("px").append(i);
		Files.write(new File(media, "sound/Cat.wav").toPath(), "meow".getBytes("UTF-8"));
		Files.write(new File(media, "cat.png").toPath(), picture.toString().getBytes("UTF-8"));
		File zip = new File(dir.getRoot(), "res.zip");
		assertTrue(ArchiveFormats.ZIP.extractStream(null, media, zip, null));

		ZipArchive archive = new ZipArchive(zip);
		assertFalse(archive.hasIndex());
		assertTrue(archive.open(true, true));
		assertTrue(new ZipArchive(zip).hasIndex());
		ZipMatch[] found = archive.find("cat.png", false);
		assertEquals(1, found.length);
		try (InputStream in = archive.openEntry(found[0])) {
			assertEquals(picture.toString(), new String(in.readAllBytes(), "UTF-8"));
		}
		// With false, "cat.wav" matches nothing for the stored sound/Cat.wav. With true, the same
		// query finds it.
		assertEquals(0, archive.find("cat.wav", false).length);
		try (InputStream in = archive.openEntry(archive.find("cat.wav", true)[0])) {
			assertEquals("meow", new String(in.readAllBytes(), "UTF-8"));
		}
		// Setting the zip's modification time back 10 seconds makes a new ZipArchive report no
		// index, so the index is tied to the zip's timestamp.
		assertTrue(zip.setLastModified(zip.lastModified() - 10000));
		assertFalse(new ZipArchive(zip).hasIndex());
	}
}
