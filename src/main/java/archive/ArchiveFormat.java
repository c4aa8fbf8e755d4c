/*
 * Describes one archive format by id, name, optional label and file extensions, and matches file
 * names against those extensions case-insensitively. Extensions are lowercased once in the
 * constructor, so matchesExtension and stripExtension only need to lowercase the name. Subclasses
 * supply extract; extractStream returns false unless overridden, and compress and compressEntries
 * forward to it.
 */
package archive;

import common.Named;
import app.files.ProgressTask;
import util.Importer;
import util.Strings;

import java.io.File;
import java.io.InputStream;

public abstract class ArchiveFormat implements Named, Importer {

	public int formatId;
	public String name;
	public String label;
	public String[] extensions;
	public boolean compressed;

	public ArchiveFormat(int formatId, String name, String[] extensions) {
		this(formatId, name, extensions, false);
	}

	public boolean matchesExtension(String fileName) {
		fileName = Strings.lowerCase(fileName);
		for (String extension : extensions) {
			if (fileName.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests the lowered name but cuts from the original, keeping its case; the first matching
	 * extension in array order wins, so with {".gz", ".tar.gz"} the name Data.TAR.GZ becomes
	 * Data.TAR.
	 */
	public String stripExtension(String fileName) {
		String loweredCase = Strings.lowerCase(fileName);
		for (String extension : extensions) {
			if (loweredCase.endsWith(extension)) {
				return fileName.substring(0, fileName.length() - extension.length());
			}
		}
		return fileName;
	}

	/**
	 * For name Zip and extensions {".zip", ".jar"} this yields Zip (*.zip, *.jar).
	 */
	public String describe() {
		StringBuilder builder = new StringBuilder();
		builder.append(name).append(" (");
		for (int i = 0; i < extensions.length; i++) {
			builder.append("*").append(extensions[i]).append(i == extensions.length - 1 ? ")" : ", ");
		}
		return builder.toString();
	}

	public ArchiveFormat(int formatId, String name, String[] extensions, boolean compressed) {
		this(formatId, name, null, extensions, compressed);
	}

	/**
	 * Copies the extensions into a new lowercased array, so later changes to the caller's array do
	 * not affect this format.
	 */
	public ArchiveFormat(int formatId, String name, String label, String[] extensions, boolean compressed) {
		this.formatId = formatId;
		this.name = name;
		this.label = label;
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			this.extensions[i] = Strings.lowerCase(extensions[i]);
		}
		this.compressed = compressed;
	}

	public boolean extractStream(InputStream in, File outputDir, File renameTo, ProgressTask task) {
		return false;
	}

	/* the names other files call extractStream by */
	public boolean compress(InputStream in, File outputDir, File renameTo, ProgressTask task) { return extractStream(in, outputDir, renameTo, task); }
	public boolean compressEntries(InputStream in, File outputDir, File renameTo, ProgressTask task) { return extractStream(in, outputDir, renameTo, task); }

	public abstract boolean extract(InputStream in, File outputDir, File renameTo, ProgressTask task);

	public String[] getExtensions() {
		return extensions;
	}

	public int getFormatId() {
		return formatId;
	}

	@Override
	public String toString() {
		return describe();
	}
}
