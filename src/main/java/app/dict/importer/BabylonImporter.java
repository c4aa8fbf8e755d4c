/*
 * Converts a line-based glossary text file, plain or compressed, into index and data volumes
 * through an IndexWriter, then stores its name, description, languages and counts in the given
 * properties. importDictionary first reads the leading # directive lines in a separate pass to
 * pick up the name and languages and to count how many lines to skip. It then reopens the file
 * through a RangeInputStream so that progress can follow the byte position. In that pass,
 * non-indented lines collect in entries as headwords and indented lines collect in builder as the
 * body, and writeEntries turns each headword group and its body into one or more index keys.
 * Finally, an optional .ann file beside the dictionary is appended to the description.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.dict2.TextBlock;
import app.dict3.DslGroupFormat;
import app.disk.XmlDict;
import app.files.ProgressTask;
import app.files2.FileUtils;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import archive.ArchiveFormats;
import tasks.VoidTask;
import com.cyrezo.fora.core.ThrowableWrapper;
import com.cyrezo.fora.kernel.FDLibrary;
import locale.Language;
import util.Importer;
import util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class BabylonImporter implements Importer {

	public static class Encoding {
		public Encoding(String label, String charset) {
			this.charset = charset;
			this.label = label;
		}

		public String label;
		public String charset;
	}

	/**
	 * Each entry pairs a display label with a charset name, and both "Unicode" and "UTF-16" map to
	 * the same UTF-16 charset.
	 */
	public static final Encoding[] encodings = {
			new Encoding("Unicode", "UTF-16"),
			new Encoding("Latin", "windows-1252"),
			new Encoding("Cyrillic", "windows-1251"),
			new Encoding("Eastern European", "windows-1250"),
			new Encoding("ASCII", "US-ASCII"),
			new Encoding("UTF-8", "UTF-8"),
			new Encoding("UTF-16", "UTF-16"),
			new Encoding("UTF-16 Big Endian", "UTF-16BE"),
			new Encoding("UTF-16 Little Endian", "UTF-16LE"),
			new Encoding("UTF-32", "UTF-32"),
			new Encoding("UTF-32 Big Endian", "UTF-32BE"),
			new Encoding("UTF-32 Little Endian", "UTF-32LE")
	};

	/**
	 * Applied only to index keys, in this order: drop {...} spans, drop backslash-escaped \(...\)
	 * spans with the spaces after them, and unwrap ['] ... [/'] markers while keeping their
	 * content.
	 */
	private static final String[][] cleanupPatterns = {
			{"\\{(.*?)\\}", ""},
			{"\\\\\\((.*?)\\\\\\)[ ]*", ""},
			{"\\['\\](.*?)\\[/'\\]", "$1"}
	};
	/**
	 * Applied to the headword lines copied into the stored article text, where only {...} spans
	 * are removed, so brackets and other markers stay visible.
	 */
	private static final String[][] tagPatterns = {
			{"\\{(.*?)\\}", ""}
	};
	private static Pattern[] cleanupMatchers = new Pattern[cleanupPatterns.length];
	private static Pattern[] tagMatchers;
	private static Pattern bracketPattern;

	static {
		for (int i = 0; i < cleanupPatterns.length; ++i)
			cleanupMatchers[i] = Pattern.compile(cleanupPatterns[i][0], Pattern.DOTALL | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		tagMatchers = new Pattern[tagPatterns.length];
		for (int i = 0; i < tagPatterns.length; ++i)
			tagMatchers[i] = Pattern.compile(tagPatterns[i][0], Pattern.DOTALL | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		// writeEntries uses this twice per headword: once to delete "(...)" together with the
		// trailing spaces, and once to keep the inner text and spaces without the parentheses.
		bracketPattern = Pattern.compile("\\((.*?)\\)([ ]*)", Pattern.DOTALL | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	}

	private String description;
	private Locale sourceLocale;
	private Locale targetLocale;
	private String name;

	private IndexWriter writer;
	private int articleCount;
	private int currentLine;

	/**
	 * Headword lines that are waiting for a body. Consecutive non-indented lines pile up here
	 * because writeEntries leaves them untouched until builder holds text.
	 */
	private ArrayList entries;
	/**
	 * Indented body lines of the current article, each kept with its leading whitespace and a
	 * trailing newline.
	 */
	private StringBuilder builder;
	/**
	 * Set in importDictionary before any line is read; it throttles progress reports and
	 * cancellation checks.
	 */
	private Runnable flushTask = null;

	private final File file;
	private final ProgressTask progress;

	public BabylonImporter(File file, ProgressTask progress) {
		this.file = file;
		this.progress = progress;
	}

	/**
	 * The anonymous VoidTask bodies in importDictionary read and write instance state through
	 * these static helpers.
	 */
	static StringBuilder getBuilder(BabylonImporter instance) {
		return instance.builder;
	}

	static String getDescription(BabylonImporter instance) {
		return instance.description;
	}

	static int getCurrentLine(BabylonImporter instance) {
		return instance.currentLine;
	}

	static ArrayList getEntries(BabylonImporter instance) {
		return instance.entries;
	}

	static Runnable getFlushTask(BabylonImporter instance) {
		return instance.flushTask;
	}

	static ProgressTask getProgress(BabylonImporter instance) {
		return instance.progress;
	}

	static void setDescription(BabylonImporter instance, String description) {
		instance.description = description;
	}

	static void setCurrentLine(BabylonImporter instance, int currentLine) {
		instance.currentLine = currentLine;
	}

	static void setSourceLocale(BabylonImporter instance, Locale sourceLocale) {
		instance.sourceLocale = sourceLocale;
	}

	static void setTargetLocale(BabylonImporter instance, Locale targetLocale) {
		instance.targetLocale = targetLocale;
	}

	static void setName(BabylonImporter instance, String name) {
		instance.name = name;
	}

	static void flushEntries(BabylonImporter instance) throws IOException {
		instance.writeEntries();
	}

	static String unquote(String x) {
		return stripQuotes(x);
	}

	/**
	 * Writes the pending article under every key derived from its headwords, then resets entries
	 * and builder. The stored text is each headword line with {...} removed, one per line,
	 * followed by the body. Every key maps to that same text, and articleCount grows once per key,
	 * not once per article.
	 */
	private void writeEntries() throws IOException {
		// ignore entry if keyword(s) or text are empty
		if (this.entries.size() == 0 || builder.length() == 0)
			return;

		String keyword = "";
		String text;

		// clean up keyword tag
		StringBuilder keywordBuilder = new StringBuilder();

		String keywordText;
		for (Object item : this.entries) {
			keywordText = (String) item;
			for (int i = 0; i < tagPatterns.length; ++i) {
				keywordText = tagMatchers[i].matcher(keywordText).replaceAll(tagPatterns[i][1]);
			}
			keywordBuilder.append(keywordText).append("\n");
		}

		keyword = keywordBuilder.toString();
		text = keyword + builder.toString();

		ArrayList keys = new ArrayList(this.entries.size());

		for (Object item : this.entries) {
			String entry = (String) item;
			// For the headword "run (away)", the two passes give "run " and "run away", before
			// normalization and trimming.
			for (int j = 0; j < 2; ++j) {
				// first pass drops text in brackets, second keeps it without the brackets
				String key = bracketPattern.matcher(entry).replaceAll(j == 0 ? "" : "$1$2");

				for (int i = 0; i < cleanupPatterns.length; ++i) {
					key = cleanupMatchers[i].matcher(key).replaceAll(cleanupPatterns[i][1]);
				}

				key = Strings.normalize(key).trim();
				// Only the first occurrence is kept, so a headword without brackets, which
				// produces the same string in both passes, adds a single key.
				if (!keys.contains(key))
					keys.add(key);
			}
		}

		// write to index
		for (Object item : keys) {
			String key = (String) item;
			writer.addText(key, TextBlock.serialize(key, text));
			this.articleCount++;
		}

		// Reset happens only after a write; the early return above leaves pending headwords in
		// place so that they join the next body.
		this.entries.clear();
		this.builder = new StringBuilder();
	}

	/**
	 * A line starting with a space or tab is body text; any other non-empty line starts a new
	 * headword.
	 */
	public static boolean isIndented(String line) {
		return line.startsWith(" ") || line.startsWith("\t");
	}

	/**
	 * Trims, then removes at most one leading and one trailing double quote, each independently:
	 * both ' "English" ' and '"English' give English.
	 */
	private static String stripQuotes(String x) {
		x = x.trim();
		if (x.startsWith("\""))
			x = x.substring(1);
		if (x.endsWith("\""))
			x = x.substring(0, x.length() - 1);
		return x;
	}

	/**
	 * Returns null on success. On failure it disposes the writer, logs the error and returns the
	 * Throwable instead of throwing, so callers must check the result.
	 */
	public Throwable importDictionary(File dictionary, final XmlDict properties) {
		try {
			// Missing languages become Locales with an empty language. The Name read here is
			// replaced below by the file name.
			this.name = properties.getStringOrDefault("Name", null);
			this.description = properties.getStringOrDefault("Description", null);
			this.sourceLocale = new Locale(properties.getStringOrDefault("SourceLanguage", ""));
			this.targetLocale = new Locale(properties.getStringOrDefault("TargetLanguage", ""));

			this.articleCount = 0;

			writer = new IndexWriter(file, "dict.index", "dict.data",
				false, false, 1048576000L, 1);
			writer.openStreams();

			// The file name without its extension becomes the default name; for .dz or .gz files
			// the extension is stripped a second time.
			this.name = FileUtils.stripExtension(dictionary.getName());
			if (FileUtils.matchesAnySuffix(dictionary, new String[]{".dz", ".gz"}))
				this.name = FileUtils.stripExtension(this.name);

			// The same encoding value is used for the header scan and for the main pass.
			final String encoding = properties.getStringOrDefault("Encoding", null);
			// Starts at -1 so that after the scan it equals the number of leading directive lines.
			this.currentLine = -1;

			// scan header directives and count the lines they occupy
			new VoidTask() {
				@Override
				public void run() throws IOException {
					// The scan opens its own stream, separate from the main pass, and closes it on
					// every exit: quietly if building the reader fails, otherwise in the finally
					// below.
					final InputStream raw = ArchiveFormats.openStream(dictionary);
					final BufferedReader lines;
					try {
						lines = TextReaders.open(raw, encoding);
					} catch (Throwable e) {
						StreamUtils.closeQuietly(raw);
						throw e;
					}
					try {
						String line;
						// locate stays true while lines are recognised directives; the first other
						// line clears it, and the next iteration stops.
						boolean locate = true;
						while ((line = lines.readLine()) != null) {
							if (!locate)
								break;
							// Each substring index equals the length of its directive (5, 15, 18),
							// so only the value after the directive is unquoted.
							if (line.startsWith("#NAME")) {
								setName(BabylonImporter.this, unquote(line.substring(5)));
								locate = true;
							} else {
								// This else belongs only to the #NAME test; the later ifs set
								// locate back to true for the other known directives.
								locate = false;
							}
							if (line.startsWith("#INDEX_LANGUAGE")) {
								// Directive languages override the SourceLanguage and
								// TargetLanguage properties.
								setSourceLocale(BabylonImporter.this, Language.find(unquote(line.substring(15))).toLocale());
								locate = true;
							}
							if (line.startsWith("#CONTENTS_LANGUAGE")) {
								setTargetLocale(BabylonImporter.this, Language.find(unquote(line.substring(18))).toLocale());
								locate = true;
							}
							if (line.startsWith("#INCLUDE")) {
								locate = true;
							}
							if (line.startsWith("#SOURCE_CODE_PAGE")) {
								locate = true;
							}
							if (line.startsWith("#ICON_FILE")) {
								locate = true;
							}
							// The first non-directive line is counted too, and the -1 start
							// cancels it out. For "#NAME", "#INDEX_LANGUAGE" and then a headword,
							// the count goes 0, 1, 2 and the fourth read breaks, leaving 2 lines
							// to skip.
							setCurrentLine(BabylonImporter.this, getCurrentLine(BabylonImporter.this) + 1);
						}
					} finally {
						StreamUtils.close(lines);
					}
				}
			}.start();

			entries = new ArrayList();
			builder = new StringBuilder();

			final long fileLength = dictionary.length();
			// Progress is reported as this stream's position against fileLength, both measured on
			// the file as stored.
			final RangeInputStream input = new RangeInputStream(dictionary);

			this.flushTask = new Runnable() {
				private long counter = 0;

				@Override
				public void run() {
					try {
						// update progress every thousands records
						if ((counter++ % 1000) == 0) {
							progress.onProgress(input.position(), fileLength);
							progress.throwIfCancelled();
						}
					} catch (Exception error) {
						// Runnable.run cannot declare checked exceptions, so whatever onProgress
						// or throwIfCancelled throws is wrapped and reaches the outer catch.
						throw new ThrowableWrapper(error);
					}
				}
			};

			final BufferedReader lines = TextReaders.open(ArchiveFormats.openStreamFrom(input, dictionary), encoding);

			try {
				// Skips exactly the directive lines counted by the scan; for an empty file
				// currentLine stays -1 and nothing is skipped.
				for (int i = 0; i < currentLine; i++) {
					lines.readLine();
					// update progress every thousands records
					this.flushTask.run();
				}

				String line;
				while ((line = lines.readLine()) != null) {
					final String line2 = line;
					// Each line is passed as the task argument through start(line2) and read back
					// with getArg(0).
					new VoidTask() {
						@Override
						public void run() throws IOException {
							String line = (String) getArg(0);

							// Empty lines neither close nor extend an article, but they still
							// count toward progress.
							if (line != null && line.length() != 0) {
								if (isIndented(line)) {
									getBuilder(BabylonImporter.this).append(line).append("\n");
								} else {
									// Flushing before adding writes the previous group if it has a
									// body; otherwise the new headword joins that group as another
									// key.
									flushEntries(BabylonImporter.this);
									getEntries(BabylonImporter.this).add(line);
								}
							}

							if (line != null) {
								// update progress every thousands records
								getFlushTask(BabylonImporter.this).run();
							}
						}
					}.start(line2);
				}

				// Writes the final article, which no later headword line would flush.
				writeEntries();
			} finally {
				StreamUtils.close(lines);
			}


			// Description files are looked for beside the dictionary with the extension stripped
			// once and twice, each plain and with .dz added; only the first file that exists is
			// read.
			final ArrayList candidates = new ArrayList(4);
			candidates.add(new File(dictionary.getParent(), FileUtils.stripExtension(dictionary.getName()) + ".ann"));
			candidates.add(new File(dictionary.getParent(), FileUtils.stripExtension(dictionary.getName()) + ".ann.dz"));
			candidates.add(new File(dictionary.getParent(), FileUtils.stripExtension(FileUtils.stripExtension(dictionary.getName())) + ".ann"));
			candidates.add(new File(dictionary.getParent(), FileUtils.stripExtension(FileUtils.stripExtension(dictionary.getName())) + ".ann.dz"));

			new VoidTask() {
				@Override
				public void run() throws IOException {
					// find description file
					for (Object item : candidates) {
						File file = (File) item;
						if (file.isFile()) {
							// The annotation is always decoded as UTF-16, whatever the dictionary
							// encoding is.
							final BufferedReader lines = TextReaders.open(ArchiveFormats.openStream(file), "UTF-16");
							try {
								String line;
								StringBuilder builder = new StringBuilder();
								while ((line = lines.readLine()) != null) {
									builder.append(line).append("\n");
								}

								// Appended after any non-blank description from the properties,
								// separated by a blank line; the annotation text is trimmed.
								setDescription(BabylonImporter.this,
										(getDescription(BabylonImporter.this) != null && getDescription(BabylonImporter.this).trim().length() != 0 ?
												getDescription(BabylonImporter.this) + "\n\n" :
												"") + builder.toString().trim());
							} finally {
								StreamUtils.close(lines);
							}
							break;
						}
					}
				}
			}.start();

			writer.finish(progress);

			// write general properties
			properties.putStringValue("Name", name);
			properties.putStringValue("Description", description);
			properties.putStringValue("SourceLanguage", sourceLocale.getLanguage());
			properties.putStringValue("TargetLanguage", targetLocale.getLanguage());
			properties.putStringValue("VolumeCount", String.valueOf(writer.getVolumeIndex()));
			// Counts index keys written, so it can exceed the number of articles.
			properties.putStringValue("ArticleCount", String.valueOf(articleCount));
			properties.putStringValue("ContentFormat", new DslGroupFormat().getName());

			return null;
		} catch (Throwable error) {
			if (writer != null) writer.dispose();
			FDLibrary.logThrowable(error);
			return error;
		}
	}
}
