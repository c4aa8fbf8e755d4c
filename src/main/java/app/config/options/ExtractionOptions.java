/*
 * Holds extraction settings as public mutable fields. The constructor fills only the name,
 * settings, handler and output file; every other field keeps its default until a caller assigns
 * it.
 */
package app.config.options;

import app.dict3.RenderContext;
import app.disk.XmlDict;

import java.io.File;

/**
 * Options for extraction operations
 */
public class ExtractionOptions {
	public String name;
	public XmlDict settings;
	public RenderContext handler;
	public File outputFile;
	/**
	 * Evaluates to 63: 32767 shifted right by 9 bits is 32767 divided by 512, with the remainder
	 * dropped.
	 */
	public int maxLength = Short.MAX_VALUE >> 9;
	public boolean enabled = true;
	public int maxSize = Integer.MAX_VALUE;
	public int threshold = 5;
	public int level = 1;
	public boolean extraFlag = false;
	public boolean altFlag = false;
	public long[] ranges = null;
	public boolean auxFlag = false;
	public boolean spareFlag = false;
	
	public ExtractionOptions(String name, XmlDict settings, RenderContext handler, File outputFile) {
		this.name = name;
		this.settings = settings;
		this.handler = handler;
		this.outputFile = outputFile;
	}
}
