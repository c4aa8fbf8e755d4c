package app.dict2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

public class LineRange {
	public long start;
	public long end;

	public LineRange(long start, long end) {
		this.start = start;
		this.end   = end;
	}

	/**
	 * Splits the file into inclusive byte ranges of at most data.length bytes. Each range ends on
	 * a '\n' or at the end of the file, so every other window must hold a line break.
	 */
	public static ArrayList lineRanges(File file, RandomAccessFile in, byte[] data) throws IOException {
		long length = file.length();
		int  count  = (int) ((length / data.length) + 1);

		// Create a list that will hold the ranges.
		ArrayList ranges = new ArrayList(count);

		// Split the file into ranges of at most data.length bytes,
		// each one ending on a line break or at the end of the file.
		for (long start=0, end=0; start < length; start = end+1) {
			// Length 10000 and a 4096-byte buffer: the first probe is at 4095, then it moves back
			// to the nearest '\n' at or before it.
			end = Math.min(start+data.length-1, length-1);
			in.seek(end);
			while (end < length-1 && in.read() != '\n') { end -= 1; in.seek(end); }
			ranges.add(new LineRange(start, end));
		}
		// Shuffle the line ranges.
		Collections.shuffle(ranges);
		return ranges;
	}
}
