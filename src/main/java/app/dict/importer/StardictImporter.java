/*
 * Imports a StarDict dictionary into the app's index. The .ifo text supplies name, description and
 * content type, and the .idx (plain or gzipped) lists headwords, each with a position and size.
 * The .dict or .dict.dz file holds the article bodies. importFile opens an IndexWriter, reads the
 * info file, opens the article file for random access, then reads index entries one at a time,
 * seeking into the article file for each and writing key plus serialized article. Per-entry
 * reading state lives in fields so the anonymous task can update it, and the outer loop stops once
 * that task sets eof.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.dict2.TextBlock;
import app.dict3.StarDictGroupFormat;
import app.disk.XmlDict;
import app.files.ProgressTask;
import tasks.VoidTask;
import com.cyrezo.fora.kernel.FDLibrary;
import app.files2.FileUtils;
import app.files2.StreamUtils;
import io.gzip.GzipRandomAccessFile;
import io.gzip.ReadOnlyFile;
import io.gzip.SeekableInput;
import archive.ArchiveFormats;
import app.text2.TextHelper;
import util.Importer;
import util.Strings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class StardictImporter implements Importer {
    private IndexWriter writer;
    /**
     * Running count of index bytes consumed, used only as the progress numerator against the
     * estimated index size.
     */
    private long offset;
    private int articleCount;
    private String bookName;
    private String description;
    private DataInputStream input;
    private SeekableInput dictFile;
    private byte[] buffer;
    /**
     * Scratch state for the current index entry: c is the last byte read, len the headword's byte
     * count in buffer, and eof is set when the index stream ends; they are fields so the anonymous
     * task below can assign them.
     */
    private int c;
    private int len;
    private boolean eof;
    /**
     * Starts at 0x30 unless the .ifo gives a sametypesequence; at the end it is passed to
     * StarDictGroupFormat to name the content format.
     */
    private int contentType = 0x30;
    private final File dataDir;
    private final ProgressTask listener;

    public StardictImporter(File dataDir, ProgressTask listener) {
        this.dataDir = dataDir;
        this.listener = listener;
    }

    /**
     * Returns the text after the first "key=" up to the next newline; for "bookname=Foo\n" start
     * is 9 and the result is "Foo". It returns null if the key is absent or its value has no
     * newline after it, so a last line without a line break is ignored.
     */
    private String findValue(String text, String key) {
        int n = text.indexOf(key + "=");
        if (n != -1) {
            int start = n + (key.length() + 1);
            int end = text.indexOf("\n", start);
            if (end != -1) {
                return text.substring(start, end);
            }
        }
        return null;
    }

    /**
     * Returns null on success, or the caught Throwable after disposing the writer and logging it;
     * the index stream and article file are closed in every case.
     */
    public Throwable importFile(File sourceFile, XmlDict dict) {
        try {
            //-> open index writer
            this.articleCount = 0;
            this.writer = new IndexWriter(this.dataDir, "dict.index", "dict.data", false, false, 1000 * 1024 * 1024, 1);
            this.writer.openStreams();
            String fileName = sourceFile.getName();
            String baseName = FileUtils.stripExtension(fileName);
            // For "words.idx.gz" the first strip leaves "words.idx", so a second strip gives the
            // same base name "words" that the .ifo and .dict files use.
            if (fileName.toLowerCase().endsWith(".idx.gz")) {
                baseName = FileUtils.stripExtension(baseName);
            }
            //-> read info file
            File infoFile = new File(sourceFile.getParentFile(), baseName + ".ifo");
            if (infoFile.exists()) {
                String text = FileUtils.readText(infoFile);
                String bookName = this.findValue(text, "bookname");
                if (bookName != null) {
                    this.bookName = bookName;
                }
                String sameTypeSequence = this.findValue(text, "sametypesequence");
                if (sameTypeSequence != null) {
                    // A one-letter sametypesequence is stored as its character code; any longer
                    // sequence uses the fixed value 0x68.
                    this.contentType = sameTypeSequence.length() == 1 ? (int) sameTypeSequence.charAt(0) : 0x68;
                }
                // Description parts are appended in a fixed order, each ending in a newline, with
                // HTML line breaks turned into newlines; the final trim drops the trailing
                // newline. This only runs when the .ifo exists, otherwise bookName and description
                // keep whatever values they already had.
                this.description = "";
                String description = this.findValue(text, "description");
                if (description != null) {
                    description = description.replaceAll("<br>", "\n");
                    this.description += description + "\n";
                }
                String date = this.findValue(text, "date");
                if (date != null) {
                    this.description += "Date: " + date + "\n";
                }
                String author = this.findValue(text, "author");
                if (author != null) {
                    this.description += "Author: " + author + "\n";
                }
                String website = this.findValue(text, "website");
                if (website != null) {
                    this.description += "Website: " + website + "\n";
                }
                String email = this.findValue(text, "email");
                if (email != null) {
                    this.description += "Email: " + email + "\n";
                }
                this.description = this.description.trim();
            }
            //-> read dict file
            File dictPlainFile = new File(sourceFile.getParentFile(), baseName + ".dict");
            // The plain .dict is preferred; the dictzip form is read through GzipRandomAccessFile
            // so seek() works on compressed data. If neither exists, the error names the .dict.dz
            // path.
            if (dictPlainFile.exists()) {
                this.dictFile = new ReadOnlyFile(dictPlainFile);
            } else {
                File dictArchiveFile = new File(sourceFile.getParentFile(), baseName + ".dict.dz");
                if (dictArchiveFile.exists()) {
                    this.dictFile = new GzipRandomAccessFile(dictArchiveFile);
                } else {
                    throw new FileNotFoundException("Can't find file: " + dictArchiveFile.getAbsolutePath());
                }
            }

            //-> read index file
            dict.putStringValue("Name", this.bookName);
            dict.putStringValue("Description", this.description);
            this.articleCount = 0;
            boolean archived = sourceFile.getName().toLowerCase().endsWith(".gz");
            this.input = new DataInputStream(ArchiveFormats.openStream(sourceFile));
            // compressed index: estimate the uncompressed size
            long totalSize = archived ? sourceFile.length() * 5 : sourceFile.length();
            // The buffer starts at 16 KiB, grows by copying, and is reused for both headwords and
            // article bodies across all entries.
            this.buffer = new byte[1024 * 16];
            this.eof = false;
            while (true) {
                new VoidTask() {
                    @Override
                    public void run() throws IOException {
                        len = 0;
                        // Reads the zero-terminated headword byte by byte; read() gives 0 at the
                        // terminator and -1 at end of stream, and both end the loop, while the
                        // buffer doubles whenever it is full.
                        while ((c = input.read()) > 0) {
                            if (len == buffer.length) {
                                buffer = Arrays.copyOf(buffer, buffer.length * 2);
                            }
                            buffer[len + 0] = (byte) c;
                            ++len;
                        }
                        // End of stream before a terminator ends the import; any partial headword
                        // bytes are dropped.
                        if (c == -1) {
                            eof = true;
                            return;
                        }
                        String text = new String(buffer, 0, len, Importer.ENCODING);
                        // After the headword come two big-endian 32-bit ints
                        // (DataInputStream.readInt): the article position in the data file, then
                        // the value used as the article length.
                        int begin = input.readInt();
                        int end = input.readInt();
                        int blockLen = end;
                        // Headwords with no letters or digits are passed over: nothing is written,
                        // counted or added to offset.
                        if (TextHelper.countLetterOrDigits(text) == 0) {
                            return;
                        }
                        if (blockLen < 0) {
                            throw new IOException("Invalid article size: " + blockLen);
                        }
                        dictFile.seek(begin);
                        int total = 0;
                        // Reads the article, growing the buffer to at most blockLen. With a
                        // 16384-byte buffer and blockLen 40000, the first read fills 16384, the
                        // buffer grows to 32768, then to 40000 for the last 7232 bytes. A read
                        // returning zero or less stops early, and blockLen becomes the byte count
                        // actually read.
                        while (total < blockLen) {
                            if (total == buffer.length) {
                                int newLen = (int) Math.min((long) blockLen, (long) buffer.length * 2);
                                buffer = Arrays.copyOf(buffer, newLen);
                            }
                            int n = dictFile.read(buffer, total, Math.min(buffer.length, blockLen) - total);
                            if (n <= 0) {
                                break;
                            }
                            total += n;
                        }
                        blockLen = total;
                        String data = new String(buffer, 0, blockLen, Importer.ENCODING);
                        String value = TextBlock.serialize(text, data);
                        // The article is stored under the normalized headword, with the original
                        // headword kept inside the serialized value.
                        writer.addText(Strings.toKey(text), value);

                        // word, terminating zero, data offset and data size
                        offset += len + 1 + 8;
                        // Checked before the counter increments, so progress and cancellation are
                        // tested at articles 0, 1000, 2000 and so on; a cancellation exception
                        // reaches the catch below.
                        if (articleCount % 1000 == 0) {
                            listener.onProgress(offset, totalSize);
                            listener.throwIfCancelled();
                        }
                        ++articleCount;
                    }
                }.execute();
                // The loop ends only through eof or an exception thrown out of execute.
                if (this.eof) {
                    break;
                }
            }

            //-> finish index
            this.writer.finish(this.listener);
            // The volume count is read from the writer after finish has run.
            dict.putStringValue("VolumeCount", String.valueOf(this.writer.getVolumeIndex()));
            dict.putStringValue("ArticleCount", String.valueOf(this.articleCount));
            dict.putStringValue("ContentFormat", new StarDictGroupFormat(this.contentType).getName());
        } catch (Throwable t) {
            // Failure path: dispose the partly written index; writer stays null if its constructor
            // threw.
            IndexWriter temp = this.writer;
            if (temp != null) {
                temp.dispose();
            }
            FDLibrary.logThrowable(t);
            return t;
        } finally {
            StreamUtils.closeQuietly(this.input);
            StreamUtils.closeQuietly(this.dictFile);
        }
        return null;
    }
}
