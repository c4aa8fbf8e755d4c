package util;

/**
 * Constants shared by the classes that read and write dictionary text: the charset name of every
 * index, data and list file, and the byte order mark that readers drop.
 */
public interface Importer {

	String ENCODING = "UTF-8";
	String CHARSET = ENCODING;
	String charset = ENCODING;
	String DEFAULT_ENCODING = ENCODING;

	/** The UTF-8 byte order mark. */
	byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
}
