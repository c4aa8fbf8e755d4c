/*
 * Reads a byte range of a source stream through a lazily added BufferedInputStream, tracking an
 * absolute position that includes skipped leading bytes. Settings must be made before anything is
 * consumed: setBufferSize, setStripBom and setRange all throw once position is non-zero. Because
 * setRange with a positive start skips at once, it has to come last. Reads and skips are capped by
 * remaining(), and optional progress is reported at most once a second and again on close. The
 * first bufferSize bytes of the range are copied into an internal array as they pass.
 */
package app.files2;

import app.files.ProgressTask;
import lombok.SneakyThrows;
import tasks.UncheckedCall;
import tasks.UncheckedTask;
import util.Importer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class RangeInputStream extends InputStream 
     implements Importer, AutoCloseable {
	private InputStream in = null;
	private ProgressTask progress = null;
	private long lastReport = 0l;
	private long position;
	private int bufferSize;
	private byte[] buffer;
	/**
	 * start is the number of bytes skipped before the range; end is the range length counted from
	 * start, with -1 meaning unbounded.
	 */
	private long start, end;
	private boolean stripBom;

	@SneakyThrows
	public RangeInputStream(File source) { 
		init(new FileInputStream(source));
	}
	public RangeInputStream(InputStream source) {
		init(source);
	}
	static public RangeInputStream wrap(InputStream source) {
		if (source instanceof RangeInputStream) return (RangeInputStream) source;
		return new RangeInputStream(source);
	}
	public void setProgressTask(ProgressTask task) {
		progress = task;
	}
	private void init(InputStream source) {
		in = source;
		position = 0l;
		setBufferSize(0);
		setRange(0L, -1L);
		stripBom = false;
	}
	private InputStream buffered() {
		if (!(in instanceof BufferedInputStream)) in = new BufferedInputStream(in);
		return in;
	}
	private long skipInput(long requested) throws IOException {
		long skipped = buffered().skip(Math.min(remaining(), requested));
		addPosition(skipped);
		return skipped;
	}
	private void addPosition(long amount) {
		position += amount;
		// progress is reported at most once per second
		if (progress != null && System.currentTimeMillis() - lastReport >= 1000L) {
			progress.reportProgress(position);
			lastReport = System.currentTimeMillis();
		}
	}
	private void checkNotStarted() {
		if (position != 0l) throw new IllegalStateException("stream start expected");
	}
	private long advance(int requested) {
		// Returns the range-relative offset at which the just-read bytes begin, taken before
		// position moves.
		long beginPos = position - start;
		addPosition(requested);
		return beginPos;
	}
	/* overrides */
	public int available() throws IOException {
		if (remaining() > 0L) return buffered().available();
		return 0;
	}
	public void close() throws IOException {
		if (progress != null) progress.reportProgress(position);
		buffered().close();
	}
	public synchronized void mark(int readLimit) {
		buffered().mark(readLimit);
	}
	public boolean markSupported() {
		return buffered().markSupported();
	}
	public int read() {
		if (remaining() > 0L) {
			byte[] buffer = new byte[1];
			// Masks to 0..255 so that a byte of 0xFF is not confused with the -1 end marker.
			if (read(buffer) > 0) return buffer[0] & 0xff;
		}
		return -1;
	}
	public int read(byte[] buff) {
		return read(buff, 0, buff.length);
	}
	public int read(byte[] buff, int offset, int length) {
		return new UncheckedCall() {
			public Object call() throws IOException {
				if (remaining() > 0L) {
					int count;
					long beginPos;
					if (position == 0l) {
						// first read: optionally drop a leading BOM
						byte[] skipping = new byte[buff.length];
						count = buffered().read(skipping, 0, (int) Math.min(remaining(), length));
						if (count != -1) {
							int consumed = count;
							byte[] bom = Importer.BOM;
							int bomLen = bom.length;
							if (stripBom && Arrays.equals(bom, Arrays.copyOf(skipping, bomLen))) {
								count -= bomLen;
								System.arraycopy(skipping, bomLen, buff, offset, count);
							} else {
								System.arraycopy(skipping, 0, buff, offset, count);
							}
							beginPos = advance(consumed);
							// Copies into the capture array only the part that falls inside its
							// first bufferSize bytes; for example, with bufferSize 4, reads of 3
							// bytes at offsets 0 and 3 copy 3 bytes and then 1 byte.
							if (beginPos < bufferSize) {
								System.arraycopy(buff, offset, buffer, (int) beginPos, Math.min(bufferSize - (int) beginPos, count));
							}
						}
					} else {
						count = buffered().read(buff, offset, (int) Math.min(remaining(), length));
						if (count != -1) {
							beginPos = advance(count);
							if (beginPos < bufferSize) {
								System.arraycopy(buff, offset, buffer, (int) beginPos, Math.min(bufferSize - (int) beginPos, count));
							}
						}
					}
					return count;
				}
				return -1;
			}
		}.invoke();
	}
	public synchronized void reset() throws IOException {
		buffered().reset();
	}
	public long skip(long requested) throws IOException {
		// With a capture array, skipping goes through read via drain so that skipped bytes still
		// land in it; otherwise the underlying skip is used, bounded by remaining().
		if (bufferSize == 0) return skipInput(requested);
		return StreamUtils.drain(this, requested);
	}
	/* misc */
	public long position() {
		return position - start;
	}
	public long getPosition() {
		return position();
	}
	public long remaining() {
		// For start 10 and end 5, reading stops once position reaches 15; the result is
		// Long.MAX_VALUE when end is -1.
		return end != -1L ? (start + end) - position : Long.MAX_VALUE;
	}
	public void setRange(long start, long end) {
		checkNotStarted();
		this.start = start;
		this.end = end;
		if (start > 0) new UncheckedTask() {
			public void perform() throws IOException {
				long remaining = start;
				while (remaining > 0L) {
					long skipped = skipInput(remaining);
					// skip may return 0 before end of input, so a single byte is read to either
					// make progress or detect end of input and stop.
					if (skipped == 0L) {
						if (buffered().read() == -1) break;
						addPosition(1);
						skipped = 1;
					}
					remaining -= skipped;
				}
			}
		}.execute();
	}
	public void setBufferSize(int size) {
		checkNotStarted();
		byte[] buff = new byte[size];
		for (int i = 0; i < size; i++) buff[i] = 0;
		buffer = buff;
		bufferSize = size;
	}
	public void setStripBom(boolean state) {
		checkNotStarted();
		stripBom = state;
	}
}
