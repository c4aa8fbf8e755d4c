package wiki.markup;

import java.io.File;
import java.io.FileFilter;

import org.kxml2.io.internal.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The XML pull parser that imports and renderers read with, and XML escaping.
 */
public abstract class XmlParsers {

	/** The .xml files of a folder. */
	public static final FileFilter XML_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().toLowerCase().endsWith(".xml");
		}
	};

	/** For the file chooser: folders to browse and .xml files. */
	public static final FileFilter DEFAULT = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory() || XML_FILTER.accept(file);
		}
	};

	/** A new non-validating parser without namespace processing. */
	public static XmlPullParser newParser() {
		return new KXmlParser();
	}

	public static XmlPullParser createParser() {
		return newParser();
	}

	/** The attributes of the current start tag as they are written in XML: ` name="value"` each. */
	public static String attributesOf(XmlPullParser parser) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			out.append(' ').append(parser.getAttributeName(i)).append("=\"").append(escape(parser.getAttributeValue(i))).append('"');
		}
		return out.toString();
	}

	public static String formatAttributes(XmlPullParser parser) {
		return attributesOf(parser);
	}

	/** Escapes text for XML content or a quoted attribute value. */
	public static String escape(String text) {
		return escapeText(text).replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** Escapes text for XML content: &amp;, &lt; and &gt;. */
	public static String escapeText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
