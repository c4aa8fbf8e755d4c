/*
 * Extends Stemmer with a method returning several candidate stems.
 */
package text.stemming;

public interface ArrayStemmer extends Stemmer {
	String[] stemAll(String w);
}
