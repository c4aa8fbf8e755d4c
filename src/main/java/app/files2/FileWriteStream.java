/*
 * Wraps an optional output stream so that each write passes through a buffer, is optionally fed to
 * an MD5 digest, and is counted. With no target stream, as from the no-argument constructor,
 * writes only update the digest and the byte count. The digest must be switched on before the
 * first byte, because enableDigest checks that the count is still zero.
 */
package app.files2;

import app.files.ProgressTask;
import lombok.SneakyThrows;
import tasks.UncheckedTask;
import util.Importer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

import org.bouncycastle.crypto.digests.MD5Digest;

public class FileWriteStream extends OutputStream
     implements Importer, AutoCloseable {
	private OutputStream out;
	private MD5Digest digest;
	private CRC32 crc;
	private long count;
	private ProgressTask progress;
	public FileWriteStream() { init(null); }
	public FileWriteStream(File destination) throws FileNotFoundException { this(destination, false); }
	public FileWriteStream(File destination, boolean append) throws FileNotFoundException { this(new FileOutputStream(destination, append)); }
	public FileWriteStream(OutputStream source) { init(source); }
	/**
	 * Returns the argument itself when it is already a FileWriteStream, so stacked copy helpers
	 * share one count and digest instead of nesting wrappers.
	 */
	static public FileWriteStream wrap(OutputStream source) {
		if (source instanceof FileWriteStream) return (FileWriteStream) source;
		return new FileWriteStream(source);
	}
	private void init(OutputStream destination) {
		out = destination;
		digest = null;
		crc = null;
		progress = null;
		count = 0l;
	}
	/**
	 * Replaces the target with a BufferedOutputStream on first use and keeps it, so write, flush
	 * and close all reach the same buffer; a null target stays null.
	 */
	private OutputStream buffered() {
		if (out != null && !(out instanceof BufferedOutputStream)) out = new BufferedOutputStream(out);
		return out;
	}
	private void advance(int requested) {
		count += requested;
		if (progress != null) progress.reportProgress(count);
	}
	private void checkNotStarted() {
		if (count != 0l) throw new IllegalStateException("stream start expected");
	}
	/* overrides */
	public void close() throws IOException {
		if (progress != null) progress.reportProgress(count);
		if (buffered() != null) buffered().close();
	}
	@SneakyThrows
	public void flush() {
		if (buffered() != null) buffered().flush();
	}
	public void write(int data) {
		write(new byte[]{ (byte) data });
	}
	public void write(byte[] data) {
		write(data, 0, data.length);
	}
	public void write(byte[] data, int offset, int length) {
		new UncheckedTask() {
			public void perform() throws IOException {
				// The target is written first, so if it throws, the digest and count are left
				// unchanged for these bytes.
				if (buffered() != null) buffered().write(data, offset, length);
				if (digest != null) digest.update(data, offset, length);
				if (crc != null) crc.update(data, offset, length);
				advance(length);
			}
		}.execute();
	}
	/* misc */
	public byte[] getDigest() {
		if (digest == null) return null;
		byte[] summary = new byte[digest.getDigestSize()];
		// doFinal also resets the BouncyCastle digest, so a later call covers only bytes written
		// after this one.
		digest.doFinal(summary, 0);
		return summary;
	}
	public void enableDigest(boolean state) {
		checkNotStarted();
		digest = state ? new MD5Digest() : null;
	}
}
