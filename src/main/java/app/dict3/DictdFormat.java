/*
 * Renders DICTD text as HTML: the part before the first newline is escaped and passed through the
 * context's headword formatting, then joined by <br> to the escaped rest; text without a newline
 * is only escaped.
 */
package app.dict3;

import wiki.markup.HtmlEscaper;

/** Handles rendering DICTD definitions (with headword on the first line and body following). */
public class DictdFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String text, RenderContext context) {
        int firstLineBreak = text.indexOf('\n');
        if (firstLineBreak != -1) {
            String firstLine = text.substring(0, firstLineBreak);
            return context.formatHeadword(HtmlEscaper.escape(firstLine)) + "<br>" + HtmlEscaper.escape(text.substring(firstLineBreak + 1));
        } else {
            return HtmlEscaper.escape(text);
        }
    }

    public String getName() {
        return "DICTD";
    }
}
