package phonetic;

import org.apache.commons.codec.language.DoubleMetaphone;

public class DoubleMetaphoneEncoder {

	public String[] encode(String input) {
		DoubleMetaphone dm = new DoubleMetaphone();
		String key1 = dm.doubleMetaphone(input, false);
		String key2 = dm.doubleMetaphone(input, true);
		// Blank input has no keys, and callers skip a null result.
		if (key1 == null) {
			return null;
		}
		// The second key is null when both keys match, so callers must handle a null slot.
		if (key1.equals(key2)) {
			return new String[]{key1, null};
		}
		return new String[]{key1, key2};
	}
}
