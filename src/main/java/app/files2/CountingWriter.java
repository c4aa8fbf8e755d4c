/*
 * Wraps another Writer, passing writes, flush and close through and adding each write's length to
 * charCount. Single chars and whole arrays route through the ranged write, so the count covers
 * them too.
 */
package app.files2;

import lombok.SneakyThrows;
import util.Importer;

import java.io.IOException;
import java.io.Writer;

public class CountingWriter extends Writer implements AutoCloseable, Importer {
  private Writer target;
  private long charCount;

  public CountingWriter(Writer target) {
    this.target = target;
    this.charCount = 0L;
  }

  /**
   * An existing CountingWriter is returned as is, so wrapping twice adds no second layer.
   */
  public static CountingWriter wrap(Writer writer) {
    if (writer instanceof CountingWriter)
      return (CountingWriter) writer;
    return new CountingWriter(writer);
  }

  public void close() throws IOException {
    this.target.close();
  }

  @SneakyThrows
  public void flush() {
    this.target.flush();
  }

  public void write(int c) throws IOException {
    write(new char[] {
            (char) c
          });
  }

  public void write(char[] cbuf) throws IOException {
    write(cbuf, 0, cbuf.length);
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
    this.target.write(cbuf, off, len);
    this.charCount += len;
  }
}
