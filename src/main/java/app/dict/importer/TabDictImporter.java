/*
 * Imports a tab-separated text dictionary line by line: text before the first tab is the headword
 * and the rest is its article. Each line is handed to a VoidTask as its argument, keys are
 * normalized with Strings.toKey and entries go to an IndexWriter. At the end the writer's volume
 * count, the article count and the text format name are stored in the dict.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.dict2.TextBlock;
import app.dict3.TextGroupFormat;
import app.disk.XmlDict;
import app.files.ProgressTask;
import tasks.VoidTask;
import com.cyrezo.fora.kernel.FDLibrary;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import util.Importer;
import util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class TabDictImporter implements Importer {
    private IndexWriter writer;
    private int articleCount;
    private File dataDir;
    private ProgressTask listener;

    public TabDictImporter(File dataDir, ProgressTask listener) {
        this.dataDir = dataDir;
        this.listener = listener;
    }

    /**
     * Returns null on success; on any failure it disposes the writer, logs, and returns the
     * Throwable.
     */
    public Throwable importFile(File sourceFile, XmlDict dict) {
        try {
            //-> open index writer
            this.articleCount = 0;
            this.writer = new IndexWriter(this.dataDir, "dict.index", "dict.data", false, false, 1000 * 1024 * 1024, 1);
            this.writer.openStreams();

            //-> read source file
            final RangeInputStream rangeInput = new RangeInputStream(sourceFile);
            final long fileSize = sourceFile.length();
            BufferedReader reader;
            try {
                // The encoding comes from the dict's "Encoding" value, or null when unset. If
                // opening the reader fails, the raw stream is closed here, since no reader exists
                // yet to close it.
                reader = TextReaders.openReader(rangeInput, dict.getStringOrDefault("Encoding", null));
            } catch (Throwable e) {
                StreamUtils.closeQuietly(rangeInput);
                throw e;
            }
            try {
                String entry;
                while ((entry = reader.readLine()) != null) {
                    new VoidTask() {
                        @Override
                        public void run() throws IOException {
                            String text = (String) arg(0);
                            // Empty lines and lines without a tab are skipped. For
                            // "cat\tfeline\tpet" the key is built from "cat" and the value
                            // "feline, pet" is serialized with "cat" as headword.
                            if (text.length() != 0) {
                                int n = text.indexOf("\t");
                                if (n != -1) {
                                    String oldKey = text.substring(0, n);
                                    String key = Strings.toKey(oldKey);
                                    String value = text.substring(n + 1).replaceAll("\t", ", ");
                                    value = TextBlock.serialize(oldKey, value);
                                    writer.addText(key, value);
                                    ++TabDictImporter.this.articleCount;
                                }
                            }

                            //-> update listener
                            if (TabDictImporter.this.articleCount % 1000 == 0) {
                                listener.onProgress(rangeInput.position(), fileSize);
                                listener.throwIfCancelled();
                            }
                        }
                    }.execute(entry);
                }
            } finally {
                StreamUtils.closeQuietly(reader);
            }

            //-> finish index
            this.writer.finish(this.listener);
            dict.putStringValue("VolumeCount", String.valueOf(this.writer.getVolumeIndex()));
            dict.putStringValue("ArticleCount", String.valueOf(this.articleCount));
            dict.putStringValue("ContentFormat", new TextGroupFormat().getName());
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
