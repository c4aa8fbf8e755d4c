/*
 * Runs a prefix search over a dictionary's keys file and always reports a word list at the end. It
 * finds the dictionary by `options.timestamp` and reports an error if there is none. Otherwise it
 * splits the keys file into line ranges and starts a `FullTextScanTask` on the shared reader and
 * buffer, once for each pass of a loop, until no ranges remain or the manager reports the task as
 * pending. The five candidate lists the scans fill are then merged, sorted and sent as plain words
 * through `callback.onList`.
 */
package app.dict2;

import app.config.options.ScoreOptions;
import app.engine.callbacks.StringCallback;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

class PrefixSearchTask implements Runnable {
	final DictionaryManager manager;
	final ScoreOptions options;
	final StringCallback callback;
	final long taskId;
	
	
	PrefixSearchTask(DictionaryManager manager, ScoreOptions options,
		StringCallback callback, long taskId)
	{
		this.manager = manager;
		this.options = options;
		this.callback = callback;
		this.taskId = taskId;
	}
	
	
	@Override
	public void run() {
		// Each list is sized to its matching `options` count plus one.
		ArrayList<Candidate> list1 = new ArrayList<Candidate>(options.scoreA + 1);
		ArrayList<Candidate> list2 = new ArrayList<Candidate>(options.scoreB + 1);
		ArrayList<Candidate> list3 = new ArrayList<Candidate>(options.scoreC + 1);
		ArrayList<Candidate> list4 = new ArrayList<Candidate>(options.scoreD + 1);
		ArrayList<Candidate> list5 = new ArrayList<Candidate>(options.scoreE + 1);
		
		Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(manager), options.timestamp);
		if(dictionary == null) {
			manager.onError("Dictionary not found.");
			return;
		}
		
		RandomAccessFile reader = null;
		
		try {
			// `RefreshAfterScan` is posted with the dictionary name before any chunk is read.
			callback.postDelayed(taskId, new RefreshAfterScan(this), dictionary.getName());
			
			File file = dictionary.getKeysFile();
			reader = new RandomAccessFile(file, "r");
			// This one 64 KiB buffer is used to compute the line ranges and is passed to every
			// chunk scan.
			byte[] buffer = new byte[65536];
			
			ArrayList<LineRange> ranges = LineRange.lineRanges(file, reader, buffer);
			long total = file.length();
			// The counter sits in a one-element array so every chunk scan adds to the same total.
			final long[] progress = { 0 };
			
			Locale locale = dictionary.sourceLocale;
			// The query is lowercased with the dictionary's source locale, not the default locale.
			String name = options.name.toLowerCase(locale);
			boolean aborted = false;
			while(! aborted && ranges.size() != 0) {
				// This is checked before each chunk, so a pending request stops the scan between
				// chunks and leaves the remaining ranges unread.
				aborted = DictionaryManager.isTaskPendingOf(manager, taskId);
				if(! aborted) {
					new FullTextScanTask(this, ranges, buffer,
						name, list2, list1, list3, list4, list5,
						progress, total).start(reader);
				}
			}
		} catch(Exception x) {
			// The exception is logged and not rethrown, so the finally block still delivers the
			// candidates collected so far.
			FDLibrary.logThrowable(x);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(Exception y) {}
			}
			
			// Results found so far are always delivered, even when the scan failed
			ArrayList<ArrayList<Candidate>> lists = new ArrayList<ArrayList<Candidate>>(5);
			lists.add(list1);
			lists.add(list2);
			lists.add(list3);
			lists.add(list4);
			lists.add(list5);
			ArrayList<Candidate> merged = Candidate.merge(lists);
			// The lists are merged first so one `Suggestion.candidateOrder` sort decides the final
			// order across all five.
			Collections.sort(merged, Suggestion.candidateOrder);
			
			Candidate[] array = merged.toArray(new Candidate[0]);
			String[] words = Candidate.toWords(array);
			callback.onList(taskId, words);
		}
	}
}
