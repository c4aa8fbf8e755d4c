package encoding;

/**
 * A charset as the encoding lists show it: a label for the user and the name Java knows it by.
 * Two entries are equal when they name the same charset, whatever their labels.
 */
public class CharsetInfo {

	public final String label;
	public final String charsetName;

	public CharsetInfo(String label, String charsetName) {
		this.label = label;
		this.charsetName = charsetName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CharsetInfo && charsetName.equals(((CharsetInfo) other).charsetName);
	}

	@Override
	public int hashCode() {
		return charsetName.hashCode();
	}
}
