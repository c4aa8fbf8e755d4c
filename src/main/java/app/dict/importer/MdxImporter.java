/*
 * Imports a pair of files: the given index file holds tab-separated headword, offset and size
 * lines, and the article bytes come from a sibling .dict file or its gzip random-access form
 * .dict.dz. importDictionary reads the index one byte at a time, seeks the data source to each
 * offset, reads the article into a reusable buffer and adds it to an IndexWriter under the
 * normalized headword. The work for each line runs inside a VoidTask body, which reaches instance
 * state through the static accessors at the end. On success the properties receive the volume
 * count, article count and content format.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.dict2.TextBlock;
import app.dict3.DictdGroupFormat;
import app.disk.XmlDict;
import app.files.ProgressTask;
import app.files2.ByteArrayBuilder;
import app.files2.FileUtils;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import tasks.VoidTask;
import com.cyrezo.fora.kernel.FDLibrary;
import io.gzip.GzipRandomAccessFile;
import io.gzip.ReadOnlyFile;
import io.gzip.SeekableInput;
import util.Importer;
import util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MdxImporter implements Importer {

	private ProgressTask progress;
	private File file;

	public MdxImporter(File file, ProgressTask progress) {
		this.file = file;
		this.progress = progress;
	}

	/**
	 * Reads the index file; its available() decides when the outer loop stops.
	 */
	private RangeInputStream reader;
	private SeekableInput source;
	/**
	 * Bytes of the index file consumed so far, including each line's newline; used only for
	 * progress.
	 */
	private long offset;
	private IndexWriter writer;
	private int articleCount;
	/**
	 * Reused for every article and only ever replaced by a larger array.
	 */
	private byte[] buffer = new byte[8192];

	/**
	 * Returns null on success, or the caught Throwable after disposing the writer and logging it;
	 * reader and source are closed on both paths.
	 */
	public Throwable importDictionary(File dictionary, final XmlDict properties) {
		try {
			articleCount = 0;

			writer = new IndexWriter(file, "dict.index", "dict.data",
					false, false, 1048576000L, 1);

			writer.openStreams();

			final String mdxName = FileUtils.stripExtension(dictionary.getName());

			// The data file name is the index file name with its extension stripped, plus .dict or
			// .dict.dz.
			File dictFile = new File(dictionary.getParentFile(), mdxName + ".dict");
			if (dictFile.exists())
				source = new ReadOnlyFile(dictFile);
			else {
				File dictFileDz = new File(dictionary.getParentFile(), mdxName + ".dict.dz");
				// The plain file wins when both exist; if neither exists, the import fails with
				// the .dict.dz path in the message.
				if (dictFileDz.exists())
					source = new GzipRandomAccessFile(dictFileDz);
				else
					throw new FileNotFoundException(dictFileDz.getAbsolutePath());
			}

			final long fileSize = dictionary.length();

			final ByteArrayBuilder builder = new ByteArrayBuilder();
			reader = RangeInputStream.wrap(StreamUtils.openStream(dictionary));

			// The do-while runs at least one task, so an empty index file reads nothing, returns
			// early and ends the loop.
			do {
				new VoidTask() {
					@Override
					public void run() throws IOException {
						builder.reset();

						// read one newline-terminated index line
						while (true) {
							// The loop stops on '\n' or at the end of the index file, so the
							// last line need not end with one.
							int ch = getReader(MdxImporter.this).read();
							if (ch == '\n' || ch == -1)
								break;
							builder.write(ch);
						}

						byte[] line = builder.toByteArray();
						// An empty line at the end of input, as after a trailing newline, ends
						// this task without parsing.
						if (line.length == 0 && getReader(MdxImporter.this).available() == 0)
							return;

						// index lines are tab-delimited: headword, offset, size
						int tab1 = -1, tab2 = -1;

						for (int i = 0; i < line.length; ++i) {
							if (line[i] == '\t') {
								tab1 = i;
								break;
							}
						}

						for (int i = tab1 + 1; i < line.length; ++i) {
							if (line[i] == '\t') {
								tab2 = i;
								break;
							}
						}

						String head = new String(line, 0, tab1, CHARSET);
						long offs = Strings.parseOffset(new String(line, tab1 + 1, tab2 - tab1 - 1, CHARSET));
						long size = Strings.parseOffset(new String(line, tab2 + 1, line.length - tab2 - 1, CHARSET));

						// Keeping size 65536 below Integer.MAX_VALUE stops the buffer growth below
						// from overflowing and keeps the int casts valid.
						if (offs < 0 || size < 0 || size > Integer.MAX_VALUE - 65536)
							throw new IOException("Invalid article offset or size: " + offs + ", " + size);

						source.seek(offs);
						int bytesRead;

						// The buffer grows in 65536-byte steps from its current length: starting
						// at 8192 with size 100000, the length becomes 73728 and then 139264.
						if (getBuffer(MdxImporter.this).length < size) {
							int length = getBuffer(MdxImporter.this).length;
							while (length < size) length += 65536;
							setBuffer(MdxImporter.this, new byte[length]);
						}

						// Reads repeat until size bytes arrive or the source ends, and only the
						// bytesRead bytes returned are decoded as the article.
						bytesRead = 0;
						while (bytesRead < size) {
							int count = getSource(MdxImporter.this).read(getBuffer(MdxImporter.this), bytesRead, (int) size - bytesRead);
							if (count <= 0)
								break;
							bytesRead += count;
						}

						getWriter(MdxImporter.this).addText(Strings.normalize(head),
								TextBlock.serialize(head, new String(getBuffer(MdxImporter.this), 0, bytesRead, CHARSET)));

						// The +1 counts the newline that was not copied into line.
						setOffset(MdxImporter.this, getOffset(MdxImporter.this) + (line.length + 1));

						{
							int n = getArticleCount(MdxImporter.this);
							setArticleCount(MdxImporter.this, n + 1);
							// n is the count before this article, so progress fires on the first
							// article and on every thousandth after it.
							if (n % 1000 == 0) {
								getProgress(MdxImporter.this).onProgress(getOffset(MdxImporter.this), fileSize);
								getProgress(MdxImporter.this).throwIfCancelled();
							}
						}
					}
				}.start();
			} while (reader.available() != 0);

			writer.finish(progress);

			// write general properties
			properties.putStringValue("VolumeCount", String.valueOf(writer.getVolumeIndex()));
			properties.putStringValue("ArticleCount", String.valueOf(articleCount));
			properties.putStringValue("ContentFormat", new DictdGroupFormat().getName());
		} catch (Throwable error) {
			try {
				if (writer != null) writer.dispose();
				FDLibrary.logThrowable(error);
				return error;
			} finally {
				StreamUtils.close(reader);
				StreamUtils.close(source);
			}
		}
		// The success path closes the same two streams that the error path closes in its finally.
		StreamUtils.close(reader);
		StreamUtils.close(source);
		return null;
	}

	static int getArticleCount(MdxImporter instance) {
		return instance.articleCount;
	}

	static byte[] getBuffer(MdxImporter instance) {
		return instance.buffer;
	}

	static SeekableInput getSource(MdxImporter instance) {
		return instance.source;
	}

	static IndexWriter getWriter(MdxImporter instance) {
		return instance.writer;
	}

	static RangeInputStream getReader(MdxImporter instance) {
		return instance.reader;
	}

	static long getOffset(MdxImporter instance) {
		return instance.offset;
	}

	static ProgressTask getProgress(MdxImporter instance) {
		return instance.progress;
	}

	static void setArticleCount(MdxImporter instance, int articleCount) {
		instance.articleCount = articleCount;
	}

	static void setBuffer(MdxImporter instance, byte[] buffer) {
		instance.buffer = buffer;
	}

	static void setOffset(MdxImporter instance, long offset) {
		instance.offset = offset;
	}
}
