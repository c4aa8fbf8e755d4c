/*
 * Runs a wildcard search over a dictionary's keys file. It compiles `options.name` with
 * `SearchTextUtils.compileWildcard` and posts a delayed `RefreshTask` that cancels this task's id
 * through the manager. It then starts a `RegexChunkScan` for each chunk until the ranges run out
 * or the task is pending. Matches collect in one shared set, which is ranked and delivered at the
 * end. The one exception is an invalid pattern, which delivers a localized message instead.
 */
package app.dict2;

import app.config.options.TimedOptions;
import app.engine.callbacks.TaskCallback;
import app.text2.SearchTextUtils;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

class RegexSearchTask implements Runnable {
	final DictionaryManager manager;
	final TimedOptions options;
	final TaskCallback callback;
	final long taskId;
	
	
	RegexSearchTask(DictionaryManager manager, TimedOptions options,
		TaskCallback callback, long taskId)
	{
		this.manager = manager;
		this.options = options;
		this.callback = callback;
		this.taskId = taskId;
	}
	
	
	@Override
	public void run() {
		// The set is sized to `retries` plus one because scanning stops once its size reaches
		// `retries`.
		final HashSet<Suggestion> set = new HashSet<Suggestion>(options.retries + 1);
		
		// The dictionary is looked up by `options.timeout`.
		Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(manager), options.timeout);
		if(dictionary == null) {
			manager.onError("Dictionary not found.");
			return;
		}
		
		RandomAccessFile reader = null;
		String message = null;
		
		try {
			Pattern pattern = null;
			try {
				pattern = SearchTextUtils.compileWildcard(
					options.name, options.enabled, true);
			} catch(Exception x) {
				// Only this path sets `message`, so only an invalid pattern makes the finally
				// block call `onMessage`. Every other failure still delivers the ranked partial
				// list.
				message = manager.localize("invalid_pattern");
				throw x;
			}
			
			callback.postDelayed(taskId, new RefreshTask(this), dictionary.getName());
			
			File file = dictionary.getKeysFile();
			reader = new RandomAccessFile(file, "r");
			byte[] buffer = new byte[65536];
			
			ArrayList<LineRange> ranges = LineRange.lineRanges(file, reader, buffer);
			long total = file.length();
			final long[] progress = { 0 };
			
			boolean aborted = false;
			// The pending check runs before each chunk, so cancellation takes effect between
			// chunks.
			while(! aborted && ranges.size() != 0) {
				aborted = DictionaryManager.isTaskPendingOf(manager, taskId);
				if(! aborted) {
					new RegexChunkScan(this, ranges, buffer,
						pattern, set, progress, total).start(reader);
				}
			}
		} catch(Exception x) {
			// This also catches the "too many results" exception thrown by a chunk scan. The
			// matches found up to then are still ranked below.
			FDLibrary.logThrowable(x);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(Exception y) {}
			}
			
			if(message == null) {
				// Ranking compares against the query lowercased with the default locale.
				String[] result = Suggestion.rank(
					new ArrayList<Suggestion>(set),
					options.name.toLowerCase());
				callback.onList(taskId, result);
			} else {
				callback.onMessage(taskId, message);
			}
		}
	}
}
