/*
 * Converts Unicode input to an ASCII approximation with Junidecode.unidecode.
 */
package phonetic;

import net.gcardone.junidecode.Junidecode;

public class Transliterator {

	public String transliterate(String input) {
		return Junidecode.unidecode(input);
	}
}
