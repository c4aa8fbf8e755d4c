/*
 * Static helpers that turn free text into forms suited to searching and matching. transliterate
 * chains a Transliterator, a DiacriticsRemover, AsciiConverter.convertChars and a StringCleaner;
 * toSearchKey, toSearchKeyChecked and simplify build on its output and keep only letters and
 * digits. wildcardToRegex and compileWildcard turn wildcard patterns into case-insensitive regular
 * expressions with literal runs quoted. isWordChar and isSeparator split characters into two
 * complementary classes, which tokenize, hasWordAndSeparator and takeFirstAndLast use to find
 * words.
 */
package app.text2;

import phonetic.GermanTransliterator;
import phonetic.Transliterator;

import text.AsciiConverter;
import text.DiacriticsRemover;

import util.Strings;

import cleaning.StringCleaner;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class SearchTextUtils {


    //~ Static fields/initializers


    private static final Pattern punctuationPattern =
        Pattern.compile(
            "",
            98);
    private static final char[] stopChars = "".toCharArray();


    //~ Methods


    public static String wildcardToRegex (final String wildcard) {
        // Literal characters collect in buffer and are flushed through Pattern.quote only when a
        // wildcard or the end is reached, so regex metacharacters in a run match literally. For
        // a*b, "a" is quoted, the star's fragment is appended, and "b" is quoted at the end.
        char[] characters = wildcard.toCharArray();
        StringBuilder regexBuilder = new StringBuilder(characters.length * 4);
        StringBuilder buffer = new StringBuilder(characters.length);
        for (char character : characters) {
            switch (character) {
            case '*':
                if (buffer.length() != 0) {
                    regexBuilder.append(Pattern.quote(buffer.toString()));
                    // A fresh builder replaces the flushed one so the next literal run starts
                    // empty.
                    buffer = new StringBuilder(characters.length);
                }

                regexBuilder.append("");

                break;

            case '?':
                if (buffer.length() != 0) {
                    regexBuilder.append(Pattern.quote(buffer.toString()));
                    buffer = new StringBuilder(characters.length);
                }

                regexBuilder.append("");

                break;

            default:
                buffer.append(character);
            }
        }

        // Flushes the trailing literal run; without it, text after the last wildcard would be
        // lost.
        if (buffer.length() != 0) {
            regexBuilder.append(Pattern.quote(buffer.toString()));
        }

        return regexBuilder.toString();
    }

    /**
     * Walks by code point rather than by char, so a supplementary letter stored as a surrogate
     * pair is kept or dropped whole; charOffset advances by 1 or 2 chars per step. Example: "a-1"
     * gives "a1".
     */
    public static String keepLettersAndDigits (final String text) {
        StringBuilder builder = new StringBuilder(text.length());
        int termLen = text.length();
        int codePointCount = Character.codePointCount(text, 0, termLen);
        int charOffset = 0;
        for (int offset = 0; codePointCount > offset; offset++) {
            int codePoint = Character.codePointAt(text, charOffset);
            charOffset += Character.charCount(codePoint);
            if (Character.isLetterOrDigit(codePoint)) {
                char[] characters = Character.toChars(codePoint);
                builder.append(characters);
            }
        }

        return builder.toString();
    }

    public static String collapseRepeats (final String text) {
        // -1 equals no code point, so the first one is always kept; after that each code point
        // equal to its predecessor is dropped, and "aabbba" becomes "aba".
        int lastCodePoint = -1;
        StringBuilder builder = new StringBuilder(text.length());
        int textLen = text.length();
        int codePointCount = Character.codePointCount(text, 0, textLen);
        int offset = 0;
        for (int index = 0; codePointCount > index; index++) {
            int codePoint = Character.codePointAt(text, offset);
            offset += Character.charCount(codePoint);
            if (lastCodePoint != codePoint) {
                char[] characters = Character.toChars(codePoint);
                builder.append(characters);
            }

            lastCodePoint = codePoint;
        }

        return builder.toString();
    }

    public static String simplify (final String text) {
        String transliteratedText = transliterate(text);
        StringBuilder builder = new StringBuilder(transliteratedText.length());
        int textLength = transliteratedText.length();
        int codePointCount = Character.codePointCount(transliteratedText, 0, textLength);
        int lastCodePoint = -1;
        for (int index = 0; codePointCount > index; index++) {
            int codePoint = Character.codePointAt(transliteratedText, index);
            // Repeated code points are skipped before the letter test, and lastCodePoint is
            // updated for non-letters too, so a separator between two equal letters lets the
            // second one be considered again.
            if (codePoint != lastCodePoint) {
                if (Character.isLetterOrDigit(codePoint)) {
                    char[] characters = Character.toChars(codePoint);
                    String character = new String(characters);
                    if (!"".contains(character)) {
                        builder.append(character);
                    }
                }

                lastCodePoint = codePoint;
            }
        }

        return builder.toString();
    }

    /**
     * The steps run in a fixed order, each on the previous output: transliteration, diacritics
     * removal, ASCII conversion, then cleaning. The buffer leaves room for four output chars per
     * input char, and only the convertedLength chars that convertChars reports become the string.
     */
    public static String transliterate (final String text) {
        Transliterator transliterator = new Transliterator();
        String transliteratedText = transliterator.transliterate(text);
        DiacriticsRemover diacritical = new DiacriticsRemover();
        String withoutDiacriticsText = diacritical.removeDiacritics(transliteratedText);
        char[] searchCharacters = withoutDiacriticsText.toCharArray();
        char[] buffer = new char[searchCharacters.length * 4];
        int convertedLength = AsciiConverter.convertChars(searchCharacters, 0, buffer, 0, searchCharacters.length);
        String resultText = new String(buffer, 0, convertedLength);
        StringCleaner cleaner = new StringCleaner();
        return cleaner.clean(resultText);
    }

    /**
     * Differs from toSearchKeyChecked only in not passing the text through Strings.nullToEmpty
     * first.
     */
    public static String toSearchKey (final String text) {
        return keepLettersAndDigits(transliterate(text));
    }

    public static String toSearchKeyChecked (String text) {
        text = Strings.nullToEmpty(text);
        return keepLettersAndDigits(transliterate(text));
    }

    /**
     * With isWhole false the wildcard string is used as a regular expression unchanged; with
     * isWhole true it goes through wildcardToRegex. Matching is always case-insensitive with
     * Unicode case folding, and MULTILINE is added only when isMultiline is set.
     */
    public static Pattern compileWildcard (
        String wildcard,
        final boolean isWhole,
        final boolean isMultiline) {
        wildcard = isWhole ? wildcardToRegex(wildcard) : wildcard;
        int multiline = isMultiline ? Pattern.MULTILINE : 0;
        int options = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | multiline;
        return
            Pattern.compile(
                ""
                    + wildcard
                    + "",
                options);
    }

    /**
     * Letters and digits are always word chars. Any other char counts only if it is not
     * whitespace, not among the listed ASCII punctuation, and not matched by punctuationPattern;
     * && binds tighter than ||, so these three tests form one group. Example: 'a' and '5' are word
     * chars, while ' ' and ',' are not.
     */
    public static boolean isWordChar (final char character) {
        return
            Character.isLetterOrDigit(character)
                || !Character.isWhitespace(character)
                && "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".indexOf(character) == -1
                && !punctuationPattern.matcher(String.valueOf(character)).matches();
    }

    /**
     * True only when the text holds at least one word char and at least one separator anywhere.
     * The inner scan starts at 0 rather than at the word char, and the outer break stops after the
     * first word char. Example: "a b" is true, while "ab", " ," and "" are false.
     */
    public static boolean hasWordAndSeparator (final String text) {
        boolean matches = false;
        for (int index = 0; text.length() > index; index++) {
            if (isWordChar(text.charAt(index))) {
                for (int index2 = 0; text.length() > index2; index2++) {
                    if (isSeparator(text.charAt(index2))) {
                        matches = true;

                        break;
                    }
                }

                break;
            }
        }

        return matches;
    }

    public static boolean isSeparator (final char character) {
        return !isWordChar(character);
    }

    /**
     * Tests each stop char in turn and stops at the first one found in text.
     */
    public static boolean containsStopChar (final String text) {
        boolean found = false;
        char[] chars = stopChars;
        int count = chars.length;
        for (int index = 0; count > index; index++) {
            char character = chars[index];
            if (text.contains(String.valueOf(character))) {
                found = true;

                break;
            }
        }

        return found;
    }

    public static ArrayList tokenize (final String text) {
        ArrayList result = new ArrayList(64);
        int textLength = text.length();
        int position = 0;
        while (textLength > position) {
            int start;
            // Skips separators to find a word's first char. That char needs no word test: it is a
            // non-separator, which isWordChar counts as a word char.
            for (start = position; textLength > start; start++) {
                if (!isSeparator(text.charAt(start))) {
                    break;
                }
            }

            // When only separators remain, start equals textLength, position goes past it, and the
            // check below stops both the substring and the loop. Example: "  hi, yo" gives [hi,
            // yo].
            position = start + 1;
            while (textLength > position && isWordChar(text.charAt(position))) {
                position++;
            }

            if (position <= textLength) {
                String word = text.substring(start, position);
                if (word.length() != 0) {
                    result.add(word);
                }
            }
        }

        return result;
    }

    /**
     * Grows the head and tail counts by one each per round until both reach first and last, or
     * together they cover every token, so the two ranges never overlap. With tokens a b c d e and
     * first 2, last 2, the result is [a, b, d, e]; with a b c it is [a, b, c]. With first and last
     * both 0 the first round breaks and the result is empty.
     */
    public static ArrayList takeFirstAndLast (
        final String text,
        int first,
        int last) {
        ArrayList result = tokenize(text);
        int count = result.size();
        int takeFirst = 0;
        int takeLast = 0;
        while (count > takeFirst + takeLast) {
            if (takeFirst < first) {
                takeFirst++;
            }

            if (count > takeFirst + takeLast && takeLast < last) {
                takeLast++;
            }

            if (takeFirst == first && takeLast == last) {
                break;
            }
        }

        int capacity = takeFirst + takeLast;
        ArrayList additional = new ArrayList(capacity);
        int index = 0;
        while (takeFirst > index) {
            additional.add(result.get(index));
            index++;
        }

        index = 0;
        while (takeLast > index) {
            additional.add(result.get(count - takeLast + index));
            index++;
        }

        return additional;
    }

    /**
     * The German transliterator runs before the general one, so its rules see the word first.
     */
    public static String normalizeAndCollapse (final String word) {
        GermanTransliterator germanTransliterator = new GermanTransliterator();
        String transliterated = germanTransliterator.transliterate(word);
        Transliterator transliterator = new Transliterator();
        return transliterator.transliterate(transliterated);
    }
}
