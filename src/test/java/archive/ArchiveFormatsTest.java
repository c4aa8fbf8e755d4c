package archive;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveFormatsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aCompressedDictionaryIsUnpackedIntoTheImportFolder() throws Exception {
		File gz = new File(dir.getRoot(), "words.xdxf.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write("<xdxf/>".getBytes("UTF-8"));
		}
		File folder = dir.newFolder("import");
		assertTrue(ArchiveFormats.compress(gz, folder, null));
		assertEquals("<xdxf/>", new String(Files.readAllBytes(new File(folder, "words.xdxf").toPath()), "UTF-8"));
		try (InputStream in = ArchiveFormats.openStream(gz)) {
			assertEquals("<xdxf/>", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void zippedFoldersUnzipToTheSameFiles() throws Exception {
		File source = dir.newFolder("dict");
		Files.write(new File(source, "a.txt").toPath(), "cat\tfeline\n".getBytes("UTF-8"));
		File zip = new File(dir.getRoot(), "dict.zip");
		assertTrue(ArchiveFormats.ZIP.extractStream(null, source, zip, null));
		File target = dir.newFolder("out");
		assertTrue(ArchiveFormats.compress(zip, target, null));
		assertEquals("cat\tfeline\n", new String(Files.readAllBytes(new File(target, "dict/a.txt").toPath()), "UTF-8"));
	}
}
