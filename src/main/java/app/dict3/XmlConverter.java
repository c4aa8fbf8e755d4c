/*
 * Runs a pull parser over the div-wrapped XML from DslFormat.renderDsl and collects HTML: compute
 * executes one XmlTagHandler per parser event, all sharing one counter, parser and output buffer,
 * until the counter records END_DOCUMENT. The insideUrl flag and urlBuffer carry URL text between
 * handlers. Empty output or any exception yields null.
 */
package app.dict3;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import task.ObjectTask;
import util.DeleteCounter;
import wiki.markup.XmlParsers;

class XmlConverter extends ObjectTask {


    /**
     * Flag to determine if we are currently parsing
     * between open & close <url> tags.
     */
    boolean insideUrl = false;

    /**
     * URL buffer
     */
    StringBuilder urlBuffer = null;

    final String xml;
    final RenderContext context;

    XmlConverter(String xml, RenderContext context) {
        this.xml = xml;
        this.context = context;
    }

    @Override
    public Object compute() {
        String resultXml = null;

        try {
            StringBuilder dictSb = new StringBuilder();
            DeleteCounter counter = new DeleteCounter(-1);
            XmlPullParser parser = XmlParsers.newParser();

            parser.setInput(new StringReader(xml));
            do {

                (new XmlTagHandler(this, counter, parser, dictSb)).execute();

            } while (counter.getEventType() != XmlPullParser.END_DOCUMENT);

            if (dictSb.length() != 0) {
                resultXml = dictSb.toString();
            }
        }
        catch (Exception e) {

        }
        return resultXml;
    }

}
