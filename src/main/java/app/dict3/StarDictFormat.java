/*
 * Renders one StarDict article according to a single type character, held as an int and taken
 * either from the constructor or from a name such as StarDict-h. Type 0 is a compound article
 * whose parts each carry their own type character, so it recurses into a new StarDictFormat for
 * each part. The other types map to escaping, media extraction, resource listing or an XDXF or
 * wiki renderer, and unknown types return the article unchanged.
 */
package app.dict3;

import java.util.ArrayList;
import java.util.regex.Matcher;

import wiki.markup.HtmlEscaper;
import wiki.markup.WikiMarkup;

public class StarDictFormat extends DictionaryFormat {
    public int type;
    public StarDictFormat(int type) {
        this.type = type;
    }
    public StarDictFormat(String name) {
        // Index 9 is the character after the nine-character prefix StarDict-, so StarDict-m gives
        // 'm'.
        this.type = name.substring(9).charAt(0);
    }
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        switch (type) {
            case  '0':  // Sequence of parts, each a type character followed by zero-terminated data
                StringBuilder htmlString = new StringBuilder();
                htmlString.append("<div>");
                int p = 0;
                // Expects a non-empty article in which every part ends in a NUL character. For
                // example, m, hello, NUL, t, text, NUL renders hello as plain text, then a <br>,
                // then the transcription, all inside one div.
                do {
                    int dataType = article.charAt(p++);
                    int st = p;
                    while (article.charAt(p) != 0) ++p;
                    htmlString.append((new StarDictFormat(dataType)).render(headword, article.substring(st, p), renderContext));
                    // Steps past the NUL; the <br> goes only between parts, not after the last
                    // one.
                    ++p;
                    if (p < article.length()) {
                        htmlString.append("<br>");
                    }
                } while (p < article.length());
                htmlString.append("</div>");
                return htmlString.toString();
            case 'h':   // HTML code
            case 'g':   // Pango markup
                StringBuilder htString = new StringBuilder();
                Matcher matcher = MEDIA_PATTERN.matcher(article);
                int handledTo = 0;
                // Each media tag is replaced by a hidden multimedia element holding its trimmed
                // src, and the text between matches is copied unchanged before the links are
                // widened.
                while (matcher.find()) {
                    htString.append(article, handledTo, matcher.start());
                    htString.append("<multimedia style=\"display: none;\">");
                    htString.append(matcher.group(2).trim());
                    htString.append("</multimedia>");
                    handledTo = matcher.end();
                }
                htString.append(article.substring(handledTo));
                return DictionaryFormat.fixLinkSpacing(htString.toString());
            case 'y':   // Chinese YinBiao or Japanese KANA
                return HtmlEscaper.escape(article);
            case 't':   // Phonetic transcription
                return HtmlEscaper.escape(article);
            case 'r':   // Resource file list
                StringBuilder htmString = new StringBuilder();
                htmString.append("<div>");
                String[] lines = article.split("\\n");
                for (int i = 0; i < lines.length; ++i) {
                    String resourceTag = "multimedia";
                    htmString.append("<");
                    htmString.append(resourceTag);
                    htmString.append(">");
                    // Keeps what follows the first colon of each line, so img:cat.png becomes
                    // cat.png; a line without a colon is kept whole, because indexOf gives -1 and
                    // the cut starts at 0.
                    htmString.append(lines[i].substring(lines[i].indexOf(":") + 1));
                    htmString.append("</");
                    htmString.append(resourceTag);
                    htmString.append(">");
                    if (i != lines.length - 1) {
                        htmString.append("<br>");
                    }
                }
                htmString.append("</div>");
                return htmString.toString();
            case 'm':   // Plain text
            case 'l':   // Plain text
                int nlPosition = article.indexOf('\n');
                // A first line equal to the headword, ignoring case, is dropped: headword cat with
                // Cat\nfeline renders just feline.
                if (nlPosition != -1 && headword.equalsIgnoreCase(article.substring(0, nlPosition))) {
                    return DictionaryFormat.renderPlainText(article.substring(nlPosition + 1));
                }
                else {
                    return DictionaryFormat.renderPlainText(article);
                }
            case 'x':   // XDXF markup
            case 'n':   // WordNet data
                // The <ar> wrapper gives the XDXF renderer a single root element around the
                // fragment.
                return XdxfFormat.renderArticle("<ar>" + article + "</ar>", renderContext);
            case 'w':   // Wiki markup
                return WikiMarkup.renderWikiText(headword, article, false, renderContext);
            case 'k':   // XML data: CDATA sections other than the headword
                StringBuilder builder = new StringBuilder();
                ArrayList<String> dataCache = new ArrayList<>(4);
                Matcher cdataMatcher = CDATA_PATTERN.matcher(article);
                while (cdataMatcher.find()) {
                    String value = cdataMatcher.group(1);
                    // Unlike the plain-text case, this headword comparison is case-sensitive; the
                    // remaining CDATA values are escaped and joined with <br>.
                    if (!headword.equals(value)) {
                        dataCache.add(value);
                    }
                }
                int size = dataCache.size();
                for (int i = 0; i < size; ++i) {
                    builder.append(HtmlEscaper.escape(dataCache.get(i)));
                    if (i != size - 1) {
                        builder.append("<br>");
                    }
                }
                return builder.toString();
            default:
                return article;
        }
    }
}
