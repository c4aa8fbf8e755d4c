/*
 * Translates one pull-parser event into HTML per step: it advances the shared parser, stores the
 * event type in the shared counter so XmlConverter's loop can stop at END_DOCUMENT, and appends to
 * the shared builder. Known DSL tags map to spans, markup from the render context or braces; other
 * tags are copied unless listed in DslFormat.ignoredTags, and URL text is diverted into the
 * converter's buffer.
 */
package app.dict3;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tasks.VoidTask;
import util.DeleteCounter;
import wiki.markup.XmlParsers;

class XmlTagHandler extends VoidTask {
    final XmlConverter converter;
    final DeleteCounter counter;
    final XmlPullParser parser;
    final StringBuilder builder;

    XmlTagHandler(XmlConverter converter, DeleteCounter counter, XmlPullParser parser, StringBuilder builder) {
        this.converter = converter;
        this.counter = counter;
        this.parser = parser;
        this.builder = builder;
    }

    @Override
    public void step() throws IOException, XmlPullParserException {
        // Stored first, since both the branches below and XmlConverter's loop condition read the
        // event type from the counter.
        counter.setEventType(parser.next());
        if (counter.getEventType() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // <k> comes from the [k] wrapper renderDsl puts around non-indented lines; the render
            // context supplies its open and close markup.
            if ("k".equalsIgnoreCase(name)) {
                builder.append(converter.context.getOpenMarkup());
            }
            else if ("c".equalsIgnoreCase(name)) {
                // The c attribute is written by renderDsl from "[c color]"; a bare [c] has none
                // and falls back to black.
                String c = parser.getAttributeValue(null, "c");

                builder.append("<span style=\"color: ").append(c != null ? c : "black").append(";\">");
            }
            else if ("s".equalsIgnoreCase(name)) {
                builder.append("<").append("multimedia").append(" style=\"display: none;\">");
            }
            else if ("ref".equalsIgnoreCase(name)) {
                // Reference text is shown in braces, like the "{...}" renderDsl makes from doubled
                // angle brackets.
                builder.append("{");
            }
            else if ("url".equalsIgnoreCase(name)) {

                // Until the closing url tag, text goes to urlBuffer instead of the output, so it
                // can serve as both href and link text.
                converter.insideUrl = true;
                converter.urlBuffer = new StringBuilder();

            }
            else if ("trn".equalsIgnoreCase(name)) {
                builder.append("<span class='article_translation'>");
            }
            else if ("t".equalsIgnoreCase(name)) {
                builder.append("<span class='article_transcription'>");
            }
            else if ("ex".equalsIgnoreCase(name)) {
                builder.append("<span class='article_example'>");
            }
            else if ("com".equalsIgnoreCase(name)) {
                builder.append("<span class='article_comment'>");
            }
            else if ("p".equalsIgnoreCase(name)) {
                builder.append("<span style=\"color: blue;\">");
            }
            else if (!DslFormat.ignoredTags.contains(name.toLowerCase())) {
                builder.append("<").append(name).append(XmlParsers.attributesOf(parser)).append(">");
            }
        }
        else if (counter.getEventType() == XmlPullParser.END_TAG) {
            String name = parser.getName();
            if ("k".equalsIgnoreCase(name)) {
                builder.append(converter.context.getCloseMarkup());
            }
            else if ("c".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("s".equalsIgnoreCase(name)) {
                builder.append("</").append("multimedia").append(">");
            }
            else if ("ref".equalsIgnoreCase(name)) {
                builder.append("}");
            }
            else if ("url".equalsIgnoreCase(name)) {
                converter.insideUrl = false;

                // A closing url tag without an opening one finds urlBuffer null and emits nothing.
                if (converter.urlBuffer != null) {
                    String url = converter.urlBuffer.toString();

                    builder.append("<a href=\"").append(url).append("\">");
                    builder.append(url).append("</a>");
                    converter.urlBuffer = null;
                }
            }
            else if ("trn".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("t".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("ex".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("com".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("p".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if (!DslFormat.ignoredTags.contains(name.toLowerCase())) {
                builder.append("</").append(name).append(">");
            }
        }
        else if (counter.getEventType() == XmlPullParser.TEXT) {
            String text = parser.getText();
            if (converter.insideUrl) {
                // URL text is escaped with XmlParsers.escape before it lands in the href and the
                // link text.
                converter.urlBuffer.append(XmlParsers.escape(text));
            }
            else {
                builder.append(DictionaryFormat.toHtmlLineBreaks(text));
            }
        }
    }
}
