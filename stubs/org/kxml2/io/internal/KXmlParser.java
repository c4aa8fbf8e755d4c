/*
 * Stand-in for org.kxml2.io.internal.KXmlParser, which no published kxml2 holds: the served
 * org.kxml2.io.KXmlParser (kxml2 2.3.0) with the close() that StreamUtils.closeParser calls. It
 * closes the reader or stream given to setInput.
 */
package org.kxml2.io.internal;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParserException;

public class KXmlParser extends org.kxml2.io.KXmlParser implements Closeable {
	private Closeable input;

	@Override
	public void setInput(Reader reader) throws XmlPullParserException {
		super.setInput(reader);
		input = reader;
	}

	@Override
	public void setInput(InputStream stream, String encoding) throws XmlPullParserException {
		super.setInput(stream, encoding);
		input = stream;
	}

	@Override
	public void close() throws IOException {
		if (input != null) input.close();
		input = null;
	}
}
