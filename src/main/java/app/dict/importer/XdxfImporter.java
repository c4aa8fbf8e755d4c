/*
 * Imports an XDXF dictionary by pulling XML events one at a time, each handled by a VoidTask that
 * shares state through final StringBuilders, Toggle flags and a key list. Title and description
 * elements fill the dict's Name and Description. Each ar element is rebuilt as markup in tagBuf
 * while its k elements collect headwords, and at the closing ar the article is written under every
 * headword. The loop ends when the parser reports END_DOCUMENT, after which the writer is finished
 * and the counts and format name are recorded.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.dict2.TextBlock;
import app.dict3.XdxfGroupFormat;
import app.disk.XmlDict;
import app.files.ProgressTask;
import tasks.VoidTask;
import com.cyrezo.fora.kernel.FDLibrary;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import locale.Language;
import util.DeleteCounter;
import util.Importer;
import util.Strings;
import util.Toggle;
import wiki.markup.XmlParsers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XdxfImporter implements Importer {
    private IndexWriter writer;
    private int articleCount;
    private File dataDir;
    private ProgressTask listener;

    public XdxfImporter(File dataDir, ProgressTask listener) {
        this.dataDir = dataDir;
        this.listener = listener;
    }

    /**
     * Returns null on success, or the Throwable after disposing the writer and logging it.
     */
    public Throwable importFile(File sourceFile, XmlDict dict) {
        try {
            //-> open index writer
            this.articleCount = 0;
            this.writer = new IndexWriter(this.dataDir, "dict.index", "dict.data", false, false, 1000 * 1024 * 1024, 1);
            this.writer.openStreams();

            //-> read source file
            final RangeInputStream rangeInput = RangeInputStream.wrap(StreamUtils.openFile(sourceFile));
            final long fileSize = sourceFile.length();
            try {
                XmlPullParser parser = XmlParsers.newParser();
                parser.setInput(rangeInput, Importer.ENCODING);
                // Holds the latest parser event, starting at -1, so the loop outside the task can
                // test for END_DOCUMENT.
                final DeleteCounter eventState = new DeleteCounter(-1);
                // valueBuf gathers title text, tagBuf the current article's markup, kBuf a key's
                // text outside opt elements, and fullKeyBuf all of the key's text.
                final StringBuilder valueBuf = new StringBuilder();
                final Toggle inTitle = new Toggle(false);
                final StringBuilder tagBuf = new StringBuilder();
                final StringBuilder kBuf = new StringBuilder();
                final StringBuilder fullKeyBuf = new StringBuilder();
                final Toggle inK = new Toggle(false);
                final Toggle inOptional = new Toggle(false);
                // Headwords of the current article in document order; the first one becomes the
                // article's display headword.
                final ArrayList keys = new ArrayList(16);
                // Starts empty so the title handlers can add text before or after it.
                dict.putStringValue("Description", "");
                while (true) {
                    final DeleteCounter state = eventState;
                    final XmlPullParser xpp = parser;
                    new VoidTask() {
                        @Override
                        public void run() throws IOException, XmlPullParserException {
                            //-> parse xml
                            state.setEvent(xpp.next());
                            String tagName = xpp.getName();
                            // These four elements are treated as metadata: their text is gathered
                            // into valueBuf and their own tags are never copied into article
                            // markup.
                            boolean title = "full_name".equalsIgnoreCase(tagName) ||
                                    "title".equalsIgnoreCase(tagName) ||
                                    "full_title".equalsIgnoreCase(tagName) ||
                                    "description".equalsIgnoreCase(tagName);
                            //-> check tag
                            if (state.getEvent() == XmlPullParser.START_TAG) {
                                if ("xdxf".equalsIgnoreCase(tagName)) {
                                    String src = xpp.getAttributeValue(null, "lang_from");
                                    String dst = xpp.getAttributeValue(null, "lang_to");
                                    // A missing lang_from or lang_to defaults to "eng" before
                                    // Language.resolve maps it to the stored code.
                                    dict.putStringValue("SourceLanguage", Language.resolve(src == null ? "eng" : src).code);
                                    dict.putStringValue("TargetLanguage", Language.resolve(dst == null ? "eng" : dst).code);
                                } else if (title) {
                                    inTitle.set(true);
                                    valueBuf.delete(0, valueBuf.length());
                                } else if ("ar".equalsIgnoreCase(tagName)) {
                                    // An opening ar starts a new article by resetting the markup
                                    // and the key list; attributes of ar, k and opt are not
                                    // copied.
                                    tagBuf.delete(0, tagBuf.length());
                                    tagBuf.append("<ar>");
                                    keys.clear();
                                } else if ("k".equalsIgnoreCase(tagName)) {
                                    inK.set(true);
                                    kBuf.delete(0, kBuf.length());
                                    fullKeyBuf.delete(0, fullKeyBuf.length());
                                    tagBuf.append("<k>");
                                } else if ("opt".equalsIgnoreCase(tagName)) {
                                    inOptional.set(true);
                                    tagBuf.append("<opt>");
                                } else {
                                    // Any other element is copied with its attributes so the
                                    // article keeps its formatting.
                                    tagBuf.append("<").append(tagName).append(XmlParsers.attributesOf(xpp)).append(">");
                                }
                            } else if (state.getEvent() == XmlPullParser.END_TAG) {
                                if (title) {
                                    String text = valueBuf.toString().trim();
                                    // full_title text goes before the existing description and
                                    // description text after it, separated by a blank line; trim
                                    // removes that gap when either part is empty.
                                    String description = dict.getStringOrDefault("Description", "").trim();
                                    // Title
                                    if ("full_name".equalsIgnoreCase(tagName) || "title".equalsIgnoreCase(tagName)) {
                                        dict.putStringValue("Name", text);
                                    }
                                    if ("full_title".equalsIgnoreCase(tagName)) {
                                        dict.putStringValue("Description", (text + "\n\n" + description).trim());
                                    }
                                    // Description
                                    if ("description".equalsIgnoreCase(tagName)) {
                                        dict.putStringValue("Description", (description + "\n\n" + text).trim());
                                    }
                                    inTitle.set(false);
                                } else if ("ar".equalsIgnoreCase(tagName)) {
                                    tagBuf.append("</ar>");
                                    String text = tagBuf.toString();
                                    // An ar with no k is not stored. Every key is normalized for
                                    // lookup, while the first raw key is serialized with the
                                    // markup and the result is written as bytes in
                                    // Importer.ENCODING.
                                    if (keys.size() != 0) {
                                        String[] parsedKeys = new String[keys.size()];
                                        for (int n = 0; n < parsedKeys.length; n++) {
                                            parsedKeys[n] = Strings.toKey((String) keys.get(n));
                                        }
                                        String value = TextBlock.serialize((String) keys.get(0), text);
                                        writer.addEntries(parsedKeys, value.getBytes(Importer.ENCODING)); // add to store
                                        ++articleCount;
                                    }
                                    // This is tested at every closing ar, including skipped ones,
                                    // so progress can be reported more than once at the same
                                    // count.
                                    if (articleCount % 1000 == 0) {
                                        listener.onProgress(rangeInput.position(), fileSize);
                                        listener.throwIfCancelled();
                                    }
                                } else if ("k".equalsIgnoreCase(tagName)) {
                                    tagBuf.append("</k>");
                                    // key without optional parts, then the full key if it differs
                                    String plainKey = kBuf.toString();
                                    String fullKey = fullKeyBuf.toString();
                                    keys.add(plainKey);
                                    if (!fullKey.equals(plainKey)) {
                                        keys.add(fullKey);
                                    }
                                    inK.set(false);
                                } else if ("opt".equalsIgnoreCase(tagName)) {
                                    tagBuf.append("</opt>");
                                    inOptional.set(false);
                                } else {
                                    tagBuf.append("</").append(tagName).append(">");
                                }
                            } else if (state.getEvent() == XmlPullParser.TEXT) {
                                String text = xpp.getText();
                                if (inTitle.get()) {
                                    valueBuf.append(text);
                                }
                                // Text inside opt is left out of the plain key but kept in the
                                // full key.
                                if (inK.get() && !inOptional.get()) {
                                    kBuf.append(text);
                                }
                                if (inK.get()) {
                                    fullKeyBuf.append(text);
                                }
                                // All text, including key and title text, also goes into the
                                // article markup, escaped as XML text.
                                tagBuf.append(XmlParsers.escapeText(text));
                            }
                        }
                    }.execute();
                    // eventState and state are the same object, so the event set inside the task
                    // is visible here.
                    if (eventState.getEvent() == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                }
            } finally {
                // rangeInput is closed even if parsing fails; the writer is handled by the outer
                // catch.
                StreamUtils.closeQuietly(rangeInput);
            }

            //-> finish index
            this.writer.finish(this.listener);
            dict.putStringValue("VolumeCount", String.valueOf(this.writer.getVolumeIndex()));
            dict.putStringValue("ArticleCount", String.valueOf(this.articleCount));
            dict.putStringValue("ContentFormat", new XdxfGroupFormat().getName());
        } catch (Throwable t) {
            IndexWriter temp = this.writer;
            if (temp != null) {
                temp.dispose();
            }
            FDLibrary.logThrowable(t);
            return t;
        }
        return null;
    }
}
