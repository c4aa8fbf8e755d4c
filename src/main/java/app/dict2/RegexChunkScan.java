/*
 * Scans one chunk of the keys file for regex matches. It takes the first range from the shared
 * list and removes it, so each run moves the caller's loop forward. The bytes of that range are
 * read into the shared buffer. The key before the tab on each line is collected, the keys are
 * joined by newlines, and each match is added to the shared set. The run ends with an exception
 * once the set reaches `options.retries`, and otherwise reports a percentage based on the shared
 * progress counter.
 */
package app.dict2;

import tasks.VoidTask;
import util.Importer;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexChunkScan extends VoidTask {
	final RegexSearchTask outer;
	final ArrayList<LineRange> ranges;
	final byte[] buffer;
	final Pattern pattern;
	final HashSet<Suggestion> set;
	final long[] progress;
	final long length;
	
	
	RegexChunkScan(RegexSearchTask container,
		ArrayList<LineRange> ranges,
		byte[] buffer,
		Pattern pattern, HashSet<Suggestion> set,
		long[] progress, long length)
	{
		this.outer = container;
		this.ranges = ranges;
		this.buffer = buffer;
		this.pattern = pattern;
		this.set = set;
		this.progress = progress;
		this.length = length;
	}
	
	
	@Override
	public void execute() throws Exception {
		RandomAccessFile reader = (RandomAccessFile) arg(0);
		
		LineRange range = ranges.get(0);
		ranges.remove(0);
		
		long beg = range.start;
		long end = range.end;
		
		reader.seek(beg);
		// `end` is inclusive, so the range 0..99 reads 100 bytes. The range length must not exceed
		// the buffer's size.
		int n = reader.read(buffer, 0, (int)(end - beg + 1));
		
		// Keep only the key of each line (the text before the tab), one key per line
		StringBuilder builder = new StringBuilder(n);
		// `i` jumps to the line's newline and `i++` moves it to the next line start. For example,
		// "ab\tx\ncd\ty\n" yields "ab\ncd\n".
		for(int i = 0; i < n - 1; i++) {
			int j = i;
			while(buffer[j] != '\t') {
				j += 1;
			}
			String s = new String(buffer, i, j - i, Importer.charset);
			builder.append(s);
			builder.append('\n');
			while(buffer[j] != '\n') {
				j += 1;
			}
			i = j;
		}

		Matcher matcher = pattern.matcher(builder);
		
		while(matcher.find()) {
			String value = matcher.group();
			Suggestion term = new Suggestion(value, 0);
			set.add(term);
			// The exception ends this chunk and, in the caller's loop, the whole scan. The matches
			// gathered so far stay in the set.
			if(set.size() >= outer.options.retries) {
				String warning = outer.manager.localize("too_many_results");
				outer.manager.onError(warning);
				throw new Exception(warning);
			}
		}
		
		progress[0] += end - beg + 1;
		// `Math.max` prevents division by zero for an empty file. For example, 32768 of 131072
		// bytes gives 25.
		int n2 = (int)(progress[0] * 100L / Math.max(1, length));
		outer.callback.onStatus(n2);
	}
}
