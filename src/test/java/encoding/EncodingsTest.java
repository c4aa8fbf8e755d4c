/*
 * Checks Encodings' charset lists. In the basic list, Cyrillic names windows-1251. The available
 * list, past its leading basic entries, names each charset once and leaves out UTF-8. An unknown
 * charset name is not supported.
 */
package encoding;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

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
		// The loop skips as many leading entries as the basic list holds.
		for (int i = Encodings.getBasicCharsets().length; i < all.length; i++) {
			assertTrue(all[i].charsetName, names.add(all[i].charsetName));
		}
		assertFalse(names.contains("UTF-8"));
		assertFalse(Encodings.isSupported(new CharsetInfo("None", "no-such-charset")));
	}
}
