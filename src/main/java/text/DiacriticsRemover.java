/*
 * Strips accents by decomposing text to Unicode NFD and deleting runs of combining diacritical
 * marks, so "é" becomes "e" plus a combining acute accent, then just "e".
 */
package text;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class DiacriticsRemover {
    private static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    public String removeDiacritics(String input) {
        String nfdNormalisedString = Normalizer.normalize(input, Normalizer.Form.NFD);
        return DIACRITICS_PATTERN.matcher(nfdNormalisedString).replaceAll("");
    }
}
