/*
 * Pull-parses an XML dump, plain or archived, and writes one index article per closing page
 * element, keyed by the normalized title and holding the title followed by the text element's
 * content. The current event, the open-element flags and the two text buffers live in instance
 * fields, so the per-event VoidTask body and the outer loop share them through the static
 * accessors. The import runs only on desktop platforms and fails elsewhere with a localized
 * message. On success the volume count, article count and content format are stored in the
 * properties.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.dict2.TextBlock;
import app.dict3.MediaWikiGroupFormat;
import app.disk.XmlDict;
import app.files.ProgressTask;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import app.platform.Platform;
import app.ui.DictionaryScreen;
import archive.ArchiveFormats;
import tasks.VoidTask;
import com.cyrezo.fora.core.MessageException;
import com.cyrezo.fora.kernel.FDLibrary;
import util.Importer;
import util.Strings;
import wiki.markup.XmlParsers;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDumpImporter implements Importer {
	/**
	 * matches() in extractHtml needs the whole string to be wrapped; matching ignores case, and
	 * DOTALL lets the content span lines.
	 */
	static public final Pattern htmlPattern = Pattern.compile("^<html>(.*?)</html>$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	/**
	 * Returns the content between an outer <html> and </html>, or null when the text is not
	 * wrapped that way. For example, "<HTML>a</html>b</html>" gives "a</html>b", because the match
	 * must reach the end of the string.
	 */
	static public final String extractHtml(String text) {
		Matcher matcher = htmlPattern.matcher(text);
		if (matcher.matches())
			return matcher.group(1);
		return null;
	}

	/**
	 * The loop condition reads this field, and each task advances it with parser.next().
	 */
	private int eventType;

	private StringBuilder titleBuilder;
	private StringBuilder textBuilder;

	// parser state flags
	private boolean inTitle = false;
	/**
	 * Set on the matching start tag and cleared on its end tag; while set, TEXT events are
	 * appended to the corresponding builder.
	 */
	private boolean inText = false;

	private IndexWriter writer;
	private int articleCount;

	private final File file;
	private final ProgressTask progress;

	public XmlDumpImporter(File file, ProgressTask progress) {
		this.file = file;
		this.progress = progress;
	}

	static int getArticleCount(XmlDumpImporter instance) {
		return instance.articleCount;
	}

	static IndexWriter getWriter(XmlDumpImporter instance) {
		return instance.writer;
	}

	static int getEventType(XmlDumpImporter instance) {
		return instance.eventType;
	}

	static boolean isInText(XmlDumpImporter instance) {
		return instance.inText;
	}

	static boolean isInTitle(XmlDumpImporter instance) {
		return instance.inTitle;
	}

	static ProgressTask getProgress(XmlDumpImporter instance) {
		return instance.progress;
	}

	static StringBuilder getTextBuilder(XmlDumpImporter instance) {
		return instance.textBuilder;
	}

	static StringBuilder getTitleBuilder(XmlDumpImporter instance) {
		return instance.titleBuilder;
	}

	static void setArticleCount(XmlDumpImporter instance, int articleCount) {
		instance.articleCount = articleCount;
	}

	static void setEventType(XmlDumpImporter instance, int eventType) {
		instance.eventType = eventType;
	}

	static void setInText(XmlDumpImporter instance, boolean inText) {
		instance.inText = inText;
	}

	static void setInTitle(XmlDumpImporter instance, boolean inTitle) {
		instance.inTitle = inTitle;
	}

	static void setTextBuilder(XmlDumpImporter instance, StringBuilder textBuilder) {
		instance.textBuilder = textBuilder;
	}

	static void setTitleBuilder(XmlDumpImporter instance, StringBuilder titleBuilder) {
		instance.titleBuilder = titleBuilder;
	}

	/**
	 * Returns null on success, or the caught Throwable after disposing any writer and logging it.
	 */
	public Throwable importDump(File dictionary, final XmlDict properties) {
		try {
			if (!Platform.isDesktop())
				throw new MessageException(DictionaryScreen.getInstance().getString("option_import_mediawiki_not_available"));

			this.articleCount = 0;

			// create writer
			writer = new IndexWriter(file, "dict.index", "dict.data",
					false, false, 1048576000L, 1);
			writer.openStreams();

			final XmlPullParser parser = XmlParsers.createParser();

			// Wrapping the file lets progress compare input.position() with the file size on disk.
			final RangeInputStream input = new RangeInputStream(dictionary);

			final long fileSize = dictionary.length();

			titleBuilder = new StringBuilder();
			textBuilder = new StringBuilder();

			try {
				// CHARSET comes from the Importer interface and is given to the parser as the
				// input encoding.
				parser.setInput(StreamUtils.buffered(ArchiveFormats.openStreamFrom(input, dictionary)), CHARSET);

				eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					new VoidTask() {
						@Override
						public void run() throws IOException, XmlPullParserException {
							if (getEventType(XmlDumpImporter.this) == XmlPullParser.START_DOCUMENT) {
								// do nothing
							} else if (getEventType(XmlDumpImporter.this) == XmlPullParser.START_TAG) {
								String name = parser.getName();
								if ("title".equalsIgnoreCase(name)) {
									setInTitle(XmlDumpImporter.this, true);
									// Builders are replaced at each opening tag, so text from an
									// earlier title or text element is discarded.
									setTitleBuilder(XmlDumpImporter.this, new StringBuilder());
								}
								if ("text".equalsIgnoreCase(name)) {
									setInText(XmlDumpImporter.this, true);
									setTextBuilder(XmlDumpImporter.this, new StringBuilder());
								}
							} else if (getEventType(XmlDumpImporter.this) == XmlPullParser.END_TAG) {
								String name = parser.getName();
								if ("title".equalsIgnoreCase(name))
									setInTitle(XmlDumpImporter.this, false);
								if ("text".equalsIgnoreCase(name))
									setInText(XmlDumpImporter.this, false);

								// The stored article is the title, "\r\n", then the collected
								// text.
								if ("page".equalsIgnoreCase(name)) {
									try {
										String title = getTitleBuilder(XmlDumpImporter.this).toString();
										String text = title + "\r\n" + getTextBuilder(XmlDumpImporter.this).toString();

										getWriter(XmlDumpImporter.this).addText(Strings.normalize(title), TextBlock.serialize(title, text));

										{
											int n = getArticleCount(XmlDumpImporter.this);
											setArticleCount(XmlDumpImporter.this, n + 1);
											// n is taken before the increment, so progress fires
											// on the first page and then on every 1000th.
											if (n % 1000 == 0) {
												progress.onProgress(input.position(), fileSize);
												progress.throwIfCancelled();
											}
										}
									} catch (Exception err) {
										FDLibrary.logThrowable(err);
										// The error is logged here and then again by the outer
										// catch, which returns it.
										throw err;
									}
								}
							} else if (getEventType(XmlDumpImporter.this) == XmlPullParser.TEXT) {
								String text = parser.getText();
								if (isInTitle(XmlDumpImporter.this))
									getTitleBuilder(XmlDumpImporter.this).append(text);
								if (isInText(XmlDumpImporter.this))
									getTextBuilder(XmlDumpImporter.this).append(text);
							}
							// Advancing here keeps eventType current for the loop condition;
							// without it the same event would repeat forever.
							setEventType(XmlDumpImporter.this, parser.next());
						}
					}.start();
				}
			} finally {
				try {
					// The nested finally closes input even if closing the parser throws.
					StreamUtils.closeParser(parser);
				} finally {
					input.close();
				}
			}

			// Reached only when parsing has finished without error.
			writer.finish(progress);

			// write general properties
			properties.putStringValue("VolumeCount", String.valueOf(writer.getVolumeIndex()));
			properties.putStringValue("ArticleCount", String.valueOf(articleCount));
			properties.putStringValue("ContentFormat", new MediaWikiGroupFormat().getName());

			return null;
		} catch (Throwable error) {
			if (writer != null) writer.dispose();
			FDLibrary.logThrowable(error);
			return error;
		}
	}
}
