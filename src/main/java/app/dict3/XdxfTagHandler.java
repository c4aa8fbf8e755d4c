/*
 * Translates one XML pull-parser event of an XDXF article into HTML appended to the shared
 * builder. Each call advances the parser once and records the event type in the shared counter
 * that XdxfRenderTask's loop checks. It then handles a start tag, an end tag or text; any other
 * event adds nothing. Most XDXF elements become a span or div opened at the start tag and closed
 * at the end tag. State carried between events, such as sense numbers, def depth, example
 * attribution and reference locations, lives in the render task.
 */
package app.dict3;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.DeleteCounter;
import wiki.markup.HtmlEscaper;
import wiki.markup.XmlParsers;
import tasks.VoidTask;

class XdxfTagHandler extends VoidTask {
    final XdxfRenderTask renderTask;
    final DeleteCounter counter;
    final XmlPullParser parser;
    final StringBuilder builder;

    XdxfTagHandler(final XdxfRenderTask renderTask, final DeleteCounter counter,
        final XmlPullParser parser, final StringBuilder builder)
    {
        this.renderTask = renderTask;
        this.counter = counter;
        this.parser = parser;
        this.builder = builder;
    }

    @Override
    public void execute()
        throws IOException, XmlPullParserException
    {
        // The event type is stored before anything else, so the driving loop sees END_DOCUMENT
        // even though that event produces no output.
        counter.setValue(parser.next());
        if (counter.getValue() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // Any start tag outside all defs restarts sense numbering, and any start tag at depth
            // 1 restarts sub-sense lettering, so each top-level def counts its senses from 1. For
            // example, in <def><def>..</def><def>..</def></def> the outer def resets the count at
            // depth 0, and the two inner defs, reaching depth 2, are numbered 1. and 2.
            if (XdxfRenderTask.getDefDepth(renderTask) == 0) {
                XdxfRenderTask.setSenseIndex(renderTask, 0);
            }
            if (XdxfRenderTask.getDefDepth(renderTask) == 1) {
                XdxfRenderTask.setSubIndex(renderTask, 0);
            }
            // Counting happens before the element branches, so the br branch below already sees
            // the updated count; text and end tags leave it alone, so <br/>text<br/> still counts
            // 2.
            if ("br".equalsIgnoreCase(name)) {
                XdxfRenderTask.setLineBreaks(renderTask, XdxfRenderTask.getLineBreaks(renderTask) + 1);
            }
            else {
                XdxfRenderTask.setLineBreaks(renderTask, 0);
            }
            if ("ar".equalsIgnoreCase(name)) {
                builder.append("<div>");
            }
            else if ("k".equalsIgnoreCase(name)) {
                builder.append("<div>");
                // The headword is wrapped in whatever markup the render context supplies, and
                // getCloseMarkup closes it at the end tag.
                builder.append(renderTask.context.getOpenMarkup());
            }
            else if ("opt".equalsIgnoreCase(name)) {
                builder.append("<span style=\"color: gray;\">");
            }
            else if ("def".equalsIgnoreCase(name)) {
                // Depth is raised before the checks below, so a def directly inside one other def
                // is at depth 2.
                XdxfRenderTask.setDefDepth(renderTask, XdxfRenderTask.getDefDepth(renderTask) + 1);
                builder.append("<div class='article_translation' style=\"margin: 3px;\">");
                if (XdxfRenderTask.getDefDepth(renderTask) == 2) {
                    XdxfRenderTask.setSenseIndex(renderTask, XdxfRenderTask.getSenseIndex(renderTask) + 1);
                    builder.append("<span style=\"font-weight: bold; color: red;\">");
                    builder.append(XdxfRenderTask.getSenseIndex(renderTask));
                    builder.append(". </span>");
                }
                if (XdxfRenderTask.getDefDepth(renderTask) == 3) {
                    XdxfRenderTask.setSubIndex(renderTask, XdxfRenderTask.getSubIndex(renderTask) + 1);
                    builder.append("&nbsp;&nbsp;<span style=\"font-weight: bold; color: brown;\">");
                    // Sub-sense 1 gives a, 2 gives b, and so on, counted from the character code
                    // of a.
                    builder.append((char) (XdxfRenderTask.getSubIndex(renderTask) + 'a' - 1));
                    builder.append(". </span>");
                }
                // Optional cmt and freq attributes are shown escaped in gray parentheses after the
                // number.
                String comment = parser.getAttributeValue(null, "cmt");
                if (comment != null) {
                    builder.append(" <span style=\"color: gray;\">(").append(HtmlEscaper.escape(comment)).append(")</span> ");
                }
                String frequency = parser.getAttributeValue(null, "freq");
                if (frequency != null) {
                    builder.append(" <span style=\"color: gray;\">(Freq. ").append(HtmlEscaper.escape(frequency)).append(")</span> ");
                }
            }
            else if ("deftext".equalsIgnoreCase(name)) {
                builder.append("<span>");
            }
            else if ("gr".equalsIgnoreCase(name)) {
                builder.append("<span style=\"color: blue;\">");
            }
            else if ("tr".equalsIgnoreCase(name)) {
                builder.append("<span class='article_transcription'>");
            }
            else if ("ex".equalsIgnoreCase(name)) {
                builder.append("<div class='article_example'>");
                // Author and source are held until the matching end tag, where they are printed
                // after the example; a missing attribute stores null.
                XdxfRenderTask.setAuthor(renderTask, parser.getAttributeValue(null, "author"));
                XdxfRenderTask.setSource(renderTask, parser.getAttributeValue(null, "source"));
            }
            else if ("ex_orig".equalsIgnoreCase(name)) {
                builder.append("&nbsp;&nbsp;\u2022 <span class='article_example_original'>");
            }
            else if ("ex_tran".equalsIgnoreCase(name)) {
                builder.append(" <span class='article_example_translation'>");
            }
            else if ("mrkd".equalsIgnoreCase(name)) {
                builder.append("<span style=\"background-color: lightgray;\">");
            }
            else if ("pos".equalsIgnoreCase(name)) {
                builder.append("<span style=\"color: blue;\">");
            }
            else if ("c".equalsIgnoreCase(name)) {
                // A c element without a c attribute is shown in black.
                String colour = parser.getAttributeValue(null, "c");
                builder
                    .append("<span style=\"color: ")
                    .append(colour != null ? HtmlEscaper.escape(colour) : "black")
                    .append(";\">");
            }
            else if ("dtrn".equalsIgnoreCase(name)) {
                builder.append("<span class='article_translation_direct'>");
            }
            else if ("co".equalsIgnoreCase(name)) {
                builder.append("<span class='article_comment'>");
            }
            else if ("abr".equalsIgnoreCase(name)) {
                builder.append("<span>");
            }
            else if ("kref".equalsIgnoreCase(name)) {
                // Key references and the words of a word group are rendered as braces around their
                // text rather than as links.
                builder.append("{");
            }
            else if ("iref".equalsIgnoreCase(name)) {
                String href = parser.getAttributeValue(null, "href");
                // Without an href the anchor is emitted bare.
                builder.append(href != null ? " <a href=\"" + HtmlEscaper.escape(href) + "\">" : " <a>");
            }
            else if ("rref".equalsIgnoreCase(name)) {
                // With an lctn attribute the reference text stays visible and the location is
                // emitted as a hidden multimedia element at the end tag; without it, the reference
                // text itself goes inside the hidden element.
                XdxfRenderTask.setLocation(renderTask, parser.getAttributeValue(null, "lctn"));
                if (XdxfRenderTask.getLocation(renderTask) != null) {
                    builder.append("<span>");
                }
                else {
                    builder.append("<multimedia style=\"display: none;\">");
                }
            }
            else if ("img".equalsIgnoreCase(name)) {
                builder.append("<multimedia style=\"display: none;\">");
                String src = parser.getAttributeValue(null, "src");
                builder.append(src != null ? HtmlEscaper.escape(src) : "");
            }
            else if ("blockquote".equalsIgnoreCase(name)) {
                builder.append("<span>");
            }
            else if ("categ".equalsIgnoreCase(name)) {
                builder.append("<div>");
            }
            else if ("br".equalsIgnoreCase(name)) {
                builder.append("<div>");
                // Only the second br of a run adds an extra <br>, so three in a row give three
                // divs and one <br>.
                if (XdxfRenderTask.getLineBreaks(renderTask) == 2) {
                    builder.append("<br>");
                }
            }
            else if ("wordgroup".equalsIgnoreCase(name)) {
                builder.append(" (");
                // Resetting the word index lets the first word of each group skip the comma: two
                // words a and b come out as ({a}, {b}).
                XdxfRenderTask.setWordIndex(renderTask, 0);
            }
            else if ("word".equalsIgnoreCase(name)) {
                int w = XdxfRenderTask.getWordIndex(renderTask);
                XdxfRenderTask.setWordIndex(renderTask, w + 1);
                if (w != 0) {
                    builder.append(", ");
                }
                builder.append("{");
            }
            else if ("type".equalsIgnoreCase(name)) {
                builder.append("<span style=\"color: blue;\">");
            }
            else if ("gloss".equalsIgnoreCase(name)) {
                builder.append("<span>");
            }
            else {
                // Unknown elements are copied through with their name and the attributes that
                // XmlParsers.formatAttributes produces.
                builder.append("<").append(name).append(XmlParsers.formatAttributes(parser)).append(">");
            }
        }
        else if (counter.getValue() == XmlPullParser.END_TAG) {
            // End tags mirror the start-tag branches and close whatever each one opened; def and
            // rref also update the shared state.
            String name = parser.getName();
            if ("ar".equalsIgnoreCase(name)) {
                builder.append("</div>");
            }
            else if ("k".equalsIgnoreCase(name)) {
                builder.append(renderTask.context.getCloseMarkup());
                builder.append("</div>");
            }
            else if ("opt".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("def".equalsIgnoreCase(name)) {
                builder.append("</div>");
                // Depth is lowered after the div closes, matching the increment at the start tag.
                XdxfRenderTask.setDefDepth(renderTask, XdxfRenderTask.getDefDepth(renderTask) - 1);
            }
            else if ("deftext".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("gr".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("tr".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("ex".equalsIgnoreCase(name)) {
                // Prints the stored attribution in green brackets, for example [author, source],
                // with the comma only when both are present; both values are escaped.
                if (XdxfRenderTask.getAuthor(renderTask) != null || XdxfRenderTask.getSource(renderTask) != null) {
                    builder.append(" [<span style=\"color: green;\">");
                    if (XdxfRenderTask.getAuthor(renderTask) != null) {
                        builder.append(HtmlEscaper.escape(XdxfRenderTask.getAuthor(renderTask)));
                    }
                    if (XdxfRenderTask.getAuthor(renderTask) != null && XdxfRenderTask.getSource(renderTask) != null) {
                        builder.append(", ");
                    }
                    if (XdxfRenderTask.getSource(renderTask) != null) {
                        builder.append(HtmlEscaper.escape(XdxfRenderTask.getSource(renderTask)));
                    }
                    builder.append("</span>]");
                }
                builder.append("</div>");
            }
            else if ("ex_orig".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("ex_tran".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("mrkd".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("pos".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("c".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("dtrn".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("co".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("abr".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("kref".equalsIgnoreCase(name)) {
                builder.append("}");
            }
            else if ("iref".equalsIgnoreCase(name)) {
                builder.append("</a> ");
            }
            else if ("rref".equalsIgnoreCase(name)) {
                if (XdxfRenderTask.getLocation(renderTask) != null) {
                    builder.append("&nbsp;");
                    builder.append("<multimedia style=\"display: none;\">");
                    builder.append(HtmlEscaper.escape(XdxfRenderTask.getLocation(renderTask)));
                    builder.append("</multimedia>");
                    builder.append("</span>");
                }
                else {
                    builder.append("</multimedia>");
                }
                XdxfRenderTask.setLocation(renderTask, null);
            }
            else if ("img".equalsIgnoreCase(name)) {
                builder.append("</multimedia>");
            }
            else if ("blockquote".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else if ("categ".equalsIgnoreCase(name)) {
                builder.append("</div>");
            }
            else if ("br".equalsIgnoreCase(name)) {
                builder.append("</div>");
            }
            else if ("wordgroup".equalsIgnoreCase(name)) {
                builder.append(") ");
            }
            else if ("word".equalsIgnoreCase(name)) {
                builder.append("}");
            }
            else if ("type".equalsIgnoreCase(name)) {
                // The type label is followed by a colon and a space outside its span.
                builder.append("</span>: ");
            }
            else if ("gloss".equalsIgnoreCase(name)) {
                builder.append("</span>");
            }
            else {
                builder.append("</").append(name).append(">");
            }
        }
        else if (counter.getValue() == XmlPullParser.TEXT) {
            // Character data is escaped with XmlParsers.escapeText before it joins the output.
            builder.append(XmlParsers.escapeText(parser.getText()));
        }
    }
}
