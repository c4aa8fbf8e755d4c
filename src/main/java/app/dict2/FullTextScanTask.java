/*
 * Scans one block of a tab-separated term file for terms near the query and reports progress with
 * the best candidates so far. Each perform call takes the first LineRange from the shared ranges
 * list and reads that span into the shared buffer. It then rates every term against the query by
 * edit distance and by substring position and offers it to the matching hit lists. The hit lists
 * and the one-element scanned counter are not cleared here, so each report covers all hits offered
 * to them so far.
 */
package app.dict2;

import tasks.VoidTask;
import app.text2.SearchTextUtils;
import app.text2.TextHelper;
import util.Importer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

class FullTextScanTask extends VoidTask {
	final PrefixSearchTask owner;
	final ArrayList ranges;
	final byte[] buffer;
	final String query;
	final ArrayList plainHits;
	final ArrayList phraseHits;
	final ArrayList innerHits;
	final ArrayList endHits;
	final ArrayList wholeHits;
	final long[] scanned;
	final long totalBytes;

	FullTextScanTask(PrefixSearchTask owner, ArrayList ranges, byte[] buffer, String query, ArrayList phraseHits, ArrayList plainHits, ArrayList endHits, ArrayList innerHits, ArrayList wholeHits, long[] scanned, long totalBytes) {
		this.owner = owner;
		this.ranges = ranges;
		this.buffer = buffer;
		this.query = query;
		this.plainHits = plainHits;
		this.phraseHits = phraseHits;
		this.innerHits = innerHits;
		this.endHits = endHits;
		this.wholeHits = wholeHits;
		this.scanned = scanned;
		this.totalBytes = totalBytes;
	}

	@Override
	public void perform() throws IOException {
		RandomAccessFile input = (RandomAccessFile) getResource(0);
		LineRange next = (LineRange) ranges.get(0);
		// Removing the range means a later call reads the next one; an empty list makes get(0)
		// throw IndexOutOfBoundsException.
		ranges.remove(0);

		long rangeStart = next.start;
		long rangeEnd = next.end;
		input.seek(rangeStart);
		// The end offset is inclusive, so a range 100..199 reads 100 bytes, and the buffer must
		// hold at least that many.
		long blockLength = rangeEnd - rangeStart + 1L;
		int bytesRead = input.read(buffer, 0, (int) blockLength);

		int tab;

		// Each line holds a term up to a tab, followed by data up to a newline.
		for (int index = 0; index < bytesRead - 1; index = tab + 1) {
			int max = index;
			boolean beginSeparatorFound = false;

			while (buffer[max] != 9) {
				++max;
			}

			String line = new String(buffer, index, max - index, Importer.CHARSET);
			int i = index;

			while (true) {
				if (i >= max) {
					break;
				}

				if (SearchTextUtils.isSeparator((char) buffer[i])) {
					beginSeparatorFound = true;
					break;
				}

				++i;
			}

			int entryDuplicateDistance = TextHelper.levenshteinDistance(line, query);

			// For terms of several words, also compare the query with each word.
			if (beginSeparatorFound) {
				int s = line.length();
				int start = 0;

				int end;

				for (; start < s; start = end) {
					while (s > start && SearchTextUtils.isSeparator(line.charAt(start))) {
						++start;
					}

					for (end = start + 1; s > end && SearchTextUtils.isWordChar(line.charAt(end)); ++end) {
						;
					}

					if (end <= s) {
						// With query "cream" and term "ice cream", the whole term scores 4 but the
						// word "cream" scores 0, so 0 is kept.
						entryDuplicateDistance = Math.min(entryDuplicateDistance, TextHelper.levenshteinDistance(line.subSequence(start, end), query));
					}
				}
			}

			int lengthDiff = line.length() - this.query.length();
			int gap = Math.abs(lengthDiff);
			int index2 = TextHelper.indexOfSequence(line, this.query);
			// Example: term "blackbird" with query "black" gives lengthDiff 4 and index 0, so only
			// beginFound holds and the term goes to endHits with 27 + 4 = 31. An exact match sets
			// none of the three flags, because lengthDiff is 0.
			boolean beginFound = index2 == 0 && lengthDiff != 0;
			boolean endFound = index2 != -1 && index2 == lengthDiff && lengthDiff != 0;
			boolean innerFound = index2 != -1 && lengthDiff != 0 && !beginFound && !endFound;

			String term;

			// Every term goes to exactly one of phraseHits or plainHits, and terms containing a
			// separator get 5 added to their distance.
			if (beginSeparatorFound) {
				term = line;
				Candidate.offer(phraseHits, this.owner.options.scoreB, term, 5 + entryDuplicateDistance, 4);
			} else {
				term = line;
				Candidate.offer(plainHits, this.owner.options.scoreA, term, entryDuplicateDistance, 2);
			}

			if (beginFound) {
				Candidate.offer(endHits, this.owner.options.scoreC, line, 27 + gap, 8);
			}

			if (innerFound) {
				Candidate.offer(innerHits, this.owner.options.scoreD, line, 25 + gap, 16);
			}

			if (endFound) {
				Candidate.offer(wholeHits, this.owner.options.scoreE, line, 23 + gap, 32);
			}

			for (tab = max; buffer[tab] != 10; ++tab) {
				;
			}
		}

		scanned[0] += blockLength;

		ArrayList list = new ArrayList(5);
		list.add(plainHits);
		list.add(phraseHits);
		list.add(endHits);
		list.add(innerHits);
		list.add(wholeHits);

		ArrayList topHits = Candidate.merge(list);
		Collections.sort(topHits, Suggestion.candidateOrder);

		// Math.max guards against a zero total; 50,000 of 200,000 bytes scanned gives 25.
		int percent = (int) (scanned[0] * 100L / Math.max(1L, totalBytes));
		owner.callback.onMessage(percent, Candidate.join(topHits));
	}
}
