/*
 * Keeps a gzip-compressed text file of timestamped entries, one line of timestamp, tab and text
 * each, stored newest first, and changes it only inside tasks on the shared worker thread while
 * holding the static lock. Edits use a rewrite pattern: the file is streamed line by line into a
 * temp file, the temp then replaces the original, and the temp is deleted afterwards whatever
 * happened. Reads parse each line into an Entry and silently skip lines that fail to parse.
 * ensureExists is called before reading, so a missing file reads as an empty list. Results and
 * completion callbacks run on the worker thread.
 */
package app.disk;

import app.files.ProgressTask;
import app.files2.CountingWriter;
import app.files2.FileUtils;
import app.files2.FileWriteStream;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import app.text2.TextHelper;
import com.cyrezo.fora.kernel.FDLibrary;
import util.Importer;
import util.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class DiskList extends Strings {

  /**
   * The single worker thread and this lock together serialize the disk operations in this class,
   * so a rewrite never interleaves with a read of the same file.
   */
  public static final SerialWorker worker = new SerialWorker("DiskListWorker");
  public static final Object lock = new Object();
  /**
   * Orders entries newest first; equal timestamps fall back to text order, so entries with
   * distinct texts always get a definite order.
   */
  private static Comparator<Entry> comparator = new Comparator<Entry>() {
      @Override
      public int compare(Entry e0, Entry e1) {
          if (e1.timestamp > e0.timestamp) return 1;
          if (e1.timestamp < e0.timestamp) return -1;
          int v = e0.text.compareTo(e1.text);
          // Clamps the compareTo difference to -1, 0 or 1.
          v = Integer.compare(v, 0);
          return v;
      }
  };

  /**
   * Copies each parseable entry that the filter accepts into the temp file and swaps it in, so
   * unparseable lines vanish from the file. The callback runs after cleanup whether the rewrite
   * succeeded or failed, still inside the lock.
   */
  private static void rewriteFiltered(final File diskFile, final EntryFilter filter, final Runnable run) {
    worker.submit(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          ensureExists(diskFile);
          BufferedReader reader = null;
          BufferedWriter writer = null;
          try {
            reader = openReader(diskFile);
            writer = openWriter(getTempFile(diskFile));
            for (; ; ) {
              String line = reader.readLine();
              if (line == null) break;
              // Blank lines are skipped and not written back.
              if (line.length() == 0) continue;
              Entry entry = null;
              try {
                entry = new Entry(line);
              } catch (Exception ex) {
              }
              if (entry != null) {
                if (filter.accept(entry)) {
                  writer.write(entry.toLine());
                  writer.write("\n");
                }
              }
            }
            // Both streams are closed before replaceFile so the written data is flushed out before
            // the temp file is moved into place.
            reader.close();
            writer.close();
            replaceFile(diskFile);
          } catch (Exception ex) {
            FDLibrary.logThrowable(ex);
          } finally {
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(writer);
            // The temp is removed whether or not the swap happened, so a failed run leaves no
            // stale temp behind for the next rewrite.
            discardTemp(diskFile);
          }
          if (run != null) run.run();
        }
      }
    });
  }

  /**
   * Stacks gzip decoding and charset decoding over the file stream; the file must already hold a
   * gzip stream, which is why callers call ensureExists first.
   */
  private static BufferedReader openGzipReader(File diskFile) throws IOException {
    BufferedReader bufferedReader = null;
    RangeInputStream rangeStream = new RangeInputStream(diskFile);
    GZIPInputStream gzipStream = new GZIPInputStream(rangeStream);
    bufferedReader = TextReaders.bufferedReader(gzipStream, Importer.CHARSET);
    return bufferedReader;
  }

  /**
   * Layers file stream, gzip compressor, charset encoder, counting wrapper and buffer, so text
   * written to the result is buffered, counted, encoded and compressed in that order.
   */
  private static BufferedWriter openGzipWriter(File diskFile) throws IOException {
    BufferedWriter writer = null;
    CountingWriter countingWriter = null;
    FileWriteStream fileWriteStream = new FileWriteStream(diskFile);
    GZIPOutputStream gzip = new GZIPOutputStream(fileWriteStream);
    OutputStreamWriter outWriter = new OutputStreamWriter(gzip, Importer.CHARSET);
    countingWriter = new CountingWriter(outWriter);
    writer = new BufferedWriter(countingWriter);
    return writer;
  }

  /**
   * When the rename fails the temp contents are copied in place. A failed copy throws, so
   * callers log it and run their cleanup.
   */
  private static void replaceWithTemp(File diskFile) throws IOException {
    // Deleting the original first frees the target name for the rename.
    FileUtils.deleteRecursively(diskFile);
    if (!tempFile(diskFile).renameTo(diskFile)) {
      StreamUtils.copyStreamToFile(new FileInputStream(tempFile(diskFile)), diskFile);
    }
  }

  /**
   * Hands the work to the same worker, so it runs in order with the other queued operations.
   */
  public static void append(final File diskFile, final String text, final int limit, final ResultCallback resultCallback, final ProgressTask progressTask) {
    worker.submit(new AppendTask(limit, diskFile, text, progressTask, resultCallback));
  }

  /**
   * Keeps entries whose age, now minus timestamp, is at most age. With now 10000 and age 3000,
   * timestamp 7000 (age 3000) stays and 6000 (age 4000) goes. Future timestamps give a negative
   * age and stay. now is taken at call time, not when the worker runs.
   */
  public static void pruneOlderThan(final File diskFile, final long age, Runnable callback) {
    final long now = System.currentTimeMillis();
    rewriteFiltered(diskFile, new EntryFilter() {
      @Override
      public boolean accept(Entry entry) {
        return age >= now - entry.timestamp;
      }
    }, callback);
  }

  public static void ensureExists(File diskFile) {
    if (!diskFile.isFile()) {
      try {
        // Writes the gzip form of zero bytes rather than a zero-length file, so openReader can
        // treat the new file as an empty list.
        StreamUtils.copy(new ByteArrayInputStream(new byte[0]), new GZIPOutputStream(new FileWriteStream(diskFile)));
      } catch (Exception ex) {
        FDLibrary.logThrowable(ex);
      }
    }
  }

  static Comparator<Entry> getComparator() {
    return comparator;
  }

  /**
   * These package-level wrappers give other classes in the package the same temp, reader, writer
   * and replace steps used here.
   */
  static void discardTemp(File diskFile) {
    deleteTempFile(diskFile);
  }

  static File getTempFile(File diskFile) {
    return tempFile(diskFile);
  }

  static BufferedReader openReader(File diskFile) throws IOException {
    return openGzipReader(diskFile);
  }

  static BufferedWriter openWriter(File diskFile) throws IOException {
    return openGzipWriter(diskFile);
  }

  static void replaceFile(File diskFile) throws IOException {
    replaceWithTemp(diskFile);
  }

  /**
   * Inserts newEntry into the newest-first file in one streaming pass, keeping timestamp order
   * without loading the whole file into memory.
   */
  public static void addEntry(final File diskFile, final Entry newEntry, final Runnable callback) {
    worker.submit(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          ensureExists(diskFile);
          BufferedReader reader = null;
          BufferedWriter writer = null;
          try {
            reader = openReader(diskFile);
            writer = openWriter(getTempFile(diskFile));
            // Entries are copied through a short queue so newEntry can be inserted by timestamp
            ArrayList<Entry> queue = new ArrayList<Entry>(3);
            boolean isDone = false;
            for (; ; ) {
              String line = reader.readLine();
              if (line == null) break;
              if (line.length() != 0) {
                try {
                  Entry entry = new Entry(line);
                  queue.add(entry);
                } catch (Exception ex) {
                }
              }
              if (queue.size() == 0) continue;
              // Being newer than the head of the queue means newEntry belongs in front of it; this
              // is how an entry newer than the whole file ends up first.
              if (!isDone) {
                if (newEntry.timestamp > queue.get(0).timestamp) {
                  queue.add(0, newEntry);
                  isDone = true;
                }
              }
              // Otherwise it goes between the last two queued entries when the earlier one is at
              // least as new and the later one is strictly older, so equal timestamps place
              // newEntry after the existing entries with that time. With a file of 30, 20, 10 and
              // newEntry 25, the queue [30, 20] becomes [30, 25, 20], then 30 is written and 25,
              // 20, 10 follow.
              if (!isDone) {
                if (queue.size() > 1) {
                  long prev = queue.get(queue.size() - 2).timestamp;
                  if (prev >= newEntry.timestamp) {
                    long last = queue.get(queue.size() - 1).timestamp;
                    if (last < newEntry.timestamp) {
                      queue.add(queue.size() - 1, newEntry);
                      isDone = true;
                    }
                  }
                }
              }
              // Two entries stay queued, which is the pair the next line's placement check
              // compares against.
              while (queue.size() > 2) {
                Entry e = queue.get(0);
                queue.remove(0);
                writer.write(e.toLine());
                writer.write("\n");
              }
            }
            // Still unplaced at the end means newEntry is older than every entry or the file had
            // none, so it is written last.
            if (!isDone) {
              queue.add(newEntry);
            }
            for (Entry entry : queue) {
              writer.write(entry.toLine());
              writer.write("\n");
            }
            reader.close();
            writer.close();
            replaceFile(diskFile);
          } catch (Exception ex) {
            FDLibrary.logThrowable(ex);
          } finally {
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(writer);
            discardTemp(diskFile);
          }
          // Runs even when the rewrite failed.
          if (callback != null) callback.run();
        }
      }
    });
  }

  /**
   * Deletion runs on the worker under the lock, so it waits for any operation already queued.
   */
  public static void deleteFile(final File diskFile, final Runnable run) {
    worker.submit(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          FileUtils.deleteRecursively(diskFile);
          if (run != null) {
            run.run();
          }
        }
      }
    });
  }

  /**
   * Drops every entry with exactly this timestamp, including each duplicate that shares it.
   */
  public static void removeByTime(final File diskFile, final long timestamp, final Runnable run) {
    rewriteFiltered(diskFile, new EntryFilter() {
      @Override
      public boolean accept(Entry entry) {
        return entry.timestamp != timestamp;
      }
    }, run);
  }

  private static void deleteTempFile(File diskFile) {
    if (tempFile(diskFile).isFile()) {
      FileUtils.deleteRecursively(tempFile(diskFile));
    }
  }

  /**
   * Streams the file and returns up to limit entries after passing over the first skip parseable
   * ones. It also returns the positions in the result list where the calendar day differs from the
   * previous kept entry, for date separators. The callback fires on the worker, under the lock.
   */
  public static void readEntries(final File diskFile, final int skip, final int limit, final ResultCallback resultCallback) {
    worker.submit(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          ArrayList<Entry> resultList = new ArrayList<Entry>();
          ArrayList<Integer> separatorIndices = new ArrayList<Integer>();
          ensureExists(diskFile);
          // Presizes the list from the compressed file size divided by 24 bytes; this is only a
          // capacity hint and does not bound the result.
          resultList.ensureCapacity((int)(diskFile.length() / (8L + 8L + 8L)));
          {
            BufferedReader reader = null;
            try {
              reader = openReader(diskFile);
              int lineno = 0;
              long ts = Long.MAX_VALUE;
              for (; ; ) {
                String line = reader.readLine();
                if (line == null) break;
                if (line.length() != 0) {
                  Entry entry = null;
                  try {
                    entry = new Entry(line);
                  } catch (Exception ex) {
                  }
                  if (entry != null) {
                    // skip counts parseable entries only; blank and broken lines do not use it up.
                    if (lineno >= skip) {
                      // ts starts at Long.MAX_VALUE and then holds the previous kept entry's time,
                      // so each kept entry's day is compared with the one before it.
                      if (FDLibrary.startOfDay(ts) - FDLibrary.startOfDay(entry.timestamp) != 0) {
                        separatorIndices.add(resultList.size());
                      }
                      resultList.add(entry);
                      ts = entry.timestamp;
                    }
                    lineno += 1;
                  }
                }
                // Checked after every line, so reading stops as soon as limit entries are kept.
                if (resultList.size() >= limit) {
                  break;
                }
              }
            } catch (Exception ex) {
              FDLibrary.logThrowable(ex);
            } finally {
              StreamUtils.closeQuietly(reader);
            }
          }
          // Sorting after reading puts the result newest first, whatever order the file held.
          Collections.sort(resultList, DiskList.getComparator());
          if (resultCallback != null) {
            int[] intArray = new int[separatorIndices.size()];
            for (int i = 0; i < intArray.length; i++) {
              intArray[i] = separatorIndices.get(i);
            }
            resultCallback.onResult(resultList.toArray(new Entry[0]), intArray);
          }
        }
      }
    });
  }

  /**
   * Counts by reading every entry with no limit, so the cost grows with the file; unparseable
   * lines are not counted.
   */
  public static void countEntries(final File diskFile, final CountCallback callback) {
    readEntries(diskFile, 0, Integer.MAX_VALUE, new ResultCallback() {
      @Override
      public void onResult(Entry[] entries, int[] rangeResults) {
        if (callback != null) {
          callback.onCount(entries.length);
        }
      }
    });
  }

  /**
   * Temp files live in one DiskList folder under the app root and are named after the disk file's
   * name plus .tmp.
   */
  private static File tempFile(File diskFile) {
    return new File(FDLibrary.getFileInRootDir("DiskList"), diskFile.getName() + ".tmp");
  }

  /**
   * One line of the file; equality and hash use the text only, so two entries with the same text
   * are equal whatever their timestamps.
   */
  public static class Entry {
    public long timestamp;
    public String text;

    public Entry(long text0, String text1) {
      timestamp = text0;
      // Tabs and line breaks become spaces so the text cannot break the one-line, tab-separated
      // format.
      text = text1.replaceAll("[\r\n\t]", " ");
    }

    public String toLine() {
      return "" + timestamp + "\t" + text;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Entry entry = (Entry) o;
      return Objects.equals(text, entry.text);
    }

    @Override
    public int hashCode() {
      return text != null ? text.hashCode() : 0;
    }

    /**
     * Splits at the first tab; a line without one makes indexOf return -1 and substring throw,
     * which the callers catch before skipping the line.
     */
    public Entry(String line) {
      int tabIndex = line.indexOf("\t");
      timestamp = Long.parseLong(line.substring(0, tabIndex));
      text = line.substring(tabIndex + 1);
    }
  }

  private interface EntryFilter {
    boolean accept(Entry entry);
  }

  public static interface CountCallback {
    void onCount(int count);
  }

  public static interface ResultCallback {
    void onResult(Entry[] resultEntries, int[] rangeResults);
  }

  /**
   * Orders by TextHelper.matchRank of the query against each text, lower rank first, then newest
   * first for equal ranks.
   */
  static class SimilarityComparator implements Comparator<DiskList.Entry> {
    private String query;

    public SimilarityComparator(String query) {
      this.query = query;
    }

    public int compareBySimilarity(DiskList.Entry e0, DiskList.Entry e1) {
      int rank0 = TextHelper.matchRank(query, e0.text);
      int rank1 = TextHelper.matchRank(query, e1.text);
      if (rank0 > rank1) return 1;
      if (rank0 < rank1) return -1;

      return getComparator().compare(e0, e1);
    }

    @Override
    public int compare(DiskList.Entry e0, DiskList.Entry e1) {
      return compareBySimilarity(e0, e1);
    }
  }

  /* the names other files call addEntry and removeByTime by */
  public static class LogEntry extends Entry {
    public LogEntry(long timestamp, String text) { super(timestamp, text); }
  }

  public static void appendEntry(File diskFile, Entry newEntry, Runnable callback) { addEntry(diskFile, newEntry, callback); }

  public static void removeEntry(File diskFile, long timestamp, Runnable callback) { removeByTime(diskFile, timestamp, callback); }
}
