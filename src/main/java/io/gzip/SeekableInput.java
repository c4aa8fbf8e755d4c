/*
 * Byte source that can be positioned with seek, read from that point, and then closed.
 */
package io.gzip;

import java.io.Closeable;
import java.io.IOException;

public interface SeekableInput extends Closeable {
  void seek(long pos) throws IOException;

  int read(byte[] buffer, int offset, int length) throws IOException;

  int read() throws IOException;

  void close() throws IOException;
}
