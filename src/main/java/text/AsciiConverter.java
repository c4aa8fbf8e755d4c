package text;

import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;

/**
 * Folds letters, digits and signs to their ASCII equivalents ("ä" to "a", "ß" to "ss", "æ" to
 * "ae"), using Lucene's folding table. Characters without one stay as they are.
 */
public class AsciiConverter {

	/**
	 * Folds length chars of input from inputPos into output from outputPos and returns the end
	 * position in output. One char may become up to four, so output needs room for four times
	 * length.
	 */
	public static int convertChars(char[] input, int inputPos, char[] output, int outputPos, int length) {
		return ASCIIFoldingFilter.foldToASCII(input, inputPos, output, outputPos, length);
	}

	public String convert(String text) {
		char[] input = text.toCharArray();
		char[] output = new char[input.length * 4];
		return new String(output, 0, convertChars(input, 0, output, 0, input.length));
	}
}
