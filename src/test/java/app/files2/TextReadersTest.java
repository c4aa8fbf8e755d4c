/*
 * Reads one line back from UTF-8 bytes with no charset given, and from windows-1251 bytes with
 * that charset named.
 */
package app.files2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TextReadersTest {

	@Test
	public void importTextIsReadInTheDictionarysCharsetOrUtf8() throws Exception {
		byte[] utf8 = "ключ\tзначение".getBytes("UTF-8");
		assertEquals("ключ\tзначение", TextReaders.openReader(new ByteArrayInputStream(utf8), null).readLine());
		byte[] cp1251 = "ключ".getBytes("windows-1251");
		assertEquals("ключ", TextReaders.open(new ByteArrayInputStream(cp1251), "windows-1251").readLine());
	}
}
