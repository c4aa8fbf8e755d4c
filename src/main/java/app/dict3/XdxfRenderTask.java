/*
 * Turns an XDXF article into HTML by pulling XML events one at a time and letting a fresh
 * XdxfTagHandler translate each one. Because every handler is new, the state that must last from
 * one tag to its children or to its closing tag is kept in this task's fields. This covers sense
 * numbering, def depth, line-break runs and pending attributes, and handlers reach it through the
 * static getters and setters. The fields start from their initial values only when the task is
 * constructed.
 */
package app.dict3;

import com.cyrezo.fora.kernel.FDLibrary;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import util.DeleteCounter;
import wiki.markup.HtmlEscaper;
import wiki.markup.XmlParsers;
import task.ObjectTask;

class XdxfRenderTask extends ObjectTask {
    final String text;
    final RenderContext context;

    /**
     * Nesting depth of def elements: depth 2 numbers senses and depth 3 letters sub-senses.
     */
    private int defDepth = 0;
    private int senseIndex = 0;
    private int subIndex = 0;
    private String author = null;
    private String source = null;
    private String location = null;
    /**
     * Count of consecutive br start tags, reset by any other start tag.
     */
    private int lineBreaks = 0;
    private int wordIndex = 0;

    XdxfRenderTask(final String text, final RenderContext context) {
        this.text = text;
        this.context = context;
    }

    static int getLineBreaks(XdxfRenderTask task) {
        return task.lineBreaks;
    }

    static int getSenseIndex(XdxfRenderTask task) {
        return task.senseIndex;
    }

    static int getSubIndex(XdxfRenderTask task) {
        return task.subIndex;
    }

    static int getDefDepth(XdxfRenderTask task) {
        return task.defDepth;
    }

    static String getAuthor(XdxfRenderTask task) {
        return task.author;
    }

    static String getSource(XdxfRenderTask task) {
        return task.source;
    }

    static String getLocation(XdxfRenderTask task) {
        return task.location;
    }

    static int getWordIndex(XdxfRenderTask task) {
        return task.wordIndex;
    }

    static void setLineBreaks(XdxfRenderTask task, int lineBreaks) {
        task.lineBreaks = lineBreaks;
    }

    static void setSenseIndex(XdxfRenderTask task, int senseIndex) {
        task.senseIndex = senseIndex;
    }

    static void setSubIndex(XdxfRenderTask task, int subIndex) {
        task.subIndex = subIndex;
    }

    static void setDefDepth(XdxfRenderTask task, int defDepth) {
        task.defDepth = defDepth;
    }

    static void setAuthor(XdxfRenderTask task, String author) {
        task.author = author;
    }

    static void setSource(XdxfRenderTask task, String source) {
        task.source = source;
    }

    static void setLocation(XdxfRenderTask task, String location) {
        task.location = location;
    }

    static void setWordIndex(XdxfRenderTask task, int wordIndex) {
        task.wordIndex = wordIndex;
    }

    @Override
    public Object compute() {
        try {
            StringBuilder htmlString = new StringBuilder();
            // The counter holds the type of the last parser event. Each pass builds a handler over
            // the same parser, counter and builder, and the loop stops once the counter holds
            // END_DOCUMENT.
            DeleteCounter counter = new DeleteCounter(-1);
            XmlPullParser parser = XmlParsers.newParser();
            parser.setInput(new StringReader(text));
            do {
                (new XdxfTagHandler(this, counter, parser, htmlString)).invoke();
            } while (counter.getValue() != XmlPullParser.END_DOCUMENT);
            return HtmlEscaper.sanitize(htmlString.toString());
        }
        catch (Exception ex) {
            FDLibrary.logThrowable(ex);
        }
        return HtmlEscaper.sanitize(text);
    }
}
