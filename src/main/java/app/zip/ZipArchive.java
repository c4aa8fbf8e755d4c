package app.zip;

import app.files2.RangeInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * A zip of dictionary media (sounds, pictures) that is read through an index file beside it, so
 * that an entry is found and opened without reading the archive's directory again.
 * <p>
 * The index is the file "&lt;zip&gt;.index" (UTF-8 text). Its first line is the archive's length
 * and modification time, tab-separated; an index whose first line does not match the archive is
 * stale. Each further line is one file entry:
 * {@code path \t dataOffset \t compressedSize \t size \t method}. Directories are left out.
 */
public class ZipArchive implements Closeable {

	public static final FileFilter ZIP_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().toLowerCase().endsWith(".zip");
		}
	};

	private final File file;
	private final File indexFile;
	private ArrayList<ZipMatch> entries;

	public ZipArchive(File file) {
		this.file = file;
		this.indexFile = new File(file.getPath() + ".index");
	}

	private String header() {
		return file.length() + "\t" + file.lastModified();
	}

	/** Whether an index exists and was made from the archive as it is now. */
	public boolean hasIndex() {
		try (BufferedReader reader = openIndex()) {
			return header().equals(reader.readLine());
		} catch (IOException e) {
			return false;
		}
	}

	private BufferedReader openIndex() throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(indexFile), StandardCharsets.UTF_8));
	}

	/**
	 * Loads the entries from the index, after writing the index from the archive when buildIndex
	 * is set. Returns false when there is no current index to read. load: keep the entries for
	 * find (an index built only for later use may pass false).
	 */
	public boolean open(boolean load, boolean buildIndex) throws IOException {
		if (buildIndex) writeIndex();
		if (!hasIndex()) return false;
		if (!load) return true;
		ArrayList<ZipMatch> list = new ArrayList<>();
		try (BufferedReader reader = openIndex()) {
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t");
				list.add(new ZipMatch(f[0], Long.parseLong(f[1]), Long.parseLong(f[2]), Long.parseLong(f[3]), Integer.parseInt(f[4])));
			}
		}
		entries = list;
		return true;
	}

	private void writeIndex() throws IOException {
		File temp = new File(indexFile.getPath() + ".tmp");
		try (ZipFile zip = new ZipFile(file);
				Writer out = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
			out.write(header() + "\n");
			for (Enumeration<ZipArchiveEntry> e = zip.getEntries(); e.hasMoreElements();) {
				ZipArchiveEntry entry = e.nextElement();
				// A tab or line break in a path would break the line format: such entries are skipped.
				if (entry.isDirectory() || entry.getName().matches("(?s).*[\t\r\n].*")) continue;
				out.write(entry.getName() + "\t" + entry.getDataOffset() + "\t" + entry.getCompressedSize()
						+ "\t" + entry.getSize() + "\t" + entry.getMethod() + "\n");
			}
		}
		if (!temp.renameTo(indexFile)) {
			indexFile.delete();
			if (!temp.renameTo(indexFile)) throw new IOException("Can't write " + indexFile);
		}
	}

	/**
	 * The entries whose file name (the last part of the path) is name, in archive order; null
	 * before open.
	 */
	public ZipMatch[] find(String name, boolean ignoreCase) {
		if (entries == null) return null;
		ArrayList<ZipMatch> found = new ArrayList<>();
		for (ZipMatch entry : entries) {
			String fileName = entry.getFileName();
			if (ignoreCase ? fileName.equalsIgnoreCase(name) : fileName.equals(name)) found.add(entry);
		}
		return found.toArray(new ZipMatch[0]);
	}

	/** The uncompressed content of an entry; null for a compression method other than stored or deflated. */
	public RangeInputStream openEntry(ZipMatch match) {
		RangeInputStream raw = new RangeInputStream(file);
		raw.setRange(match.dataOffset, match.compressedSize);
		if (match.method == ZipEntry.STORED) return raw;
		if (match.method == ZipEntry.DEFLATED) {
			// Inflater in nowrap mode may need one byte past the data.
			return new RangeInputStream(new InflaterInputStream(
					new SequenceInputStream(raw, new ByteArrayInputStream(new byte[1])), new Inflater(true)) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						inf.end();
					}
				}
			});
		}
		try {
			raw.close();
		} catch (IOException e) {
			// nothing was read
		}
		return null;
	}

	@Override
	public void close() {
		entries = null;
	}
}
