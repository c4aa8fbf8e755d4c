/*
 * Returns the input's Cologne phonetic code as a one-element array.
 */
package phonetic;

import org.apache.commons.codec.language.ColognePhonetic;

public class ColognePhonetic2 {

	public String[] encode(String input) {
		return new String[]{new ColognePhonetic().colognePhonetic(input)};
	}
}
