/*
 * Runs a full-text search over the chosen dictionaries that support it and hands every non-empty
 * volume result to the callback. For each dictionary the query is lowercased for the target
 * language, tokenized, expanded into word lists of stem variants, and passed to each volume's
 * findCandidates. A second, fuzzy pass can follow an exact first pass. Whatever results exist,
 * even none, are always reported and the task id is cancelled at the end.
 */
package app.dict2;

import com.cyrezo.fora.kernel.FDLibrary;

import app.config.options.SearchOptions;
import app.dict.DictionaryIndex;
import app.dict.SearchResultSet;
import app.dict.TermRecord;
import app.engine.callbacks.NativeCallback;
import app.files.ProgressTask;
import app.task.AbstractCallable;
import app.task.CallableTask;
import app.text2.SearchTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

class FullTextSearchTask implements Runnable {
	final DictionaryManager manager;
	final SearchOptions options;
	final NativeCallback callback;
	final ProgressTask progress;
	final long taskId;

	FullTextSearchTask(DictionaryManager manager, SearchOptions options, NativeCallback callback, ProgressTask progress, long taskId) {
		this.manager = manager;
		this.options = options;
		this.callback = callback;
		this.progress = progress;
		this.taskId = taskId;
	}

	@Override
	public void run() {
		final ArrayList<SearchResultSet> results = new ArrayList<SearchResultSet>();

		try {
			// Explicit dictionary ids in options.ranges take precedence; otherwise the current
			// profile's enabled ids are used.
			long[] ranges = options.ranges != null ? options.ranges : DictionaryManager.currentProfileOf(manager).enabledDictIds();
			Dictionary[] allDictionaries = DictionaryManager.dictionariesOf(manager);

			ArrayList<Dictionary> dictionaries = new ArrayList<Dictionary>();

			for (long range : ranges) {
				Dictionary dict = Dictionary.find(allDictionaries, range);
				// Unknown ids and dictionaries failing hasFullText are skipped without an error.
				if (dict != null && dict.hasFullText()) {
					dictionaries.add(dict);
				}
			}

			// Word lists depend only on the target language and the lowercased tokens, so
			// dictionaries that share both, and the second pass, reuse the lists built the first
			// time.
			HashMap<ArrayList<String>, ArrayList<DictionaryManager.WordList>> dictionaryWordListCache = new HashMap<ArrayList<String>, ArrayList<DictionaryManager.WordList>>(dictionaries.size());

			if (dictionaries.size() == 0) {
				manager.onError(DictionaryManager.localize("no_full_text"));
				// Returning here still runs the finally block, which reports the empty result set
				// and cancels the task.
				return;
			}

			results.ensureCapacity(dictionaries.size());

			String root = manager.getSettings().getWorkingDirectoryPath();
			final File swapFile = new File(root, "fulltext.swp");
			final int total = dictionaries.size();

			final int queryTokenCount = SearchTextUtils.tokenize(options.query).size();

			if (queryTokenCount == 0) {
				manager.onError(DictionaryManager.localize("full_text_not_searchable"));
				return;
			}

			// A second pass runs only when the first one found nothing.
			for (int pass = 0; pass < 2; ++pass) {
				callback.onProgress(0, total);

				// Only a case-sensitive first pass searches exactly; every other pass is fuzzy.
				boolean fuzzy = !(pass == 0 && options.caseSensitive);

				for (int i = 0; i < total && !progress.isCancelled(); ++i) {
					Dictionary dictionary = dictionaries.get(i);

					final Locale locale = dictionary.targetLocale;
					final String language = locale.getLanguage();

					boolean forceTextSearch = options.wholeWord;
					String query = options.query.toLowerCase(locale);
					final ArrayList<String> tokens = SearchTextUtils.tokenize(query);

					final ArrayList<String> key = new ArrayList<String>(tokens.size() + 1);
					key.add(language);
					key.addAll(tokens);

					final ArrayList<DictionaryManager.WordList> wordLists;

					if (dictionaryWordListCache.containsKey(key)) {
						wordLists = dictionaryWordListCache.get(key);
					} else {
						wordLists = new ArrayList<DictionaryManager.WordList>(8);

						if (!forceTextSearch) {
							final int tokenLength = tokens.size();

							// One or two tokens are expanded with stem variants, with the token
							// itself first; longer queries fall back to a single list of all
							// tokens.
							if (tokenLength <= 2) {
								ArrayList<ArrayList<String>> stemLists = new ArrayList<ArrayList<String>>(tokenLength);

								for (String token : tokens) {
									ArrayList<String> stemList = new ArrayList<String>(8);

									stemList.add(token);

									for (Stemmers.WordGroup stemGroup : Stemmers.buildVariants(language, token)) {
										Collections.addAll(stemList, stemGroup.words);
									}

									stemLists.add(stemList);
								}

								if (tokenLength == 1) {
									for (String word : stemLists.get(0)) {
										wordLists.add(new DictionaryManager.WordList(new String[] { word }));
									}
								} else if (tokenLength == 2) {
									for (String word1 : stemLists.get(0)) {
										for (String word2 : stemLists.get(1)) {
											wordLists.add(new DictionaryManager.WordList(new String[] { word1, word2 }));
										}
									}
								}
							} else {
								forceTextSearch = true;
							}
						}

						if (forceTextSearch) {
							wordLists.add(new DictionaryManager.WordList(tokens.toArray(new String[0])));
						}

						dictionaryWordListCache.put(key, wordLists);
					}

					DictionaryIndex[] indexes = dictionary.getVolumes();

					for (final DictionaryIndex index : indexes) {
						final boolean fuzzy2 = fuzzy;
						// Each volume gets its own copy, so changes made to it do not reach the
						// cached list.
						final ArrayList<DictionaryManager.WordList> wordListsCopy = new ArrayList<DictionaryManager.WordList>(wordLists);

						CallableTask task = new AbstractCallable() {
							@Override
							public Object compute() {
								return index.findCandidates(tokens, !fuzzy2, wordListsCopy, options.maxResults, progress, 134217728L, swapFile);
							}
						};

						TermRecord[] candidates = (TermRecord[]) task.execute();

						if (candidates != null && candidates.length != 0) {
							results.add(new SearchResultSet(dictionary.getIdentifier(), language, dictionary.getName(), fuzzy2, candidates));
						}
					}

					callback.onProgress(i + 1, total);
				}

				callback.onProgress(total, total);

				// Besides an empty result, a retry also needs caseSensitive, more than one query
				// token, options.enabled and no cancellation. With highlight set, a notice is
				// reported before the fuzzy second pass.
				if (options.caseSensitive && queryTokenCount > 1 && results.size() == 0 && options.enabled && !progress.isCancelled()) {
					if (pass == 0 && options.highlight) {
						manager.onError(DictionaryManager.localize("full_text_searching_unordered"));
					}
				} else {
					break;
				}
			}
		} catch (Exception ex) {
			FDLibrary.logThrowable(ex);
		} finally {
			// This runs after success, an early return or a logged exception. The callback
			// therefore always gets a result, possibly empty or partial, and the task id is
			// cancelled last.
			String summary = SearchResultSet.describe(results, true, true);
			String title = SearchResultSet.describe(results, true, false);
			String[] entries = SearchResultSet.Converter.toArray(SearchResultSet.entries(results));
			String[] titles = SearchResultSet.collectNames(results, false);
			String[] summaryNames = SearchResultSet.collectNames(results, true);

			callback.onDictionaryLoaded(summary, title, entries, titles, summaryNames);
			callback.cancel(taskId);
		}
	}
}
