/*
 * Packs files into ZIP or DictZip output and unpacks ZIP, TAR, GZIP, BZIP2, XZ and DictZip input,
 * choosing the format from the file name's extension. Each ArchiveFormat instance is registered in
 * FORMATS, and findByName returns the first one whose extension matches. Unpacking goes through
 * wrapDecompressor, which adds a decompressor layer chosen by compression id. Archive formats then
 * read entries through commons-compress and pass each one to an ArchiveExtractor. Packing either
 * copies a single stream into one ZIP entry or walks a directory tree with addDirectory, and
 * DictZip output is built by writeDictZip in two passes over temporary blobs.
 */
package archive;

import app.files.FileResolver;
import app.files.ProgressTask;

import app.files2.BlobCache;
import app.files2.FileUtils;
import app.files2.FileWriteStream;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;

import util.DeleteCounter;
import util.Importer;

import app.task.AbstractCallable;
import tasks.ResultTask;
import tasks.ResultTask2;
import tasks.VoidTask;

import common.Named;

import com.cyrezo.fora.kernel.FDLibrary;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;

/**
 * Archive Formats
 */
public abstract class ArchiveFormats implements Named, Importer {

	/**
	 * For ZIP, extractStream packs its input into a new ZIP file, while extract unpacks a ZIP
	 * archive into outputDir. When there is no stream and inputFile is not a regular file, in
	 * stays null and the whole directory is added under its own name plus "/". Otherwise one entry
	 * is written, named after inputFile, or "" when only a stream is given. Any exception is
	 * logged and turns into false.
	 */
	public static final ArchiveFormat ZIP = new ArchiveFormat(1, "ZIP Archive", ".zip", new String[]{".zip"}, false) {
		@Override public boolean extractStream(InputStream inputStream, File inputFile, File outputFile, ProgressTask owner) {
			return new ResultTask(){ @SneakyThrows @Override public Object compute() {
				RangeInputStream in = inputStream == null && !inputFile.isFile() ? null : new RangeInputStream(inputStream != null ? inputStream : new FileInputStream(inputFile));
				ZipArchiveOutputStream zout = null;
				try {
					zout = new ZipArchiveOutputStream(outputFile);
					if (owner != null) owner.onMessage("Compressing" + (inputFile != null ? " " + inputFile.getName() : "") + "...");
					if (in != null) {
						zout.putArchiveEntry(createZipEntry(inputFile != null ? inputFile.getName() : ""));
						try {
							StreamUtils.copy(in, zout, 1, owner);
						} finally {
							// Closing the entry in finally keeps the archive stream consistent
							// before zout is closed, even when the copy throws.
							zout.closeArchiveEntry();
						}
					} else {
						addDirectoryTo(inputFile.getName() + "/", inputFile, zout, false, null, owner, null);
					}
				} catch (Exception e) {
					FDLibrary.logThrowable(e);
					return false;
				} finally {
					StreamUtils.closeQuietly(in);
					StreamUtils.closeQuietly(zout);
				}
				return true; }}.run();
		}

		@Override public boolean extract(InputStream inputStream, File inputFile, File outputDir, ProgressTask owner) {
			return extractWithStreams(inputStream, inputFile, 1, 0, outputDir, owner);
		}
	};

	/**
	 * For DictZip, extractStream compresses the input into DictZip format, while extract decodes
	 * it with the gzip decompressor through compression id 8.
	 */
	public static final ArchiveFormat DICTZIP = new ArchiveFormat(8, "DictZip Archive", ".dz", new String[]{".dz"}, false) {
		@Override public boolean extractStream(InputStream inputStream, File inputFile, File outputFile, ProgressTask owner) {
			return new ResultTask(){ @Override public Object compute() {
				// This is recorded before FileOutputStream creates the file, so that a failed
				// write deletes only an output that this call created.
				boolean exists = outputFile.isFile();
				FileOutputStream out = null;
				boolean result = false;
				try {
					out = new FileOutputStream(outputFile);
					result = writeDictZipTo(inputStream, inputFile, out, owner);
				} catch (Exception e) {
					FDLibrary.logThrowable(e);
				} finally {
					StreamUtils.closeQuietly(inputStream);
					StreamUtils.closeQuietly(out);
					if (!result && !exists) FileUtils.deleteRecursively(outputFile);
				}
				return result; }}.run();
		}

		@Override public boolean extract(InputStream inputStream, File inputFile, File outputFile, ProgressTask owner) {
			return compressStreamTo(inputStream, inputFile, outputFile, 8);
		}
	};

	/**
	 * List order matters for findByName, because the first format that accepts a name wins
	 * whenever several extensions could match the same name. getSupportedExtensions also returns
	 * the extensions in this order.
	 */
	public static ArchiveFormat[] FORMATS;
	static {
		// Format ids: 1 = ZIP, 5 = TAR; compression ids: 0 = none, 6 = BZIP2, 7 = GZIP, 8 = DictZip, 9 = XZ
		ArrayList<ArchiveFormat> formats = new ArrayList<>(16);
		formats.add(ZIP);
		formats.add(new ArchiveFormat(2, "TAR Archive", new String[]{".tar.bz2", ".tbz", ".tbz2", ".tar.bzip2"}) {
			@Override public boolean extract(InputStream stream, File file, File dir, ProgressTask owner) { return extractWithStreams(stream, file, 5, 6, dir, owner); }
		});
		formats.add(new ArchiveFormat(3, "TAR Archive", new String[]{".tar.gz", ".tgz", ".tar.gzip"}) {
			@Override public boolean extract(InputStream stream, File file, File dir, ProgressTask owner) { return extractWithStreams(stream, file, 5, 7, dir, owner); }
		});
		formats.add(new ArchiveFormat(4, "TAR Archive", new String[]{".tar.xz", ".txz"}) {
			@Override public boolean extract(InputStream stream, File file, File dir, ProgressTask owner) { return extractWithStreams(stream, file, 5, 9, dir, owner); }
		});
		formats.add(new ArchiveFormat(5, "TAR Archive", new String[]{".tar", ".tar.tar"}) {
			@Override public boolean extract(InputStream stream, File file, File dir, ProgressTask owner) { return extractWithStreams(stream, file, 5, 0, dir, owner); }
		});
		formats.add(new ArchiveFormat(7, "GZIP Archive", new String[]{".gz", ".gzip"}) {
			@Override public boolean extract(InputStream stream, File file, File out, ProgressTask owner) { return compressStreamTo(stream, file, out, 7); }
		});
		formats.add(DICTZIP);
		formats.add(new ArchiveFormat(6, "BZIP2 Archive", new String[]{".bz2", ".bzip2"}) {
			@Override public boolean extract(InputStream stream, File file, File out, ProgressTask owner) { return compressStreamTo(stream, file, out, 6); }
		});
		formats.add(new ArchiveFormat(9, "XZ Archive", new String[]{".xz"}) {
			@Override public boolean extract(InputStream stream, File file, File out, ProgressTask owner) { return compressStreamTo(stream, file, out, 9); }
		});
		FORMATS = formats.toArray(new ArchiveFormat[0]);
	}

	/**
	 * Writes the low 16 bits of n in little-endian order, as gzip headers require. For example,
	 * 300 is written as the bytes 0x2C then 0x01.
	 */
	private static void writeShort(OutputStream out, int n) throws IOException {
		out.write(n & 255);
		out.write(n >> 8 & 255);
	}

	/**
	 * Adds every accepted file under zipPath to zout, recursing into subdirectories with the path
	 * extended by the directory name and "/". An unreadable directory, where listFiles returns
	 * null, adds nothing. cancelLock is the output that gets aborted on cancellation or a copy
	 * error.
	 */
	private static void addDirectory(String pathInsideZIP, File zipPath, ZipArchiveOutputStream zout, boolean store, OutputStream cancelLock, ProgressTask owner, FileResolver resolver) {
		new VoidTask(){ @SneakyThrows @Override public void execute() {
			File[] files = zipPath.listFiles();
			if (files != null) {
				for (File file : files) {
					if (owner == null || owner.accept(file)) {
						if (file.isDirectory()) {
							addDirectoryTo(pathInsideZIP + file.getName() + "/", file, zout, store, cancelLock, owner, resolver);
						} else {
							// The output is aborted before throwIfCancelled, so a cancelled run
							// does not leave a half-written archive that looks complete.
							if (owner != null) { if (owner.isCancelled()) StreamUtils.abort(cancelLock); owner.throwIfCancelled(); }
							ZipArchiveEntry zipEntry = createZipEntry(pathInsideZIP + file.getName());
							Throwable error = null;
							// A resolved file is a temporary substitute and is deleted once written
							File resolved = resolver != null ? resolver.resolve(file) : null;
							File fileEntry = resolved != null ? resolved : file;
							// A STORED entry carries its size and CRC in the local header, so both
							// are computed from the file that is actually written before
							// putArchiveEntry.
							if (store) {
								zipEntry.setMethod(ZipEntry.STORED);
								zipEntry.setSize(fileEntry.length());
								zipEntry.setCrc(checksum(fileEntry));
							}
							zout.putArchiveEntry(zipEntry);
							try {
								StreamUtils.copyFile(fileEntry, zout, 1, owner, Long.MAX_VALUE, -1);
							} catch (Throwable e) {
								error = e;
							}
							if (resolved != null) {
								FileUtils.deleteRecursively(resolved);
							}
							zout.closeArchiveEntry();
							if (error != null) {
								StreamUtils.abort(cancelLock);
								throw error;
							}
							// Progress advances by the original file's length, not by the length
							// of the resolved substitute.
							if (owner != null) owner.advance(file.length());
						}
					}
				}
			}
		}}.call();
	}

	/**
	 * Zips the directory contentZIP into outputZIP with its name as the top-level folder.
	 * outputZIP also serves as the cancel lock, so a cancellation or a copy error aborts that
	 * stream. On failure the exception is logged and handed to owner only if owner has no earlier
	 * error, and the call returns false.
	 */
	public static boolean createZip(File contentZIP, FileWriteStream outputZIP, boolean store, ProgressTask owner, FileResolver resolver) {
		return new ResultTask(){ @Override public Object compute() {
			ZipArchiveOutputStream zout = null;
			try {
				zout = new ZipArchiveOutputStream(outputZIP);
				addDirectoryTo(contentZIP.getName() + "/", contentZIP, zout, store, outputZIP, owner, resolver);
			} catch (Exception e) {
				FDLibrary.logThrowable(e);
				if (owner != null && owner.getError() == null) owner.fail(e);
				return false;
			} finally {
				StreamUtils.closeQuietly(zout);
			}
			return true; }}.run();
	}

	/**
	 * These package-level forwarders expose private helpers to the anonymous format classes and
	 * tasks, without adding any behaviour of their own.
	 */
	static boolean writeDictZipTo(InputStream stream, File inputFile, OutputStream outputStream, ProgressTask owner) {
		return writeDictZip(stream, inputFile, outputStream, owner);
	}
	static boolean extractWithStreams(InputStream stream, File inputFile, int archiveType, int compressionType, File outputDir, ProgressTask owner) {
		return extractTo(stream, inputFile, archiveType, compressionType, outputDir, owner);
	}
	static boolean compressStreamTo(InputStream stream, File inputFile, File outputFile, int compressionType) {
		return decompressTo(stream, inputFile, outputFile, compressionType);
	}
	static long checksum(File file) {
		return computeChecksum(file);
	}
	static String normalizeEntryName(String name, boolean dir) {
		return normalizeName(name, dir);
	}
	static void writeIntTo(OutputStream out, long n) throws IOException {
		writeInt2(out, n);
	}
	static void writeShortTo(OutputStream out, int n) throws IOException {
		writeShort(out, n);
	}
	static void addDirectoryTo(String pathInsideZIP, File zipPath, ZipArchiveOutputStream zout, boolean store, OutputStream cancelLock, ProgressTask owner, FileResolver resolver){ addDirectory(pathInsideZIP, zipPath, zout, store, cancelLock, owner, resolver); }

	/**
	 * Only File, whose name is used, and String, used as the path, are checked; any other
	 * argument, including null, returns false.
	 */
	public static boolean isSupported(Object archive) {
		String path = null;
		if (archive instanceof File) {
			path = ((File)archive).getName();
		}
		if (archive instanceof String) {
			path = (String)archive;
		}
		return path != null && findByName(path) != null;
	}

	/**
	 * Repeats reads until len bytes are in buf or the stream ends, and returns -1 only when
	 * nothing at all was read. For example, a 100000-byte input read with len 58315 yields 58315,
	 * then 41685, then -1.
	 */
	private static int readChunk(InputStream in, byte[] buf, int len) throws IOException {
		int total = 0, n;
		while (total < len && (n = in.read(buf, total, len - total)) != -1) total += n;
		return total == 0 ? -1 : total;
	}

	/**
	 * When 100 invalid entries have been counted, the IOException ends extraction, and the caller
	 * turns it into a false result.
	 */
	private static void checkInvalidLimit(DeleteCounter deleteCounter) throws IOException {
		if (deleteCounter.count() >= 100) {
			throw new IOException("Too many invalid entries");
		}
	}

	/**
	 * Compresses the input into DictZIP format
	 * @param nullInput  The stream to compress (if null, inputFile is read)
	 * @param inputFile     The input file
	 * @param targetFile    The stream the DictZIP data is written to
	 * @return success
	 */
	private static boolean writeDictZip(InputStream nullInput, File inputFile, OutputStream targetFile, ProgressTask owner) {
		// The first pass deflates the input chunk by chunk into one temporary blob and records
		// each chunk's compressed size in a second blob. The second pass writes the gzip header,
		// including the chunk table, then copies the compressed data and appends the footer. The
		// chunk count must be known before the header can be written, which is why the data is
		// staged first.
		return new ResultTask(){ @Override public Object compute() {
			/*
			 * DictZip layout:
					GZIP header - Magic: 1f 8b
					Extra field "RA": SubLen, Version, ChunkLen, ChunkCount,
						followed by the compressed size of each chunk
					Data (each chunk ends with a full flush)
					GZIP footer (checksum/size)
			 */
			byte[] inBuffer = new byte[65536];
			byte[] outBuffer = new byte[65536];
			String arrayPath = FDLibrary.uuid(), filePath = FDLibrary.uuid();
			CRC32 gzipCRC = new CRC32();
			gzipCRC.reset();
			RangeInputStream gzip = null;
			BlobCache temp = null;
			DataOutputStream arrayOut = null;
			FileWriteStream outputStream = null;
			DataInputStream arrayIn = null;
			BufferedInputStream fileIn = null;
			FileWriteStream targetStream = null;
			try {
				gzip = new RangeInputStream(nullInput != null ? nullInput : new FileInputStream(inputFile));
				if (owner != null) gzip.setProgressTask(owner);
				temp = new BlobCache(new BlobCache.CacheConfig(FDLibrary.getFileInRootDir("DZCompressor", true), (8 * 1024), (32 * 1024), (512 * 1024), 4, true));
				arrayOut  = new DataOutputStream(temp.openOutput(arrayPath));
				outputStream = new FileWriteStream(temp.openOutput(filePath));
				final DeleteCounter chunkCounter = new DeleteCounter(0);
				// The deflater is raw (nowrap = true), so all of the gzip framing is written by
				// hand below.
				final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
				int read;
				while ((read = readChunk(gzip, inBuffer, 58315)) != -1) {
					// arg(0) is the byte count, arg(1) the source, arg(2) the size table, arg(3)
					// the data blob and arg(4) the owner, matching the order of the call(...)
					// arguments.
					new VoidTask(){ @Override public void execute() throws IOException {
						if (arg(4) != null) ((ProgressTask) arg(4)).throwIfCancelled();
						if (((RangeInputStream) arg(1)).getPosition() > 1910690975L) throw new IllegalArgumentException("Too big input (max ~= 1.7GB)");
						gzipCRC.update(inBuffer, 0, (Integer) arg(0));
						deflater.setInput(inBuffer, 0, (Integer) arg(0));
						// FULL_FLUSH ends each chunk on a byte boundary with the deflate
						// dictionary reset, so decoding can start at any chunk's offset.
						int compressedSize = deflater.deflate(outBuffer, 0, outBuffer.length, Deflater.FULL_FLUSH);
						((FileWriteStream) arg(3)).write(outBuffer, 0, compressedSize);
						((DataOutputStream) arg(2)).writeInt(compressedSize);
						// The chunk count sizes XLEN, LEN and ChunkCount.
						chunkCounter.tick();
					}}.call(read, gzip, arrayOut, outputStream, owner);
				}
				// The tail emitted by finish() goes only into the data blob and is not recorded in
				// the chunk size table.
				deflater.finish();
				while (!deflater.finished()) outputStream.write(outBuffer, 0, deflater.deflate(outBuffer, 0, 65536));
				deflater.end();
				gzip.close();
				// Both blobs are closed before they are reopened for reading so that all buffered
				// bytes have reached the cache.
				arrayOut.close();
				outputStream.close();
				arrayIn = new DataInputStream(new BufferedInputStream(temp.openInput(arrayPath)));
				fileIn = new BufferedInputStream(temp.openInput(filePath));
				targetStream = new FileWriteStream(targetFile);
				writeShortTo(targetStream, 35615);                                // GZIP magic
				targetStream.write(8);                                            // CM
				targetStream.write(4);                                            // FLG (extra field)
				writeIntTo(targetStream, 0L);                                     // MTIME
				targetStream.write(2);                                            // XFL
				targetStream.write(3);                                            // OS
				// XLEN covers the two-byte subfield id, the two-byte LEN and a LEN payload of 6 +
				// 2 bytes per chunk. For example, 3 chunks give LEN 12 and XLEN 16.
				writeShortTo(targetStream, chunkCounter.count() * 2 + 10);      // XLEN
				targetStream.write(82);                                           // DictZip SubField
				targetStream.write(65);                                           // ..
				writeShortTo(targetStream, chunkCounter.count() * 2 + 6);       // LEN
				writeShortTo(targetStream, 0);                                    // DictVer
				writeShortTo(targetStream, 58315);                                // ChunkLength
				writeShortTo(targetStream, chunkCounter.count());               // ChunkCount
				// Each recorded compressed size is written as a 16-bit field, in chunk order.
				for (int i = 0; i < chunkCounter.count(); i++) writeShortTo(targetStream, arrayIn.readInt());
				while ((read = fileIn.read(inBuffer, 0, 65536)) != -1) {
					targetStream.write(inBuffer, 0, read);
				}
				writeIntTo(targetStream, gzipCRC.getValue());                     // GZIP Footer CRC
				// The footer holds the CRC and the total number of bytes read from the input, each
				// written as 32-bit little-endian values.
				writeIntTo(targetStream, gzip.getPosition());                     // ..          Size
				targetStream.close();
				return true;
			} catch (Exception e) {
				FDLibrary.logThrowable(e);
				return false;
			} finally {
				StreamUtils.closeQuietly(gzip);
				StreamUtils.closeQuietly(temp);
				StreamUtils.closeQuietly(arrayOut);
				StreamUtils.closeQuietly(outputStream);
				StreamUtils.closeQuietly(arrayIn);
				StreamUtils.closeQuietly(fileIn);
				StreamUtils.closeQuietly(targetStream);
			}
		}}.run();
	}

	/**
	 * Extracts the compressed file into the target, using the format matched by its name
	 * @return success
	 */
	public static boolean extract(File compressedFile, File uncompressedFile, ProgressTask owner) {
		// The format is chosen by the compressed file's name and decoded into
		// uncompressedFile; unknown names return false.
		ArchiveFormat format = findByName(compressedFile.getName());
		if (format != null) {
			if (owner != null) {
				// With an owner, progress is reported through the stream itself; without one, a
				// null stream makes the format open compressedFile on its own.
				RangeInputStream compressedStream = new RangeInputStream(compressedFile);
				compressedStream.setProgressTask(owner);
				owner.setEnabled(false);
				return format.extract(compressedStream, compressedFile, uncompressedFile, owner);
			}
			return format.extract(null, compressedFile, uncompressedFile, null);
		}
		return false;
	}

	/**
	 * Opens the archive and hands each of its entries to entryExtractor
	 * @param entryExtractor  Receives the archive's entries
	 * @return success
	 */
	private static boolean extract(InputStream archiveStream, File compressedFile, int archiveType, int compressionType, ArchiveExtractor entryExtractor) {
		// Opens a decompression layer for compressionType, then an entry reader for archiveType (1
		// is ZIP, 5 is TAR). Any other archive type leaves result false. Each entry's name is
		// checked against the output directory and then normalized. Directory entries go to
		// deleteEntry and file entries to extract. Entries with an unusable name are counted
		// instead, and the count is checked after every entry.
		InputStream compressedStream = null;
		ArchiveInputStream archiveInputStream = null;
		boolean result = false;
		try {
			compressedStream = wrapDecompressor(archiveStream, compressedFile, compressionType);
			if (compressedStream != null) {
				archiveInputStream = (ArchiveInputStream) new AbstractCallable(){ @Override public Object compute() {
					switch ((Integer) arg(0)) {
						case 1: return new ZipArchiveInputStream((InputStream) arg(1));
						case 5: return new TarArchiveInputStream((InputStream) arg(1));
						default: return null;
					}
				}}.call(archiveType, compressedStream);
				if (archiveInputStream != null) {
					ArchiveEntry entry;
					final DeleteCounter invalidEntries = new DeleteCounter(0);
					while ((entry = archiveInputStream.getNextEntry()) != null) {
						new VoidTask(){ @Override public void execute() { ArchiveInputStream in = (ArchiveInputStream)arg(0); ArchiveEntry entry = (ArchiveEntry)arg(1); ArchiveExtractor entryExtractor = (ArchiveExtractor)arg(2);
						// This check runs before anything is written for the entry; an exception
						// here ends the whole extraction with false.
						FileUtils.checkInside(entryExtractor.getOutputDir(), entry.getName());
						String entryName = normalizeEntryName(entry.getName(), entry.isDirectory());
						if (entryName != null) {
							if (entry.isDirectory()) {
								entryExtractor.deleteEntry(null, entryName);
							} else {
								entryExtractor.extract(null, entryName, in);
							}
						} else {
							invalidEntries.add(1);
						}
						}}.call(archiveInputStream, entry, entryExtractor);
						checkInvalidLimit(invalidEntries);
					}
					warnInvalidEntries(invalidEntries);
					result = true;
				}
			}
		} catch (Exception e) {
			FDLibrary.logThrowable(e);
		} finally {
			// finish is told whether every entry was handled, on both the success and the failure
			// path, and it runs before the streams are closed.
			entryExtractor.finish(result);
			StreamUtils.closeQuietly(compressedStream);
			StreamUtils.closeQuietly(archiveInputStream);
			StreamUtils.closeQuietly(entryExtractor);
		}
		return result;
	}

	private static boolean extractTo(InputStream archiveStream, File compressedFile, int archiveType, int compressionType, File targetDir, ProgressTask owner) {
		return extract(archiveStream, compressedFile, archiveType, compressionType, new ArchiveExtractor.DirectoryExtractor(compressedFile, targetDir, owner));
	}

	/**
	 * Returns false when compressionType is not a compression id, because wrapDecompressor then
	 * yields null and nothing is copied.
	 */
	private static boolean decompressTo(InputStream compressedStream, File compressedFile, File uncompressedFile, int compressionType) {
		// Into a folder (an import extracts there) the file goes under its name less the last extension.
		final File target = uncompressedFile.isDirectory() && compressedFile != null ? new File(uncompressedFile, FileUtils.stripExtension(compressedFile.getName())) : uncompressedFile;
		return new ResultTask(){ @Override public Object compute() { InputStream stream = null;
			boolean result = false;
			try {
				stream = wrapDecompressor(compressedStream, compressedFile, compressionType);
				if (stream != null) {
					StreamUtils.copyStreamToFile(stream, target);
					result = true;
				}
			} catch (Exception e) {
				FDLibrary.logThrowable(e);
			} finally {
				StreamUtils.closeQuietly(stream);
			}
			return result; }}.run();
	}

	/**
	 * Duplicate extensions across formats are kept, in FORMATS order.
	 */
	public static String[] getSupportedExtensions() {
		ArrayList<String> ext = new ArrayList<>(64);
		for (ArchiveFormat a : FORMATS) {
			Collections.addAll(ext, a.getExtensions());
		}
		return ext.toArray(new String[0]);
	}

	/**
	 * Reads the file in 64 KiB blocks until read returns 0 or less. A DeleteCounter serves as a
	 * mutable holder that the inner task can update. On an I/O error the error is logged and the
	 * CRC of the bytes read so far is returned.
	 */
	private static long computeChecksum(File file) {
		return new ResultTask2(){ @Override public Object compute() {
			final CRC32 crc = new CRC32();
			final byte[] buf = new byte[65536];
			final DeleteCounter res = new DeleteCounter();
			RangeInputStream stream = null;
			try {
				stream = new RangeInputStream((File) arg(0));
				do {
					new VoidTask(){ @Override public void execute() throws IOException {
						res.set(((RangeInputStream) arg(0)).read(buf, 0, buf.length));
						if (res.count() > 0) {
							crc.update(buf, 0, res.count());
						}
					}}.call(stream);
				} while (res.count() > 0);
			} catch (Exception e) {
				FDLibrary.logThrowable(e);
			} finally {
				StreamUtils.closeQuietly(stream);
			}
			return crc.getValue(); }}.run(file);
	}

	public static InputStream openStream(File archive) throws IOException {
		ArchiveFormat format = ArchiveFormats.findByName(archive.getName());
		InputStream stream;
		if (format != null) {
			// Only compression ids produce a layer here; for ZIP or TAR ids wrapDecompressor
			// returns null, and the plain file stream below is used instead.
			if ((stream = ArchiveFormats.wrapDecompressor(null, archive, format.getFormatId())) != null) {
				return stream;
			}
		}
		return new RangeInputStream(archive);
	}
	/**
	 * An unrecognized name maps to id 0, which returns the stream with no decompression layer,
	 * while a ZIP or TAR name returns null.
	 */
	public static InputStream openStreamFrom(InputStream stream, File nameRef) throws IOException {
		ArchiveFormat format = ArchiveFormats.findByName(nameRef.getName());
		return wrapDecompressor(stream, nameRef, format != null ? format.getFormatId() : 0);
	}
	public static InputStream wrapDecompressor(final InputStream stream, File archive, int formatId) throws IOException {
		// A caller's stream is wrapped, and without one the archive file is opened here.
		RangeInputStream nextLayer = stream != null ? RangeInputStream.wrap(stream) : new RangeInputStream(archive);
		if (formatId != 0) {
			switch (formatId) {
				case 6:     return new RangeInputStream(new BZip2CompressorInputStream(nextLayer));
				case 7:
				case 8:     return new RangeInputStream(new GzipCompressorInputStream(nextLayer));
				case 9:     return new RangeInputStream(new XZCompressorInputStream(nextLayer));
				// Only a stream opened here is closed; a caller's stream is left open for the
				// caller.
				default:    if (stream == null) StreamUtils.closeQuietly(nextLayer); return null;
			}
		}
		return nextLayer;
	}

	public static ArchiveFormat findByName(String fileName) {
		for (ArchiveFormat format : FORMATS) {
			if (format.matchesExtension(fileName)) {
				return format;
			}
		}
		return null;
	}

	/**
	 * Entries default to DEFLATED; addDirectory switches them to STORED when asked.
	 */
	@SneakyThrows
	public static ZipArchiveEntry createZipEntry(String pathInsideZIP) {
		ZipEntry entry = new ZipEntry(pathInsideZIP);
		entry.setMethod(ZipEntry.DEFLATED);
		return new ZipArchiveEntry(entry);
	}

	private static void warnInvalidEntries(DeleteCounter deleteCounter) {
		if (deleteCounter.count() > 0) FDLibrary.printOut("Warning: There were (" + deleteCounter.count() + ") invalid entries in the archive.");
	}

	/**
	 * Reads every entry fully into memory, keyed by its name, so a later entry with the same name
	 * replaces an earlier one. Closing zfs also closes the caller's stream. Any failure is logged,
	 * and the method then returns null instead of a partial map.
	 */
	public static HashMap<String, byte[]> readZipToMap(InputStream stream) {
		ZipInputStream zfs = null;
		try {
			HashMap<String, byte[]> values = new HashMap<>();
			zfs = new ZipInputStream(stream);
			ZipEntry entry;
			while((entry = zfs.getNextEntry()) != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream ();
				byte[] buf = new byte[1024];
				int len;
				while ((len = zfs.read(buf, 0, 1024)) > 0) {
					out.write(buf, 0, len);
				}
				values.put(entry.getName(), out.toByteArray());
				out.close();
				zfs.closeEntry();
			}
			zfs.close();
			return values;
		} catch (Exception e) {
			FDLibrary.logThrowable(e);
		} finally {
			StreamUtils.closeQuietly(zfs);
		}
		return null;
	}

	/** Normalizes the separators to '/'; returns null for an empty entry name */
	private static String normalizeName(String name, boolean dir) {
		// Separators are replaced before the empty-name check, and that check looks at the
		// original name.
		String normalized = FileUtils.replaceSeparators(name, "/");
		try {
			if (name.length() == 0) {
				throw new IllegalArgumentException("entryName == empty (isDirectory=" + dir + ")");
			}
			return normalized;
		} catch (Exception e) {
			FDLibrary.printErr("Invalid Entry: " + name + " (" + e.getLocalizedMessage() + ")");
			return null;
		}
	}


	/**
	 * Writes the low 32 bits of n in little-endian order. For example, 0x12345678 becomes the
	 * bytes 78 56 34 12.
	 */
	private static void writeInt2(OutputStream out, long n) throws IOException {
		final byte n0 = (byte)(n & 0xff);
		final byte n1 = (byte)(n >> 8 & 0xff);
		final byte n2 = (byte)(n >> 16 & 0xff);
		final byte n3 = (byte)(n >> 24 & 0xff);
		out.write(n0); out.write(n1);
		out.write(n2); out.write(n3);
	}

}
