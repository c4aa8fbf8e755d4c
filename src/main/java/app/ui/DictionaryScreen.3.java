package app.ui;

import archive.ArchiveFormats;
import com.cyrezo.fora.kernel.FDLibrary;
import app.dict2.DictionaryManager;
import app.dict2.DictionaryProfile;
import app.disk.DiskList;
import app.disk.XmlDict;
import events.Named;
import app.files2.FileUtils;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import app.dictionary.formats.DictionaryFormats;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;
import app.files.ChecksumUtil;
import license.LicenseHandler;
import lombok.SneakyThrows;
import markup.ColorNormalizer;
import wiki.markup.HtmlEscaper;
import wiki.markup.XmlParsers;
import org.xmlpull.v1.XmlPullParser;
import app.platform.Platform;
import search.DictionaryQuery;
import util.Counter;
import util.Flag;
import util.Importer;
import util.Strings;
import util.TaskRunner;

public class DictionaryScreen implements Named, Importer {

    public static String copyLabel;
    public static String menuAllMatches;
    public static String jumpPromptTitle;
    public static String busyFlag;
    public static String dialogOk;
    public static String menuEnterFullscreen;
    public static String cancelLabel;
    public static String jsPrefix;
    public static String chooseLabel;
    public static String closedTitle;
    public static String closedMessage;
    public static String busyHtml;
    public static String backLabel;
    public static String bookmarkText;
    public static String chooserError;
    public static String baseCss;
    public static String errorTitle;
    public static String bookmarksTitle;
    public static String catalystFlag;
    public static String importTitle;
    public static String moveDownLabel;
    public static String compressLabel;
    public static String bodyHtml;
    public static String optionUpgradeAll;
    public static final String[] fileIcons = {"fm_file.svg", "fm_folder.svg", "fm_updir.svg", "ui_collapsed_foldable.svg",
            "ui_expanded_foldable.svg", "ui_toggle_foldable.svg"};
    public static final FileFilter dictionaryFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Directories pass so the chooser can browse into them, but every file must still pass
            // the default filter.
            return (file.isDirectory() || FileUtils.matchesAnySuffix(file, new String[]{".aaf"}) || DictionaryFormats.isDictionaryArchive(file)
                    || DictionaryFormats.isDictionaryIndex(file) || ArchiveFormats.isArchive(file)) && FileUtils.defaultFilter.accept(file);
        }
    };
    public static final FileFilter baseFilter = FileUtils.extensionFilter(ArchiveFormats.supportedExtensions(), null, true, true);
    public static final FileFilter createArchiveFilter = FileUtils.extensionFilter(null, ArchiveFormats.creatable.getExtensions(), true, true);
    public static DictionaryScreen instance = null;
    public static WordIndex wordIndex = null;
    public static String currentLocale = null;
    private static String[] supportedLanguages = {"de", "en", "tr"};
    private static String[] defaultLanguages = {"en"};
    static NamedOption firstHandler = null;
    static NamedOption fuzzySearchAction = null;
    static NamedOption historyAction = null;
    static NamedOption editMode = null;
    static NamedOption manageMenuAction = null;
    static NamedOption searchTask = null;
    static NamedOption cancelTask = null;
    static NamedOption helpAction = null;
    static NamedOption privacyAction = null;
    static NamedOption aboutAction = null;
    static String[][] labelTable;
    public static final Pattern lineBreakPattern;
    private boolean bookmarksMode;
    private int currentIndex;
    private DictionaryManager manager;
    private ChoiceDialog activeDialog = null;
    private FileChooserDialog activeFileChooser = null;
    private long startTime = System.currentTimeMillis();
    public String currentUrl = null;
    private Settings preferences = new Settings(new XmlDict());
    private final Object busyObject = new Object();
    private ArrayList currentOperations = new ArrayList<>(0);
    private DictionaryManager bookmarksStore = null;
    private boolean fullVersion = false;
    private boolean busy = false;
    private String currentDialogText = null;
    private String currentUrlText = null;
    private boolean loading = false;
    private DictionaryProfile currentProfile = new DictionaryProfile();
    private String[] currentBrowseFiles = null;
    private int currentBrowseSelection = -1;
    private long lastOpenTime = -1L;
    private String[] currentLabels = null;
    private String[] currentDisplayNames = null;
    private String[] previousDisplayNames = null;
    private final String instanceId = FDLibrary.newId();
    private final String frameId = FDLibrary.newId();
    private long closeTime;
    private long openTime;
    private boolean autoSave;
    private Listeners.VoidCallback closeCallback;
    private Listeners.StringCallback currentListener;
    private ArrayList messageQueue;
    private ArrayList promptQueue;
    private ArrayList resultMessages;
    private String statusText;
    private long lastRenderTime;
    private boolean dictListShown;
    private boolean reorderMode;
    private final Flag importBusy;
    private final Counter importCount;
    private long upgradeStartTime;
    private final Runnable refreshTask;
    private final Runnable finishTask;
    private long historyEndTime;
    private final ArrayList queuedUpdates;
    private int actionIndex;
    public SettingEntry[] settingEntries;
    public BrowserBridge browser;
    public File appDir;
    private String[] alphaNames;
    private String[] scriptFiles;
    private String[] styleFiles;

    class ChoiceDialog extends Dialog2 {

        public Listeners.SelectionDialogListener callback;

        public ChoiceDialog(String title, String[] items, String okText, Listeners.SelectionDialogListener callback, boolean multiSelect, boolean cancelable) {
            // A null okText falls back to the localized OK label.
            super(title, items, (okText == null ? DictionaryScreen.this.getString("dialog_ok") : okText), DictionaryScreen.this.getString("dialog_cancel"), multiSelect, cancelable);
            this.callback = callback;
            setItems(items);
        }
    }

    static class FileBatch {

        XmlDict settings;
        File[] files;

        public FileBatch(XmlDict settings, File[] files) {
            this.settings = settings;
            this.files = files;
        }
    }

    static class ClosedDialogRequest {

        Listeners.VoidCallback callback;
        String title;
        String message;

        public ClosedDialogRequest(Listeners.VoidCallback callback, String title, String message) {
            this.callback = callback;
            this.title = title;
            this.message = message;
        }
    }

    static class PromptRequest {

        Listeners.StringCallback callback;
        String title;
        String message;
        String defaultText;

        public PromptRequest(Listeners.StringCallback callback, String title, String message, String defaultText) {
            this.callback = callback;
            this.title = title;
            this.message = message;
            this.defaultText = defaultText;
        }
    }

    static ChoiceDialog getDialog(DictionaryScreen screen) {
        return screen.activeDialog;
    }

    static void setLastTime(DictionaryScreen screen, long time) {
        screen.openTime = time;
    }

    static void runQuery(DictionaryScreen screen, String query) {
        screen.navigate(query);
    }

    /**
     * This removes the bookmark with the given id. It stores nothing.
     */
    static void setDictId(DictionaryScreen screen, long id) {
        screen.removeBookmark(id);
    }

    /**
     * Each step works on its own queue. The closed message is tried first and the prompt last.
     */
    private void flushModals() {
        showClosedDialog();
        showConfirmDialog();
        showSelectionDialog();
        showPromptDialog();
    }

    /**
     * A null or empty query does nothing. History and page state are reset before the asynchronous
     * search starts.
     */
    private void openSearch(String query, boolean ignoreCase) {
        if (query != null && query.length() != 0) {
            browser.clearHistory();
            resetPage();
            resetPendingTime();
            DictionaryQuery dictQuery = new DictionaryQuery(query);
            // The query's flag means the opposite of ignoreCase.
            dictQuery.caseSensitive = !ignoreCase;
            manager.searchAsync(new FullTextListener(this, query), dictQuery);
        }
    }

    /**
     * With no layout file every value is cleared to "". With one, only keys present in it are
     * overwritten, and the other values keep what they had.
     */
    private void loadThemeLabels() {
        File file = getLayoutFile();
        boolean fileExists = file.isFile();
        if (fileExists) {
            XmlDict dict = XmlDict.fromFile(file);

            for (SettingEntry entry : settingEntries) {
                String text = dict.getStringOrDefault(entry.key, null);
                if (text != null) {
                    entry.value = text;
                }
            }

        } else {
            for (SettingEntry entry : settingEntries) {
                entry.value = "";
            }

        }
    }

    static ArrayList getMessageQueue(DictionaryScreen screen) {
        return screen.messageQueue;
    }

    static void setTick(DictionaryScreen screen, long time) {
        screen.startTime = time;
    }

    static void showPage(DictionaryScreen screen, String url, boolean addToHistory, boolean reload) {
        screen.openPage(url, addToHistory, reload);
    }

    static void refreshDictList(DictionaryScreen screen) {
        screen.resetOccurrences2();
    }

    private void showClosedDialog() {
        // The first queued request is read but not removed from the queue. Its callback becomes
        // the one run when this dialog closes.
        if (messageQueue.size() != 0) {
            ClosedDialogRequest request = ((ClosedDialogRequest) messageQueue.get(0));
            closeCallback = request.callback;
            String title = request.title;
            String message = request.message;
            // Strings.quote escapes each value for a single-quoted JS string. A null title or
            // message falls back to the default title or an empty text.
            runScript(new StringBuilder().append("modalMessage('dialog_closed','").append(Strings.quote(title == null ? getString("dialog_message_title") : title)).append("','").append(Strings.quote(message == null ? "" : message)).append("','").append(Strings.quote(dialogOk)).append("');").toString());
        }
    }

    private void openFuzzySearch(String query) {
        if (query != null && query.length() != 0) {
            browser.clearHistory();
            resetPage();
            // Running tasks are cancelled before the chooser opens.
            manager.cancelTasks(true);
            String[] suggestions = currentProfile.getActiveNames();
            long[] ids = currentProfile.getActiveIds();
            // Names and ids come from the active dictionaries of the current profile. With none
            // active, an error is shown instead of the chooser.
            if (suggestions != null && suggestions.length > 0) {
                showMultipleChooser(new FuzzySearchCallback(this, query, ids), getString("fuzzy_search_title"), suggestions);
            } else {
                showError(getString("no_fuzzy"));
            }
        }
    }

    /**
     * Calls to this method may come often. Every step below runs at most once per second, and a
     * call inside that window is deferred through clearPending instead of dropped.
     */
    private void refreshPage() {
        // Renders at most once per second; a request inside that window is retried later.
        if (System.currentTimeMillis() - lastRenderTime >= 1000L) {
            String text = null;
            finishChooser(null);
            showPopup(null);
            runPendingTasks();
            dictListShown = false;
            if (statusText != null) {
                // statusText is refreshed only when one is already set. A null status stays null.
                statusText = getStatusText();
            }
            if (busy) {
                browser.deleteFiles(new String[0]);
            }
            manager.cancelTasks(true);
            bookmarksStore.cancelTasks(true);
            reorderMode = false;
            loadThemeLabels();
            String bgColor = SettingEntry.getLayoutBordersColor(settingEntries);
            // Without a layout border color, the icons are tinted with the built-in #e3e3e7.
            String themeColor = ColorNormalizer.normalize(bgColor == null ? "#e3e3e7" : bgColor);
            // Recolors the SVG icons on disk, in place, before the page that uses them is loaded.
            // Each fill="#rgb" or fill="#rrggbb" attribute becomes the theme color, so "#fff" and
            // "#ffffff" are both replaced. Icons without the .svg suffix are left alone.
            for (String icon : fileIcons) {
                if (FileUtils.matchesAnySuffix(icon, new String[]{".svg"})) {
                    File file = new File(appDir, icon);
                    try {
                        FileUtils.writeText(FileUtils.readText(file).replaceAll(" fill=\"#(?:[0-9a-fA-F]{3}){1,2}\"", new StringBuilder().append(" fill=\"").append(themeColor).append("\"").toString()), file);
                    } catch (Exception e) {
                        FDLibrary.logError(e);
                    }
                }
            }
            int fontSize = SettingEntry.getPageFontSize(settingEntries);
            // -1 means the layout sets no page font size, so the user preference is used instead.
            if (fontSize == -1) {
                fontSize = preferences.fontSize;
            }
            boolean catalyst = FDLibrary.catalyst;
            // On catalyst the size is scaled up by 1/0.77 to make up for the smaller rendering
            // there. For example, 16 px becomes round(20.78) = 21 px.
            String sizeStyle = new StringBuilder().append("font-size: ").append((catalyst ? Math.round(((float) fontSize) / 0.77F) : fontSize)).append("px;").toString();
            String style = (preferences.nightMode ? new StringBuilder().append(sizeStyle).append(" color: white; background-color: black;").toString() : sizeStyle) + " word-wrap: break-word;";
            // Each of these lines appends to the one before, so imagesLine holds all five window
            // flags and is the only one passed on.
            String legacyLine = new StringBuilder().append("").append("window['legacy'] = ").append(wordIndex.isLegacy() ? "true" : "false").append(";\n").toString();
            String desktopLine = new StringBuilder().append(legacyLine).append("window['desktop'] = ").append(Platform.isDesktop() ? "true" : "false").append(";\n").toString();
            String catalystLine = new StringBuilder().append(desktopLine).append("window['catalyst'] = ").append(catalyst ? "true" : "false").append(";\n").toString();
            String foldableLine = new StringBuilder().append(catalystLine).append("window['foldable'] = ").append(preferences.foldableArticles ? "true" : "false").append(";\n").toString();
            String imagesLine = new StringBuilder().append(foldableLine).append("window['images'] = ").append(preferences.loadImages ? "true" : "false").append(";\n").toString();
            StringBuilder builder = new StringBuilder();
            if (Platform.isDesktop()) {
                builder.append("::-webkit-scrollbar{width: 7px; height: 7px;}");
                builder.append("\n");
                builder.append("::-webkit-scrollbar-thumb{background-color: #bfc1c2; border: 1px solid #e3e3e7; border-radius: 5px;}");
                builder.append("\n");
            }
            if (Platform.isIos()) {
                builder.append(".list{overflow-y: scroll; -webkit-overflow-scrolling: touch;}");
                builder.append("\n");
                builder.append(".popup_content{overflow-y: scroll; -webkit-overflow-scrolling: touch;}");
                builder.append("\n");
                builder.append(".dialog_content{overflow-y: scroll; -webkit-overflow-scrolling: touch;}");
                builder.append("\n");
                builder.append(".multiple_chooser_items{overflow-y: scroll; -webkit-overflow-scrolling: touch;}");
                builder.append("\n");
            }
            String layoutCss = SettingEntry.toHtml(settingEntries);
            String layoutLine = layoutCss != null ? new StringBuilder().append(layoutCss).append("\n").toString() : null;
            BrowserBridge bridge = browser;
            String scriptText = ByteStream.generate();
            String[] scripts = scriptFiles;
            String[] styles = styleFiles;
            Settings settings = preferences;
            // styles must have at least six entries and alphaNames at least one. The int pair
            // picks style indexes 3 or 4 (by foldable setting) and 5. When no platform CSS was
            // collected, text, which is still null here, is passed in its place.
            bridge.loadUrl(HtmlEscaper.buildPage(scriptText, null, imagesLine, scripts, null, styles, new int[]{settings.foldableArticles ? 3 : 4, 5}, null, (settings.nightMode ? styles[5] : null), (builder.length() != 0 ? builder.toString() : text), layoutLine, instanceId, style, alphaNames[0]));
            lastRenderTime = System.currentTimeMillis();
            return;
        }
        // This branch is reached only when the last render was under 1000 ms ago. Control comes
        // back through clearPending on a later cycle.
        runLater(new Runnable() {
            @Override
            public void run() {
                DictionaryScreen.clearPending(DictionaryScreen.this);
            }
        });
    }

    @SneakyThrows
    public static XmlDict readLanguageFile(File file) {
        XmlPullParser parser = XmlParsers.newParser();
        XmlDict result = null;
        RangeInputStream input = null;
        XmlDict parsed;
        try {
            input = RangeInputStream.wrap(StreamUtils.openInput(file));
            parsed = new XmlDict();
            parser.setInput(input, Importer.CHARSET);
            int eventType = parser.getEventType();
            String text = null;
            String name = null;
            XmlDict arrayDict = null;
            String quantity = null;
            // XmlPullParser event codes: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT. The
            // loop reads until the end of the document.
            while (eventType != 1) {

                String tag = parser.getName();
                if (eventType == 2) {
                    if ("string".equalsIgnoreCase(tag)) {
                        name = parser.getAttributeValue(null, "name");
                        // Starting a string or item clears the text buffer. TEXT events then
                        // append to it until the matching end tag.
                        text = "";
                    }

                    if ("string-array".equalsIgnoreCase(tag)) {
                        name = parser.getAttributeValue(null, "name");
                        // string-array and plurals share one buffer dict. Items are collected into
                        // it, and it is stored under the outer name at its end tag.
                        arrayDict = new XmlDict();
                    }

                    if ("plurals".equalsIgnoreCase(tag)) {
                        name = parser.getAttributeValue(null, "name");
                        arrayDict = new XmlDict();
                    }

                    if ("item".equalsIgnoreCase(tag)) {
                        quantity = parser.getAttributeValue(null, "quantity");
                        text = "";
                    }

                } else if (eventType == 3) {
                    if ("string".equalsIgnoreCase(tag)) {
                        parsed.putString(name, text);
                    }

                    if ("string-array".equalsIgnoreCase(tag)) {
                        parsed.putDict(name, arrayDict);
                    }

                    if ("plurals".equalsIgnoreCase(tag)) {
                        parsed.putDict(name, arrayDict);
                    }

                    if ("item".equalsIgnoreCase(tag)) {
                        // An item outside any array or plurals element aborts parsing. The catch
                        // below then makes the whole file yield null.
                        if (arrayDict == null) {
                            throw new IllegalArgumentException();
                        }

                        if (quantity == null) {
                            // An item without a quantity is keyed by position among the keys so
                            // far. For example, the third such item in an array gets "Item_2".
                            quantity = new StringBuilder().append("Item_").append(arrayDict.getKeys().length).toString();
                        }

                        arrayDict.putString(quantity, text);

                        // Cleared so the next item does not reuse this quantity key.
                        quantity = null;
                    }

                } else if (eventType == 4) {
                    // Undoes the resource-file escapes: \' becomes ' and a literal backslash-n
                    // becomes a newline.
                    text = new StringBuilder().append(text).append(parser.getText().replaceAll("\\\\'", "'").replaceAll("\\\\n", "\n")).toString();
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            FDLibrary.logError(e);
            parsed = result;
        } finally {
            // Runs on success and failure alike, so the stream is always closed.
            StreamUtils.closeQuietly(input);
        }

        String langName;
        if (parsed != null) {
            langName = parsed.getString("lang_name", null);
        } else {
            langName = null;
        }

        String langCode;
        if (parsed != null) {
            langCode = parsed.getString("lang_code", null);
        } else {
            langCode = null;
        }

        // Only a file that names its language and language code counts as a language file.
        return (langName == null || langName.length() == 0 || langCode == null || langCode.length() == 0 ? result : parsed);
    }

    private void showBusyState() {
        // Guarded by busyObject. Busy is shown whenever any operation is pending.
        synchronized (busyObject) {
            runScript(new StringBuilder().append("showBusy(").append((currentOperations.size() != 0 ? "true" : "false")).append(");").toString());
        }
    }

    static int getActionIndex(DictionaryScreen screen) {
        return screen.actionIndex;
    }

    static void setUrlText(DictionaryScreen screen, String text) {
        screen.currentUrlText = text;
    }

    static void openDictChooser(DictionaryScreen screen, String text, CacheEntry entry, boolean fromSearch, boolean showAll) {
        screen.showActionMenu(text, entry, fromSearch, showAll);
    }

    static void openOption(DictionaryScreen screen, String text, boolean folded) {
        screen.setFolded2(text, folded);
    }

    private void showPromptDialog() {
        if (promptQueue.size() != 0) {
            PromptRequest request = (PromptRequest) promptQueue.get(0);
            currentListener = request.callback;
            // Same as showClosedDialog: only the first queued prompt is shown, and its callback
            // becomes the current listener.
            runScript(new StringBuilder().append("modalPrompt('dialog_entered','").append(Strings.quote((request.title == null ? getString("dialog_prompt_title") : request.title))).append("','").append(Strings.quote((request.message == null ? getString("dialog_prompt_message") : request.message))).append("','").append(Strings.quote(dialogOk)).append("','").append(Strings.quote(cancelLabel)).append("','").append(Strings.quote((request.defaultText == null ? "" : request.defaultText))).append("');").toString());
        }
    }

    private int computePageWidth() {
        // Integer division, so an index of 49 gives 1 and 24 gives 0.
        return currentIndex / 25;
    }

    private void showDictList() {
        dictListShown = true;
        manager.loadHomeState(new HomeStateCallback(this));
    }

    private void checkLicense() {
        String code = browser.getSetting("LicenseCode", null);
        // A missing or empty code, or one failing the checksum, leaves the app in the limited
        // version.
        fullVersion = ((code != null && code.length() != 0) && ChecksumUtil.isValidChecksum(code));
    }

    static String[] getLabelsA(DictionaryScreen screen) {
        return screen.alphaNames;
    }

    static void setLastStamp(DictionaryScreen screen, long time) {
        screen.closeTime = time;
    }

    static void runDisplayScript(DictionaryScreen screen, String script) {
        screen.runScript(script);
    }

    static void importFile(DictionaryScreen screen, File file) {
        // This only records the file's directory as the last one used. No import takes place here.
        screen.setLastDirectory(file);
    }

    private File historyFile() {
        File file = new File(getConfigDir(), "History.dlist");
        // Called on every access, so the file is created if it was deleted in between.
        DiskList.ensureExists(file);
        return file;
    }

    private void importDictionaries() {
        if (importBusy.isSet()) {
            showError(getString("option_import_in_progress"));
        } else {
            showFileChooser(new FileChooserDialog(importTitle, chooseLabel, new Listeners.FilesCallback() {
                @Override
                public void onFilesChosen(File[] files) {
                    DictionaryScreen.importFiles2(DictionaryScreen.this, files);
                }
            }, true, true, dictionaryFileFilter, true, false, false));
        }
    }

    private void loadPreferences() {
        // Replaces the whole preferences object. Values set on the old one are lost.
        preferences = new Settings(XmlDict.fromString(browser.getSetting("Preferences", null)));
    }

    private void upgradeAll() {
        long[] ids = currentProfile.getUpgradeIds(false);
        String[] names = currentProfile.getUpgradeNames(false);
        if (ids.length > 0) {
            // The chooser allows several selections and can be cancelled.
            showChooseDialog(new ChoiceDialog(getString("option_upgrade_all_title"), names, getString("option_upgrade_all_approve_title"), new Listeners.SelectionDialogListener() {

                @Override
                public void onSelected(int[] indexes) {
                    // An empty or cancelled selection starts nothing. Selected positions in names
                    // index the same positions in ids.
                    if (indexes != null && indexes.length != 0) {
                        ArrayList list = new ArrayList(indexes.length);
                        for (int index : indexes) {
                            list.add(Long.valueOf(ids[index]));
                        }

                        runUpgrade(DictionaryScreen.this, list, false);
                    }
                }
            }, true, true));
        } else {
            showError(getString("option_upgrade_all_no_dictionaries"));
        }
    }

    static String getLabelCurrent(DictionaryScreen screen) {
        return screen.currentDialogText;
    }

    static void setReorderMode(DictionaryScreen screen, boolean flag) {
        screen.reorderMode = flag;
    }

    static void runFuzzyCallback(DictionaryScreen screen, ArrayList list, ArrayList list1) {
        // Passes both lists to exportDictionary.
        screen.exportDictionary(list, list1);
    }

    static void runNavigation(DictionaryScreen screen, String text) {
        screen.setCurrentQuery(text);
    }

    private File currentStoreFile() {
        return (bookmarksMode ? getBookmarkFile() : historyFile());
    }

    /**
     * Only one import may run at a time. The busy flag and count are reset here, and the work runs
     * off the calling thread.
     */
    private void importSelected(final ArrayList items) {
        if (importBusy.isSet()) {
            showError(getString("option_import_in_progress"));
        } else {
            importBusy.set(true);
            importCount.set(0);
            TaskRunner.run(new Runnable() {
                @Override
                public void run() {
                    browser.setLoading(true);
                    try {
                        runImport(DictionaryScreen.this, items, new ArrayList(items.size()), new FileBatch[items.size()], null);
                    } catch (Throwable e) {
                        FDLibrary.logError(e);
                    }

                    getUpdateRunnable(DictionaryScreen.this).run();
                    browser.setLoading(false);
                    // The dictionaries are rescanned, after a 1 s delay, only when at least one
                    // item was imported.
                    if (getImportCount(DictionaryScreen.this).get() != 0) {
                        runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getManager(DictionaryScreen.this).rescanDictionaries();
                            }
                        }, 1000L);
                    }

                    // Cleared last, so a new import cannot start until loading is off and any
                    // rescan has been scheduled.
                    getImportBusy(DictionaryScreen.this).set(false);
                }
            }, importTitle);
        }
    }

    /**
     * Does nothing unless the dictionary list is on screen. refreshPage resets that flag and
     * showDictList sets it.
     */
    private void renderDictList() {
        if (dictListShown) {
            StringBuilder builder = new StringBuilder();
            builder.append("<div id=\"");
            builder.append(frameId);
            builder.append("\" style=\"vertical-align: middle;\">");
            builder.append("<div align=\"center\">");
            if (currentProfile.primaryIds.length != 0) {
                int i = 0;
                while (true) {
                    long[] primaryIds = currentProfile.primaryIds;
                    if (i >= primaryIds.length) {
                        break;
                    }
                    String idText = String.valueOf(primaryIds[i]);
                    builder.append("<div class=\"dict_item ");
                    builder.append(getBorderStyle(false));
                    builder.append(" no_selection\"");
                    // In reorder mode rows have no click handler, so a tap does not open the
                    // dictionary menu while the arrow buttons are shown.
                    if (!reorderMode) {
                        builder.append(" onclick=\"send('nav://dict://dict_menu");
                        builder.append(idText);
                        builder.append("');\"");
                    }

                    builder.append(">");
                    DictionaryProfile profile = currentProfile;
                    // Names are HTML-escaped, and disabled dictionaries get a bracketed suffix.
                    builder.append(HtmlEscaper.escape((profile.primaryEnabled[i]
                            ? profile.primaryNames[i]
                            : new StringBuilder()
                            .append(currentProfile.primaryNames[i])
                            .append(" [")
                            .append(getString("dict_list_dict_disabled"))
                            .append("]")
                            .toString())));
                    if (reorderMode) {
                        builder.append("&nbsp;&nbsp;");
                        builder.append("<span>");
                        builder.append("<button onclick=\"send('nav://dict://move_up");
                        builder.append(idText);
                        builder.append("');\">");
                        builder.append("&nbsp;&nbsp;");
                        builder.append("\u2191");
                        builder.append("&nbsp;&nbsp;");
                        builder.append("</button>");
                        builder.append("<button onclick=\"send('nav://dict://move_down");
                        builder.append(idText);
                        builder.append("');\">");
                        builder.append("&nbsp;&nbsp;");
                        builder.append("\u2193");
                        builder.append("&nbsp;&nbsp;");
                        builder.append("</button>");
                        builder.append("</span>");
                    }

                    builder.append("</div>");
                    i++;
                }
            } else {
                builder.append("<div class=\"header ");
                builder.append(getBorderStyle(false));
                builder.append(" no_selection\">");
                builder.append("<div style=\"padding: 3px;\">");
                builder.append(getString("dict_list_empty_profile"));
                builder.append("</div>");
                builder.append("<div><button onclick=\"send('nav://import');\">");
                builder.append(getString("dict_list_import"));
                builder.append("</button></div>");
                builder.append("</div>");
            }

            // selectedIndex must be a valid index into the localized profile names.
            StringBuilder builder5 = builder.append("</div>").append("<div align=\"center\">").append("<div class=\"dict_item footer no_selection\" onclick=\"send('nav://dict://switch');\">").append(getString("dict_list_profile")).append(": ").append(HtmlEscaper.escape(currentProfile.getLocalizedNames(true)[currentProfile.selectedIndex])).append("</div>").append("<div class=\"dict_item footer no_selection\" onclick=\"send('nav://dict://menu');\">").append(getString("dict_list_options")).append("</div>").append("</div>").append("</div>");
            // The markup is quoted into a single-quoted JS literal and replaces the content of the
            // frameId element, if present.
            runScript(new StringBuilder().append("setElementIfExists('").append(frameId).append("','").append(Strings.quote(builder5.toString())).append("');").toString());
        }
    }

    /**
     * Only one upgrade may run at a time. A second request while one is running only shows an
     * error.
     */
    private void queueUpgrade(final ArrayList items, final boolean now) {
        // -1 means no upgrade is running.
        if (upgradeStartTime == -1L) {
            Listeners.BooleanCallback callback = new Listeners.BooleanCallback() {
                @Override
                public void onResult(boolean confirmed) {
                    if (confirmed) {
                        browser.setLoading(true);
                        setUpgradeStartTime(DictionaryScreen.this, System.currentTimeMillis());
                        // Replaces the recent items with the ones to upgrade, and clears the
                        // bookmarks, before the upgrade continues.
                        getRecentItems(DictionaryScreen.this).clear();
                        getRecentItems(DictionaryScreen.this).addAll(items);
                        getBookmarks(DictionaryScreen.this).clear();
                        setOverlayShown(DictionaryScreen.this, now);
                        continueUpgrade(DictionaryScreen.this);
                    }
                }
            };
            // With now set, confirmation is skipped and the upgrade starts at once. Otherwise it
            // starts only if the user confirms.
            if (now) {
                callback.onResult(true);
            } else {
                confirmDialog(callback, getString("upgrade_title"), getString("upgrade_notice"));
            }

        } else {
            showError(getString("upgrade_in_progress"));
        }
    }

    static boolean getLoading(DictionaryScreen screen) {
        return screen.loading;
    }

    static void setGlobalFlag(DictionaryScreen screen, boolean flag) {
        screen.autoSave = flag;
    }

    static void openLookup(DictionaryScreen screen, String title, String message, LicenseHandler handler, String defaultText) {
        screen.promptForLicense(title, message, handler, defaultText);
    }

    static void runOpen(DictionaryScreen screen, String text) {
        screen.runAfterCacheCheck(text);
    }

    private String listTitle() {
        return getString(bookmarksMode ? "bookmarks_title" : "history_title");
    }

}
