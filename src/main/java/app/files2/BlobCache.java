/*
 * Keeps named byte blobs that start in growable in-memory buffers and move to files under a
 * configured directory once they grow past a threshold or memory runs short. openOutput creates or
 * returns the BufferEntry for a key, which is itself the OutputStream callers write into, and
 * openInput returns either a copy of the buffer or a fresh file stream. Both call evictIfNeeded
 * first, which spills the largest buffers to disk until in-memory bytes fit maxTotalBytes and then
 * closes file streams of the smallest entries until maxOpenStreams holds. close discards every
 * entry and may delete the whole directory.
 */
package app.files2;

import com.cyrezo.fora.kernel.FDLibrary;
import lombok.SneakyThrows;
import util.Importer;
import tasks.ResultTask;
import tasks.VoidTask;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class BlobCache
  implements Importer,
             Closeable,
             AutoCloseable {
  public static CacheConfig defaultConfig;
  static {
    // Default settings: blobs go under the VirtualMemory file from FDLibrary's root dir. Buffers
    // start at 32768 bytes and spill past 524288 buffered bytes. At most 2097152 bytes stay in
    // memory in all and 16 file streams stay open, and the directory is deleted on close.
    defaultConfig = new CacheConfig(FDLibrary.getFileInRootDir("VirtualMemory"), 32768L, 524288L, 2097152L, 16, true); 
  }
  /**
   * Maps each key string to its BufferEntry; every size and stream count walks this map through
   * keys().
   */
  private HashMap entries = new HashMap(32); 
  private CacheConfig config;
  
  public static class CacheConfig {
    public File dir; 
    public long initialBufferSize;
    public long flushThreshold; 
    public long maxTotalBytes; 
    public int maxOpenStreams; 
    public boolean deleteOnClose; 

    public CacheConfig(File dir, 
                       long initialBufferSize,
                       long flushThreshold, 
                       long maxTotalBytes,
                       int maxOpenStreams, 
                       boolean deleteOnClose) {
      this.dir = dir;
      this.initialBufferSize = initialBufferSize;
      this.flushThreshold = flushThreshold; 
      this.maxTotalBytes = maxTotalBytes;
      this.maxOpenStreams = maxOpenStreams;
      this.deleteOnClose = deleteOnClose;
    }
  }

  public BlobCache(CacheConfig config) {
    this.config = config;
  }

  /**
   * Returns all entries ordered by buffered byte count, smallest first when ascending is true and
   * largest first otherwise; evictIfNeeded uses both orders.
   */
  private ArrayList sortedEntries(boolean ascending) {
    String[] keys = keys();
    ArrayList entries = new ArrayList(keys.length);
    for (String s : keys)
      entries.add((BufferEntry) this.entries.get(s));
    Collections.sort(entries, new Comparator()
      {
        public int compareEntries(BufferEntry a, BufferEntry b) {
          // The factor flips the order: lengths 10 and 40 give -30 when ascending and 30 when
          // descending.
          return (int) (a.totalLength() - b.totalLength())
                        *
                        (ascending ? 1 : -1);
        }

        public int compare(Object x0, Object x1) {
          return compareEntries((BufferEntry) x0, (BufferEntry) x1);
        }
      });
    return entries;
  }

  /**
   * Sums the open file streams of every entry, zero to two each, for the maxOpenStreams check.
   */
  private int openStreamCount() {
    String[] keys;
    int i = 0;
    for (String s : keys = keys())
      i += ((BufferEntry) this.entries.get(s)).streamCount();
    return i;
  }

  /**
   * Discards each entry, which closes its streams, resets its buffer and deletes its file, then
   * empties the map so later keys() calls see nothing.
   */
  @Override
  public void close() {
    String[] keys;
    for (String s : keys = keys())
      ((BufferEntry) this.entries.get(s)).discard();
    this.entries.clear();
    if (this.config.deleteOnClose)
      FileUtils.deleteRecursively(this.config.dir);
  }

  /**
   * Returns null for an unknown key; otherwise the stream is a copy of the buffered bytes or a new
   * stream over the entry's file.
   */
  public InputStream openInput(String key) {
    evictIfNeeded();
    BufferEntry entry = (BufferEntry) this.entries.get(key);
    if (entry != null)
      return entry.getInputStream();
    return null;
  }

  public String[] keys() {
    Set keySet = this.entries.keySet();
    return (String[]) keySet.toArray(new String[0]);
  }

  /**
   * Counts only bytes still held in memory, since totalLength is the buffer count and a flushed
   * entry's count is reset to zero.
   */
  public long totalSize() {
    long size = 0L;
    String[] keys = keys();
    for (String s : keys)
      size += ((BufferEntry) this.entries.get(s)).totalLength();
    return size;
  }

  /**
   * A key seen for the first time gets a new entry and file; later calls return that same entry,
   * so all writes for a key land in one blob.
   */
  public OutputStream openOutput(String key) {
    evictIfNeeded();
    BufferEntry entry = (BufferEntry) this.entries.get(key);
    if (entry == null) {
      entry = new BufferEntry(this.config.initialBufferSize, FileUtils.newRandomFile(this.config.dir, key), this.config.flushThreshold);


      this.entries.put(key, entry);
    }
    return entry;
  }

  public void evictIfNeeded() {
    BufferEntry entry;
    // flush the largest in-memory buffers to disk until the memory limit holds
    while (totalSize() > this.config.maxTotalBytes) {
      // flushToFile returns false for an entry already on disk, so the scan moves on to the next
      // largest until one spills.
      ArrayList entries = sortedEntries(false);
      for (Object item : entries) {
        entry = (BufferEntry) item;
        if (entry.flushToFile())
          break;
      } 
    } 

    // release file streams of the smallest entries until the stream limit holds
    while (openStreamCount() > this.config.maxOpenStreams) {
      ArrayList entries = sortedEntries(true);
      for (Object item : entries) {
        entry = (BufferEntry) item;
        // releaseStream(false) closes only an output stream; when there is none,
        // releaseStream(true) closes the input stream instead.
        if (entry.releaseStream(false) || entry.releaseStream(true))
          break;
      } 
    } 
  }

  /**
   * One blob: bytes gather in buffer until onDisk is set, after which writes go straight to file.
   * Opening fileIn closes fileOut and opening fileOut closes fileIn, so at most one of them stays
   * open.
   */
  private static class BufferEntry
    extends OutputStream
    implements AutoCloseable {
    protected byte[] buffer;
    protected int count;
    private boolean onDisk;
    private File file;
    private OutputStream fileOut;
    private InputStream fileIn;
    private long flushThreshold;

    public BufferEntry(long initCapacity, File file, long flushThreshold) {
      this.buffer = new byte[(int) initCapacity];
      this.count = 0;
      this.file = file;
      this.flushThreshold = flushThreshold;
      this.onDisk = false;
      this.fileOut = null;
      this.fileIn = null;
    }

    private void writeBytes(byte[] b, int off, int len) {
      // Rejects a range outside b; off + len - b.length > 0 is the same test as off + len >
      // b.length.
      if (off < 0 || off > b.length || len < 0 || off + len - b.length > 0)
        throw new IndexOutOfBoundsException();
      ensureCapacity(this.count + len);
      System.arraycopy(b, off, this.buffer, this.count, len);
      this.count += len;
    }

    /**
     * After a flush the buffer shrinks to 32 bytes rather than the configured starting size,
     * releasing the memory of a spilled blob.
     */
    private void resetBuffer() {
      this.buffer = new byte[32];
      this.count = 0;
    }

    private void closeFileInput() {
      if (this.fileIn != null) {
        StreamUtils.closeQuietly(this.fileIn);
        this.fileIn = null;
      }
    }

    private void closeFileOutput() {
      if (this.fileOut != null) {
        StreamUtils.closeQuietly(this.fileOut);
        this.fileOut = null;
      }
    }

    private void ensureCapacity(int minCapacity) {
      if (minCapacity - this.buffer.length > 0)
        grow(minCapacity);
    }

    /**
     * Output is closed and any earlier input stream is closed before a new one replaces it, so
     * each call starts reading from a fresh stream.
     */
    private InputStream openFileInput() {
      closeFileOutput();
      closeFileInput();
      this.fileIn = new RangeInputStream(this.file);
      return this.fileIn;
    }

    /**
     * One output stream is kept open across writes; parent directories are created first because
     * the cache directory may not exist yet.
     */
    @SneakyThrows
    private OutputStream openFileOutput() {
      closeFileInput();
      if (this.fileOut == null) {
        FileUtils.createParentDirs(this.file);
        this.fileOut = new FileWriteStream(this.file, true);
      }
      return this.fileOut;
    }

    /**
     * Doubles the buffer, or jumps to minCapacity when doubling is not enough: from 32768 bytes a
     * need of 40000 gives 65536 and a need of 70000 gives 70000. Sizes above 2147483639 are capped
     * there, and a negative minCapacity means count + len overflowed int, which throws
     * OutOfMemoryError.
     */
    private void grow(int minCapacity) {
      byte[] buf = this.buffer;
      int newLength = buf.length << 1;
      if (newLength - minCapacity < 0)
        newLength = minCapacity;
      if (newLength - 2147483639 > 0)
        if (minCapacity < 0) {
          throw new OutOfMemoryError();
        } else {
          newLength = (minCapacity > 2147483639) ? Integer.MAX_VALUE : 2147483639;
        }


      buffer = Arrays.copyOf(buf, newLength);
    }

    /**
     * Returns true when it closed a stream, letting evictIfNeeded stop its scan and recount.
     */
    public boolean releaseStream(boolean prioritizeInput) {
      if (this.fileOut != null) {
        closeFileOutput();
        return true;
      }
      if (prioritizeInput && this.fileIn != null) {
        closeFileInput();
        return true;
      }
      return false;
    }

    /**
     * Closes both file streams but keeps the buffer, the file and the onDisk state.
     */
    @Override
    public void close() {
      closeFileInput();
      closeFileOutput();
    }

    /**
     * In memory the stream reads a copy of the first count bytes, so writes made afterwards do not
     * show in it.
     */
    public InputStream getInputStream() {
      closeFileOutput();
      if (this.onDisk) {
        return openFileInput();
      }
      return new ByteArrayInputStream(Arrays.copyOf(this.buffer, this.count));
    }

    public int streamCount() {
      int i = 0;
      if (this.fileIn != null)
        i++;
      if (this.fileOut != null)
        i++;
      return i;
    }

    public void discard() {
      closeFileInput();
      closeFileOutput();
      resetBuffer();
      FileUtils.deleteRecursively(this.file);
    }

    /**
     * Only the in-memory part; it drops to zero once the entry is flushed and writes to disk never
     * raise it.
     */
    public long totalLength() {
      return this.count;
    }

    /**
     * Wraps the byte in a one-element array so it takes the same buffering and spilling path as
     * bulk writes.
     */
    @Override
    public void write(int b) {
      write(new byte[] {
              (byte) b
            });
    }

    /**
     * Spills at most once: the first call writes buffer up to count to the file, resets the buffer
     * and sets onDisk, and later calls return false. The body runs inside a ResultTask whose
     * result is unboxed.
     */
    public boolean flushToFile() {
      final BlobCache.BufferEntry th = this;
      return ((Boolean) (new ResultTask() {
        @Override
        public Object c() throws IOException {
          if (th.onDisk)
            return Boolean.FALSE;
          OutputStream stream = th.openFileOutput();
          stream.write(th.buffer, 0, th.count);
          th.resetBuffer();
          th.onDisk = true;
          return Boolean.TRUE;
        }

      }).j()).booleanValue();
    }

    public synchronized int bufferedCount() {
      return this.count;
    }

    @Override
    public void write(byte b[]) {
      write(b, 0, b.length);
    }

    /**
     * With the default 524288-byte threshold, 524000 buffered bytes plus a 1000-byte write give
     * 525000, which exceeds it and calls flushToFile, so every later write goes straight to the
     * file.
     */
    @Override
    public void write(byte b[], int off, int len) {
      final BlobCache.BufferEntry th = this;
      final byte[] b_ = b;
      final int off_ = off;
      final int len_ = len;
      (new VoidTask() {
        @Override
        public void b() throws IOException {
          if (th.onDisk)
            th.openFileOutput().write(b_, off_, len_);
          else {
            th.writeBytes(b_, off_, len_);
          }
        }

      }).g();
      if (bufferedCount() > this.flushThreshold)
        flushToFile();
    }
  }
}
