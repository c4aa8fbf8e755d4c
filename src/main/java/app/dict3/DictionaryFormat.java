/*
 * Base class for the dictionary formats and the static helpers they share. Each subclass turns one
 * stored article into HTML through render, and forName picks the subclass for a stored format
 * name. Group formats pass their article to renderGroup, which splits it into entries and renders
 * each one with a single-entry format. The remaining helpers escape plain text, turn newlines into
 * <br> and widen links over neighbouring word characters.
 */
package app.dict3;

import com.cyrezo.fora.kernel.FDLibrary;

import app.dict2.TextBlock;
import util.Importer;
import wiki.markup.HtmlEscaper;
import wiki.markup.XmlParsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DictionaryFormat implements Importer {

    /**
     * The two-character \r\n alternative comes first, so \r\n becomes one <br>, not two.
     */
    public  static final Pattern NEWLINE_PATTERN   = Pattern.compile("(\r\n|\r|\n)",  Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public  static final Pattern HTML_TAG_PATTERN  = Pattern.compile("</?[a-z][a-z0-9]*[^<>]*>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Group 2 is the quoted src of an img, snd, vdo or att tag.
     */
    public  static final Pattern MEDIA_PATTERN     = Pattern.compile("<(img|snd|vdo|att)[^>]*?src=[\"'](.+?)[\"'][^>]*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public  static final Pattern CDATA_PATTERN     = Pattern.compile("<!\\[CDATA\\[(.+?)\\]\\]>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * Groups 1 to 3 are the opening tag, the link text and the closing tag.
     */
    public  static final Pattern LINK_PATTERN      = Pattern.compile("(<a[^>]*>)(.*?)(</a>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);

    public abstract String render(String name, String text, RenderContext renderContext);

    public static String toHtmlLineBreaks(String text) {
        // Escaping comes first so that the inserted <br> tags are not themselves escaped.
        text = XmlParsers.escapeText(text);
        Matcher matcher = NEWLINE_PATTERN.matcher(text);
        return matcher.replaceAll("<br>");
    }

    // Extends each link so that it covers the whole word it touches
    public static String fixLinkSpacing(String text) {
        try {
            StringBuilder result = new StringBuilder();
            int handledTo = 0;
            int linkStart = 0;
            int linkEnd = 0;
            Matcher matcher = LINK_PATTERN.matcher(text);
            // Searching from handledTo skips text already copied, including a trailing word pulled
            // into the previous link.
            while (matcher.find(handledTo)) {
                linkStart = matcher.start();
                linkEnd = matcher.end();
                int s = linkStart;
                int d = 1;
                // Walks back over letters, digits and apostrophes but never below handledTo; the
                // loop overshoots by one, which the decrement undoes.
                while (s - d >= handledTo && (Character.isLetterOrDigit(text.charAt(s - d)) || text.charAt(s - d) == '\'')) {
                    ++d;
                }
                --d;
                int e = linkEnd;
                int f = 0;
                while (e + f < text.length() && (Character.isLetterOrDigit(text.charAt(e + f)) || text.charAt(e + f) == '\'')) {
                    ++f;
                }
                // For un<a href=x>do</a>ne, d and f are both 2 and the output is <a
                // href=x>undone</a>.
                result.append(text, handledTo     , linkStart - d  );
                result.append(matcher.group(1));
                result.append(text, linkStart - d, linkStart       );
                result.append(matcher.group(2));
                result.append(text, linkEnd       , linkEnd   + f  );
                result.append(matcher.group(3));
                handledTo = linkEnd + f;
            }
            result.append(text.substring(handledTo));
            return result.toString();
        }
        catch (Exception ex) {
            FDLibrary.logThrowable(ex);
            return text;
        }
    }

    /**
     * Splits its first argument (callers pass the article) with TextBlock.parseEntries; with
     * isNamed, each entry starts with its formatted name and a <br>. Entries are separated by two
     * <br> tags inside one div, so no entries gives <div></div>.
     */
    public static String renderGroup(String headword, RenderContext renderContext, DictionaryFormat dictionaryFormat, boolean isNamed) {
        StringBuilder htmlString = new StringBuilder();
        TextBlock[] blocks = TextBlock.parseEntries(headword);
        htmlString.append("<div>");
        for (int i = 0; i < blocks.length; ++i) {
            TextBlock entry = blocks[i];
            if (isNamed) {
                htmlString.append(renderContext.formatHeadword(entry.name));
                htmlString.append("<br>");
            }
            htmlString.append(dictionaryFormat.render(entry.name, entry.content, renderContext));
            if (i != blocks.length - 1) {
                htmlString.append("<br>");
                htmlString.append("<br>");
            }
        }
        htmlString.append("</div>");

        return htmlString.toString();
    }

    public static String renderPlainText(String headword) {
        String result = headword;
        // Any tag-like match makes the text pass through as HTML: x<b>y is kept, while a < b, with
        // no letter after the <, is escaped.
        if (!HTML_TAG_PATTERN.matcher(result).find()) {
            result = HtmlEscaper.escape(result);
        }
        return result;
    }

    public static DictionaryFormat forName(String name) {
        // StarDictGroup is tested first because every StarDictGroup name also starts with
        // StarDict.
        if (name.startsWith("StarDictGroup")) {
            return new StarDictGroupFormat(name);
        }
        if (name.startsWith("StarDict")) {
            return new StarDictFormat(name);
        }
        // Other formats match by exact equality with each candidate's getName; an unmatched name
        // falls back to TextFormat.
        TextGroupFormat textGroupParser = new TextGroupFormat();
        if (name.equals(textGroupParser.getName())) {
            return textGroupParser;
        }
        TextFormat textParser = new TextFormat();
        if (name.equals(textParser.getName())) {
            return textParser;
        }
        DictdGroupFormat dictdGroupParser = new DictdGroupFormat();
        if (name.equals(dictdGroupParser.getName())) {
            return dictdGroupParser;
        }
        DictdFormat dictdParser = new DictdFormat();
        if (name.equals(dictdParser.getName())) {
            return dictdParser;
        }
        XdxfGroupFormat xdxfGroupParser = new XdxfGroupFormat();
        if (name.equals(xdxfGroupParser.getName())) {
            return xdxfGroupParser;
        }
        XdxfFormat xdxfParser = new XdxfFormat();
        if (name.equals(xdxfParser.getName())) {
            return xdxfParser;
        }
        DslGroupFormat dslGroupParser = new DslGroupFormat();
        if (name.equals(dslGroupParser.getName())) {
            return dslGroupParser;
        }
        DslFormat dslParser = new DslFormat();
        if (name.equals(dslParser.getName())) {
            return dslParser;
        }
        MediaWikiGroupFormat mediaWikiGroupParser = new MediaWikiGroupFormat();
        if (name.equals(mediaWikiGroupParser.getName())) {
            return mediaWikiGroupParser;
        }
        MediaWikiFormat mediaWikiParser = new MediaWikiFormat();
        if (name.equals(mediaWikiParser.getName())) {
            return mediaWikiParser;
        }
        ZimGroupFormat zimGroupParser = new ZimGroupFormat();
        if (name.equals(zimGroupParser.getName())) {
            return zimGroupParser;
        }
        ZimFormat zimParser = new ZimFormat();
        if (name.equals(zimParser.getName())) {
            return zimParser;
        }
        return textParser;
    }
}
