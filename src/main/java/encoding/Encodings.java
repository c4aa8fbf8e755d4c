/*
 * Builds lists of character sets offered for selection, each a CharsetInfo pairing a display label
 * with a charset name. The basic list keeps only fixed entries that survive an encode-decode round
 * trip; the available list puts those first, then appends every encodable charset the JVM reports
 * that the list does not already contain.
 */
package encoding;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Encodings {

	public static final CharsetInfo UTF8 = new CharsetInfo("UTF-8", "UTF-8");
	public static final CharsetInfo LATIN1 = new CharsetInfo("ISO Latin 1", "ISO-8859-1");
	public static final CharsetInfo UTF16 = new CharsetInfo("Unicode", "UTF-16");

	public static CharsetInfo[] getAvailableCharsets() {
		CharsetInfo[] basic = getBasicCharsets();
		// Three times the basic count is only a starting capacity; the list grows as JVM charsets
		// are added.
		List<CharsetInfo> charsets = new ArrayList<CharsetInfo>(basic.length * 3);
		charsets.addAll(Arrays.asList(basic));
		Map<String, Charset> available = Charset.availableCharsets();
		for (String key : available.keySet()) {
			Charset charset = available.get(key);
			if (charset.canEncode()) {
				CharsetInfo info = new CharsetInfo(charset.displayName(), charset.name());
				// Duplicate detection relies on CharsetInfo equality.
				if (!charsets.contains(info)) {
					charsets.add(info);
				}
			}
		}
		return charsets.toArray(new CharsetInfo[0]);
	}

	public static CharsetInfo[] getBasicCharsets() {
		CharsetInfo latin2 = new CharsetInfo("ISO Latin 2", "ISO-8859-2");
		CharsetInfo win1252 = new CharsetInfo("Latin", "windows-1252");
		CharsetInfo win1251 = new CharsetInfo("Cyrillic", "windows-1251");
		CharsetInfo win1250 = new CharsetInfo("Eastern European", "windows-1250");
		CharsetInfo ascii = new CharsetInfo("ASCII", "US-ASCII");
		CharsetInfo utf16 = new CharsetInfo("UTF-16", "UTF-16");
		CharsetInfo utf16Be = new CharsetInfo("UTF-16 Big Endian", "UTF-16BE");
		CharsetInfo utf16Le = new CharsetInfo("UTF-16 Little Endian", "UTF-16LE");
		CharsetInfo[] all = new CharsetInfo[]{UTF8, UTF16, LATIN1, latin2, win1252, win1251, win1250, ascii, utf16, utf16Be, utf16Le};
		List<CharsetInfo> actual = new ArrayList<CharsetInfo>(all.length);
		for (CharsetInfo charset : all) {
			if (isSupported(charset)) {
				actual.add(charset);
			}
		}
		return actual.toArray(new CharsetInfo[0]);
	}

	/**
	 * Encodes and decodes an ASCII test string; an unknown charset name throws and gives false, as
	 * does a charset that changes the text.
	 */
	public static boolean isSupported(CharsetInfo charset) {
		try {
			String test = new String("test-string".getBytes(charset.charsetName), charset.charsetName);
			return "test-string".equals(test);
		} catch (Exception unsupported) {
			return false;
		}
	}

	/**
	 * Returns the charset names in the same order as the input array.
	 */
	public static String[] getNames(CharsetInfo[] charsets) {
		String[] names = new String[charsets.length];
		for (int i = 0; i < charsets.length; i++) {
			names[i] = charsets[i].charsetName;
		}
		return names;
	}
}
