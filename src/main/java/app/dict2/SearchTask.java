/*
 * Runs a dictionary search for one query on behalf of a listener, retrying with the query's first
 * and last parts when nothing is found. Completion is always reported to the listener along with
 * whether the task id is still pending.
 */
package app.dict2;

import com.cyrezo.fora.kernel.FDLibrary;

import app.config.options.ExtractionOptions;
import app.engine.callbacks.EngineEventListener;
import app.text2.SearchTextUtils;

import java.util.ArrayList;
import java.util.Arrays;

class SearchTask implements Runnable {
	final DictionaryManager manager;
	final EngineEventListener listener;
	final long taskId;
	final String query;
	final ExtractionOptions options;

	SearchTask(DictionaryManager manager, EngineEventListener listener, long taskId, ExtractionOptions options, String query) {
		this.manager = manager;
		this.listener = listener;
		this.taskId = taskId;
		this.options = options;
		this.query = query;
	}

	@Override
	public void run() {
		// The posted runnable cancels this task id through the manager whenever the listener runs
		// it.
		listener.postDelayed(taskId, new Runnable() {
			@Override
			public void run() {
				manager.cancelTasksById(taskId);
			}
		});

		if (options.spareFlag) {
			DictionaryManager.setProfiles(manager, null);
		}

		if (options.ranges != null) {
			// Sorts the caller's array in place, so the options object itself changes.
			Arrays.sort(options.ranges);
		}

		try {
			if (query.length() > 8192) {
				// Queries over 8192 characters search nothing, but the finally block still reports
				// completion.
				return;
			}

			Dictionary[] currentDictionaries = DictionaryManager.currentDictionariesOf(manager);
			int count = DictionaryManager.searchOf(manager, listener, options, taskId, currentDictionaries, query, options.maxSize);

			// Nothing found for the whole query: retry with its separate parts.
			if (count == 0) {
				ArrayList<String> tokens = SearchTextUtils.takeFirstAndLast(query, 16, 16);

				if (tokens.size() > 1) {
					for (String token : tokens) {
						// Each part is searched with a limit of 1 instead of options.maxSize.
						DictionaryManager.searchOf(manager, listener, options, taskId, currentDictionaries, token, 1);
					}
				}
			}
		} catch (Exception ex) {
			FDLibrary.logThrowable(ex);
		} finally {
			listener.onCompleted(taskId, DictionaryManager.isTaskPendingOf(manager, taskId));
		}
	}
}
