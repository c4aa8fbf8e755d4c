/*
 * Checks how DictionaryFormats assigns a format code to a file, from its extension and, for index
 * formats and Hunspell affix files, from whether a companion file sits beside it. The files are
 * empty ones in a JUnit temporary folder, so only their names and presence count.
 */
package app.dictionary.formats;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryFormatsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File file(String name) throws IOException {
		return dir.newFile(name);
	}

	@Test
	public void eachFormatGetsTheCodeItsImporterIsChosenBy() throws IOException {
		assertEquals(1, DictionaryFormats.detectFormat(file("words.txt")));
		assertEquals(2, DictionaryFormats.detectFormat(file("words.xdxf")));
		// The dictd data file is made before the index is probed. Without it an index gets -1, as
		// the second test shows for lonely.idx.
		file("dictd.dict.dz");
		assertEquals(3, DictionaryFormats.detectFormat(file("dictd.index")));
		file("star.dict");
		assertEquals(4, DictionaryFormats.detectFormat(file("star.idx.gz")));
		assertEquals(5, DictionaryFormats.detectFormat(file("lingvo.dsl.dz")));
		assertEquals(6, DictionaryFormats.detectFormat(file("dump.xml.bz2")));
		assertEquals(7, DictionaryFormats.detectFormat(file("wiki.zim")));
	}

	@Test
	public void indexFilesNeedTheirDataFileAndHunspellItsDicFile() throws IOException {
		// -1 marks an unrecognized file, and isRecognized is false in the same cases, including a
		// folder whose name ends in .txt.
		assertEquals(-1, DictionaryFormats.detectFormat(file("lonely.idx")));
		assertFalse(DictionaryFormats.isRecognized(file("lonely.index")));
		assertFalse(DictionaryFormats.isRecognized(dir.newFolder("folder.txt")));
		File aff = file("en_US.aff");
		// The .aff file counts as an affix dictionary only once a .dic of the same base name
		// exists, and even then isRecognized stays false for it.
		assertFalse(DictionaryFormats.isAffixDictionary(aff));
		file("en_US.dic");
		assertTrue(DictionaryFormats.isAffixDictionary(aff));
		assertFalse(DictionaryFormats.isRecognized(aff));
	}
}
