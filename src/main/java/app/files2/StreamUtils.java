/*
 * Static helpers for closing streams and parsers with logged errors, copying bytes and characters
 * between files, streams, readers and writers, and reading small binary values. The byte copies
 * route each source through RangeInputStream and each sink through FileWriteStream, then loop
 * reading fixed-size chunks until -1, checking the optional ProgressTask for cancellation before
 * each chunk. Errors are logged, the requested streams are closed according to the flags, and the
 * error is rethrown afterwards. The trailing group are alternate names that delegate to these
 * helpers.
 */
package app.files2;

import app.files.ProgressTask;
import lombok.SneakyThrows;
import tasks.UncheckedCall;
import util.Importer;
import util.SearchRequest;

import com.cyrezo.fora.kernel.FDLibrary;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.kxml2.io.internal.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public abstract class StreamUtils implements Importer {
	/* stream access */
	static public void closeQuietly(Closeable destination) {
		// A null argument is ignored, and an IOException from close is logged, not thrown.
		if (destination != null) try {
			destination.close();
		} catch (IOException err) {
			FDLibrary.logThrowable(err);
		}
	}
	static public void closeParser(XmlPullParser parser) {
		// Only KXmlParser instances are closed; any other parser is left as it is.
		if (parser instanceof KXmlParser) try {
			((KXmlParser) parser).close();
		} catch (IOException err) {
			FDLibrary.logThrowable(err);
		}
	}
	/* copy from-to; flag bit 1 closes the source, bit 2 the destination */
	static public void copyFileToStream(File file, OutputStream stream) {
		// Flags 3 closes both the source and the destination.
		copyFileToStream(file, stream, 3);
	}
	static public void copyFileToStream(File file, OutputStream stream, int flags) {
		copyFileToStream(file, stream, flags, null, Long.MAX_VALUE, -1);
	}
	@SneakyThrows
	static public void copyFileToStream(File file, OutputStream stream, int flags, ProgressTask task, long totalBytes, int strideSize) {
		Closeable source = null;
		Closeable destination = null;
		Exception lastErr = null;
		try {
			FileUtils.createParentDirs(file);
			source = new RangeInputStream(file);
			destination = FileWriteStream.wrap(stream);
			// Flags 0 keeps the inner copy from closing anything, leaving all closing to the
			// finally block below.
			copyStream((InputStream) source, (OutputStream) destination, 0, task, totalBytes, strideSize);
		} catch (Exception err) {
			FDLibrary.logThrowable(lastErr = err);
		} finally {
			// The file stream is opened here, so it is closed even when bit 1 is clear: opened
			// keeps the reference after source is set to null.
			Closeable opened = source;
			if ((flags & 1) == 0) source = null;
			if ((flags & 2) == 0) destination = null;
			closeQuietly(source);
			closeQuietly(destination);
			if (source == null) closeQuietly(opened);
		}
		if (lastErr != null) {
			// SneakyThrows lets the caught checked exception be rethrown without a throws clause.
			throw lastErr;
		}
	}
	static public void copyStreamToFile(InputStream stream, File file) {
		copyStreamToFile(stream, file, 3);
	}
	static public void copyStreamToFile(InputStream stream, File file, int flags) {
		copyStreamToFile(stream, file, flags, null);
	}
	@SneakyThrows
	static public void copyStreamToFile(InputStream stream, File file, int flags, ProgressTask task) {
		Closeable source = null;
		Closeable destination = null;
		Exception lastErr = null;
		// Checked before any directories or the file are created, so on failure only a file that
		// this call created is deleted.
		boolean existed = file.isFile();
		try {
			FileUtils.createParentDirs(file);
			source = RangeInputStream.wrap(stream);
			destination = new FileWriteStream(file);
			copyStream((InputStream) source, (OutputStream) destination, 0, task);
		} catch (Exception err) {
			FDLibrary.logThrowable(err);
			lastErr = err;
		} finally {
			// As in copyFileToStream, the FileWriteStream opened here is closed whatever bit 2
			// says.
			Closeable opened = destination;
			if ((flags & 1) == 0) source = null;
			if ((flags & 2) == 0) destination = null;
			closeQuietly(source);
			closeQuietly(destination);
			if (destination == null) closeQuietly(opened);
			// a file created by a failed copy is removed again
			if (lastErr != null && !existed) {
				closeQuietly(opened);
				FileUtils.deleteRecursively(file);
			}
		}
		if (lastErr != null) {
			throw lastErr;
		}
	}
	static public void copyStream(InputStream stream, OutputStream destination) {
		copyStream(stream, destination, 3);
	}
	static public void copyStream(InputStream stream, OutputStream destination, int flags) {
		copyStream(stream, destination, flags, null);
	}
	static public void copyStream(InputStream stream, OutputStream destination, int flags, ProgressTask task) {
		copyStream(stream, destination, flags, task, Long.MAX_VALUE, -1);
	}
	@SneakyThrows
	static public void copyStream(InputStream stream, OutputStream destination, int flags, ProgressTask task, long totalBytes, int strideSize) {
		Closeable source = null;
		Closeable sink = null;
		Exception lastErr = null;
		try {
			source = RangeInputStream.wrap(stream);
			sink = FileWriteStream.wrap(destination);
			SearchRequest limit = new SearchRequest(totalBytes);
			// A strideSize of -1 selects a 64 KiB chunk; any other value is used as the chunk
			// length.
			byte[] data = new byte[strideSize != -1 ? strideSize : 65536];
			do { // operation allow progress count
				// Cancellation is checked before every chunk, including the first, through
				// ProgressTask.throwIfCancelled.
				if (task != null) task.throwIfCancelled();
			} while (new UncheckedCall() {
				public Object call() {
					RangeInputStream input = (RangeInputStream) argument(0);
					FileWriteStream output = (FileWriteStream) argument(1);
					// Each chunk is capped by the array length and by limit.remaining(), where
					// limit is built from totalBytes.
					int bytesRead = input.read(
						data, 
						0, 
						(int) Math.min(data.length, limit.remaining())
					);
					// Only a non-negative count is written and reported to the task; the loop
					// condition ends the copy on -1.
					if (bytesRead > -1) {
						output.write(data, 0, bytesRead);
						if (task != null && task.isEnabled()) task.advance(bytesRead);
					}
					limit.consume(-bytesRead);
					return bytesRead;
				}
			}.invoke(source, sink).intValue() > -1);
			((OutputStream) sink).flush();
		} catch (Exception err) {
			FDLibrary.logThrowable(lastErr = err);
		} finally {
			// Setting a reference to null here skips its close, so flag bit 1 keeps the source
			// open and bit 2 keeps the sink open. Because the wrappers are built around the
			// caller's streams, closing a wrapper closes the caller's stream too.
			if ((flags & 1) == 0) source = null;
			if ((flags & 2) == 0) sink = null;
			closeQuietly(source);
			closeQuietly(sink);
		}
		if (lastErr != null) {
			throw lastErr;
		}
	}
	static public void copyText(Reader stream, Writer destination) {
		copyText(stream, destination, 3);
	}
	static public void copyText(Reader stream, Writer destination, int flags) {
		copyText(stream, destination, flags, null);
	}
	@SneakyThrows
	static public void copyText(Reader stream, Writer destination, int flags, ProgressTask task) {
		Closeable source = null;
		Closeable sink = null;
		Exception lastErr = null;
		try {
			source = TextReaders.wrap(stream);
			sink = CountingWriter.wrap(destination);
			// Characters are copied in chunks of 65536 until the reader returns -1; the count
			// reported to the task is in chars, not bytes.
			char[] data = new char[65536];
			do { // operation allow progress count
				if (task != null) task.throwIfCancelled();
			} while (new UncheckedCall() {
				public Object call() throws IOException {
					TextReaders input = (TextReaders) argument(0);
					CountingWriter output = (CountingWriter) argument(1);
					int bytesRead = input.read(data, 0, data.length);
					if (bytesRead != -1) {
						output.write(data, 0, bytesRead);
						if (task != null && task.isEnabled()) task.advance(bytesRead);
					}
					return bytesRead;
				}
			}.invoke(source, sink).intValue() != -1);
			((Writer) sink).flush();
		} catch (Exception err) {
			FDLibrary.logThrowable(lastErr = err);
		} finally {
			if ((flags & 1) == 0) source = null;
			if ((flags & 2) == 0) sink = null;
			closeQuietly(source);
			closeQuietly(sink);
		}
		if (lastErr != null) {
			throw lastErr;
		}
	}
	static public void copyStreamToFileQuietly(InputStream stream, File file) {
		try {
			// Uses flags 3 and swallows any failure after logging it, so the caller never sees an
			// exception.
			copyStreamToFile(stream, file);
		} catch (Exception err) {
			FDLibrary.logThrowable(err);
		}
	}
	@SneakyThrows
	static public void touch(OutputStream destination) {
		if (destination != null) {
			// Writes one zero byte and flushes it through to the stream.
			destination.write(0);
			destination.flush();
		}
	}
	static public InputStream openStrippingBom(File source) {
		// Strip mode is set right after construction, while position is still 0, since setStripBom
		// throws after any read.
		InputStream stream = new RangeInputStream(source);
		((RangeInputStream) stream).setStripBom(true);
		return stream;
	}
	static public InputStream openStrippingBom(InputStream source) {
		InputStream stream = new RangeInputStream(source);
		((RangeInputStream) stream).setStripBom(true);
		return stream;
	}
	/* misc */
	static public int readUnsignedByte(InputStream stream) throws IOException {
		int b = stream.read();
		// End of input is an error here rather than being returned as -1.
		if (b == -1) throw new EOFException();
		return b;
	}
	static public int readUnsignedShort(InputStream stream) throws IOException {
		int b1 = readUnsignedByte(stream);
		int b2 = readUnsignedByte(stream);
		// Little-endian: bytes 0x34 then 0x12 give 0x1234.
		return (b2 << 8) | b1;
	}
	static public long drain(InputStream stream, long limit) throws IOException {
		// For a limit of 20000 the buffer is 8192 and reads request 8192, 8192 and then 3616
		// bytes, taking more rounds if the stream returns less; a limit of 0 reads nothing and
		// returns 0.
		int bufferSize = (int) Math.min(8192, limit);
		byte[] buff = new byte[bufferSize];
		int count;
		long remaining = limit;
		while (remaining > 0L && (count = stream.read(buff, 0, (int) Math.min(bufferSize, remaining))) != -1) {
			remaining -= count;
		}
		// Returns the bytes actually read, which is less than limit only when -1 arrived first.
		return limit - remaining;
	}
	/* the names other files call these by */
	static public void close(Closeable destination) { closeQuietly(destination); }
	static public void abort(OutputStream destination) { closeQuietly(destination); }
	static public InputStream openFile(File source) { return new RangeInputStream(source); }
	static public InputStream openStream(File source) { return new RangeInputStream(source); }
	static public InputStream openInput(File source) { return new RangeInputStream(source); }
	/**
	 * Each call adds a new BufferedInputStream layer, even over a stream that is already buffered.
	 */
	static public InputStream buffered(InputStream source) { return new BufferedInputStream(source); }
	static public void skipFully(InputStream stream, long count) throws IOException {
		// Unlike skip, this falls short only at end of input, and that is reported as an
		// EOFException.
		if (drain(stream, count) < count) throw new EOFException();
	}
	static public void copy(InputStream stream, OutputStream destination) { copyStream(stream, destination); }
	static public void copy(InputStream stream, OutputStream destination, int flags, ProgressTask task) { copyStream(stream, destination, flags, task); }
	static public void copy(Reader stream, Writer destination) { copyText(stream, destination); }
	static public void copyTo(File file, OutputStream stream) { copyFileToStream(file, stream); }
	static public void copyFile(File file, OutputStream stream, int flags, ProgressTask task, long totalBytes, int strideSize) {
		copyFileToStream(file, stream, flags, task, totalBytes, strideSize);
	}
	static public void copyToFile(InputStream stream, File file) { copyStreamToFile(stream, file); }
	static public void copyToFile(InputStream stream, File file, int flags) { copyStreamToFile(stream, file, flags); }
	static public void copyStreamTo(InputStream stream, File file) { copyStreamToFile(stream, file); }
	static public void writeToFile(InputStream stream, File file, int flags, ProgressTask task) { copyStreamToFile(stream, file, flags, task); }
}
