package app.dict3;

import com.cyrezo.fora.kernel.FDLibrary;

import app.dict.importer.BabylonImporter;
import app.text2.TextHelper;
import wiki.markup.HtmlEscaper;
import task.ObjectTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles rendering DSL definitions.
 */
public class DslFormat extends DictionaryFormat {
    /**
     * Tag names whose opening and closing tags XmlTagHandler drops while still emitting their
     * text; "xtrs" is the form [!trs] takes after the third pass in renderDsl.
     */
    static final HashSet ignoredTags;
    /**
     * Eight spaces appended after the real text so that look-aheads such as chars[i + 5] stay
     * inside the array; the passes subtract its length from their loop bound.
     */
    public static final String padding;
    public static final Pattern markupPattern;
    /**
     * An <mN> opening still present after the block pass; it is replaced by N pairs of no-break
     * spaces.
     */
    public static final Pattern indentPattern;
    /**
     * renderDsl writes U+200B over characters it wants deleted and strips them all with this
     * pattern in one replaceAll.
     */
    public static final Pattern zeroWidthPattern;
    /**
     * An <mN>...</m> block; N, a single digit, is the indent depth given to each non-blank line
     * inside it.
     */
    public static final Pattern indentBlockPattern;
    /**
     * A <<target>> link plus any word characters glued to either side: for "re<<do>>ne" group 1 is
     * "re", group 2 "do", group 3 "ne".
     */
    public static final Pattern wordLinkPattern;
    /**
     * Shared fallback instance; render uses it whenever renderDsl returns null.
     */
    static final RegexFormat fallback = new RegexFormat();


    static {
        String[] strArr = new String[]{"trs", "xtrs", "lang"};
        ignoredTags = new HashSet(8);

        for (int i = 0; i < strArr.length; ++i) {
            ignoredTags.add(strArr[i]);
        }

        padding = TextHelper.repeat(8, ' ');
        wordLinkPattern = Pattern.compile("([\\w]*)<<([^<>]+?)>>([\\w]*)", 98);
        zeroWidthPattern = Pattern.compile("[\u200b]+", 98);
        indentBlockPattern = Pattern.compile("<m([0-9])>(.+?)</m>", 98);
        indentPattern = Pattern.compile("<m([0-9])>", 98);
        markupPattern = Pattern.compile("</?m>", 98);
    }

    /**
     * Converts DSL markup to HTML through an XML pass; returns null when the conversion fails.
     */
    static String renderDsl(String headword, String text, RenderContext context) {
        try {
            final HashMap wordTargets = new HashMap(32);
            final HashMap wordTexts = new HashMap(32);
            Matcher matcher = wordLinkPattern.matcher(text);
            StringBuilder builder = new StringBuilder();
            int offset = 0;

            // <<word>> links are replaced by unique tokens and turned into links after the XML pass
            while (matcher.find()) {
                String token = FDLibrary.randomString();
                builder.append(text, offset, matcher.start());
                builder.append(token);
                offset = matcher.end();
                // For "re<<do>>ne" the token replaces the whole "re<<do>>ne"; the anchor later
                // shows "redone" and links to "do".
                wordTargets.put(token, matcher.group(1) + matcher.group(2) + matcher.group(3));
                wordTexts.put(token, matcher.group(2));
            }

            builder = builder.append(text.substring(offset));
            String[] lines = builder.toString().split("\n");
            builder = new StringBuilder();

            int len;
            for (len = 0; len < lines.length; ++len) {
                String string = lines[len];
                // Empty lines are dropped. A line BabylonImporter.isIndented accepts stays body
                // text; any other line is wrapped in [k]...[/k], which becomes a <k> element
                // rendered with the context's open and close markup.
                if (string != null && string.length() != 0) {
                    if (BabylonImporter.isIndented(string)) {
                        builder.append(string);
                    } else {
                        builder.append("[k]").append(string).append("[/k]");
                    }
                    builder.append("\n");
                }
            }
            // padding lets the look-ahead checks below read past the end of the text
            builder.append(padding);
            char[] chars = builder.toString().toCharArray();
            len = chars.length;
            builder = new StringBuilder(len * 2);
            // Makes the text XML-safe: '&' becomes &amp; and a single '<' or '>' becomes an
            // entity, but a doubled << or >> is copied as a pair and skipped, so the third pass
            // can turn it into braces.
            for (int i = 0; i < len; ++i) {
                char curChar = chars[i];
                if (curChar == '&') {
                    builder.append("&amp;");
                } else if (curChar == '<') {
                    if (i + 1 < len && chars[i + 1] == '<') {
                        builder.append("<<");
                        ++i;
                    } else {
                        builder.append("&lt;");
                    }
                } else if (curChar == '>') {
                    if (i + 1 < len && chars[i + 1] == '>') {
                        builder.append(">>");
                        ++i;
                    } else {
                        builder.append("&gt;");
                    }
                } else {
                    builder.append(curChar);
                }
            }
            chars = builder.toString().toCharArray();
            // The bound excludes the padding, so this pass does not copy it; it is appended again
            // before the third pass.
            len = chars.length - padding.length();
            builder = new StringBuilder();

            for (int i = 0; i < len; ++i) {
                char curChar = chars[i];
                // Rewrites "[c color]text[/c]" as "[c c='color']text[/c]" so the color becomes an
                // XML attribute. For "[c red]x[/c]", bracketOffset is 6, closeOffset stops at 8 on
                // "[/c]", and i += 11 plus the loop's ++i lands just past it. A "[c]" with no
                // space is left to later passes.
                if (curChar == '[' && chars[i + 1] == 'c' && chars[i + 2] == ' ') {
                    int bracketOffset;
                    for (bracketOffset = 0; i + bracketOffset < len && chars[i + bracketOffset] != ']'; ++bracketOffset) {
                    }

                    int closeOffset = bracketOffset + 1;
                    while (i + closeOffset < len && (chars[i + closeOffset] != '[' || chars[i + closeOffset + 1] != '/' || chars[i + closeOffset + 2] != 'c' || chars[i + closeOffset + 3] != ']')) {
                        ++closeOffset;
                    }

                    builder.append("[c c='");
                    builder.append(new String(chars, i + 3, bracketOffset - 3));
                    builder.append("']");
                    builder.append(new String(chars, i + bracketOffset + 1, closeOffset - bracketOffset - 1));
                    builder.append("[/c]");
                    i += closeOffset + 3;
                } else {
                    builder.append(curChar);
                }
            }
            String str = padding;
            chars = builder.append(str).toString().toCharArray();
            len = chars.length - str.length();
            ArrayList<Integer> variables = new ArrayList<>();

            // Works in place without changing the array length, so recorded '@' indices stay valid
            // for the bold pass; characters to remove are overwritten with U+200B and stripped
            // later.
            for (int i = 0; i < len; ++i) {
                char curChar = chars[i];
                if (curChar == '\\') {
                    // A backslash escape: the backslash becomes U+200B and i++ plus the loop's ++i
                    // skip the next character, so an escaped '[', ']' or '@' stays literal text.
                    chars[i++] = '\u200b';
                } else {
                    if (curChar == '@') {
                        variables.add(i);
                    }
                    if (chars[i] == '[') {
                        // A '[' opens an XML tag and the matching ']' becomes '>' below, so
                        // "[b]x[/b]" turns into "<b>x</b>".
                        chars[i] = '<';
                        // '!' cannot start an XML name, so [!trs] becomes <xtrs> and [/!trs]
                        // becomes </xtrs>, a name in ignoredTags.
                        if (chars[i + 1] == '!') {
                            chars[i + 1] = 'x';
                        }
                        if (chars[i + 1] == '/' && chars[i + 2] == '!') {
                            chars[i + 2] = 'x';
                        }
                        // In "[ref ...]" the space and attributes are blanked up to ']', leaving a
                        // bare <ref> that XmlTagHandler turns into an opening brace.
                        if (chars[i + 1] == 'r' && chars[i + 2] == 'e' && chars[i + 3] == 'f' && chars[i + 4] == ' ') {
                            for (int pos = i + 4; pos < len && chars[pos] != ']'; ++pos) {
                                chars[pos] = '\u200b';
                            }
                        }
                        // The same blanking for "[lang ...]", leaving a bare <lang>, which is in
                        // ignoredTags.
                        if (chars[i + 1] == 'l' && chars[i + 2] == 'a' && chars[i + 3] == 'n' && chars[i + 4] == 'g' && chars[i + 5] == ' ') {
                            for (int pos = i + 5; pos < len && chars[pos] != ']'; ++pos) {
                                chars[pos] = '\u200b';
                            }
                        }
                        // The markers [*], ['] and their closing forms are blanked completely, so
                        // they produce no tag.
                        if ((chars[i + 1] == '*' || chars[i + 1] == '\'') && chars[i + 2] == ']') {
                            for (int pos = i; pos < i + 3; ++pos) {
                                chars[pos] = '\u200b';
                            }
                        }
                        if (chars[i + 1] == '/' && (chars[i + 2] == '*' || chars[i + 2] == '\'') && chars[i + 3] == ']') {
                            for (int pos = i; pos < i + 4; ++pos) {
                                chars[pos] = '\u200b';
                            }
                        }
                    }
                    // A {{...}} comment is blanked from the first brace through the closing }};
                    // the scan stops at the array bound, and when no }} is found nothing is
                    // blanked.
                    if (chars[i] == '{' && chars[i + 1] == '{') {
                        boolean flag;
                        int closeOffset = -1;
                        do {
                            flag = chars[i + ++closeOffset] == '}' && chars[i + closeOffset + 1] == '}';
                        } while (i + closeOffset + 1 < len && !flag);
                        if (flag) {
                            for (int pos = i; pos < i + closeOffset + 2; ++pos) {
                                chars[pos] = '\u200b';
                            }
                        }
                    }
                    // Doubled << and >> left by the escape pass become "{" and "}" with a U+200B
                    // beside each, so "<<abc>>" renders as "{abc}", the same braces a <ref> gets.
                    if (chars[i] == '<' && chars[i + 1] == '<') {
                        chars[i] = '\u200b';
                        chars[i + 1] = '{';
                    }
                    if (chars[i] == '>' && chars[i + 1] == '>') {
                        chars[i] = '}';
                        chars[i + 1] = '\u200b';
                    }
                    if (chars[i] == ']') {
                        chars[i] = '>';
                    }
                }
            }
            String formatted;
            // When '@' was seen, the text is copied again with each '@' line made bold; otherwise
            // the array becomes the string as is, padding included, which the trims below remove.
            if (variables.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int pos = 0; pos < len; ++pos) {
                    if (variables.contains(pos)) {
                        int lineLength;
                        for (lineLength = 0; pos + lineLength < len && chars[pos + lineLength] != '\n'; ++lineLength) {
                        }
                        // lineLength counts from '@' up to the newline; the decrement drops the
                        // '@' itself, so for "@ab\n" the bold text is "ab", pos moves onto 'b' and
                        // the loop's ++pos resumes at the newline, which is kept.
                        --lineLength;
                        String boldText = (new String(chars, pos + 1, lineLength)).trim();
                        // A blank '@' line emits nothing, not even the '@'.
                        if (boldText.length() != 0) {
                            sb.append("<b>");
                            sb.append(boldText);
                            sb.append("</b>");
                        }
                        pos += lineLength;
                    } else {
                        sb.append(chars[pos]);
                    }

                }
                formatted = sb.toString();
            } else {
                formatted = new String(chars);
            }

            // Deletes all U+200B markers, including any that were in the source text.
            String html = zeroWidthPattern.matcher(formatted).replaceAll("");
            Matcher indentMatcher = indentBlockPattern.matcher(html);
            StringBuilder indented = new StringBuilder();
            int last = 0;

            while (indentMatcher.find()) {
                indented.append(html, last, indentMatcher.start());
                // With "<m2>a\nb</m>" the output is four no-break spaces and "a", a newline, then
                // four no-break spaces and "b".
                int num = Integer.parseInt(indentMatcher.group(1));
                String[] blockLines = indentMatcher.group(2).split("(\r\n|\r|\n)");

                for (int line = 0; line < blockLines.length; ++line) {
                    String lineText = blockLines[line].trim();
                    if (lineText.length() != 0) {
                        for (int count = 0; count < num; ++count) {
                            indented.append('\u00a0').append('\u00a0');
                        }

                        indented.append(lineText);
                        if (line != blockLines.length - 1) {
                            indented.append("\n");
                        }
                    }
                }

                last = indentMatcher.end();
            }

            html = indented.append(html.substring(last)).toString().trim();
            indentMatcher = indentPattern.matcher(html);
            indented = new StringBuilder();
            last = 0;

            while (indentMatcher.find()) {
                indented.append(html, last, indentMatcher.start());
                int num = Integer.parseInt(indentMatcher.group(1));

                for (int count = 0; count < num; ++count) {
                    indented.append('\u00a0').append('\u00a0');
                }

                last = indentMatcher.end();
            }

            html = indented.append(html.substring(last)).toString().trim();
            // Unpaired <m> and </m> markers are removed, and the div gives the parser a single
            // root element.
            String xml = "<div>" + markupPattern.matcher(html).replaceAll("") + "</div>";
            String result = renderXml(xml, context);
            if (result != null) {
                Iterator keyIterator = wordTargets.keySet().iterator();

                while (keyIterator.hasNext()) {
                    final String token = (String) keyIterator.next();
                    result = (new ObjectTask() {
                        @Override
                        public Object compute() {
                            String passedHtml = (String) argument(0);
                            String ref = (String) argument(1);
                            StringBuilder sb = new StringBuilder();

                            int j = 0;
                            while (true) {
                                int i = passedHtml.indexOf(ref, j);
                                if (i == -1) {
                                    return sb.append(passedHtml.substring(j)).toString();
                                }

                                sb.append(passedHtml, j, i);
                                String str = (String) wordTargets.get(ref);
                                String word = (String) wordTexts.get(ref);
                                int end = i + ref.length();

                                int spaces;
                                // spaces counts whitespace after the token; for "TOKEN ," the
                                // anchor is followed directly by ",", while "TOKEN x" keeps its
                                // space because j is reset to end.
                                for (spaces = 0; end + spaces < passedHtml.length() && Character.isWhitespace(passedHtml.charAt(end + spaces)); ++spaces) {
                                }
                                j = end + spaces;
                                sb.append("<a href=\"word://").append(HtmlEscaper.escape(word)).append("\">").append(HtmlEscaper.escape(str)).append("</a>");
                                // whitespace before a following '.' or ',' is dropped
                                if (spaces != 0 && j < passedHtml.length() && (passedHtml.charAt(j) == '.' || passedHtml.charAt(j) == ',')) {
                                    sb.append(passedHtml.charAt(j++));
                                    continue;
                                }
                                j = end;
                            }
                        }
                    }).execute(result, token);
                }

                // ^~ is replaced first, with the headword's first letter case flipped, since the
                // plain ~ pass would otherwise consume its tilde; with headword "apple", "^~"
                // gives "Apple" and "~s" gives "apples".
                return regexReplace(regexReplace(result, "\\^~", swapFirstLetterCase(headword)), "~", headword);
            }
        } catch (Exception e) {
        }
        return null;
    }

    static String renderXml(String xml, RenderContext context) {
        return new XmlConverter(xml, context).execute();
    }

    /**
     * A regex that fails to compile leaves the text unchanged, because the exception is caught and
     * the original text is returned.
     */
    static String regexReplace(String text, final String regex, final String replacement) {
        return (new ObjectTask() {
            @Override
            public Object compute() {
                String result = text;

                try {
                    // The replacement is literal text: a '$' or a backslash in a headword stays as it is.
                    result = result.replaceAll(regex, Matcher.quoteReplacement(replacement));
                } catch (Exception e) {
                }

                return result;
            }
        }).execute();
    }

    /**
     * Flips the case of the first character only: "apple" gives "Apple" and "Apple" gives "apple";
     * a first character without case, null and empty text come back unchanged.
     */
    static String swapFirstLetterCase(String text) {
        if (text != null && text.length() != 0) {
            char[] chars = text.toCharArray();
            char first = chars[0];
            if (Character.isUpperCase(first)) {
                chars[0] = Character.toLowerCase(first);
            }

            // Tests the saved original character, not chars[0], so a letter just lowered is not
            // raised again.
            if (Character.isLowerCase(first)) {
                chars[0] = Character.toUpperCase(first);
            }

            return new String(chars);
        } else {
            return text;
        }
    }

    @Override
    public String render(String headword, String text, RenderContext context) {
        String html = renderDsl(headword, text, context);
        if (html != null) {
            return html;
        } else {
            DictionaryFormat format = fallback;
            return format.render(headword, text, context);
        }
    }

    public String getName() {
        return "DSL";
    }


    /**
     * Regex-based renderer used when the XML conversion fails.
     */
    private static class RegexFormat extends DictionaryFormat {
        /**
         * Per-line rules, applied to each non-indented line before headword formatting;
         * altPatterns holds their compiled forms at matching indexes.
         */
        private static final String[][] altRules;
        private static Pattern[] altPatterns;
        /**
         * Whole-text rules, applied in array order after the lines are joined; tagPatterns holds
         * the compiled forms.
         */
        private static final String[][] tagRules;
        private static Pattern[] tagPatterns;


        static {
            // Both wrap the captured text in braces, so "<<abc>>" and "[ref]abc[/ref]" become
            // "{abc}", matching what the XML path produces.
            String[] refRule = new String[]{"\\[ref.*?\\](.*?)\\[/ref\\]", wrapperReplacement()},
                    linkRule = new String[]{"<<(.*?)>>", wrapperReplacement()};
            // Order matters: "[c]...[/c]" is unwrapped before "[c color]...[/c]" becomes a colored
            // span, so "[c red]x[/c]" yields a span with color:red; escaped brackets lose both
            // backslash and bracket, and {{...}} comments are removed.
            tagRules = new String[][]{new String[]{"\\[b\\]", "<b>"}, new String[]{"\\[/b\\]", "</b>"}, new String[]{"\\[i\\]", "<i>"}, new String[]{"\\[/i\\]", "</i>"}, new String[]{"\\[u\\]", "<u>"}, new String[]{"\\[/u\\]", "</u>"}, new String[]{"\\[sub\\]", " <sub>"}, new String[]{"\\[/sub\\]", "</sub>"}, new String[]{"\\[sup\\]", " <sup>"}, new String[]{"\\[/sup\\]", "</sup>"}
                    , new String[]{"\\[/?\\*\\]", ""}, new String[]{"\\[/?!trs\\]", ""}, new String[]{"\\[/?trn\\]", ""}, new String[]{"\\[s\\](.*?)\\[/s\\]", "<multimedia style=\"display: none;\">$1</multimedia>"}, new String[]{"\\[m[0-9]\\]", ""}, new String[]{"\\[/m\\]", ""}, new String[]{"\\[c\\](.*?)\\[/c\\]", "$1"}, new String[]{"\\[c (\\w+?)\\](.*?)\\[/c\\]", "<span style=\"color:$1;\">$2</span>"}, new String[]{"\\[lang.+?\\](.*?)\\[/lang\\]", "$1"}, new String[]{"\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"}, refRule, new String[]{"\\[p\\](.*?)\\[/p\\]", "<span style=\"color:blue;\">$1</span>"}, new String[]{"\\[com\\](.*?)\\[/com\\]", "<span style=\"color:blue;\">$1</span>"}, new String[]{"\\[ex\\](.*?)\\[/ex\\]", "<span style=\"color:gray;\">$1</span>"}, linkRule
                    , new String[]{"\\['\\](.*?)\\[/'\\]", "<span style=\"color:blue;\">$1</span>"}, new String[]{"\\\\\\[", ""}, new String[]{"\\\\\\]", ""}, new String[]{"\\[t\\](.*?)\\[/t\\]", "$1"}, new String[]{"\\{\\{(.*?)\\}\\}", ""}};

            // The ['] stress marker becomes a blue span, and "\(text\)" with any trailing spaces
            // becomes a gray span followed by one space.
            altRules = new String[][]{new String[]{"\\['\\](.*?)\\[/'\\]", "<span style=\"color:blue;\">$1</span>"}, new String[]{"\\\\\\((.*?)\\\\\\)[ ]*", "<span style=\"color:gray;\">$1</span> "}};

            tagPatterns = new Pattern[tagRules.length];
            for (int i = 0; i < tagRules.length; ++i) {
                tagPatterns[i] = Pattern.compile(tagRules[i][0], 98);
            }

            altPatterns = new Pattern[altRules.length];
            for (int i = 0; i < altRules.length; ++i) {
                altPatterns[i] = Pattern.compile(altRules[i][0], 98);
            }
        }

        private static String wrapperReplacement() {
            return "{$1}";
        }

        @Override
        public String render(String headword, String text, RenderContext context) {
            StringBuilder builder = new StringBuilder(text.length() * 2);

            String strToken;
            // StringTokenizer skips empty lines, and the loop update appends <br> after each line,
            // including the last.
            for (StringTokenizer tokenizer = new StringTokenizer(text, "\n", false); tokenizer.hasMoreTokens(); builder.append("<br>")) {
                strToken = tokenizer.nextToken();
                if (strToken != null && strToken.length() != 0) {
                    // Indented lines are only trimmed; others get the altRules and then the
                    // context's headword formatting.
                    if (BabylonImporter.isIndented(strToken)) {
                        builder.append(strToken.trim());
                    } else {
                        for (int i = 0; i < altRules.length; ++i) {
                            strToken = altPatterns[i].matcher(strToken).replaceAll(altRules[i][1]);
                        }

                        builder.append(context.formatHeadword(strToken));
                    }
                }
            }

            strToken = builder.toString();

            for (int i = 0; i < tagRules.length; ++i) {
                strToken = tagPatterns[i].matcher(strToken).replaceAll(tagRules[i][1]);
            }

            return strToken;
        }
    }
}
