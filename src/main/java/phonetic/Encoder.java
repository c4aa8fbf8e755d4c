/*
 * Returns the input simplified by SearchTextUtils, wrapped in a one-element array.
 */
package phonetic;

import app.text2.SearchTextUtils;

public class Encoder {

	public String[] encode(String input) {
		return new String[]{SearchTextUtils.simplify(input)};
	}
}
