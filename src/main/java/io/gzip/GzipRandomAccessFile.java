/*
 * Gives seekable reads over a gzip file whose extra header field lists a block size, a block count
 * and each block's compressed size. The constructor parses the header once to work out where each
 * block's compressed bytes start, then opens the file for random access with a raw-deflate
 * Inflater. Each read maps position to a block, inflates the blocks it spans one by one and copies
 * out the requested range, reusing the last inflated block when a read stays inside it. seek only
 * sets position; nothing is read until the next read call.
 */
package io.gzip;

import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import util.Importer;
import common.Named;
import tasks.IoResultTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class GzipRandomAccessFile
  implements SeekableInput, Named, Importer, AutoCloseable {
  protected File file;
  protected int blockSize;
  protected int blockCount;
  protected int[] blockOffsets;
  protected int[] compressedSizes;
  protected long uncompressedLength;
  protected long position;
  protected RandomAccessFile raf;
  protected Inflater inflater;
  /**
   * -1 until a block is inflated; afterwards the index of the last block decoded into
   * outputBuffer, with cachedLength its inflated size.
   */
  protected int cachedBlock = -1;
  protected int cachedLength;
  protected byte[] inputBuffer;
  protected byte[] outputBuffer;

  public GzipRandomAccessFile(File file) throws IOException {
    this.file = file;
    readHeader();
    // true selects raw deflate without a zlib wrapper, since each block is inflated alone from its
    // own compressed bytes.
    this.inflater = new Inflater(true);
    this.raf = new RandomAccessFile(file, "r");
    this.inputBuffer = new byte[65536];
    this.outputBuffer = new byte[65536];
    this.position = 0L;
  }

  private void readHeader() throws IOException {
    RangeInputStream rawIn = new RangeInputStream(this.file);
    try {
      readHeader(rawIn);
    } finally {
      rawIn.close();
    }
  }

  /**
   * Walks the header fields in gzip order, counting bytes in headerLen so the first block's start
   * is known; only compression method 8 is accepted.
   */
  private void readHeader(RangeInputStream rawIn) throws IOException {
    if (StreamUtils.readUnsignedShort(rawIn) != 35615) {
      throw new IOException("Not in GZIP format");
    }
    if (StreamUtils.readUnsignedByte(rawIn) != 8) {
      throw new IOException("Unsupported compression method");
    }
    int flg = StreamUtils.readUnsignedByte(rawIn);
    // The skipped bytes complete the fixed part, which with the four bytes already read makes the
    // 10 counted in headerLen.
    StreamUtils.skipFully(rawIn, 6L);
    int headerLen = 10;
    if ((flg & 0x4) == 4) {
      // headerLen gains the extra-field length plus its own two length bytes; inside the field, 6
      // bytes are skipped before the block size, block count and one compressed size per block are
      // read.
      headerLen += StreamUtils.readUnsignedShort(rawIn) + 2;
      StreamUtils.skipFully(rawIn, 4L);
      StreamUtils.skipFully(rawIn, 2L);
      this.blockSize = StreamUtils.readUnsignedShort(rawIn);
      this.blockCount = StreamUtils.readUnsignedShort(rawIn);
      if (this.blockCount > 0 && this.blockSize <= 0) {
        rawIn.close();
        throw new IOException("Invalid block size");
      }
      this.compressedSizes = new int[this.blockCount];
      this.uncompressedLength = 0L;
      for (int i = 0; i < this.compressedSizes.length; i++) {
        this.compressedSizes[i] = StreamUtils.readUnsignedShort(rawIn);
        this.uncompressedLength += this.compressedSizes[i];
      }
    }
    // Name and comment fields end in a zero byte; each loop counts the bytes before it and the
    // final increment counts the zero itself.
    if ((flg & 0x8) == 8) {
      while (StreamUtils.readUnsignedByte(rawIn) != 0) {
        headerLen++;
      }
      headerLen++;
    }

    if ((flg & 0x10) == 16) {
      while (StreamUtils.readUnsignedByte(rawIn) != 0) {
        headerLen++;
      }
      headerLen++;
    }

    // The two header check bytes are read only to move past them.
    if ((flg & 0x2) == 2) {
      StreamUtils.readUnsignedShort(rawIn);
      headerLen += 2;
    }
    // Block 0 starts right after the header and each later block right after the one before: with
    // headerLen 30 and compressed sizes 100 and 120, offsets are 30, 130 and 250. A sum past
    // Integer.MAX_VALUE is rejected.
    this.blockOffsets = new int[this.blockCount];
    if (this.blockOffsets.length != 0) {
      this.blockOffsets[0] = headerLen;
      for (int j = 1; j < this.blockOffsets.length; j++) {
        long next = (long) this.blockOffsets[j - 1] + this.compressedSizes[j - 1];
        if (next > Integer.MAX_VALUE) {
          rawIn.close();
          throw new IOException("Invalid block offsets");
        }
        this.blockOffsets[j] = (int) next;
      }
    }
    rawIn.close();
  }

  @Override
  public void close() throws IOException {
    this.inflater.end();
    this.raf.close();
  }

  /**
   * A result of 0 or -1 from the ranged read both count as end of data here.
   */
  @Override
  public int read() {
    byte[] buffer = new byte[1];
    int bytesRead = read(buffer, 0, 1);
    if (bytesRead == -1)
      return -1;
    if (bytesRead == 0)
      return -1;
    return (buffer[0] & 0xFF);
  }

  /**
   * Any value is accepted; a negative position or one past the last block is only rejected by the
   * next read.
   */
  @Override
  public void seek(long pos) {
    this.position = pos;
  }

  @Override
  public int read(byte[] b, int off, int len) {
    final byte[] bb = b;
    final int off_ = off;
    final int len_ = len;
    return ((Integer) (new IoResultTask() {
        @Override
        public Object c() throws IOException, DataFormatException {
          if (off_ < 0 || len_ < 0 || len_ > bb.length - off_)
            throw new IndexOutOfBoundsException();
          if (blockSize <= 0 || position < 0 || position / blockSize >= blockCount)
            throw new IOException("Read beyond end of data");
          // With blockSize 100, position 250 and len 120, idx is 2 and avail starts at 50; one
          // more block raises it to 150, so count is 2 and blocks 2 and 3 are inflated.
          int idx = (int) (position / blockSize);
          long avail = blockSize - position % blockSize;
          int count = 1;
          while (avail < len_) {
            avail += blockSize;
            count++;
          }
          if (count > blockCount - idx)
            throw new IOException("Read beyond end of data");
          if ((long) blockSize * count > Integer.MAX_VALUE)
            throw new IOException("Read length too large");

          // A single block is copied into inputBuffer after inflation has read its compressed
          // bytes; spans of several blocks get a new array of blockSize * count bytes.
          byte[] buf = (count == 1) ? inputBuffer : new byte[blockSize * count];


          // a single block that was inflated last is still in outputBuffer
          int end = 0;
          if (count != 1 || idx != cachedBlock) {
            for (int i = 0; i < count; i++) {
              raf.seek(blockOffsets[idx + i]);
              int read = raf.read(inputBuffer, 0, compressedSizes[idx + i]);
              if (read < 0)
                throw new IOException("Unexpected end of file");
              // Each block is a separate deflate stream, so the inflater is reset before every
              // block, and cachedBlock ends as the last block decoded.
              inflater.reset();
              inflater.setInput(inputBuffer, 0, read);
              int cnt = inflater.inflate(outputBuffer);
              if (cnt > blockSize)
                throw new IOException("Corrupt block");
              System.arraycopy(outputBuffer, 0, buf, blockSize * i, cnt);
              cachedBlock = idx + i;
              cachedLength = cnt;
              end = blockSize * i + cnt;
            }
          } else {
            buf = outputBuffer;
            end = cachedLength;
          }

          // The start is the offset inside the first block, which is 50 in the example above. A
          // last block that inflates short ends the data there.
          int start = (int) (position % blockSize);
          if (start >= end)
            return -1;
          int n = Math.min(len_, end - start);
          System.arraycopy(buf, start, bb, off_, n);
          position += n;
          return n;
        }

      }).j()).intValue();
  }
}
