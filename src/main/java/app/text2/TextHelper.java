/*
 * Static string helpers for display and comparison: truncation, fitting and padding to widths,
 * quoting, trimming by several character classes, splitting into words, fuzzy match ranking and
 * simple joins. matchRank orders a candidate against a query using exact, prefix and Levenshtein
 * tests. truncate and fitToWidth both add "..." but differ in whether the marker counts toward the
 * width. The only shared state is the monthNames table that formatDate indexes by Calendar month.
 * quote and the trimming and stripping helpers return null input unchanged.
 */
package app.text2;

import text.AsciiConverter;

import util.Importer;

import util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class TextHelper implements Importer {


    //~ Static fields/initializers


    public static final String[] monthNames = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
        "",
    };


    //~ Methods


    public static String truncate (
        final String text,
        final int maxLength,
        final boolean fromStart) {
        // The "..." marker is added on top of maxLength, so the result can be maxLength + 3 chars
        // long: truncate("abcdef", 3, false) gives "abc...", and with fromStart true it keeps the
        // tail, "...def".
        String result = text;
        int length = result.length();
        if (length > maxLength) {
            if (fromStart) {
                result = "..." + result.substring(length - maxLength);
            } else {
                result = result.substring(0, maxLength) + "...";
            }
        }

        return result;
    }

    /**
     * Strips at most one quote char from each end, of either kind and not necessarily matching,
     * then wraps the text in double quotes, so 'x' and "x" both become "x" without doubled quotes.
     */
    public static String quote (final String text) {
        String result = text;
        if (result != null) {
            if (result.startsWith("\"") || result.startsWith("'")) {
                result = result.substring(1);
            }

            if (result.endsWith("\"") || result.endsWith("'")) {
                result = result.substring(0, result.length() - 1);
            }

            result = "\"" + result + "\"";
        }

        return result;
    }

    /**
     * Calendar.getInstance uses the default time zone, so one Date can give a different day under
     * a different default zone; the day is not zero-padded.
     */
    public static String formatDate (final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return day + "-" + monthNames[month] + "-" + year;
    }

    /**
     * Lower is better: 0 when equal, 1 when text starts with match, 2 when match starts with text,
     * otherwise Levenshtein distance plus 2. Unequal strings have distance at least 1, so fuzzy
     * ranks start at 3 and never tie with the prefix cases. Example: "cart" against "car" gives 1,
     * and "cat" against "cut" gives 3. Comparison is case-sensitive, and null is treated as empty,
     * so an empty match ranks any non-empty text 1.
     */
    public static int matchRank (String text, final String match) {
        text = Strings.nullToEmpty(text);
        String compare = Strings.nullToEmpty(match);
        int rank;
        if (text.equals(compare)) {
            rank = 0;
        } else if (text.startsWith(compare)) {
            rank = 1;
        } else if (compare.startsWith(text)) {
            rank = 2;
        } else {
            rank = levenshteinDistance(text, compare) + 2;
        }

        return rank;
    }

    /**
     * Both sequences are converted to String before being passed to
     * StringUtils.getLevenshteinDistance.
     */
    public static int levenshteinDistance (
        final CharSequence text1,
        final CharSequence text2) {
        return
            StringUtils.getLevenshteinDistance(
                text1.toString(),
                text2.toString());
    }

    /**
     * A count of 0 gives an empty string.
     */
    public static String repeat (final int count, char character) {
        StringBuilder builder = new StringBuilder(count);
        for (int index = 0; count > index; index++) {
            builder.append(character);
        }

        return builder.toString();
    }

    /**
     * Tries every start from 0 to textLength - sequenceLength. index is set to the candidate start
     * and reset to -1 at the first mismatching char, so the first full match wins: "abcbc" with
     * "bc" returns 1. An empty sequence matches at 0, and a sequence longer than the text gives
     * -1.
     */
    public static int indexOfSequence (
        final CharSequence text,
        final CharSequence sequence) {
        int index = -1;
        int textLength = text.length();
        int sequenceLength = sequence.length();
        if (textLength >= sequenceLength) {
            int limit = textLength - sequenceLength + 1;
            for (int index2 = 0; limit > index2; index2++) {
                index = index2;
                for (int index3 = 0; sequenceLength > index3; index3++) {
                    if (text.charAt(index2 + index3) != sequence.charAt(index3)) {
                        index = -1;

                        break;
                    }
                }

                if (index != -1) {
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Follows Integer.parseInt, so a leading sign is accepted, while null, blanks, decimals and
     * values outside the int range, such as "2147483648", give false.
     */
    public static boolean isInteger (final String text) {
        boolean result;
        try {
            Integer.parseInt(text);
            result = true;
        } catch (Exception exception) {
            result = false;
        }

        return result;
    }

    /**
     * The delimiter goes only between elements, and an empty array gives an empty string;
     * StringBuilder appends a null element as "null".
     */
    public static String join (
        final String[] strings,
        final String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < strings.length; index++) {
            builder.append(strings[index]);
            if (index != strings.length - 1) {
                builder.append(delimiter);
            }
        }

        return builder.toString();
    }

    /**
     * Counts code points rather than chars, so a supplementary letter counts once, not twice.
     */
    public static int countLetterOrDigits (final String text) {
        int count = 0;
        int length = text.length();
        int codePointCount = Character.codePointCount(text, 0, length);
        int offset = 0;
        for (int index = 0; codePointCount > index; index++) {
            int codePoint = Character.codePointAt(text, offset);
            offset += Character.charCount(codePoint);
            if (Character.isLetterOrDigit(codePoint)) {
                count++;
            }
        }

        return count;
    }

    public static String joinLines (final String[] lines) {
        return join(lines, "\n");
    }

    /**
     * A call with no arguments returns true; any null or zero-length element makes the result
     * false.
     */
    public static boolean allNotEmpty (final String... arguments) {
        boolean allNotEmpty = true;
        if (arguments != null) {
            int argumentCount = arguments.length;
            for (int index = 0; argumentCount > index; index++) {
                if (arguments[index] == null || arguments[index].length() == 0) {
                    allNotEmpty = false;

                    break;
                }
            }
        }

        return allNotEmpty;
    }

    /**
     * Each round appends padWith when spacePadding is set, then prepends it when leftPadding is
     * set and the text is still short, so with both flags set padding alternates right then left.
     * pad("ab", 5, true, true, "*") gives "*ab**". Whole padWith strings are added, so a longer
     * padWith can overshoot minLength. An empty padWith, or neither flag set, returns the text
     * unchanged.
     */
    public static String pad (
        final String text,
        final int minLength,
        final boolean leftPadding,
        final boolean spacePadding,
        final String padWith) {
        StringBuilder builder = new StringBuilder(minLength + 2);
        builder.append(text);
        while (builder.length() < minLength && !padWith.isEmpty() && (spacePadding || leftPadding)) {
            if (spacePadding) {
                builder.append(padWith);
            }

            if (builder.length() < minLength && leftPadding) {
                builder.insert(0, padWith);
            }
        }

        return builder.toString();
    }

    public static String[] padAll (final String[] texts) {
        int textCount = texts.length;
        String[] paddedTexts = new String[textCount];
        // maxLength becomes the length of the longest entry, or stays 0 for an empty array.
        int maxLength = 0;
        int length2 = texts.length;
        for (int index = 0; length2 > index; index++) {
            String text = texts[index];
            maxLength = Math.max(maxLength, text.length());
        }

        for (int index = 0; textCount > index; index++) {
            paddedTexts[index] = pad(texts[index], maxLength, true, true, "");
        }

        return paddedTexts;
    }

    public static String replaceNonAlphanumeric (
        final String text,
        final char replaceWith) {
        // Inclusive pairs 0-9, A-Z and a-z. A char of the converted text outside all pairs is
        // replaced by replaceWith, so the result is as long as the converted text: if the
        // converted text is "a b!", '_' gives "a_b_".
        int[] ranges = { '0', '9', 'A', 'Z', 'a', 'z' };
        AsciiConverter converter = new AsciiConverter();
        String normalizedText = converter.convert(text);
        char[] characters = normalizedText.toCharArray();
        StringBuilder builder = new StringBuilder(characters.length);
        char[] chars = characters;
        int count = chars.length;
        for (int index = 0; count > index; index++) {
            char character = chars[index];
            boolean valid = false;
            // ranges.length / 2 is the number of pairs; once one pair matches, the !valid guard
            // skips the remaining tests.
            for (int index2 = 0; ranges.length / 2 > index2; index2++) {
                if (!valid && ranges[index2 * 2] <= character && character <= ranges[(index2 * 2) + 1]) {
                    valid = true;
                }
            }

            if (!valid) {
                character = replaceWith;
            }

            builder.append(character);
        }

        return builder.toString();
    }

    /**
     * Letters and digits collect into the current word, and any other code point ends it. Only
     * non-empty words are kept, so runs of separators add no empty entries: "hi,  yo" gives [hi,
     * yo]. The final code point always reaches the flush, even when it is a letter.
     */
    public static String[] splitWords (final String text) {
        List<String> list = new ArrayList(16);
        StringBuilder builder = new StringBuilder(text.length());
        int length = text.length();
        int codePointCount = Character.codePointCount(text, 0, length);
        int offset = 0;
        for (int index = 0; codePointCount > index; index++) {
            int codePoint = Character.codePointAt(text, offset);
            offset += Character.charCount(codePoint);
            if (Character.isLetterOrDigit(codePoint)) {
                char[] characters = Character.toChars(codePoint);
                builder.append(characters);

                // the last word is flushed below
                if (index != codePointCount - 1) {
                    continue;
                }
            }

            if (builder.length() != 0) {
                list.add(builder.toString());
                builder.delete(0, builder.length());
            }

        }

        return list.toArray(new String[0]);
    }

    /**
     * Keeps the span from the first to the last letter or digit, inner punctuation included:
     * "--a-b!" gives "a-b". Text with no letter or digit becomes empty. The scan works on chars,
     * so surrogates of a supplementary letter do not count as letters.
     */
    public static String trimNonAlphanumeric (final String text) {
        String result = text;
        if (text != null && text.length() > 0) {
            char[] characters = text.toCharArray();
            int firstValid = -1;
            for (int index = 0; characters.length > index; index++) {
                if (Character.isLetterOrDigit(characters[index])) {
                    firstValid = index;

                    break;
                }
            }

            int lastValid = -1;
            for (int index = characters.length - 1; index >= 0; index--) {
                if (Character.isLetterOrDigit(characters[index])) {
                    lastValid = index;

                    break;
                }
            }

            if (firstValid == -1 || lastValid == -1) {
                result = "";
            } else {
                result = text.substring(firstValid, lastValid + 1);
            }
        }

        return result;
    }

    /**
     * Unlike truncate, the "..." counts toward width, so the result is exactly width chars long.
     * Shorter text is right-padded with spaces; longer text keeps width - 3 chars plus the marker.
     * Example: "abcdef" at width 5 gives "ab...", or "...ef" with fromStart.
     */
    public static String fitToWidth (
        final String text,
        final int width,
        final boolean fromStart) {
        StringBuilder builder = new StringBuilder(text);
        if (builder.length() == width) {
            /* does nothing */
        } else if (builder.length() < width) {
            while (builder.length() < width) {
                builder.append(" ");
            }
        } else {
            String truncated;
            if (fromStart) {
                truncated = "..." + builder.substring(builder.length() - width + 3, builder.length());
            } else {
                truncated = builder.substring(0, width - 3) + "...";
            }
            builder = new StringBuilder(truncated);
        }

        return builder.toString();
    }

    public static String stripChars (
        final String text,
        final char[] stripCharacters,
        final boolean fromStart,
        final boolean fromEnd) {
        String result = text;
        if (text != null && text.length() != 0) {
            // A sorted copy lets binarySearch test membership and leaves the caller's array
            // unchanged.
            char[] characters = stripCharacters.clone();
            Arrays.sort(characters);
            boolean finished;
            // Each round removes at most one char from each enabled end, and the loop repeats
            // until a round removes nothing, so "xxaxx" with {'x'} and both ends set gives "a".
            do {
                finished = true;
                if (fromStart && result.length() > 0 && Arrays.binarySearch(characters, result.charAt(0)) >= 0) {
                    result = result.substring(1);
                    finished = false;
                }

                if (fromEnd && result.length() > 0 && Arrays.binarySearch(characters, result.charAt(result.length() - 1)) >= 0) {
                    result = result.substring(0, result.length() - 1);
                    finished = false;
                }
            } while (!finished);
        }

        return result;
    }

    /**
     * Trims chars that are ISO controls or whitespace from both ends, which covers U+007F to
     * U+009F and Unicode spaces such as U+2003 as well as ASCII ones; text made only of such chars
     * becomes empty.
     */
    public static String trimControlChars (final String text) {
        String result = text;
        if (text != null && text.length() > 0) {
            char[] characters = text.toCharArray();
            int firstValid = -1;
            for (int index = 0; characters.length > index; index++) {
                if (!Character.isISOControl(characters[index]) && !Character.isWhitespace(characters[index])) {
                    firstValid = index;

                    break;
                }
            }

            int lastValid = -1;
            for (int index = characters.length - 1; index >= 0; index--) {
                if (!Character.isISOControl(characters[index]) && !Character.isWhitespace(characters[index])) {
                    lastValid = index;

                    break;
                }
            }

            if (firstValid == -1 || lastValid == -1) {
                result = "";
            } else {
                result = text.substring(firstValid, lastValid + 1);
            }
        }

        return result;
    }

    /**
     * Only the ASCII space ' ' is trimmed, so tabs and newlines at the ends remain; text made only
     * of spaces becomes empty.
     */
    public static String trimSpaces (final String text) {
        String result = text;
        if (text != null && text.length() > 0) {
            char[] characters = text.toCharArray();
            int firstValid = -1;
            for (int index = 0; characters.length > index; index++) {
                if (characters[index] != ' ') {
                    firstValid = index;

                    break;
                }
            }

            int lastValid = -1;
            for (int index = characters.length - 1; index >= 0; index--) {
                if (characters[index] != ' ') {
                    lastValid = index;

                    break;
                }
            }

            if (firstValid == -1 || lastValid == -1) {
                result = "";
            } else {
                result = text.substring(firstValid, lastValid + 1);
            }
        }

        return result;
    }
}
