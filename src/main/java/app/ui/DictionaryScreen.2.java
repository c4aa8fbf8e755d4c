package app.ui;

import app.base.Named;
import app.config.options.ExtractionOptions;
import app.config.options.FilterOptions;
import app.config.options.TimedOptions;
import app.dict2.DictionaryManager;
import app.dict2.DictionaryProfile;
import app.dict2.FieldEntry;
import app.dict2.LabeledItem;
import app.disk.DiskList;
import app.disk.XmlDict;
import app.engine.callbacks.TaskCallback;
import app.files.ChooseFilesListener;
import app.files.ProgressTask;
import app.files2.FileUtils;
import app.text2.SearchTextUtils;
import app.text2.TextHelper;
import archive.ArchiveFormats;
import util.Clock;
import util.Importer;
import util.SearchRequest;
import util.Strings;
import util.TaskRunner;
import wiki.markup.HtmlEscaper;
import wiki.markup.XmlParsers;

import com.cyrezo.fora.kernel.FDLibrary;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DictionaryScreen implements Named, Importer {

	public static String dictionaryName;
	public static String appTitle;
	public static String stopping;
	public static String pendingMessage;
	public static String notFound;
	public static String fileTaskTitle;
	public static String selectOneOrNone;
	public static String exportLocationTitle;
	public static String operationSuccessTitle;
	public static String closeTitle;
	public static String operationFailureTitle;
	public static String deleteTitle;
	public static String menuStop;
	public static String deleteAllTitle;
	public static String menuNextOccurrence;
	public static String searchTitle;
	public static String homeLabel;
	public static String jumpTitle;
	public static String jumpPromptTitle;
	public static String dialogOk;
	public static String cancelLabel;
	public static String jsPrefix;
	public static String lastDialogTitle;
	public static String lastDialogText;
	public static String appSubtitle;
	public static String findOnPageTitle;
	public static String backLabel;
	public static String bookmarkText;
	public static String chooserError;
	public static String bookmarksTitle;
	public static String aboutLabel;
	public static String moveUpLabel;
	public static String bodyHtml;
	public static String instruction;
	private static File rootDir;
	public static String settingsCategoryImport;
	public static final FileFilter baseFilter = FileUtils.createFilter(ArchiveFormats.extensions(), null, true, true);
	public static DictionaryScreen instance = null;
	public static String blankMessage = null;
	private static String[] defaultLanguages = {"en"};
	static ChooserOption wildcardOption = null;
	static ChooserOption regexOption = null;
	static ChooserOption titleOption = null;
	static ChooserOption normalOption = null;
	static ChooserOption exactOption = null;
	static ChooserOption profileOption = null;
	static ChooserOption fullScreenOption = null;
	static ChooserOption imagesOption = null;
	static ChooserOption bookmarkOption = null;
	static ChooserOption cacheOption = null;
	static ChooserOption historyOption = null;
	static ChooserOption deleteOption = null;
	static ChooserOption toolbarOption = null;
	public static final Pattern digitsPattern;

	private int currentIndex;

	private int selectedIndex;

	private DictionaryManager dictionaryManager;

	private ChoiceDialog activeDialog = null;

	private FileChooserDialog busyTask = null;

	private long startTime = System.currentTimeMillis();

	private Settings settings = new Settings(new XmlDict());

	private final Object lock = new Object();

	private ArrayList pendingItems = new ArrayList<>(0);

	private Runnable pendingAction = null;

	private long lastActivity = -1L;

	private long lastUpdateTime = System.currentTimeMillis();

	private String statusText = null;

	private boolean busy = false;

	private String lastQuery = null;

	private boolean loading = false;

	private long lastModified = -1L;

	private String lastPageName = null;

	private ArrayList history = new ArrayList<>();
	private ArrayList bookmarkItems = new ArrayList<>();

	private int historyIndex = -1;

	private DictionaryProfile cacheSettings = new DictionaryProfile();

	private boolean dirty = false;

	private boolean busy2 = false;

	private String[] dictNames = null;
	private String[] exactMatches = null;
	private String[] currentResults = null;

	private boolean busy3 = false;

	private LanguageEntry[] languages = new LanguageEntry[0];

	private long createdTime;
	private long lastLookupTime;
	private boolean autoSave;
	private Listeners.BooleanCallback itemListener;
	private Listeners.IntCallback actionListener;
	private ArrayList confirmQueue;
	private ArrayList chooseQueue;
	private ArrayList pageHistory;
	private String pendingPage;
	private boolean loadedFlag;
	private final ArrayList historyStack;
	private boolean needsReload;
	private HashMap cacheMap;
	private final Clock clock;
	private final SearchRequest searchRequest;
	private long lastSaveTime;
	private ArrayList recentItems;
	private boolean stopped;
	private final Runnable refreshTask;
	private final Runnable saveTask;
	private final Object storeLock;
	private final ArrayList pendingStores;
	private final HashMap storeCache;
	private ButtonEntry[] buttons;
	private HeaderEntry[] headers;
	public ScreenHost host;
	public File pageDir;
	private File languageDir;
	private String[] primaryNames;
	private String[] secondaryNames;

	public static class LanguageEntry {
		public File file;
		public XmlDict properties;

		public LanguageEntry(File file, XmlDict properties) {
			this.file = file;
			this.properties = properties;
		}

		/**
		 * A null array gives null, and the first entry whose lang_code matches wins.
		 */
		public static LanguageEntry findByLangCode(LanguageEntry[] entries, String code) {
			if (entries != null) {
				for (LanguageEntry entry : entries) {
					String langCode = entry.properties.getString("lang_code", null);
					if (langCode != null && langCode.equals(code)) {
						return entry;
					}
				}
			}
			return null;
		}
	}

	static class ActionRequest {
		Listeners.BooleanCallback action;
		String first;
		String second;

		public ActionRequest(Listeners.BooleanCallback action, String first, String second) {
			this.action = action;
			this.first = first;
			this.second = second;
		}
	}

	static class ChooseRequest {
		Listeners.IntCallback item;
		String title;
		String[] values;
		String suffix;

		public ChooseRequest(Listeners.IntCallback item, String title, String[] values, String suffix) {
			this.item = item;
			this.title = title;
			this.values = values;
			this.suffix = suffix;
		}
	}

	// On a failing lookup or format, retries once with the fallback flag set.
	private String formatMessage(String text, int index, boolean useItems, boolean retry, Object... args) {
		try {
			// Index -1 formats the plain string. Otherwise, with useItems, index picks an element
			// of the loaded item array. Without it, 0 picks the "zero" form, 1 the "one" form and
			// any other value the "many" form.
			return String.format(index != -1
					? useItems ? loadItems(text, retry)[index] : lookupWord(text, index != 0 ? index != 1 ? "many" : "one" : "zero", retry) : lookupString(text, retry), args);
		} catch (Exception e) {
			logLocalizationError(text, e);
			// The retry passes the same arguments with the fallback flag forced on.
			return formatMessage(text, index, useItems, true, args);
		}
	}

	private void storeProfile(int id, XmlDict entry) {
		// Filling the cache and clearing the pending id happen under one lock, so a reader holding
		// storeLock never sees an id both pending and stored.
		synchronized (storeLock) {
			Integer key = id;
			storeCache.put(key, entry);
			// The key is boxed to Integer so that ArrayList.remove(Object) drops the matching id.
			// An int argument would call remove(int) and delete by position instead.
			pendingStores.remove(key);
			return;
		}
	}

	static HashMap getCacheMap(DictionaryScreen screen) {
		return screen.cacheMap;
	}

	static void setCurrentResults(DictionaryScreen screen, String[] results) {
		screen.currentResults = results;
	}

	static void resetDictionaryState(DictionaryScreen screen) {
		screen.resetState();
	}

	static void reloadPageOf(DictionaryScreen screen) {
		screen.reloadPage();
	}

	private HistoryEntry createPage(String name) {
		HistoryEntry entry = new HistoryEntry(name, FDLibrary.randomString(), "", null, null);
		pageHistory.add(entry);
		return entry;
	}

	/**
	 * A null script adds nothing and only flushes the queue.
	 */
	private void runScript(String script) {
		if (script != null) {
			historyStack.add(script);
		}
		// Scripts wait in historyStack until the page reports loaded, and then run in the order
		// they were queued. Until then, a later flush is scheduled instead.
		if (loadedFlag) {
			ArrayList scripts = historyStack;
			int size = scripts.size();
			int index = 0;
			while (index < size) {
				Object item = scripts.get(index);
				index++;
				String pending = (String) item;
				host.runJavaScript(pending);
			}
			// The queue is cleared only after every queued script has been sent, so a flush sends
			// each script once.
			historyStack.clear();
			return;
		}
		runLater(new Runnable() {
			@Override
			public void run() {
				runDisplayScript(DictionaryScreen.this, null);
			}
		});
	}

	private static String resultElementId() {
		return "result " + describeResult(false);
	}

	private void showSearchMenu() {
		String query = getStatusText();
		// When the query contains a stop character, the user chooses the search mode. Otherwise a
		// forced normal search runs directly.
		if (query.length() != 0 && SearchTextUtils.containsStopChar(query)) {
			host.clearHistory();
			String[] labels = new String[3];
			String normalLabel = labels[0] = getString("search_button_suggest_mode_normal");
			String wildcardLabel = labels[1] = getString("search_button_suggest_mode_wildcard");
			String regexLabel = labels[2] = getString("search_button_suggest_mode_regex");
			String[] items = labels;
			enqueueChooser(new Listeners.IntCallback() {
				@Override
				public void onIndex(int index) {
					if (index != -1) {
						String label = items[index];
						if (normalLabel.equals(label)) {
							openLink(DictionaryScreen.this, getCurrentPath(DictionaryScreen.this), true, false);
						}
						if (wildcardLabel.equals(label)) {
							// The second argument is true for wildcard mode and false for regex
							// mode.
							startSearchOf(DictionaryScreen.this, getCurrentPath(DictionaryScreen.this), true);
						}
						if (regexLabel.equals(label)) {
							startSearchOf(DictionaryScreen.this, getCurrentPath(DictionaryScreen.this), false);
						}
					}
				}
			}, getString("search_button_suggest_mode_title"), items);
			return;
		}
		startSearch(getStatusText(), true, false);
	}

	static Runnable getPendingAction(DictionaryScreen screen) {
		return screen.pendingAction;
	}

	static void setDictNames(DictionaryScreen screen, String[] names) {
		screen.dictNames = names;
	}

	static void applySettingsOf(DictionaryScreen screen) {
		screen.applySettings();
	}

	static void selectProfileOf(DictionaryScreen screen, long id) {
		screen.selectProfile(id);
	}

	private HistoryEntry getPage(String name) {
		// The top page is reused only when its name matches. Any other name pushes a new entry
		// with a random id.
		if (pageHistory.size() != 0) {
			HistoryEntry entry = (HistoryEntry) pageHistory.get(pageHistory.size() - 1);
			if (name.equals(entry.name)) {
				return entry;
			}
		}
		return createPage(name);
	}

	private void startSearch(String query, boolean force, boolean keepOld) {
		// This searches only for a non-blank query, and only when busy, suggestions are on, or the
		// search is forced. It also needs the search key to differ from the last query's key,
		// unless forced or busy with keepOld. This avoids repeating the same lookup.
		if (query != null && TextHelper.trimSpaces(query).length() != 0 && (this.busy || this.settings.suggest || force)
				&& (this.lastQuery == null || !SearchTextUtils.toSearchKeyChecked(query).equals(SearchTextUtils.toSearchKeyChecked(this.lastQuery)) || force || this.busy && keepOld)) {
			if (force) {
				// A forced search clears the host history first.
				this.host.clearHistory();
			}
			this.resetPage();
			this.dictionaryManager.searchSuggestionsAsync(new SuggestionCallback(this, force), new FilterOptions(query));
		}
	}

	static long getLastActivity(DictionaryScreen screen) {
		return screen.lastActivity;
	}

	static void setBusy3(DictionaryScreen screen, boolean value) {
		screen.busy3 = value;
	}

	static void restoreSessionOf(DictionaryScreen screen) {
		screen.restoreSession();
	}

	static void resetScrollOf(DictionaryScreen screen) {
		screen.resetScroll();
	}

	private void scheduleRefresh(long delay) {
		DiskList.removeEntry(this.lookupCacheFile(), delay, new Runnable() {
			@Override
			public void run() {
				DictionaryScreen.this.runOnUi(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen screen = DictionaryScreen.this;
						// After the entry is removed, the pending index points at the last
						// remaining request. If the active offset is now past the end, it steps
						// back one page of 25.
						setPendingIndexValue(screen, getRequestCount(screen) - 1);
						if (getActiveIndex(DictionaryScreen.this) >= getRequestCount(DictionaryScreen.this)) {
							DictionaryScreen current = DictionaryScreen.this;
							setActiveIndex(current, getActiveIndex(current) - 25);
						}
						runOpen(DictionaryScreen.this, null);
					}
				});
			}
		});
	}

	private void exportDictionary(ArrayList list, ArrayList labels) {
		chooseDirectory(getString("option_export_dictionary_location_title"), exportLocationTitle, true, new ExportChooserListener(this, list, labels));
	}

	private String getStatusText() {
		return this.statusText != null ? this.statusText : "";
	}

	private void startWildcardSearch(final String query, final boolean wildcard) {
		if (query != null && query.length() != 0) {
			this.host.clearHistory();
			this.resetPage();
			this.dictionaryManager.setEnabledFlags(true);
			// names and ids are parallel arrays, so the chooser index picked from names selects
			// the id.
			String[] names = this.cacheSettings.getEnabledPrimaryNames();
			final long[] ids = this.cacheSettings.getEnabledPrimaryIds();
			// An empty query does nothing. With no enabled primary dictionaries, the "no_wildcard"
			// message is shown instead.
			if (names != null && names.length > 0) {
				final TaskCallback callback = new TaskCallback() {
					@Override
					public void postDelayed(long id, Runnable runnable, String text) {
						DictionaryScreen.this.beginLoading(id, runnable);
					}

					@Override
					public void onMessage(long id, String text) {
						DictionaryScreen.this.hideProgress();
						DictionaryScreen.this.showError(text);
					}

					@Override
					public void onList(long id, final String[] list) {
						DictionaryScreen.this.hideProgress();
						DictionaryScreen.this.runOnUi(new Runnable() {
							@Override
							public void run() {
								if (list.length != 0) {
									DictionaryScreen.this.showError(query + " (" + list.length + ")");
									DictionaryScreen.this.applyResults(list);
									return;
								}
								DictionaryScreen.this.showError(DictionaryScreen.blankMessage);
							}
						});
					}

					@Override
					public void onStatus(int status) {
						DictionaryScreen.this.showMessage(query, status);
					}
				};
				this.enqueueChooser(new Listeners.IntCallback() {
					@Override
					public void onIndex(int index) {
						if (index != -1) {
							ExtractionOptions options = new ExtractionOptions(query, wildcard, ids[index]);
							getJsBridge(DictionaryScreen.this).lookupAsync(callback, options);
						}
					}
				}, this.getString(wildcard ? "wildcard_search" : "regex_search"), names);
				return;
			}
			this.showError(this.getString("no_wildcard"));
			return;
		}
	}

	static LanguageEntry[] getLangEntries(DictionaryScreen screen) {
		return screen.languages;
	}

	static void setNeedsReload(DictionaryScreen screen, boolean value) {
		screen.needsReload = value;
	}

	static void openFileOf(DictionaryScreen screen, File file) {
		screen.openFile(file);
	}

	static void setFullScreenOf(DictionaryScreen screen, boolean value) {
		screen.setFullScreen(value);
	}

	// Moves the page offset by whole pages of 25, wrapping around the page count.
	private void rotatePage(int delta) {
		int pages = pageCount();
		// Java's % keeps the sign of the left operand, so adding pages makes the step non-negative
		// before the wrap. With 4 pages at offset 0 and delta -1, the step is (-1 + 4) * 25 = 75,
		// and 75 % 100 lands on the last page. A page count of 0 makes both % operations throw
		// ArithmeticException.
		currentIndex += (delta % pages + pages) * 25;
		currentIndex %= pages * 25;
		renderDictList(null);
	}

	private void chooseLangFile(String title, String file, final ChooseFilesListener callback, String label) {
		String[] items = getLabelsForLanguages(null, true);
		// With no language files, the error is shown and the language request is queued again
		// later.
		if (items.length != 0) {
			enqueueChooser(new Listeners.IntCallback() {
				@Override
				public void onIndex(int index) {
					if (index != -1) {
						callback.onFilesSelected(getLangEntries(DictionaryScreen.this)[index].file);
					}
				}
			}, label, items);
			return;
		}
		showError(getString("settings_lang_xml_no_more_files"));
		runDelayed(new Runnable() {
			@Override
			public void run() {
				enqueueLanguage(DictionaryScreen.this, title, file);
			}
		});
	}

	private void navigateHistory(int direction) {
		int size = bookmarkItems.size();
		if (size != 0) {
			// This wraps around the bookmark list and then clamps into 0..size-1. With 3 bookmarks
			// at 0 and direction -1, (0 + 3 - 1) % 3 = 2, the last one. From the initial -1 with
			// direction 1, (-1 + 3 + 1) % 3 = 0.
			historyIndex = Math.max(0, Math.min((historyIndex + size + direction) % size, size - 1));
			final LabeledItem item = (LabeledItem) bookmarkItems.get(historyIndex);
			setQueryString(item.label);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					runLater(new Runnable() {
						@Override
						public void run() {
							// The scroll is posted again through runLater so it runs after the
							// page load has been shown.
							runDisplayScript(DictionaryScreen.this, "scrollToIfIdle(" + item.offset + "," + item.limit + ");");
						}
					});
				}
			};
			loadPage(item.label, false, runnable, item.code);
			// Only a backward step asks the page to pop its own history. A forward step just loads
			// the page.
			if (direction == -1) {
				runScript("historyBack('" + Strings.escapeJs(item.label) + "');");
			}
		}
	}

	private void switchProfile() {
		this.pendingPage = this.getStatusText();
		this.host.clearHistory();
		// State is saved before the chooser opens, and the chooser appears only once saving has
		// called back.
		this.dictionaryManager.saveStateAsync(new Runnable() {
			@Override
			public void run() {
				DictionaryScreen.this.runOnUi(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen.this.enqueueChooser(new Listeners.IntCallback() {
							@Override
							public void onIndex(int index) {
								// Cancelling, or picking the profile already selected, just clears
								// the query string.
								if (index != -1 && index != getCacheSettings(DictionaryScreen.this).selectedIndex) {
									getJsBridge(DictionaryScreen.this).selectProfileAsync(getCacheSettings(DictionaryScreen.this).cachedIds[index], getCurrentIndexLong(DictionaryScreen.this));
									return;
								}
								setQueryStringOf(DictionaryScreen.this, null);
							}
						}, DictionaryScreen.this.getString("option_profile_switch_title"), getCacheSettings(DictionaryScreen.this).getSelectedNames());
					}
				});
			}
		});
	}

	static long getLastLookupTime(DictionaryScreen screen) {
		return screen.lastLookupTime;
	}

	static void setHistoryIndex(DictionaryScreen screen, int index) {
		screen.historyIndex = index;
	}

	static void refreshToolbarOf(DictionaryScreen screen) {
		screen.refreshToolbar();
	}

	static void applyPageStateOf(DictionaryScreen screen, PageState state) {
		screen.applyPageState(state);
	}

	private void showBookmarkMenu() {
		final String bookmarksLabel = jumpTitle;
		final String searchLabel = searchTitle;
		final String refreshLabel = closeTitle;
		final String deleteLabel = deleteAllTitle;
		ArrayList list = new ArrayList<>();
		list.add(bookmarksLabel);
		list.add(searchLabel);
		list.add(refreshLabel);
		list.add(deleteLabel);
		final String[] items = (String[]) list.toArray(new String[0]);
		enqueueChooser(new Listeners.IntCallback() {
			@Override
			public void onIndex(int index) {
				if (index != -1) {
					String label = items[index];
					if (bookmarksLabel.equals(label)) {
						DictionaryScreen.this.enqueueDialog(new Listeners.StringCallback() {
							@Override
							public void onResult(String text) {
								if (text != null && text.length() != 0) {
									int value = 0;
									try {
										value = Integer.parseInt(text);
									} catch (Exception e) {
										// an invalid number jumps by 0
									}
									DictionaryScreen screen = DictionaryScreen.this;
									// The dialog shows a 1-based position (current + 1), so 1 is
									// subtracted to turn the typed number back into a 0-based
									// offset relative to the base.
									setPendingIndex(screen, getBaseIndex(screen) + value - getCurrentIndex(DictionaryScreen.this) - 1);
								}
							}
						}, DictionaryScreen.jumpTitle, DictionaryScreen.jumpPromptTitle, String.valueOf(getCurrentIndex(DictionaryScreen.this) + 1));
					}
					if (searchLabel.equals(label)) {
						DictionaryScreen.this.queueDialog(new Listeners.StringCallback() {
							@Override
							public void onResult(String text) {
								if (text != null && text.length() != 0) {
									runOpen(DictionaryScreen.this, text);
								}
							}
						}, searchLabel, "");
					}
					if (refreshLabel.equals(label)) {
						getSettingsItem(DictionaryScreen.this, "DiskList").goBack();
					}
					if (deleteLabel.equals(label)) {
						Listeners.BooleanCallback confirmCallback = new Listeners.BooleanCallback() {
							@Override
							public void onToggle(boolean confirmed) {
								if (confirmed) {
									DiskList.deleteFile(getCachedFilesPath(DictionaryScreen.this), new Runnable() {
										@Override
										public void run() {
											DictionaryScreen.this.runOnUi(new Runnable() {
												@Override
												public void run() {
													getSettingsItem(DictionaryScreen.this, "DiskList").goBack();
													DictionaryScreen.this.showError(DictionaryScreen.this.getString("bookmarks_delete_all_deleted"));
												}
											});
										}
									});
								}
							}
						};
						String title = getBookmarksTitle(DictionaryScreen.this);
						DictionaryScreen.this.confirmAction(confirmCallback, title, DictionaryScreen.this.getFormattedString("bookmarks_delete_all_confirm_message", -1, getRequestCount(DictionaryScreen.this)));
					}
				}
			}
		}, listTitle(), items);
	}

	private void importFile(File file) {
		if (file != null && file.isFile()) {
			String name = file.getName();
			// Only files accepted by the archive-extension filter start an import. Any other file
			// resets the loading state, and a null or non-file argument is ignored.
			if (baseFilter.accept(file)) {
				this.host.setLoading(true);
				ProgressTask task = this.createDownloadListener();
				TaskRunner.start(new DictionaryImportAction(this, name, task, file), fileTaskTitle);
				return;
			}
			this.host.resetLoading();
		}
	}

	static long getStartTime(DictionaryScreen screen) {
		return screen.startTime;
	}

	static void setStatusText(DictionaryScreen screen, String text) {
		screen.statusText = text;
	}

	static void refreshMenuOf(DictionaryScreen screen) {
		screen.refreshMenu();
	}

	static void loadLanguagesOf(DictionaryScreen screen) {
		screen.loadLanguages();
	}

	private void chooseFiles(File[] files) {
		// This runs only while a chooser is pending. busyTask is cleared after the callback, so a
		// second call does nothing.
		if (this.busyTask != null) {
			getPage("Chooser").goBack();
			this.busyTask.callback.onFilesSelected(files);
			this.busyTask = null;
		}
	}

	private boolean isCurrentPage(String name) {
		if (pageHistory.size() != 0) {
			return name.equals(((HistoryEntry) pageHistory.get(pageHistory.size() - 1)).name);
		}
		return false;
	}

	static long getCreatedTime(DictionaryScreen screen) {
		return screen.createdTime;
	}

	static void setPendingAction(DictionaryScreen screen, Runnable action) {
		screen.pendingAction = action;
	}

	static void refreshLayoutOf(DictionaryScreen screen) {
		screen.refreshLayout();
	}

	static void loadLanguageStringsOf(DictionaryScreen screen) {
		screen.loadLanguageStrings();
	}

	private void clearPendingStores() {
		synchronized (storeLock) {
			pendingStores.clear();
			return;
		}
	}

	private void findOnPage() {
		queueDialog(new FindOnPageListener(this), findOnPageTitle, getString("find_on_page_message"));
	}

	private void openPage(String name) {
		loadPage(name, true, null, getDefaultFormat());
	}

	private void toggleExactMatches() {
		String[] all = dictNames;
		if (all != null) {
			boolean exactOnly = busy2;
			busy2 = !exactOnly;
			// busy2 records exact-only mode. When dictNames is null there are no results to switch
			// between, so nothing happens.
			applyResults(!exactOnly ? exactMatches : all);
			showError(busy2 ? getFormattedString("showing_only_exact_matches", -1, Integer.valueOf(exactMatches.length))
					: getFormattedString("showing_all_matches", -1, Integer.valueOf(dictNames.length)));
		}
	}

	static File getLanguageDir(DictionaryScreen screen) {
		return screen.languageDir;
	}

	static void setLastActivity(DictionaryScreen screen, long time) {
		screen.lastActivity = time;
	}

	static void refreshLanguageOf(DictionaryScreen screen) {
		screen.refreshLanguage();
	}

	static void saveStateOf(DictionaryScreen screen) {
		screen.saveState();
	}

	private void showNextChoice() {
		if (chooseQueue.size() != 0) {
			int index = 0;
			// The request stays at the head of chooseQueue. This method only shows it and points
			// actionListener at its callback.
			ChooseRequest request = (ChooseRequest) chooseQueue.get(0);
			actionListener = request.item;
			String[] escaped = new String[request.values.length];
			while (true) {
				String[] values = request.values;
				if (index >= values.length) {
					break;
				}
				// Each value is escaped on its own before the list is joined with commas.
				escaped[index] = Strings.escapeJs(values[index]);
				index++;
			}
			StringBuilder builder = new StringBuilder().append("modalChoose('dialog_chosen','");
			String title = request.title;
			// A null title or suffix falls back to the default choose title and to cancelLabel.
			StringBuilder script = builder.append(Strings.escapeJs(title == null ? getString("dialog_choose_title") : title)).append("','")
					.append(Strings.escapeJs(TextHelper.join(escaped, ","))).append("','");
			String suffix = request.suffix;
			runScript(script.append(Strings.escapeJs(suffix == null ? cancelLabel : suffix)).append("');").toString());
			return;
		}
	}

	private void highlightMatches() {
		if (history.size() != 0) {
			host.clearHistory();
			// lastPageName is set by loadPage before history is refilled, so it is present
			// whenever history has entries. Both sides are compared as search keys with markup
			// stripped.
			String key = SearchTextUtils.toSearchKey(Strings.stripMarkup(lastPageName.trim()));
			ArrayList entries = history;
			int size = entries.size();
			int index = 0;
			while (index < size) {
				Object item = entries.get(index);
				index++;
				FieldEntry entry = (FieldEntry) item;
				// The second argument is true for entries whose key differs from the page name.
				markEntry(entry.anchor, !key.equals(SearchTextUtils.toSearchKey(Strings.stripMarkup(entry.text))));
			}
			return;
		}
		showError(blankMessage);
	}

	private void loadPage(String name, boolean silent, Runnable callback, int format) {
		// A null or whitespace-only name does nothing, and lastQuery stays unchanged.
		if (name != null && TextHelper.trimSpaces(name).length() != 0) {
			host.clearHistory();
			resetPage();
			resetScroll();
			TimedOptions request = new TimedOptions(name, getStyleSheet(), getScriptSource(), pageDir);
			request.fullText = true;
			// Unless unlimited, a full-text page load is capped at 5.
			if (!isUnlimited()) {
				request.limit = 5;
			}
			// The same id goes to lastModified and to the listener, tying the result to this
			// request.
			long taskId = lastModified = nextTaskId();
			lastPageName = name;
			// A fresh list replaces the old one instead of clearing it, so any holder of the
			// previous list keeps its contents.
			history = new ArrayList<>();
			dictionaryManager.loadPageAsync(new PageLoadListener(this, taskId, format, silent, name, callback), request);
			lastQuery = name;
			return;
		}
	}

	private void togglePrimaryOption() {
		// XOR with true flips the flag. dirty is set before saving so that saveSettings sees the
		// change.
		settings.primaryToggle ^= true;
		dirty = true;
		saveSettings();
	}

	static boolean isAutoSave(DictionaryScreen screen) {
		return screen.autoSave;
	}

	static void setLastUpdateTime(DictionaryScreen screen, long time) {
		screen.lastUpdateTime = time;
	}

	static void handleOptionOf(DictionaryScreen screen, ChooserOption option) {
		screen.handleOption(option);
	}

	static void restoreStateOf(DictionaryScreen screen) {
		screen.restoreState();
	}

	private void showNextConfirm() {
		if (confirmQueue.size() != 0) {
			// The request stays at the head of confirmQueue, and its callback becomes itemListener
			// to receive the answer.
			ActionRequest request = (ActionRequest) confirmQueue.get(0);
			itemListener = request.action;
			StringBuilder builder = new StringBuilder().append("modalConfirm('dialog_confirmed','");
			String title = request.first;
			StringBuilder script = builder.append(Strings.escapeJs(title == null ? getString("dialog_confirm_title") : title))
					.append("','");
			String message = request.second;
			runScript(script.append(Strings.escapeJs(message == null ? "" : message)).append("','").append(Strings.escapeJs(dialogOk)).append("','")
					.append(Strings.escapeJs(cancelLabel)).append("');").toString());
		}
	}

	/**
	 * null gives null and whitespace-only text gives an empty string.
	 */
	public static String toPlainText(String text) {
		if (text != null) {
			try {
				if (text.trim().length() != 0) {
					// If no screen instance exists yet, the resulting NullPointerException is
					// caught below like any other failure.
					return instance.host.htmlToText(text);
				}
				return "";
			} catch (Exception e) {
				FDLibrary.logException(e);
				// The fallback only strips tags with a regex and does not decode entities.
				return HtmlEscaper.TAG_PATTERN.matcher(text).replaceAll("");
			}
		}
		return null;
	}

	private void openSettings() {
		getPage("Settings").goBack();
	}

	private void loadLanguages() {
		ArrayList list = new ArrayList<>();
		// A missing or unreadable directory makes listFiles return null, which leaves languages as
		// an empty array.
		File[] files = languageDir.listFiles(XmlParsers.XML_FILTER);
		if (files != null) {
			for (File file : files) {
				XmlDict properties = readLanguageFile(file);
				// Files whose properties cannot be read are skipped, not listed.
				if (properties != null) {
					list.add(new LanguageEntry(file, properties));
				}
			}
			// Languages are ordered by lang_name, ignoring case.
			Collections.sort(list, new Comparator() {
				public int compareEntries(LanguageEntry first, LanguageEntry second) {
					return first.properties.getValue("lang_name", null).toLowerCase().compareTo(second.properties.getValue("lang_name", null).toLowerCase());
				}

				@Override
				public int compare(Object first, Object second) {
					return compareEntries((LanguageEntry) first, (LanguageEntry) second);
				}
			});
		}
		languages = (LanguageEntry[]) list.toArray(new LanguageEntry[0]);
	}

	private void toggleSecondaryOption() {
		settings.secondaryToggle ^= true;
		dirty = true;
		saveSettings();
	}
}
