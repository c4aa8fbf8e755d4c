/*
 * Declares a single operation reducing one word to a stem string.
 */
package text.stemming;

public interface Stemmer {
	String stem(String w);
}
