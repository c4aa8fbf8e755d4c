package app.zip;

/**
 * One entry of an indexed zip: its path in the archive, where its data starts, its stored and
 * real size and its compression method (0 stored, 8 deflated).
 */
public class ZipMatch {

	public final String name;
	public final long dataOffset;
	public final long compressedSize;
	public final long size;
	public final int method;

	public ZipMatch(String name, long dataOffset, long compressedSize, long size, int method) {
		this.name = name;
		this.dataOffset = dataOffset;
		this.compressedSize = compressedSize;
		this.size = size;
		this.method = method;
	}

	/** The last part of the path, the name that resources are asked for by. */
	public String getFileName() {
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
