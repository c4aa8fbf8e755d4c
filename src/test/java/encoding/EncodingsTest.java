package encoding;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;

import org.junit.Test;

import app.files2.TextReaders;

public class EncodingsTest {
	@Test
	public void charsetListsNameEachCharsetOnceAndRightly() {
		CharsetInfo cyrillic = null;
		for (CharsetInfo info : Encodings.getBasicCharsets()) {
			if (info.label.equals("Cyrillic")) cyrillic = info;
		}
		assertEquals("windows-1251", cyrillic.charsetName);
		HashSet<String> names = new HashSet<>();
		CharsetInfo[] all = Encodings.getAvailableCharsets();
		for (int i = Encodings.getBasicCharsets().length; i < all.length; i++) {
			assertTrue(all[i].charsetName, names.add(all[i].charsetName));
		}
		assertFalse(names.contains("UTF-8"));
		assertFalse(Encodings.isSupported(new CharsetInfo("None", "no-such-charset")));
	}

	@Test
	public void textIsReadInTheGivenEncodingAndUtf8WithoutOne() throws IOException {
		byte[] privet = {(byte) 0xEF, (byte) 0xF0, (byte) 0xE8};
		assertEquals("\u043f\u0440\u0438", TextReaders.open(new ByteArrayInputStream(privet), "windows-1251").readLine());
		byte[] utf8 = "\u00e9t\u00e9".getBytes("UTF-8");
		assertEquals("\u00e9t\u00e9", TextReaders.openReader(new ByteArrayInputStream(utf8), null).readLine());
	}
}
