package app.files2;

import util.Importer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The buffered text reader that the engine reads its files with, and its factories. An encoding
 * of null reads UTF-8; an unknown one throws UnsupportedCharsetException.
 */
public class TextReaders extends BufferedReader {

	public TextReaders(Reader in) {
		super(in);
	}

	/** An existing instance is returned as is. */
	public static TextReaders wrap(Reader in) {
		return in instanceof TextReaders ? (TextReaders) in : new TextReaders(in);
	}

	public static TextReaders open(InputStream in, String encoding) {
		return new TextReaders(new InputStreamReader(in, Charset.forName(encoding != null ? encoding : Importer.ENCODING)));
	}

	/* the names other files call open by */
	public static TextReaders openReader(InputStream in, String encoding) { return open(in, encoding); }
	public static TextReaders newReader(InputStream in, String encoding) { return open(in, encoding); }
	public static TextReaders bufferedReader(InputStream in, String encoding) { return open(in, encoding); }
	public static TextReaders reader(InputStream in, String encoding) { return open(in, encoding); }
}
