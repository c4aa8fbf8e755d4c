package app.ui;

import archive.ArchiveFormats;
import app.engine.callbacks.ErrorCallback;
import app.files2.FileUtils;
import app.dictionary.formats.DictionaryFormats;
import app.dict3.RenderContext;

import util.ActiveFlag;
import util.DeleteCounter;
import util.Importer;

import com.cyrezo.fora.kernel.FDLibrary;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

/**
 * Screen that drives the dictionary UI. It builds HTML fragments and script calls for the page and
 * runs the import, chooser and menu flows. The static accessors below let helper classes read and
 * set its private state.
 */
public class DictionaryScreen implements app.base.Named, Importer {

    public static String optionArchiveFile;
    public static String optionExtractFile;
    public static String buttonStart;
    public static String manageDeviceFiles;
    public static String buttonStop;
    public static String optionViewLog;
    public static String stoppingLabel;
    public static String createArchiveTitle;
    public static String notFoundMessage;
    public static String extractArchiveTitle;
    public static String selectOneOrNone;
    public static String exportDictionaryTitle;
    public static String operationSuccessTitle;
    public static String closeTitle;
    public static String operationFailureTitle;
    public static String deleteTitle;
    public static String menuStop;
    public static String deleteAllTitle;
    public static String menuNextOccurrence;
    public static String searchTitle;
    public static String menuExactMatches;
    public static String jumpTitle;
    public static String menuAllMatches;
    public static String jumpPromptTitle;
    public static String menuClearHighlight;
    public static String dialogOk;
    public static String menuEnterFullscreen;
    public static String cancelLabel;
    public static String menuExitFullscreen;
    public static String chooseLabel;
    public static String menuFullTextSearch;
    public static String menuFuzzySearch;
    public static String menuFoldStemResults;
    public static String menuPrevious;
    public static String menuNext;
    public static String menuHistory;
    public static String menuClearHistory;
    public static String menuAllHistory;
    public static String menuAddBookmark;
    public static String menuBookmarks;
    public static String menuOverview;
    public static String menuFindOnPage;
    public static String menuShowImages;
    public static String menuHideImages;
    public static String menuDayMode;
    public static String menuNightMode;
    public static String menuSettings;
    public static String menuCustomize;
    public static String menuHelp;
    public static String menuPrivacy;
    public static String menuAbout;
    public static String optionImportDictionary;
    public static String optionExportDictionary;
    public static String optionAddToProfile;
    public static String optionRemoveFromProfile;
    public static String optionDeletePermanently;
    public static String optionNewProfile;
    public static String optionDeleteProfile;
    public static String optionSwitchProfile;
    public static String optionUpgradeAll;
    public static String optionStatistics;
    public static String optionChangeStorage;
    public static String optionCopyFile;
    public static String optionMoveFile;
    public static String optionDeleteFile;
    public static String optionRenameFile;
    
	public static final String[] fileIcons = { "fm_file.svg", "fm_folder.svg", "fm_updir.svg", "ui_collapsed_foldable.svg", "ui_expanded_foldable.svg", "ui_toggle_foldable.svg" };
	
	public static final FileFilter dictionaryFileFilter = new FileFilter() {
        public boolean accept(File item) {
    		// Directories always pass so the user can browse into them, but hidden entries are
    		// still dropped because every branch is ANDed with VISIBLE_FILTER.
    		return (item.isDirectory() || FileUtils.matchesAnySuffix(item, new String[] { ".aaf" }) || DictionaryFormats.isRecognized(item) || DictionaryFormats.isAffixDictionary(item) || ArchiveFormats.isSupported(item)) && FileUtils.VISIBLE_FILTER.accept(item);
        }
	};

	public static final FileFilter baseFilter = FileUtils.createFilter(ArchiveFormats.getSupportedExtensions(), null, true, true);
	public static final FileFilter createArchiveFilter = FileUtils.createFilter(null, ArchiveFormats.ZIP.getSuffixes(), true, true);

	public static DictionaryScreen instance = null;
	
	public static WordIndex platform = null;

    private static boolean logEnabled = false;
	/**
	 * Holds a query that arrived while logEnabled was false, so openQuery(null) can replay it
	 * later.
	 */
	private static String lastCookie = null;

    public static String noResultsMessage = null;
    public static String noDictionariesMessage = null;
    public static String resourceNotFoundMessage = null;

    static ChooserOption firstHandler = null;
    static ChooserOption clearHighlightingAction = null;
    static ChooserOption fuzzySearchAction = null;
    static ChooserOption historyAction = null;
    static ChooserOption clearHistoryAction = null;
    static ChooserOption allHistoryAction = null;
    static ChooserOption foldStemResultsAction = null;
    static ChooserOption backAction = null;
    static ChooserOption forwardAction = null;
    static ChooserOption previousAction = null;
    static ChooserOption editMode = null;
    static ChooserOption aboutAction = null;

    private ChoiceDialog activeDialog = null;
    private FileChooserDialog busyTask = null;

    private long creationTime = System.currentTimeMillis();
	
	private File currentDirectory = null;

    public String lastUrl = null;

	private Settings jsBridge = new Settings(new app.disk.XmlDict());

	private final Random random = FDLibrary.createRandom();

	private final Object lock = new Object();

	private ArrayList pendingItems = new ArrayList(0);

	private boolean fullVersion = false;

	private boolean busy = false;
    
    private long startTime = -1L;

	private boolean dirty = false;

    private String[] browseFiles = null;
    
    private int languageIndex = -1;

    private long lastOpTime = -1L;
	
	private LanguageEntry[] languages = new LanguageEntry[0];

	private app.disk.XmlDict activeSettings = null;

	private app.disk.XmlDict exactIndex = null;

	private final String sessionId = FDLibrary.randomString();
	private final String clientId = FDLibrary.randomString();
	private final String bridgeId = FDLibrary.randomString();

	private long historyEndTime;
    private long lastSearchTime;
	private boolean autoSave;

	private Listeners.VoidCallback closeCallback;

	private Listeners.BooleanCallback itemListener;

	private Listeners.IntCallback actionListener;

	private Listeners.StringCallback currentListener;

	private ArrayList bookmarkIds;

	private ArrayList bookmarkLock;

	private ArrayList compressMode;

	private boolean inProgress;

	private final ActiveFlag clock;

	private long lastAction;

	private boolean closing;

	private final Runnable refreshTask;

	private final Runnable finishTask;

    private long lastLoadTime;

	private int viewMode;

	private ButtonEntry[] buttonEntries;

	public Host host;

	public File appDir;

	private String[] alphaNames;

	private String[] betaNames;

	private String[] bookmarkDates;
	
	public static class LanguageEntry {
	
		public File file;
		public app.disk.XmlDict properties;

		public LanguageEntry(File file, app.disk.XmlDict properties) {
			this.file = file;
			this.properties = properties;
		}

		/**
		 * Returns the first entry whose lang_code equals langCode, or null. A null array gives
		 * null, and a null langCode never matches.
		 */
		public static LanguageEntry findByLangCode(LanguageEntry[] entries, String langCode) {
			if (entries != null) {
				for (LanguageEntry entry : entries) {
					String code = entry.properties.getString("lang_code", null);
					if (code != null && code.equals(langCode)) {
						return entry;
					}
				}
			}
			return null;
		}

	}

	static class ButtonEntry extends SettingEntry {
		
		ButtonEntry(String id, String description, String tapMessage, String holdMessage) {
			super(id, description, tapMessage, holdMessage); 
		}
		
	}

	static class FileBatch {
		app.disk.XmlDict settings;
		File files[];

		public FileBatch(app.disk.XmlDict settings, File[] files) {
			this.settings = settings;
			this.files = files;
		}
	}
	
	static String getFrameId(DictionaryScreen ui) {
		return ui.sessionId;
	}

	static Runnable getUpdateRunnable(DictionaryScreen ui) {
		return ui.finishTask;
	}

	static void setDirty(DictionaryScreen ui, boolean value) {
		ui.dirty = value;
	}

	static String[] getLanguageCodes(DictionaryScreen ui) {
		return ui.collectLanguageCodes();
	}

	static void runNextUpdate(DictionaryScreen ui) {
		ui.showBusyState();
	}
	
	public static String toDisplayPath(File diskfile) {
		// Requires platform to be set. Embedded hosts get a data URI. Others get a cache-busting
		// URL, so a rewritten file is reloaded rather than served stale.
		if (platform.isEmbedded()) {
			return FileUtils.toDataUri(diskfile);
		} else {
			return FileUtils.cacheBustingUrl(diskfile);
		}
	}
	
	/**
	 * The page goes back before the callback runs, and activeDialog is cleared only after it. With
	 * no active dialog this does nothing.
	 */
	private void finishChooser(int[] selected) {
		if (activeDialog != null) {
			getPage("Chooser").goBack();	
			activeDialog.callback.onSelected(selected);
			activeDialog = null;
		}
    }

    static String getBridgeId(DictionaryScreen ui) {
		return ui.bridgeId;
	}

	static Runnable getResetRunnable(DictionaryScreen ui) {
		return ui.refreshTask;
	}

	static void setViewMode(DictionaryScreen ui, int value) {
		ui.viewMode = value;
	}

	static File getCurrentDirectory(DictionaryScreen ui) {
		return ui.resolveLastDirectory();
	}

	static void doUpgradeAll(DictionaryScreen ui) {
		ui.upgradeAll();
	}

	private void showActionsMenu() {
		runLater(new Runnable() {		
			public void run() {
				ArrayList items = new ArrayList();
				// Each enabled entry takes one slot, or three when it has extra actions (tap, tap
				// and hold, double tap). Three per entry is therefore the upper bound for the
				// parallel arrays.
				int maxCount = (getCacheEntries(DictionaryScreen.this).length * 3);
				DeleteCounter counter = new DeleteCounter(0);
				final CacheEntry[] chosen = new CacheEntry[maxCount];
				final boolean[] holdFlags = new boolean[maxCount];
				final boolean[] doubleFlags = new boolean[maxCount];
				for (final CacheEntry entry : getCacheEntries(DictionaryScreen.this)) {
					if (entry.isEnabled()) {
						items.add(entry.id);
						chosen[counter.current()] = entry;
						counter.advance();
						if (entry.hasExtraActions()) {
							items.add(entry.id + " (" + getString("actions_button_tap_and_hold") + ")");
							chosen[counter.current()] = entry;
							holdFlags[counter.current()] = true;
							counter.advance();
							items.add(entry.id + " (" + getString("actions_button_double_tap") + ")");
							chosen[counter.current()] = entry;
							doubleFlags[counter.current()] = true;
							counter.advance();
						}
					}
				}
				// Summary and defaults always follow the entry slots. With two enabled entries,
				// one of them with extra actions, the slots are 0 to 3, the summary is index 4 and
				// the defaults are index 5.
				items.add(getString("actions_summary"));
				items.add(getString("actions_defaults"));
				final String[] labels = (String[]) items.toArray(new String[0]);
				enqueueChooser(new Listeners.IntCallback() {			
                    public void onIndex(int index) {
						if (index != -1) {
							// Indexes below counter.current() map straight into chosen, holdFlags
							// and doubleFlags. These must stay in step with the order in which
							// labels were added above.
							if (index < counter.current()) {
	                        	openDictChooser(DictionaryScreen.this, labels[index], chosen[index], holdFlags[index], doubleFlags[index]);
							}
							if (index == counter.current()) {
								StringBuilder sb = new StringBuilder();
								HashSet added = new HashSet();
								// An entry with extra actions fills three slots. The description
								// set makes sure it is described only once.
								for (int i = 0; i < counter.current(); i++) {
									CacheEntry entry = chosen[i];
									if (!added.contains(entry.description)) {
										sb.append(entry.describe(getString("actions_button_tap"), getString("actions_button_tap_and_hold"), getString("actions_button_double_tap")));
										sb.append("\n\n");
										added.add(entry.description);
									}
								}
								queueMessage(new Listeners.VoidCallback() {									
									public void onDone() {
										hideDialog(DictionaryScreen.this);
									}
								}, getString("actions_summary_title"), sb.toString().trim());
							}
							if (index == counter.current() + 1) {
								doSaveCustomizations(DictionaryScreen.this, 8);
								showError(getString("actions_defaults_message"));
								showCustomizeMenu();
							}
						} else {
							// Index -1 (nothing chosen) returns to the customize menu.
							showCustomizeMenu();
						}
					}
			    }, getString("actions_title"), labels);								
			}
		});		
	}

	public static String buildIconTag(String resource, String onClick, File appDir) {
		return buildImageTag(resource, onClick, null, appDir);
	}
	
	private void advanceProgress(MultipleChooser dialog) {
    	// Moves the window forward by one page, then redisplays the dialog at the new offset.
    	dialog.pageOffset += dialog.pageSize;
    	dispatchDialog(dialog);
	}
	
	static String getFrameToken(DictionaryScreen ui) {
		return ui.clientId;
	}

	static Settings getResultCache(DictionaryScreen ui) {
		return ui.jsBridge;
	}

	static void setResultCache(DictionaryScreen ui, Settings value) {
		ui.jsBridge = value;
	}

	static String getEditionTitle(DictionaryScreen ui) {
		return ui.buildEditionTitle();
	}

	static void updateFolding(DictionaryScreen ui, ArrayList list, boolean fold) {
		ui.queueUpgrade(list, fold);
	}

	private void scheduleMainTask() {
		runLater(new MainTask(this)); 
	}
	
	public static String buildImageTag(String resource, String onClick, String attrs, File appDir) {
		StringBuilder sb = new StringBuilder();
		sb.append("<img src=\"");
		sb.append(DictionaryScreen.toDisplayPath(new File(appDir, resource)));
		sb.append("\"");
		// onClick is written into the attribute as given. attrs is appended right after the
		// closing quote of src, so it must start with a space.
		if (onClick != null) {
			sb.append(" onclick=\"");
			sb.append(onClick);
			sb.append("\"");
		}
		if (attrs != null)
			sb.append(attrs);
		sb.append("/>");
		return sb.toString();
	}
	
	// Prepares the files one by one, then hands them all over to the import
	private void processFiles(ArrayList files, ArrayList uiFormFiles, FileBatch[] batches, Runnable callback) {
		// Recursive and consuming: one file is removed from files per call, so the recursion depth
		// equals the file count. The slot index is the number of files already moved to
		// uiFormFiles, which keeps batches[i] aligned with the i-th file. batches must be at least
		// as long as files.
		if (files.size() != 0) {
			int i = uiFormFiles.size();
		    File file = (File) files.get(0);
		    files.remove(0);
		    // After a cancel, clock is inactive, so later files are still collected but get no
		    // batch and keep a null slot.
		    if (batches[i] == null && clock.isActive()) {
		    	batches[i] = prepareImport(file);
		    	if (batches[i] == null) {
		    		// Operation cancelled
		    		clock.setActive(false);
		    		// A null from prepareImport means the user cancelled. Every batch prepared so
		    		// far is dropped as well, not just this one.
		    		Arrays.fill(batches, null);
		    	}
	    	}
			uiFormFiles.add(file);
			processFiles(files, uiFormFiles, batches, callback);
		} else {
			// All files have been prepared. Results are now gathered in a second pass in the same
			// order.
			ArrayList fileObjects = new ArrayList(uiFormFiles.size());
			Object[] results = new Object[uiFormFiles.size()];
			reportImportResults(uiFormFiles, batches, fileObjects, results, callback);
		}
	}

	private void setFolded(String id, boolean value) {
		// id is placed inside single quotes in the script, so it must not contain a quote.
		runScript("setFolded('" + id + "'," + (value ? "true" : "false") + ");");
	}

	static Listeners.IntCallback getChoiceListener(DictionaryScreen ui) {
		return ui.actionListener;
	}

	static boolean isUpdating(DictionaryScreen ui) {
		return ui.inProgress;
	}

	static void setUpdating(DictionaryScreen ui, boolean value) {
		ui.inProgress = value;
	}

	static String buildChooserItem(DictionaryScreen ui, String icon, String label, String onClick, String attrs) {
		return ui.buildChooserItemHtml(icon, label, onClick, attrs);
	}

	static void doProcessUpgradeQueue(DictionaryScreen ui) {
		ui.processUpgradeQueue();
	}

	private void scheduleSecondaryTask() {
		runLater(new SecondaryTask(this)); 
	}

	public static DictionaryScreen getInstance() {
		return instance;
	}

	/**
	 * Same recursive, consuming pattern as processFiles: err[i] and files.get(i) refer to the i-th
	 * file of arr. Once every file has been run, one numbered report is built and shown on the UI
	 * thread.
	 */
	private void reportImportResults(final ArrayList arr, final FileBatch[] batches, ArrayList files, Object[] err, final Runnable callback) {
		if (arr.size() != 0) {
			int i = files.size();
		    File file = (File) arr.get(0);
		    arr.remove(0);
		    err[i] = runImport(file, batches[i], files.size(), err.length);
		    // If the import was cancelled during this file, the remaining batches are cleared. The
		    // remaining files are still run, but with null batches.
		    if (!clock.isActive()) {
		    	// Operation cancelled
		    	for (int j = i + 1; j < batches.length; j++) {
		    		batches[j] = null;
		    	}
    		}
		    files.add(file);
			reportImportResults(arr, batches, files, err, callback);
			return;
		}
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < err.length; i++) {
			Object value = err[i];
			Object source = files.get(i);
			text.append("" + (i + 1));
			text.append(". ");
			text.append(source instanceof File ? FileUtils.relativePath((File) source, true) : source);
			text.append(":\n");
			if (value instanceof Throwable) {
				text.append(FDLibrary.describeError((Throwable) value));
			} else {
				text.append(value.toString());
			}
			text.append("\n\n");
		}
		// The callback runs on the calling thread before the results dialog is queued.
		if (callback != null) {
			callback.run();
		}
		runOnUi(new Runnable() {
			
			public void run() {
				Runnable runnable;
				// A single successful import with a known page id gets a success message built
				// from the dictionary info. Errors, several files, or no page id (-1) all show the
				// plain numbered report.
				if (err.length == 1) {
					if (err[0] instanceof Throwable) {
						runnable = new Runnable() {
							public void run() {
							    queueMessage(null, 
						            getString("option_import_results_title"), 
					                text.toString().trim()
						        );
							}
						};
						runnable.run();
					} else if (getPageStore(DictionaryScreen.this).getId() != -1L) {
						runnable = new Runnable() {
							public void run() {
						        getJsBridge(DictionaryScreen.this).getDictionaryInfoAsync(getPageStore(DictionaryScreen.this).getId(), new ErrorCallback() {
						    	
				    	            public void onError(String value) {
										runOnUi(new Runnable() {
											
											public void run() {
											    queueMessage(null, 
										            getString("option_import_successful_title"), 
												    getString("option_import_result_header") + " " + err[0].toString() + (value.length() != 0 ? "\n\n" + value : "") 
												);
											}
											
										});
				    	            }
						        	
						        });	
							}				
						};
						runnable.run();
					} else {
						runnable = new Runnable() {
							public void run() {
							    queueMessage(null, 
						            getString("option_import_results_title"), 
					                text.toString().trim()
						        );
							}
						};
						runnable.run();
					}
				} else {
					runnable = new Runnable() {
						public void run() {
						    queueMessage(null, 
					            getString("option_import_results_title"), 
				                text.toString().trim()
					        );
						}
					};
					runnable.run();
				}						
			}
			
		});
	}
	
	static Listeners.BooleanCallback getListener(DictionaryScreen ui) {
		return ui.itemListener;
	}

	static long getPendingId(DictionaryScreen ui) {
		return ui.lastOpTime;
	}

	static void setPendingId(DictionaryScreen ui, long value) {
		ui.lastOpTime = value;
	}

	static String getQueryText(DictionaryScreen ui) {
		return ui.buildTimestampName();
	}

	static void doPruneHistory(DictionaryScreen ui) {
		ui.pruneHistory();
	}
	
    private File getDictionariesDirectory() {
		// The directory is created on every call, so callers always get a path that exists.
		File dictionaryDir = new File(getConfigDir(), "Dictionaries");
	    FileUtils.mkdirs(dictionaryDir);
	    return dictionaryDir;
    }	

	private String[] collectLanguageCodes() {
		String[] languageCodes = new String[languages.length];
		for (int i = 0; i < languageCodes.length; i++) 
			languageCodes[i] = languages[i].properties.getStringOrDefault("lang_code", null);
		return languageCodes;
	}

	private void loadLabels(LanguageEntry langXml, boolean rtlMode) {
        // With a null langXml the current settings stay in place and only the labels are re-read.
        // In RTL mode the same properties also become exactIndex.
        if (langXml != null) {
        	if (rtlMode) {
        		exactIndex = langXml.properties;
        	}
	        activeSettings = langXml.properties;
        }
        String[] values = app.text2.TextHelper.padAll(new String[] {
            getString("dialog_ok"),
            getString("dialog_cancel")
        });
        dialogOk = values[0];
        cancelLabel = values[1];
		chooseLabel = getString("dialog_continue");
		noResultsMessage = getString("no_results");
		noDictionariesMessage = getString("no_dictionaries");
		resourceNotFoundMessage = getString("resource_not_found");
		buttonStart = getString("start");
		buttonStop = getString("stop");
		stoppingLabel = getString("stopping");
		notFoundMessage = getString("not_found");
		selectOneOrNone = getString("select_one_or_none");
		operationSuccessTitle = getString("operation_success_title");
		operationFailureTitle = getString("operation_failure_title");
		menuStop = getString("menu_stop");
		menuNextOccurrence = getString("menu_next_occurrence");
		menuExactMatches = getString("menu_exact_matches");
		menuAllMatches = getString("menu_all_matches");
		menuClearHighlight = getString("menu_clear_highlight");
		menuEnterFullscreen = getString("menu_enter_fullscreen");
		menuExitFullscreen = getString("menu_exit_fullscreen");
		menuFullTextSearch = getString("menu_full_text_search");
		menuFuzzySearch = getString("menu_fuzzy_search");
    	menuFoldStemResults = getString("menu_fold_stem_results");
    	menuPrevious = getString("menu_previous");
    	menuNext = getString("menu_next");
		menuHistory = getString("menu_history");
		menuClearHistory = getString("menu_clear_history");
		menuAllHistory = getString("menu_all_history");
		menuAddBookmark = getString("menu_add_bookmark");
		menuBookmarks = getString("menu_bookmarks");
		menuOverview = getString("menu_overview");
		menuFindOnPage = getString("menu_find_on_page");
		menuShowImages = getString("menu_show_images");
		menuHideImages = getString("menu_hide_images");
		menuDayMode = getString("menu_day_mode");
		menuNightMode = getString("menu_night_mode");
		menuSettings = getString("menu_settings");
		menuCustomize = getString("menu_customize");
		menuHelp = getString("menu_help");
		menuPrivacy = getString("menu_privacy");
		menuAbout = getString("menu_about");
		optionImportDictionary = getString("option_import_dictionary");
		optionExportDictionary = getString("option_export_dictionary");
		optionAddToProfile = getString("option_add_to_profile");
		optionRemoveFromProfile = getString("option_remove_from_profile");
		optionDeletePermanently = getString("option_delete_permanently");
		optionNewProfile = getString("option_new_profile");
		optionDeleteProfile = getString("option_delete_profile");
		optionSwitchProfile = getString("option_switch_profile");
		optionUpgradeAll = getString("option_upgrade_all");
		optionStatistics = getString("option_statistics");
		optionChangeStorage = getString("option_change_storage");
		optionCopyFile = getString("option_copy_file");
		optionMoveFile = getString("option_move_file");
		optionDeleteFile = getString("option_delete_file");
		optionRenameFile = getString("option_rename_file");
		optionArchiveFile = getString("option_archive_file");
		optionExtractFile = getString("option_extract_file");
		// Unlike the other labels, this one is a fixed string and is not looked up.
		manageDeviceFiles = "Manage Device Files";
		optionViewLog = getString("option_view_log");
		createArchiveTitle = getString("create_archive");
		extractArchiveTitle = getString("extract_archive");
		exportDictionaryTitle = getString("export_dictionary");
		closeTitle = getString("close_title");
		deleteTitle = getString("delete_title");
		deleteAllTitle = getString("delete_all_title");
		searchTitle = getString("search_title");
		jumpTitle = getString("jump_title");
		// A colon is appended because this title is shown as a prompt.
		jumpPromptTitle = getString("jump_prompt_title") + ":";
		// Runs after all labels are set.
		initConfigItems();
	}

 	static Listeners.VoidCallback getCloseCallback(DictionaryScreen ui) {
		return ui.closeCallback;
	}

	static String[] getSelectedItems(DictionaryScreen ui) {
		return ui.browseFiles;
	}

	static void setSelectedIndex(DictionaryScreen ui, int value) {
		ui.languageIndex = value;
	}
	
	static app.disk.XmlDict getCurrentSettings(DictionaryScreen ui) {
		return ui.newPageEntry();
	}

	static void doShowErrorReport(DictionaryScreen ui) {
		ui.showErrorReport();
	}	
	
	private void clearTempDirectory() {
	    File tempDir = getCustomizationsFile();
	    FileUtils.deleteRecursively(tempDir);
	}			

	private String[] buildLanguageLabels(String langCode, boolean checkExisting) {
		String[] langNames = new String[languages.length];
		for (int i = 0; i < langNames.length; i++) {
    		app.disk.XmlDict langXml = languages[i].properties;
    		String langName = langXml.getStringOrDefault("lang_name", null);
    		String langCode2 = langXml.getStringOrDefault("lang_code", null);
    		// The entry for the current langCode gets a non-breaking space and a check mark.
    		// checkExisting adds the source file name.
    		langNames[i] = langName + (langCode != null && langCode.equals(langCode2) ? "\u00A0\u2713" : "") + (checkExisting ? " (" + getString("settings_lang_xml_file_title") + ": " + languages[i].file.getName() + ")" : "");
    	}
		return langNames;
	}
	
	private void setLastDirectory(File s) {
		currentDirectory = s;
	    // Passing null clears the stored value as well as the cached directory.
	    host.storeValue("LastDirectory", s != null ? s.getAbsolutePath() : null);	
	}

	static Listeners.StringCallback getEventHandler(DictionaryScreen ui) {
		return ui.currentListener;
	}

	static int getSelectedIndex(DictionaryScreen ui) {
		return ui.languageIndex;
	}
	
	static void setOverlayShown(DictionaryScreen ui, boolean value) {
		ui.closing = value;
	}

	static RenderContext getStore(DictionaryScreen ui) {
		return ui.createTitleFormatter();
	}

	static void doSaveAllCustomizations(DictionaryScreen ui) {
		ui.saveAllCustomizations();
	}
	
	private File resolveLastDirectory() {
		// Fallback order: the cached directory, then the stored "LastDirectory" (defaulting to
		// home), then the home directory itself.
		if (currentDirectory == null || !currentDirectory.isDirectory()) 
			currentDirectory = new File(host.resolveUrl("LastDirectory", platform.getHomeDirectory()));	
		if (!currentDirectory.isDirectory())
			currentDirectory = new File(platform.getHomeDirectory());
		return currentDirectory;
	}	

	private void goToNextOccurrence() {
		runScript("nextOccurrence();");
	}

    static ArrayList getResultItems(DictionaryScreen ui) {
		return ui.compressMode;
	}
    
	static ArrayList getPendingItems(DictionaryScreen ui) {
		return ui.pendingItems;
	}

	static void setLastAction(DictionaryScreen ui, long value) {
		ui.lastAction = value;
	}

	static HistoryEntry getSettingsItem(DictionaryScreen ui, String name) {
		return ui.getPage(name);
	}

	static void doSaveCustomizations(DictionaryScreen ui, int value) {
		ui.saveCustomizations(value);
	}
	
	private void chooseNone() {
		// -1 is the "nothing chosen" index that chooser callbacks handle.
		runScript("modalChooseChosen(-1);");		
	}

	private String buildEditionTitle() {
		// Only edition 3 has a title. Every other edition returns null.
		if (platform.getEdition() != 3)
			return null;
		else
			return getString(fullVersion ? "full_version_title" : "free_edition_title");
	}

	public static void openQuery(String query) {
		// While logEnabled is false, a query is only stored in lastCookie. When it is true, the
		// query (or the stored one if query is null) is loaded on instance, and the stored one is
		// cleared. instance must be set for that path.
		boolean enabled = logEnabled;
		if (query == null)
			query = lastCookie;
		if (query != null) {
			if (enabled) {
    			final String text = query;
        	    instance.runLater(new Runnable() {
    			
        	    	public void run() {
    		            instance.setReady(true);
        	    		instance.loadPage(text);
        	    	}
    		    });	
    			lastCookie = null;
			} else {
				lastCookie = query;
			}
		}
	}

	static ButtonEntry[] getButtonEntries(DictionaryScreen ui) {
		return ui.buttonEntries;
	}

	static Object getLock(DictionaryScreen ui) {
		return ui.lock;
	}

	static void setReloadNeeded(DictionaryScreen ui, boolean value) {
		ui.busy = value;
	}

	static String getCurrentPath(DictionaryScreen ui) {
		return ui.getStatusText();
	}

	static void doSavePreferences(DictionaryScreen ui) {
		ui.savePreferences();
	}
	
	private void cancelConfirm() {
		runScript("modalConfirmConfirmed(false);");
	}
	
	/**
	 * provider1 is the label and is HTML-escaped. provider2 is the click handler, used on both the
	 * icon and the label cell. contents, when non-null, adds a checkbox with that id wired to
	 * onMultipleChooserClick.
	 */
	private String buildChooserItemHtml(String iconName, String provider1, String provider2, String contents) {
		StringBuilder sb = new StringBuilder();
		sb.append("<table style=\"width: 100%;\" class=\"multiple_chooser_item ");
		sb.append(getBorderStyle(true));
		sb.append("\">");
		sb.append("<tr style=\"width: 100%; vertical-align: middle;\">");
		sb.append("<td style=\"width: 32px; height: 32px;\">");
		sb.append(buildIconTag(iconName, provider2, appDir));
		sb.append("</td>");
		sb.append("<td style=\"vertical-align: middle;\" onclick=\"");
		sb.append(provider2);
		sb.append("\">");
		sb.append(wiki.markup.HtmlEscaper.escape(provider1));
		sb.append("</td>");
		sb.append("<td>");
		if (contents != null) {
    		sb.append("<input id=\"");
    		sb.append(contents);
			sb.append("\" type=\"checkbox\" onclick=\"onMultipleChooserClick('");
    		sb.append(contents);
			sb.append("');\">");
		}
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();
	}

}
