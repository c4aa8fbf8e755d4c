package app.ui;

import app.dict2.DictionaryManager;
import app.dict2.DictionaryProfile;
import app.dict2.LabeledItem;
import app.dictionary.formats.DictionaryFormats;
import app.disk.DiskList;
import app.disk.XmlDict;
import app.platform.Platform;
import app.text2.TextHelper;
import archive.ArchiveFormats;
import common.Filters;
import common.Named;
import app.files2.FileUtils;
import app.files2.StreamUtils;
import locale.Language;
import util.Importer;
import util.TaskRunner;
import util.Worker;

import com.cyrezo.fora.kernel.FDLibrary;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

public class DictionaryScreen implements Named, Importer {
    public static String optionArchiveFile;
    public static String optionExtractFile;
    public static String copyLabel;
    public static String appTitle;
    public static String messageText;
    public static String menuCaption;
    public static String menuItemLabel;
    public static String menuEntryLabel;
    public static String menuOptionLabel;
    public static String aboutLabel;
    public static String moveUpLabel;
    public static String moveDownLabel;
    public static String chooserOption;
    public static String compressLabel;
    public static String optionNewProfile;
    public static String optionDeleteProfile;
    public static String bodyHtml;
    private static File baseFolder;
    public static String optionUpgradeAll;
    public static String exitDialogTitle;
    public static String openInBrowserLabel;
    public static String optionCopyFile;
    public static String deleteLabel;
    public static String activeLanguageCode;
    public static String disableLabel;
    private static final String[] homePageNames = {"HOME", "BUSY", "FULLSCREEN", "PROGRESS", "LIST", "POPUP"};
    public static final FileFilter fileFilter =
            FileUtils.createFilter(null, ArchiveFormats.DEFAULT.getExtensions(), true, true);
    public static PlatformContext platform = null;
    public static Listeners listeners = null;
    public static ScreenHost.Config hostConfig = null;
    private static boolean globalFlag = false;
    private static String defaultText = null;
    private static String[] sharedNames = null;
    public static final String[] WINDOWS_LIBRARIES = {"PortableRuntime.dll", "Hunspell.dll"};
    public static final String[] MAC_LIBRARIES = {"libPortableRuntime.dylib", "libHunspell.dylib"};
    public static final String[] LINUX_LIBRARIES = {"libPortableRuntime.so", "libHunspell.so"};
    private static Language[] languages = Language.all();
    /**
     * Built from languages, so it must stay declared after that field. Static initializers run in
     * text order, and swapping the two would pass null to Language.names.
     */
    private static String[] languageNames = Language.names(DictionaryScreen.languages);
    public static String initialValue = null;
    /**
     * The only chooser option created here. The others stay null until assigned, and performAction
     * calls equals on them.
     */
    static final ChooserOption noneAction = new ChooserOption("None", "none");
    static ChooserOption copyAction = null;
    static ChooserOption fontSize = null;
    static ChooserOption searchAction = null;
    static ChooserOption clearAction = null;
    static ChooserOption reloadAction = null;
    static ChooserOption goHomeAction = null;
    static ChooserOption cursorStyle = null;
    static ChooserOption fullTextSearchAction = null;
    static ChooserOption firstHandler = null;
    static ChooserOption clearHighlightingAction = null;
    static ChooserOption fuzzySearchAction = null;
    static ChooserOption historyAction = null;
    static ChooserOption clearHistoryAction = null;
    static ChooserOption allHistoryAction = null;
    static ChooserOption foldStemResultsAction = null;
    static ChooserOption backAction = null;
    static ChooserOption forwardAction = null;
    static ChooserOption homeAction = null;
    static ChooserOption previousAction = null;
    static ChooserOption nextAction = null;
    static ChooserOption previousOccurrenceAction = null;
    static ChooserOption loadTask = null;
    static ChooserOption editMode = null;
    static ChooserOption addBookmarkAction = null;
    static ChooserOption bookmarksAction = null;
    static ChooserOption overviewAction = null;
    static ChooserOption scrollToTopAction = null;
    static ChooserOption addBookmark = null;
    static ChooserOption refreshTask2 = null;
    static ChooserOption scrollToNextAction = null;
    static ChooserOption findInPageAction = null;
    static ChooserOption pendingChooserRequest = null;
    static ChooserOption pageTypeNames = null;
    static ChooserOption toggleImagesAction = null;
    static ChooserOption showHistory = null;
    static ChooserOption toggleFullScreenAction = null;
    static ChooserOption enterFullScreenAction = null;
    static ChooserOption exitFullScreenAction = null;
    static ChooserOption pendingRequestCache = null;
    static ChooserOption moreMenuAction = null;
    static ChooserOption manageMenuAction = null;
    static ChooserOption searchTask = null;
    static ChooserOption cancelTask = null;
    static ChooserOption helpAction = null;
    static ChooserOption privacyAction = null;
    static ChooserOption aboutAction = null;
    /**
     * Starts at 0. Only the value -1 makes runAfterCacheCheck count the store's entries before
     * running its task.
     */
    private int currentIndex;
    private int selectedIndex;
    private DictionaryManager bookmarkStore;
    private FileChooserDialog busyTask = null;
    public String lastUrl = null;
    private Settings jsBridge = new Settings(new XmlDict());
    private final Random random = FDLibrary.getRandom();
    private final Object lock = new Object();
    /**
     * Initial capacity 0, so no backing storage is reserved until the first add.
     */
    private ArrayList pendingItems = new ArrayList(0);
    private Runnable pendingAction = null;
    /** Start time for the elapsed-time text. */
    private long lastUpdateTime = System.currentTimeMillis();
    private DictionaryManager cacheStore = null;
    private boolean busy = false;

    private String currentTitle = null;
    /**
     * -1 means no modification time has been recorded.
     */
    private long lastModified = -1;

    private String lastPageName = null;
    private ArrayList history = new ArrayList();

    private ArrayList bookmarkItems = new ArrayList();
    /**
     * -1 means no history position. LabeledItem.labelsWithMarker receives it as the marked row.
     */
    private int historyIndex = -1;

    private DictionaryProfile cacheSettings = new DictionaryProfile();

    private String[] browseFiles = null;

    /**
     * -1 means no operation time is pending. resetPendingTime restores this value.
     */
    private long lastOpTime = -1;

    private String[] cachedFiles = null;

    private String[] currentResults = null;

    private boolean busy3 = false;

    private XmlDict activeSettings = null;

    private XmlDict exactIndex = null;

    private Listeners.BooleanCallback itemListener;
    private Listeners.IntCallback actionListener;
    private ArrayList entries;
    private ArrayList extraEntries;
    private ArrayList queuedEntries;
    private ArrayList recentEntries;
    private String savedQuery;
    private String savedPage;
    private long savedTime;
    private boolean savedFlag;
    private final ArrayList watchers;
    private boolean loading;
    private boolean loaded;
    private String currentTitle2;
    private final Worker worker;
    private long startTime;
    private ArrayList pendingFiles;
    private ArrayList pendingNames;
    private boolean closing;
    private int actionIndex;
    private CacheEntry[] cacheEntries;
    public SettingEntry[] actionList;
    public ScreenHost host;
    private String[] fileNames;
    private String[] fileTitles;

    /**
     * A SettingEntry subtype that only forwards its four constructor arguments. It exists so cache
     * entries have their own array type.
     */
    static class CacheEntry extends SettingEntry {

        CacheEntry(String title, String id, String options, String filter) {
            super(title, id, options, filter);
        }
    }

    /** Settings and sibling files gathered for an import. */
    static class FileBatch {
        XmlDict settings;
        File[] files;

        public FileBatch(XmlDict settings, File[] files) {
            this.settings = settings;
            this.files = files;
        }
    }

    /**
     * Builds the per-dictionary menu. The listener gets every label string as well as the list,
     * because the upgrade and compress entries are optional and later entries shift position. It
     * can therefore match a choice by text, not by a fixed index.
     */
    private void showItemMenu(final long id) {
        host.clearHistory();

        int index = cacheSettings.indexOfPrimary(id);
        // The id is not in the profile's primary list, so no menu is shown.
        if (index == -1) {
            return;
        }
        String title = getString("dict_item_about");
        String titleUp = getString("dict_item_move_up");
        String titleDown = getString("dict_item_move_down");
        String titleUpgrade = getString("dict_item_upgrade");
        String titleDefault = getString("dict_item_compress");
        // The toggle label reflects the current state: an enabled dictionary offers "disable", a
        // disabled one offers "enable".
        String disableTitle = getString(
                cacheSettings.primaryEnabled[index]
                        ? "dict_item_disable" : "dict_item_enable");
        String titleMove = getString("dict_item_edit_properties");
        String titleDelete = getString("dict_item_remove_from_profile");
        String titleDeleteFromDevice = getString("dict_item_delete_permanently");

        ArrayList options = new ArrayList();
        options.add(title);
        options.add(titleUp);
        options.add(titleDown);
        // Present only for entries with the default flag set. Without it, every following index
        // moves down by one.
        if (cacheSettings.primaryDefaultFlags[index]) {
            options.add(titleUpgrade);
        }
        if (cacheSettings.primaryActiveFlags[index]) {
            options.add(titleDefault);
        }
        options.add(disableTitle);
        options.add(titleMove);
        options.add(titleDelete);
        options.add(titleDeleteFromDevice);

        enqueueChooser(
                new EntryActionListener(this, options, title, id, titleUp, titleDown,
                        titleUpgrade, titleDefault, disableTitle, index,
                        titleMove, titleDelete, titleDeleteFromDevice),
                cacheSettings.names[index],
                (String[]) options.toArray(new String[0]));
    }

    /**
     * These static accessors let code that holds a screen reference read private fields or call
     * private methods.
     */
    static ArrayList getEntries(DictionaryScreen screen) {
        return screen.entries;
    }

    static boolean isClosing(DictionaryScreen screen) {
        return screen.closing;
    }

    static void logHistoryOf(DictionaryScreen screen, String text) {
        screen.logHistory(text);
    }

    static void moveHistoryBy(DictionaryScreen screen, int offset) {
        screen.navigateHistory(offset);
    }

    static String[] getSharedNames() {
        return sharedNames;
    }

    private void closeModalMessage() {
        runScript("modalMessageClosed();");
    }

    /**
     * A null query leaves both the stored title and the host's items untouched. An empty string is
     * stored and removed like any other value.
     */
    private void setCurrentQuery(String query) {
        if (query != null) {
            currentTitle = query;
            host.removeItem(query);
        }
    }

    static ArrayList getHistory(DictionaryScreen screen) {
        return screen.history;
    }

    static ArrayList getPendingFiles(DictionaryScreen screen) {
        return screen.pendingFiles;
    }

    static void addBookmarkFor(DictionaryScreen screen) {
        screen.addBookmarkNow();
    }

    static void reloadPageOf(DictionaryScreen screen) {
        screen.reloadPage();
    }

    static File getBaseFolder() {
        return baseFolder;
    }

    private void closePrompt() {
        // Answers an open prompt with an empty entry so the page's waiting script completes.
        runScript("modalPromptEntered('');");
    }

    /** Returns the file's path relative to the base folder when one is set. */
    public static String displayPath(File file) {
        // Without a base path, or on Catalyst, the absolute path is returned. Otherwise the path
        // is relative to the base folder.
        if ((platform.getBasePath() == null) || (FDLibrary.isCatalyst)) {
            return file.getAbsolutePath();
        }
        return FileUtils.relativePathBetween(new File(platform.getBasePath()), file);
    }

    static long getLastModified(DictionaryScreen screen) {
        return screen.lastModified;
    }

    static ArrayList getPendingNames(DictionaryScreen screen) {
        return screen.pendingNames;
    }

    static void handleQueryOf(DictionaryScreen screen, String query) {
        screen.handleQuery(query);
    }

    static void reloadListOf(DictionaryScreen screen) {
        screen.reloadList();
    }

    static String[] getLanguageNames() {
        return languageNames;
    }

    /** Runs the handler for the chosen action. */
    private void performAction(ChooserOption action) {
        if (action != null) {
            if (copyAction.equals(action)) {
                searchFor(getStatusText());
            } else if (fontSize.equals(action)) {
                searchFor(host.getUserAgent());
            } else if (searchAction.equals(action)) {
                queueDialog(new Listeners.StringCallback() {
                    public void onResult(String query) {
                        // A cancelled (null) or empty search entry is ignored.
                        if ((query != null) && (query.length() != 0)) {
                            searchFor(query);
                        }
                    }
                },
                        getString("search_title"), "");
            } else if (clearAction.equals(action)) {
                setCurrentQuery("");
                host.close();
            } else if (reloadAction.equals(action)) {
                showSearchMenu();
            } else if (goHomeAction.equals(action)) {
                host.removeItem(host.getUserAgent());
                showSearchMenu();
            } else if (cursorStyle.equals(action)) {
                final String query = getStatusText();
                // Empty status text starts no lookup. The random value is registered before the
                // lookup starts, so the callback, which receives the same value, can identify its
                // own request.
                if (query.length() != 0) {
                    final long time = nextRandomLong();
                    addTimestamp(time);
                    DictionaryManager.collectWords(
                            query, new DictionarySuggestionCallback(this, time));
                }
            } else if (fullTextSearchAction.equals(action)) {
                openSearch(getStatusText(), false);
            } else if (firstHandler.equals(action)) {
                openSearch(getStatusText(), true);
            } else if (clearHighlightingAction.equals(action)) {
                clearSelectionHighlight();
            } else if (fuzzySearchAction.equals(action)) {
                openFuzzySearch(getStatusText());
            } else if (historyAction.equals(action)) {
                showHistoryMenu();
            } else if (clearHistoryAction.equals(action)) {
                // The state is reset only when no pending task was run. A pending task takes
                // priority over the reset.
                if (!runPendingTask()) {
                    resetState();
                }
            } else if (allHistoryAction.equals(action)) {
                showHistory();
            } else if (foldStemResultsAction.equals(action)) {
                searchHistory();
                // Folding is switched on only when actionIndex is nonzero after the history
                // search.
                if (actionIndex != 0) {
                    setFolding(true);
                }
            } else if (backAction.equals(action)) {
                // Back and forward check bookmarkItems, not history, before moving. The same list
                // feeds the history menu.
                if (bookmarkItems.size() != 0) {
                    navigateHistory(-1);
                } else {
                    showError(getString("browse_history_no_history"));
                }
            } else if (forwardAction.equals(action)) {
                if (bookmarkItems.size() != 0) {
                    navigateHistory(1);
                } else {
                    showError(getString("browse_history_no_history"));
                }
            } else if (homeAction.equals(action)) {
                if (!runPendingTask()) {
                    acknowledgeMessage("nav://home");
                }
            } else if (previousAction.equals(action)) {
                if (browseFiles != null) {
                    acknowledgeMessage("nav://previous");
                } else {
                    showError(getString("no_results"));
                }
            } else if (nextAction.equals(action)) {
                if (browseFiles != null) {
                    acknowledgeMessage("nav://next");
                } else {
                    showError(getString("no_results"));
                }
            } else if (previousOccurrenceAction.equals(action)) {
                // Steps between matches when results exist or a search is still running. Otherwise
                // it opens the find prompt first.
                if ((currentResults != null) || busy3) {
                    goToPreviousOccurrence();
                } else {
                    findOnPage();
                }
            } else if (loadTask.equals(action)) {
                if ((currentResults != null) || busy3) {
                    goToNextOccurrence();
                } else {
                    findOnPage();
                }
            } else if (editMode.equals(action)) {
                runPendingTask();
            } else if (addBookmarkAction.equals(action)) {
                addBookmarkNow();
            } else if (bookmarksAction.equals(action)) {
                reset2();
            } else if (overviewAction.equals(action)) {
                setFolding(false);
            } else if (scrollToTopAction.equals(action)) {
                runScript("window.scrollTo(0, 0);");
            } else if (addBookmark.equals(action)) {
                runScript("window.scrollTo(0, document.body.scrollHeight);");
            } else if (refreshTask2.equals(action)) {
                moveSelection(false);
            } else if (scrollToNextAction.equals(action)) {
                moveSelection(true);
            } else if (findInPageAction.equals(action)) {
                findOnPage();
            } else if (pendingChooserRequest.equals(action)) {
                acknowledgeMessage("nav://list");
            } else if (pageTypeNames.equals(action)) {
                toggleExactMatches();
            } else if (toggleImagesAction.equals(action)) {
                toggleOption();
            } else if (showHistory.equals(action)) {
                toggleOtherOption();
            } else if (toggleFullScreenAction.equals(action)) {
                setFullscreen(!isFullscreen());
            } else if (enterFullScreenAction.equals(action)) {
                setFullscreen(true);
            } else if (exitFullScreenAction.equals(action)) {
                setFullscreen(false);
            } else if (pendingRequestCache.equals(action)) {
                switchProfile();
            } else if (moreMenuAction.equals(action)) {
                acknowledgeMessage("nav://more");
            } else if (manageMenuAction.equals(action)) {
                showOptionsMenu();
            } else if (searchTask.equals(action)) {
                showSettings(jsBridge);
            } else if (cancelTask.equals(action)) {
                showCustomizeMenu();
            } else if (helpAction.equals(action)) {
                showDefaultHelp();
            } else if (privacyAction.equals(action)) {
                showPrivacyInfo();
            } else if (aboutAction.equals(action)) {
                showAboutInfo();
            } else if (noneAction.equals(action)) {
                showError(getString("actions_null_message"));
            }
        }
    }

    private String currentQueryOrPage() {
        // Prefers the second title when set. Otherwise it falls back to the status text.
        return (currentTitle2 != null)
                ? currentTitle2 : getStatusText();
    }

    /**
     * Which labels appear depends on state and platform. The listener receives the final key
     * array, so it must match choices by label, not position.
     */
    private void showOptionsMenu() {
        host.clearHistory();

        ArrayList options = new ArrayList();
        options.add(aboutLabel);
        options.add(moveUpLabel);
        options.add(moveDownLabel);
        options.add(chooserOption);
        options.add(compressLabel);
        options.add(optionNewProfile);
        options.add(optionDeleteProfile);
        options.add(bodyHtml);
        // "Upgrade all" is offered only when at least one id is returned by getActiveIds(false).
        if (cacheSettings.getActiveIds(false).length != 0) {
            options.add(optionUpgradeAll);
        }
        options.add(exitDialogTitle);
        if (Platform.isAndroid()) {
            options.add(openInBrowserLabel);
        }
        options.add(optionCopyFile);
        options.add(deleteLabel);
        options.add(activeLanguageCode);
        options.add(disableLabel);
        options.add(optionArchiveFile);
        options.add(optionExtractFile);
        if (Platform.isAndroid()) {
            options.add(copyLabel);
        }
        // The error entry appears only on desktop, and only after FDLibrary has recorded at least
        // one error.
        if (Platform.isDesktop() && (FDLibrary.errors.size() != 0)) {
            options.add(appTitle);
        }

        String[] keys = (String[]) options.toArray(new String[0]);

        enqueueChooser(new OptionsMenuListener(this, keys),
                getString("option_options"), keys);
    }

    static String getLastPageName(DictionaryScreen screen) {
        return screen.lastPageName;
    }

    static long getStartTime(DictionaryScreen screen) {
        return screen.startTime;
    }

    static void addTimestampOf(DictionaryScreen screen, long time) {
        screen.addTimestamp(time);
    }

    static void restoreStateOf(DictionaryScreen screen) {
        screen.restoreState();
    }

    static Language[] getLanguages() {
        return languages;
    }

    private void runScript2(String scriptName) {
        runActionScript(scriptName, false, false);
    }

    private String buildTimestampName() {
        // Elapsed time from lastUpdateTime to now.
        return FDLibrary.formatDuration(lastUpdateTime, System.currentTimeMillis());
    }

    static Worker getWorker(DictionaryScreen screen) {
        return screen.worker;
    }

    static boolean isBusy(DictionaryScreen screen) {
        return screen.busy;
    }

    static void completeTaskOf(DictionaryScreen screen) {
        screen.completeTask();
    }

    static void saveStateOf(DictionaryScreen screen) {
        screen.saveState();
    }

    static String[] getHomePageNames() {
        return homePageNames;
    }

    /**
     * The tertiary flag wins over f. f selects the secondary set, and with neither set the primary
     * set is used.
     */
    private void runActionScript(
            String scriptName, boolean f, boolean solidFlag) {
        ChooserSelection selection = ChooserSelection.findSelection(actionList, scriptName);
        showActions(solidFlag
                ? selection.tertiaryOptions : f
                ? selection.secondaryOptions : selection.primaryOptions);
    }

    /**
     * The task is built before any counting, so it captures the store file as it is at call time.
     */
    private void runAfterCacheCheck(String namespace) {
        File file = currentStoreFile();
        final Runnable task = new SearchTask(this, namespace, file);

        // With an unknown count, the store is counted first. The result is stored and the task run
        // back on the UI thread, so the task always sees a valid selectedIndex.
        if (selectedIndex == -1) {
            DiskList.countEntries(file, new DiskList.CountCallback() {
                public void onCount(final int index) {
                    runOnUi(new Runnable() {
                        public void run() {
                            selectedIndex = index;
                            task.run();
                        }
                    });
                }
            });
        } else {
            task.run();
        }
    }

    static DictionaryManager getBookmarkStore(DictionaryScreen screen) {
        return screen.bookmarkStore;
    }

    static ArrayList getRecentEntries(DictionaryScreen screen) {
        return screen.recentEntries;
    }

    static void removeTimestampOf(DictionaryScreen screen, long time) {
        screen.removeTimestamp(time);
    }

    static void applyEntriesOf(DictionaryScreen screen, ArrayList list) {
        screen.applyEntries(list);
    }

    static String getDefaultText() {
        return defaultText;
    }

    private void showActions(final ChooserOption[] options) {
        // A single action runs at once with no chooser shown.
        if (options.length == 1) {
            performAction(options[0]);
            return;
        }
        enqueueChooser(
                new Listeners.IntCallback() {
                    public void onIndex(int index) {
                        // -1 is a cancelled chooser and runs nothing.
                        if (index != -1) {
                            runAction(DictionaryScreen.this, options[index]);
                        }
                    }
                },
                getString("actions_multiple_title"),
                ChooserOption.titles(options));
    }

    private void resetPage() {
        // The page script is reset before local marks are cleared.
        runScript("reset();");
        clearMarks();
    }

    private void showHistoryMenu() {
        if (bookmarkItems.size() != 0) {
            // Labels come from bookmarkItems, with historyIndex marked as the current row.
            final String[] labels =
                    LabeledItem.labelsWithMarker(bookmarkItems, historyIndex);
            enqueueChooser(
                    new Listeners.IntCallback() {
                        public void onIndex(int index) {
                            // The pick is turned into a relative move. With an offset of 3,
                            // picking row 1 moves by 1 - 3 = -2. Picks at or beyond the
                            // pending-item count are ignored.
                            if ((index != -1) && (index < getPendingItems(DictionaryScreen.this).size())) {
                                moveHistoryBy(DictionaryScreen.this, index - getHistoryOffset(DictionaryScreen.this));
                            }
                        }
                    },
                    getFormattedString(
                            "browse_history_title", -1, labels.length),
                    labels);
        } else {
            showError(getString("browse_history_no_history"));
        }
    }

    static DictionaryManager getCacheStore(DictionaryScreen screen) {
        return screen.cacheStore;
    }

    static void setCurrentIndex(DictionaryScreen screen, int index) {
        screen.currentIndex = index;
    }

    static void applyIndexOf(DictionaryScreen screen, int index) {
        screen.applyIndex(index);
    }

    static void importFilesOf(DictionaryScreen screen, File[] files) {
        screen.importFiles(files);
    }

    static void setGlobalFlag(boolean flag) {
        globalFlag = flag;
    }

    /** Looks a key up in the active settings, falling back to the exact index. */
    private String lookupWord(String text, String key, boolean exact) {
        XmlDict dict = (exact ? exactIndex : activeSettings).getDict(text);
        String value = null;
        // getDict is called even for null text. A null text skips the key read and falls through
        // to the exact lookup, which also yields null.
        if (text != null) {
            value = dict.getStringOrDefault(key, null);
        }
        if (value != null || exact) {
            return value;
        }
        return lookupWord(text, key, true);
    }

    private void resetPendingTime() {
        lastOpTime = -1;
    }

    static String[] getCachedFiles(DictionaryScreen screen) {
        return screen.cachedFiles;
    }

    static void setSelectedIndex(DictionaryScreen screen, int index) {
        screen.selectedIndex = index;
    }

    static void refreshStateOf(DictionaryScreen screen) {
        screen.refreshState();
    }

    static boolean hasPendingChangesOf(DictionaryScreen screen) {
        return screen.hasPendingChanges();
    }

    static String getDefaultFolderName() {
        return defaultFolderName();
    }

    /**
     * Returns null when loading the settings or importing sibling resources fails. Non-dictionary
     * sources get fresh default props and no siblings.
     */
    private FileBatch prepareImport(File source) {
        XmlDict props = null;
        File[] siblings = null;
        boolean isDictData = DictionaryManager.isDictionaryFile(source);
        if (isDictData) {
            // Format code 5 sets the branding flag passed to loadFile.
            boolean branding = (DictionaryFormats.detectFormat(source) == 5);
            String sourceLabel = "\n" + getString("option_import_source_header") +
                    " " + source.getName();
            // The text reads: newline, source header, file name, newline, created header, today's
            // date.
            String disclosure = sourceLabel + "\n" +
                    getString("option_import_created_header") + " " +
                    TextHelper.formatDate(new Date(System.currentTimeMillis()));
            // Format code 2 skips loading and uses fresh default props.
            if (DictionaryFormats.detectFormat(source) != 2) {
                props = loadFile(source, branding, null, disclosure, null, null, false);
            } else {
                props = DictionaryManager.newDictionaryProps();
            }
            if (props != null) {
                // Only files accepted by the sibling filter are imported alongside. Their relative
                // paths are passed in the same order as the files.
                File[] candidates = source.getParentFile().listFiles(Filters.siblingFilter);
                if (candidates != null && candidates.length != 0) {
                    int count = candidates.length;
                    String[] templates = new String[count];
                    for (int i = 0; i < count; ++i) {
                        templates[i] = FileUtils.relativePath(candidates[i], true);
                    }
                    siblings = (File[]) TaskRunner.execute(
                            new ImportResourcesAction(this, source, templates, candidates));
                    // A null result from the resource import discards the props, so the whole
                    // import returns null.
                    if (siblings == null) {
                        props = null;
                    }
                }
            }
        } else {
            props = DictionaryManager.newDictionaryProps();
        }
        return (props != null) ? new FileBatch(props, siblings) : null;
    }

    private String[] readAllTexts(String[] names) {
        // The result always has the same length as names. A name that fails to read is logged and
        // its slot stays null.
        String[] props = new String[names.length];
        for (int i = 0; i < names.length; ++i) {
            try {
                InputStream stream = openAsset(names[i]);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                StreamUtils.copy(stream, buffer);
                props[i] = buffer.toString(Importer.charset);
            } catch (Exception e) {
                FDLibrary.logThrowable(e);
            }
        }
        return props;
    }

    static FileChooserDialog getBusyTask(DictionaryScreen screen) {
        return screen.busyTask;
    }

    static void setActionListener(DictionaryScreen screen, Listeners.IntCallback listener) {
        screen.actionListener = listener;
    }

    static void updateStatusOf(DictionaryScreen screen) {
        screen.updateStatus();
    }

    static boolean acceptFileOf(DictionaryScreen screen, File file) {
        return screen.acceptFile(file);
    }

    private Object runImport(File root, FileBatch context, int source, int packFilter) {
        // With no batch, an InterruptedException instance is returned rather than thrown. Callers
        // must inspect the result's type.
        return (context != null) ?
                TaskRunner.execute(new DictionaryImportAction(this, root, context, source, packFilter)) :
                new com.cyrezo.fora.core.InterruptedException();
    }

    static CacheEntry[] getCacheEntries(DictionaryScreen screen) {
        return screen.cacheEntries;
    }

    static void setItemListener(DictionaryScreen screen, Listeners.BooleanCallback listener) {
        screen.itemListener = listener;
    }

    static void refreshMenuOf(DictionaryScreen screen) {
        screen.refreshMenu();
    }

    static boolean acceptNameOf(DictionaryScreen screen, String name) {
        return screen.acceptName(name);
    }

    private void logHistory(String text) {
        // Entries are written only while history is enabled, each stamped with the current time.
        if (jsBridge.historyEnabled) {
            DiskList.appendEntry(historyFile(),
                    new DiskList.LogEntry(System.currentTimeMillis(), text), null);
        }
    }

    private void editActions(String title, PageEntry entry, boolean secondary, boolean tertiary) {
        ChooserSelection selection = ChooserSelection.forKey(entry.getKey());
        ChooserOption[] options;
        if (tertiary) {
            options = selection.tertiaryOptions;
        } else if (secondary) {
            options = selection.secondaryOptions;
        } else {
            options = selection.primaryOptions;
        }
        // count is the number of existing actions. The three fixed entries follow it, so with 4
        // actions, add, remove and default sit at indexes 4, 5 and 6.
        String[] labels = ChooserOption.labels(options, true);
        int count = labels.length;
        ArrayList list = new ArrayList(Arrays.asList(labels));
        list.add(getString("actions_add_action"));
        list.add(getString("actions_remove_action"));
        list.add(getString("actions_default"));
        enqueueChooser(
                new ActionEditListener(this, count, title, entry, secondary, tertiary, options, selection),
                title,
                (String[]) list.toArray(new String[0]));
    }

    private XmlDict newPageEntry() {
        // Copies the current settings into a fresh dictionary, so later changes to that dictionary
        // do not touch jsBridge through it.
        XmlDict settings = new XmlDict();
        this.jsBridge.save(settings);
        return settings;
    }
}
