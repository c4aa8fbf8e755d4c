package detect;

import locale.Language;

/**
 * Tells whether the languages of a dictionary file can be guessed from its name: that needs the
 * language table, which locale.Language matches the words of the name against.
 */
public class LanguageDetector {
	public static boolean isEnabled() {
		return Language.loadAll().length != 0;
	}
}
