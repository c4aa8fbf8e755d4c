/*
 * Builds a sorted term index from (term, content) pairs and splits the output into volume
 * directories with a size cap. Each add escapes the terms and appends one "term, offset, length"
 * line per term to a segment chosen by the term's first character. Segments live in a shared
 * in-memory buffer or a spilled file, and the content is appended once to a temp file. finish then
 * sorts each segment, merges duplicate terms, gathers their content from the temp file into the
 * offset file, writes index lines pointing into it, and dictzip-compresses the offset file.
 * openStreams must run after construction and before the first add; reaching maxBytes triggers
 * finish, a new volume and fresh streams.
 */
package app.dict;

import app.files.Md5Hash;
import app.files.ProgressTask;
import app.ui.DictionaryScreen;
import archive.ArchiveFormats;
import com.cyrezo.fora.kernel.FDLibrary;
import app.files2.FileUtils;
import app.files2.FileWriteStream;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import records.PairRecord;
import records.TripleRecord;
import util.Importer;
import util.Strings;
import tasks.VoidTask;
import wiki.markup.Escaper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

public class IndexWriter implements Importer {
    private File baseDir;
    private String indexFileName;
    private String offsetFileName;
    private boolean sortPrefixed;
    private boolean sortKeyed;
    /**
     * Cap on estimated index bytes plus temp content bytes per volume; reaching it closes the
     * volume inside addEntries.
     */
    private long maxBytes;
    /**
     * Number of the current "Vol-N" directory; initVolume increments it before use.
     */
    private int volumeIndex;
    private File volumeDir;
    private File indexFile = null;
    private OutputStream indexOut;
    /**
     * Sum of segment line bytes written this volume, an estimate of the index size used only for
     * the maxBytes check.
     */
    private long indexBytes = 0;
    private File offsetFile = null;
    private OutputStream offsetOut;
    /**
     * Byte position in the offset file where the next merged content block starts; it is written
     * into each final index line.
     */
    private long offsetPos = 0;
    private File tempFile = null;
    private OutputStream tempOut;
    /**
     * Offset in the temp file where the next content block will go; segment lines record it before
     * the content is written.
     */
    private long tempPos = 0;
    private RandomAccessFile tempReader = null;   // after call to finish()
    private ArrayList<IndexSegment> segments;
    /**
     * initVolume does not reset this, so segment names and group directories keep counting across
     * volumes; finish also uses it to size its line list.
     */
    private int segmentCounter = 0;
    /**
     * Reused gather buffer for one term's merged content; it grows when a term's total length
     * exceeds it and never shrinks.
     */
    private byte[] buffer = new byte[1024];

    public IndexWriter(File base, String indexName, String offsetName,
                       boolean sortPrefixed, boolean rawOffsets,
                       long maxBytes, int volumeNumber) {
        super();
        this.baseDir = base;
        this.indexFileName = indexName;
        this.offsetFileName = offsetName;
        this.sortPrefixed = sortPrefixed;
        this.sortKeyed = rawOffsets;
        this.maxBytes = maxBytes;
        // Example: volumeNumber 1 stores 0 here, then initVolume raises it to 1 and uses "Vol-1";
        // volumeNumber -1 stores -2, becomes -1, and writes straight into baseDir.
        this.volumeIndex = volumeNumber - 1;
        initVolume();
    }

    public void addText(String term, String content) throws IOException {
        // Empty terms are dropped before encoding; addEntries also skips a term that comes out
        // empty after escaping.
        if (term.length() == 0) return;
        byte[] text = content.getBytes(CHARSET);
        addBytes(term, text);
    }

    public void addBytes(String term, byte[] content) throws IOException {
        if (term.length() == 0) return;
        addEntries(new String[] { term }, content);
    }

    public void addEntries(String[] input, byte[] content) throws IOException {
        String[] raw = input;
        int len = raw.length;
        int written = 0;
        // Every kept term gets a line with the same offset and length, so all terms of one call
        // share one stored copy of the content.
        for (int i = 0; i < len; i++) {
            String word = Escaper.escape(raw[i]);
            if (word.length() != 0) {
                // line format: term \t offset \t length \n
                byte[] term = word.getBytes(CHARSET);
                IndexSegment seg = segmentFor(word);
                OutputStream out = seg.openOutput();
                out.write(term);
                out.write('\t');
                // tempPos is read before the content is written below, so it marks the content's
                // start in the temp file.
                byte[] offset = Strings.formatLong(tempPos).getBytes(CHARSET);
                out.write(offset);
                out.write('\t');
                byte[] length = Strings.formatLong(content.length).getBytes(CHARSET);
                out.write(length);
                out.write('\n');
                // Example: a 3-byte term with a 4-character offset and a 2-character length adds
                // 3+1+4+1+2+1 = 12 bytes.
                indexBytes +=
                        term.length + 1 + offset.length + 1 + length.length + 1;
                written++;
            }
        }
        // Content is stored only when at least one term was kept, so a call whose terms all escape
        // to empty leaves no trace.
        if (written != 0) {
            tempOut.write(content);
            tempPos += content.length;
            // The volume that crosses the limit keeps this entry; the next entry starts a new
            // directory with new temp, index and offset files and an empty segment list.
            if (indexBytes + tempPos >= maxBytes) {
                finish(null);
                initVolume();
                openStreams();
            }
        }
    }

    /**
     * Returns the segment whose prefix starts the term; a segment's prefix is the first character
     * of the term that created it, so each volume ends up with one segment per leading character.
     */
    private IndexSegment segmentFor(String term) throws IOException {
        ArrayList localSegments = segments;
        int len = localSegments.size();
        IndexSegment seg = null;
        for (int i = 0; i < len; i++) {
            IndexSegment candidate = (IndexSegment) localSegments.get(i);
            if (term.startsWith(candidate.getPrefix())) {
                seg = candidate;
                break;
            }
        }
        if (seg == null) {
            // Example: counters 0 to 249 go to "group-0" and 250 goes to "group-1", so no group
            // directory holds more than 250 segment files.
            String prefixDir = "group-" + segmentCounter / 250;
            String name = "seg_" + (segmentCounter++) + ".segment";
            seg = new IndexSegment(new File(volumeDir, prefixDir), name, term);
            localSegments = segments;
            len = localSegments.size();
            int flushNeeded = 0;
            // The new segment is not yet in the list, so only existing segments with an open
            // output stream are counted.
            for (int i = 0; i < len; i++) {
                IndexSegment candidate = (IndexSegment) localSegments.get(i);
                if (candidate.hasOpenOut()) flushNeeded++;
            }
            // too many open segment streams: flush the first 17 of them
            if (flushNeeded > 136) {
                int flushed = 0;
                for (int i = 0; i < len; i++) {
                    IndexSegment candidate =
                            (IndexSegment) localSegments.get(i);
                    if (candidate.hasOpenOut()) {
                        candidate.flush();
                        // Because of the post-increment the check sees 0 through 16, so the loop
                        // stops right after the seventeenth flush.
                        if (flushed++ >= 16) break;
                    }
                }
            }
            segments.add(seg);
        }
        return seg;
    }

    /**
     * Moves to the next volume with a new directory, new file handles and an empty segment list;
     * it opens no streams, so openStreams must follow.
     */
    private void initVolume() {
        volumeDir =
                ++volumeIndex >= 0 ? new File(baseDir, "Vol-" + volumeIndex) : baseDir;
        FileUtils.mkdirs(volumeDir);
        indexFile = new File(volumeDir, indexFileName);
        offsetFile = new File(volumeDir, offsetFileName);
        segments = new ArrayList<>(128);
        tempFile = new File(volumeDir, FDLibrary.shortId() + ".tmp");
    }

    /**
     * Each close is guarded on its own, so one failure is logged and the rest still run; stream
     * fields stay set, and segments are flushed last with their errors ignored.
     */
    private void closeStreams() {
        try {
            if (indexOut != null) indexOut.close();
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
        }
        try {
            if (offsetOut != null) offsetOut.close();
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
        }
        try {
            if (tempOut != null) tempOut.close();
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
        }
        try {
            if (tempReader != null) tempReader.close();
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
        }
        if (segments != null) {
            for (IndexSegment seg : segments) {
                try {
                    seg.flush();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Several segments share one group directory, so it is removed only once its last file is
     * gone.
     */
    private void cleanEmptyDirs() {
        ArrayList localSegments = segments;
        int len = localSegments.size();
        for (int i = 0; i < len; i++) {
            ((IndexSegment) localSegments.get(i)).removeIfEmpty();
        }
    }

    private void deleteSegments() {
        ArrayList localSegments = segments;
        int len = localSegments.size();
        for (int i = 0; i < len; i++) {
            ((IndexSegment) localSegments.get(i)).delete();
        }
    }

    /**
     * Opens the temp, index and offset files of the current volume and resets their counters; if
     * any open fails it logs and returns false, and the earlier streams may stay open.
     */
    public boolean openStreams() {
        try {
            tempOut = new FileWriteStream(tempFile);
            tempPos = 0;
            indexOut = new FileWriteStream(indexFile);
            indexBytes = 0;
            offsetOut = new FileWriteStream(offsetFile);
            offsetPos = 0;
            return true;
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
        }
        return false;
    }

    /**
     * Discards only the current volume: it closes streams, drops segment files and memory buffers,
     * removes empty group directories and deletes this volume's index, offset and temp files.
     * Volumes already finished by a rollover stay on disk, and all errors are swallowed.
     */
    public void dispose() {
        closeStreams();
        try {
            deleteSegments();
        } catch (Exception ignored) {}
        try {
            cleanEmptyDirs();
        } catch (Exception ignored) {}
        ArrayList<File> exceptions = new ArrayList<>(4);
        if (indexFile != null) exceptions.add(indexFile);
        if (offsetFile != null) exceptions.add(offsetFile);
        if (tempFile != null) exceptions.add(tempFile);
        for (File del : exceptions) {
            try {
                FileUtils.deleteRecursively(del);
            } catch (Exception ignored) {}
        }
    }

    public void finish(ProgressTask task) throws IOException {
        if (task != null) {
            task.onProgress(0, 100);
            task.onMessage(DictionaryScreen.getInstance()
                    .getString("option_import_indexer_sorting_articles"));
        }
        // Flushing every segment first pushes buffered lines into the memory buffer or the file,
        // so openInput sees all of them.
        ArrayList localSegments = segments;
        int segCount = localSegments.size();
        for (int i = 0; i < segCount; i++) {
            ((IndexSegment) localSegments.get(i)).flush();
        }
        ArrayList<IndexSegment> localList = segments;
        // Segments are written in order of their single-character prefix and each is sorted
        // inside, so the whole index file ends up in String.compareTo order of terms.
        Collections.sort(localList, new Comparator<IndexSegment>() {
            public int compare(IndexSegment x, IndexSegment y) {
                return x.getPrefix().compareTo(y.getPrefix());
            }
        });
        // The temp file is closed for writing and reopened for random reads, since each term's
        // content blocks are fetched by seek.
        tempOut.close();
        tempReader = new RandomAccessFile(tempFile, "r");
        segCount = segments.size();
        for (int c = 0; c < segCount; c++) {
            if (task != null) {
                task.onProgress(c, segCount);
            }
            new VoidTask() {
                @Override
                public void perform() throws IOException {
                    IndexSegment seg = (IndexSegment) argument(0);
                    // The initial capacity is only a size hint spread over all segments created so
                    // far; max guards against division by zero.
                    ArrayList<String> data =
                            new ArrayList<>(300000 / Math.max(1, segmentCounter));
                    BufferedReader reader =
                            TextReaders.newReader(seg.openInput(), CHARSET);
                    String line;
                    while ((line = reader.readLine()) != null) data.add(line);
                    reader.close();
                    // Sorting whole lines puts the lines of one term together, ordered by their
                    // offset text compared as characters.
                    Collections.sort(data, new Comparator<String>() {
                        public int compare(String x, String y) {
                            return x.compareTo(y);
                        }
                    });
                    // lines stays sorted by the MD5 key of the term, so binary search finds an
                    // existing entry for a repeated term. A match appends the offset and length,
                    // and a miss inserts at -ix-1 and seeds the new entry's own lists.
                    ArrayList<SortEntry> lines = new ArrayList<>(data.size());
                    for (String datum : data) {
                        SortEntry e = new SortEntry(datum);
                        int ix = Collections.binarySearch(lines, e, new Comparator<SortEntry>() {
                            public int compare(SortEntry x, SortEntry y) {
                                return x.getKey().compareTo(y.getKey());
                            }
                        });
                        if (ix >= 0) {
                            SortEntry entry = (SortEntry) lines.get(ix);
                            entry.offsets.add(e.offset);
                            entry.lengths.add(e.length);
                        } else {
                            ix = -ix - 1;
                            lines.add(ix, e);
                            e.offsets.add(e.offset);
                            e.lengths.add(e.length);
                        }
                    }
                    // Reorders the merged entries by term text for output, since key order is not
                    // term order.
                    Collections.sort(lines, new Comparator<SortEntry>() {
                        public int compare(SortEntry x, SortEntry y) {
                            return x.term.compareTo(y.term);
                        }
                    });
                    for (SortEntry e : lines) {
                        ArrayList offsets = e.offsets;
                        ArrayList lengths = e.lengths;
                        int bufLen, len = 0;
                        // Total bytes of all the term's content blocks, used to size the buffer
                        // before gathering.
                        for (Object length : lengths) {
                            len += (int) (long) (Long) length;
                        }
                        if (buffer.length < len) {
                            buffer = new byte[len];
                        }
                        bufLen = 0;
                        // Blocks are copied back to back into buffer, and bufLen adds up the byte
                        // counts that read returns.
                        for (int i = 0; i < offsets.size(); i++) {
                            tempReader.seek((long) offsets.get(i));
                            int read = (int) (long) (Long) lengths.get(i);
                            bufLen += tempReader.read(buffer, bufLen, read);
                        }
                        // Treats the gathered bytes as 6-byte records and sorts them in place with
                        // TripleRecord.ORDER; bytes past the last full record stay as they are.
                        // Example: bufLen 20 gives 3 records and 2 untouched bytes.
                        if (sortPrefixed) {
                            int triples = bufLen / 6;
                            ArrayList triple = new ArrayList<>(triples);
                            for (int i2 = 0; i2 < triples; i2++) {
                                triple.add(new TripleRecord(buffer, i2 * 6));
                            }
                            Collections.sort(triple, TripleRecord.ORDER);
                            for (int i2 = 0; i2 < triples; i2++) {
                                ((TripleRecord) triple.get(i2)).writeTo(buffer, i2 * 6);
                            }
                        }
                        // The same in-place 6-byte sort, using PairRecord.ORDER. If both flags are
                        // set this sort runs last, and because Collections.sort is stable, ties
                        // keep the triple order.
                        if (sortKeyed) {
                            int pairs = bufLen / 6;
                            ArrayList pair = new ArrayList<>(pairs);
                            for (int i2 = 0; i2 < pairs; i2++) {
                                pair.add(new PairRecord(buffer, i2 * 6));
                            }
                            Collections.sort(pair, PairRecord.ORDER);
                            for (int i2 = 0; i2 < pairs; i2++) {
                                ((PairRecord) pair.get(i2)).writeTo(buffer, i2 * 6);
                            }
                        }
                        // Final index line: the term, then the block's start and length in the
                        // offset file rather than in the temp file.
                        indexOut.write(e.term.getBytes(CHARSET));
                        indexOut.write('\t');
                        indexOut.write(Strings.formatLong(offsetPos).getBytes(CHARSET));
                        indexOut.write('\t');
                        indexOut.write(Strings.formatLong(bufLen).getBytes(CHARSET));
                        indexOut.write('\n');
                        offsetOut.write(buffer, 0, bufLen);
                        offsetPos += bufLen;
                    }
                    // Once written, the segment's file and memory buffer are released right away.
                    seg.delete();
                }
            }.execute(segments.get(c));
            if (task != null) {
                task.onProgress(c + 1, segCount);
                // Checked after each segment, so a cancel leaves the volume partly written with
                // later segments still pending.
                task.throwIfCancelled();
            }
        }
        tempReader.close();
        if (task != null) {
            task.onMessage(DictionaryScreen.getInstance()
                    .getString("option_import_indexer_cleaning_up"));
        }
        // Its content has already been copied into the offset file, so the temp file is removed
        // before compression.
        FileUtils.deleteRecursively(tempFile);
        cleanEmptyDirs();
        if (task != null) {
            task.onProgress(100, 100);
        }
        // Closes the index and offset streams so the offset file is complete before it is measured
        // and compressed.
        closeStreams();
        if (task != null) {
            task.reset();
            task.setTotalFromFile(offsetFile);
            task.reportCurrent();
            task.onMessage(DictionaryScreen.getInstance()
                    .getString("option_import_indexer_compressing"));
        }
        File compressed = FileUtils.appendSuffix(offsetFile, ".dz");
        // Only on success is the raw offset file deleted and offsetFile pointed at the .dz copy;
        // otherwise the uncompressed file stays.
        if (ArchiveFormats.DICTZIP.compress(null, offsetFile, compressed, task)) {
            FileUtils.deleteRecursively(offsetFile);
            offsetFile = compressed;
        }
    }

    /**
     * Negative when output goes straight into baseDir.
     */
    public int getVolumeIndex() {
        return volumeIndex;
    }

    /**
     * Holds the unsorted index lines for one leading character; its bytes live in the shared
     * static map until they pass 16 KiB, then in its own file.
     */
    static class IndexSegment {
        private File dir;
        private File file;
        private String path;
        private String prefix;
        private boolean onDisk;
        private BufferedOutputStream out;
        /**
         * Static, so all IndexWriter instances share it, keyed by absolute segment path; an entry
         * stays until it is spilled or deleted.
         */
        private static final HashMap memoryBuffers = new HashMap<>();

        public IndexSegment(File dir, String fileName, String prefix) {
            this.dir = dir;
            this.file = new File(dir, fileName);
            this.path = this.file.getAbsolutePath();
            // Keeps only the first character, and an empty string becomes a single space, so the
            // prefix always has length 1.
            this.prefix = prefix.substring(0, Math.min(1, prefix.length()));
            while (this.prefix.length() < 1) {
                this.prefix += " ";
            }
            onDisk = false;
            out = null;
        }

        private void closeOut() throws IOException {
            if (out != null) {
                out.close();
                out = null;
            }
        }

        // moves the in-memory buffer to the segment file once it exceeds 16 KiB
        private boolean spillToDisk() throws IOException {
            if (!onDisk) {
                HashMap buffers = memoryBuffers;
                ByteArrayOutputStream buf =
                        (ByteArrayOutputStream) buffers.get(path);
                // The size counts only bytes that have reached the byte array; bytes still held by
                // the open BufferedOutputStream are not counted until it is flushed or closed.
                if (buf != null && buf.size() > 16384) {
                    closeOut();
                    FileUtils.createParentDirs(file);
                    StreamUtils.copyToFile(new ByteArrayInputStream(buf.toByteArray()), file);
                    // After the copy the map entry is dropped and onDisk set, so the memory is
                    // freed and later writes append to the file.
                    buffers.remove(path);
                    onDisk = true;
                    return true;
                }
            }
            return false;
        }

        public void flush() throws IOException {
            // Closing first pushes buffered bytes into the memory buffer or the file, so the size
            // check and later reads see them.
            closeOut();
            spillToDisk();
        }

        public void delete() {
            FileUtils.deleteRecursively(file);
            // also clears memory buffer
            memoryBuffers.remove(path);
        }

        /**
         * Checks the segment's group directory, not its file.
         */
        public void removeIfEmpty() {
            if (dir.isDirectory()) {
                if (dir.list().length == 0) {
                    FileUtils.deleteRecursively(dir);
                }
            }
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * Callers must flush first, because bytes still in the open output stream are not visible
         * here; the in-memory case reads a copy of the buffer.
         */
        public InputStream openInput() throws FileNotFoundException {
            if (onDisk) {
                return new FileInputStream(file);
            } else {
                ByteArrayOutputStream buffer =
                        (ByteArrayOutputStream) memoryBuffers.get(path);
                return new ByteArrayInputStream(buffer.toByteArray());
            }
        }

        /**
         * Reuses an open stream if there is one; otherwise it opens the file in append mode or
         * wraps the path's buffer, creating a 32 KiB buffer the first time.
         */
        public OutputStream openOutput() throws IOException {
            if (out == null) {
                if (onDisk) {
                    out = new BufferedOutputStream(new FileOutputStream(file, true));
                } else {
                    HashMap buffers = memoryBuffers;
                    ByteArrayOutputStream buffer =
                            (ByteArrayOutputStream) buffers.get(path);
                    if (buffer == null) {
                        buffer = new ByteArrayOutputStream(32768);
                        buffers.put(path, buffer);
                    }
                    out = new BufferedOutputStream(buffer);
                }
            }
            // A spill closes out and flips onDisk, so the recursive call opens the file in append
            // mode and does not spill again.
            if (spillToDisk()) {
                return openOutput();
            } else {
                return out;
            }
        }

        public boolean hasOpenOut() {
            return out != null;
        }

    }

    /**
     * One parsed segment line; offsets and lengths collect the blocks of all lines merged into it.
     */
    public static class SortEntry {
        public String term;
        public long offset;
        public long length;
        public ArrayList offsets = new ArrayList<>(8);
        public ArrayList lengths = new ArrayList<>(8);
        private Md5Hash key = null;

        /**
         * Parses "term TAB offset TAB length": the term is everything before the first tab and the
         * length everything after the second.
         */
        public SortEntry(String line) {
            int i1 = line.indexOf("\t");
            int i2 = line.indexOf("\t", i1 + 1);
            term = line.substring(0, i1);
            offset = Strings.parseLong(line.substring(i1 + 1, i2));
            length = Strings.parseLong(line.substring(i2 + 1));
        }

        /**
         * MD5 of the term's CHARSET bytes, computed once and cached; if encoding throws, an empty
         * byte array is hashed instead.
         */
        public Md5Hash getKey() {
            if (key == null) {
                byte[] buffer;
                try {
                    buffer = term.getBytes(CHARSET);
                } catch (Exception ignored) {
                    buffer = new byte[0];
                }
                key = Md5Hash.md5Of(buffer, 0, buffer.length);
            }
            return key;
        }

        /**
         * Equality and hashing use the term only, in line with the key-based merge in finish.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SortEntry sortEntry = (SortEntry) o;
            return Objects.equals(term, sortEntry.term);
        }

        public int hashCode() {
            return (term != null) ? term.hashCode() : 0;
        }

    }

    /* the names other files call these by */
    public boolean open() { return openStreams(); }
    public void add(String term, byte[] content) throws IOException { addBytes(term, content); }
    public void addAll(String[] input, byte[] content) throws IOException { addEntries(input, content); }
    public void sort(ProgressTask task) throws IOException { finish(task); }
    public void discard() { dispose(); }
}
