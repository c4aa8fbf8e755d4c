/*
 * Collects completion suggestions for a typed name from every volume of the current dictionaries
 * and sends them to the callback as one sorted string array. Work stops between steps once
 * isTaskPendingOf reports true for this task id, and the callback's task is cancelled on every
 * exit.
 */
package app.dict2;

import com.cyrezo.fora.kernel.FDLibrary;

import app.config.options.FilterOptions;
import app.dict.DictionaryIndex;
import app.dict.EntryUtil;
import app.engine.callbacks.QueueCallback;
import tasks.VoidTask;
import app.text2.TextHelper;
import util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

class SuggestionsTask implements Runnable {
	final DictionaryManager manager;
	final QueueCallback callback;
	final long taskId;
	final FilterOptions options;

	SuggestionsTask(DictionaryManager manager, QueueCallback callback, long taskId, FilterOptions options) {
		this.manager = manager;
		this.callback = callback;
		this.taskId = taskId;
		this.options = options;
	}

	@Override
	public void run() {
		callback.postDelayed(taskId, new Runnable() {
			@Override
			public void run() {
				manager.cancelTasksById(taskId);
			}
		});

		try {
			if (options.name == null || options.name.length() > 8192) {
				callback.onList(Constants.EMPTY_STRINGS);
				return;
			}

			Dictionary[] currentDictionaries = DictionaryManager.currentDictionariesOf(manager);

			ArrayList<String> tokens = new ArrayList<String>(8);
			// The trimmed name comes first. Each dictionary then adds the name lowercased for its
			// source language, skipping duplicates, so two German dictionaries add "ünd" for "Ünd"
			// only once.
			tokens.add(TextHelper.trimNonAlphanumeric(options.name));

			for (Dictionary dict : currentDictionaries) {
				if (DictionaryManager.isTaskPendingOf(manager, taskId)) {
					break;
				}

				String lang = dict.sourceLocale.getLanguage();
				String token = options.name.toLowerCase(new Locale(lang));

				if (!tokens.contains(token)) {
					tokens.add(token);
				}
			}

			final ArrayList candidates = new ArrayList(256);

			outer: for (int i = 0; i < currentDictionaries.length; ++i) {
				Dictionary dict = currentDictionaries[i];

				if (DictionaryManager.isTaskPendingOf(manager, taskId)) {
					break;
				}

				for (String token : tokens) {
					if (DictionaryManager.isTaskPendingOf(manager, taskId)) {
						break outer;
					}

					for (final DictionaryIndex index : dict.getVolumes()) {
						final String word = token;

						new VoidTask() {
							@Override
							public void perform() {
								// Every volume appends into the one shared candidates list, with a
								// limit argument of 10.
								index.suggest(candidates, word, options.mask, 10);
							}
						}.execute();

						if (DictionaryManager.isTaskPendingOf(manager, taskId)) {
							break outer;
						}
					}
				}
			}

			if (DictionaryManager.isTaskPendingOf(manager, taskId)) {
				// When the pending check trips, partial suggestions are dropped, so the callback
				// receives an empty array rather than an unsorted partial list.
				candidates.clear();
			} else {
				Collections.sort(candidates, new EntryUtil.QueryComparator(options.name));
			}

			String[] completions = EntryUtil.toStrings(candidates);

			callback.onList(completions);
		} catch (Exception ex) {
			FDLibrary.logThrowable(ex);
		} finally {
			// Runs on every path, including the early empty reply and a logged exception.
			callback.cancel(taskId);
		}
	}
}
