package app.ui;

import app.base.Named;
import app.dict2.DictionaryManager;
import app.dict2.DictionaryProfile;
import app.dict2.FieldEntry;
import app.dict2.LabeledItem;
import app.disk.DiskList;
import app.disk.XmlDict;
import app.files.FileResolver;
import app.files.ProgressTask;
import app.files2.FileUtils;
import app.text2.TextHelper;
import com.cyrezo.fora.kernel.FDLibrary;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import util.Importer;
import util.Strings;
import util.TaskRunner;
import wiki.markup.XmlParsers;

public class DictionaryScreen implements Named, Importer
{
    public static String appTitle;
    public static String createArchive;
    public static String deleteTitle;
    public static String jsPrefix;
    public static String closedMessage;
    public static String lastChooserPath;
    public static String importPath;
    public static String exportPath;
    public static String deletePath;
    public static String menuAllHistory;
    public static String lastDialogTitle;
    public static String lastDialogText;
    public static String appTitle2;
    public static String busyHtml;
    public static String backLabel;
    public static String bookmarkText;
    public static String chooserError;
    public static String baseCss;
    public static String errorTitle;
    public static String bookmarksTitle;
    public static String aboutLabel;
    public static String bodyHtml;
    private static File cacheDir;
    public static String activeLanguageCode;
    public static WordIndex platform = null;
    public static Listeners dialogs = null;
    public static String activeLanguage = null;
    //: A pattern that matches Wikipedia article link names with old id
    //: references.
    public static final Pattern wikiOldIdPattern = Pattern.compile(
            "^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)\\?oldid=[0-9]+$",
            Pattern.CASE_INSENSITIVE |
            Pattern.DOTALL |
            Pattern.UNICODE_CASE);
    //: A pattern that matches Wikipedia article links that carry the
    //: title and an old id as query parameters.
    public static final Pattern wikiTitlePattern = Pattern.compile(
            "^(http|ftp|file)[s]?://(.+?)/wiki/\\?title=(.+?)&oldid=[0-9]+$",
            Pattern.CASE_INSENSITIVE |
            Pattern.DOTALL |
            Pattern.UNICODE_CASE);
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
    static ChooserOption clearHistoryAction = null;
    static ChooserOption allHistoryAction = null;
    static ChooserOption editMode = null;
    static ChooserOption aboutAction = null;
    static String[][] labelTable;
    public static final Pattern lineBreakPattern;
    private int currentIndex;
    private int selectedIndex;
    private DictionaryManager bookmarkStore;
    private long startTime = System.currentTimeMillis();
    public String lastUrl = null;
    private Settings jsBridge = new Settings(new XmlDict());
    private final Random random = FDLibrary.getRandom();
    private final Object lock = new Object();
    private ArrayList pendingItems = new ArrayList(
            (int) 0);
    private Runnable pendingAction = null;
    private String currentTitle = null;
    private boolean loading = false;
    private String lastPageName = null;
    private ArrayList history = new ArrayList();
    private ArrayList bookmarkItems = new ArrayList();
    private int historyIndex = -1;
    private DictionaryProfile cacheSettings = new DictionaryProfile();
    private boolean dirty = false;
    private String[] browseFiles = null;
    private int languageIndex = -1;
    private boolean busy2 = false;
    private String[] dictNames = null;
    private String[] resultNames = null;
    private String[] currentResults = null;
    private boolean busy3 = false;
    private LanguageEntry[] languages = new LanguageEntry[(int) 0];
    private XmlDict activeSettings = null;
    private XmlDict exactIndex = null;
    private final String sessionId = FDLibrary.randomString();
    private final String clientId = FDLibrary.randomString();
    private final String instanceId = FDLibrary.randomString();
    private final String bridgeId = FDLibrary.randomString();
    private final int maxResults;
    private final int maxWidth;
    private boolean autoSave;
    private ArrayList bookmarkIds;
    private ArrayList bookmarkLock;
    private ArrayList dialogQueue;
    private ArrayList resultMessages;
    private String pendingPage;
    private String lastUrl2;
    private boolean needsReload;
    private String currentTitle2;
    private Runnable pendingTask;
    private long lastAccess;
    private long historyEndTime;
    private Runnable onLoadAction;
    private int actionIndex;
    private int selectedIndex2;
    private ColorOption[] colorItems;
    private ButtonEntry[] buttonEntries;
    private NamedSet[] tableEntries;
    private ActionItem[] actionItems;
    private CacheEntry[] buttonActionItems;
    public SettingEntry[] actionList;
    public BrowserBridge host;
    public File appDir;
    private String[] alphaNames;
    private String[] betaNames;
    private String[] bookmarkDates;

    class ChoiceDialog extends MultipleChooser
    {
        public Listeners.IntArrayCallback callback;

        public ChoiceDialog(final String title,
                            final String[] items,
                            final String oknowledge,
                            final Listeners.IntArrayCallback callback,
                            final boolean bookmarks,
                            final boolean disabled)
        {
            // A null ok label falls back to the localized "dialog_ok" text.
            super(title, items,
                  (oknowledge != null) ? oknowledge : getString("dialog_ok"),
                  getString("dialog_cancel"),
                  bookmarks,
                  disabled);
            this.callback = callback;
            setItems(items);
        }
    }


    //////////////////////////////////////////////////////////////////////


    public static class LanguageEntry
    {
        public File file;
        public XmlDict properties;

        public LanguageEntry(final File file,
                             final XmlDict properties)
        {
            this.file = file;
            this.properties = properties;
        }

        /**
         * A null array gives null. Entries without lang_code are skipped, the first match wins,
         * and a null langCode never matches.
         */
        public static LanguageEntry findByLangCode(
                final LanguageEntry[] languages,
                final String langCode)
        {
            if (languages != null)
            {
                for (LanguageEntry l : languages)
                {
                    String tmp = l.properties.getString("lang_code", null);
                    if (tmp != null && tmp.equals(langCode))
                    {
                        return l;
                    }
                }
            }
            return null;
        }
    }


    static class ColorOption extends LabeledChoice
    {
        ColorOption(
                final String description,
                final String value)
        {
            super(description, value);
        }
    }


    static class ButtonEntry extends SettingEntry
    {
        ButtonEntry(final String description,
                    final String value,
                    final String type,
                    final String pressed)
        {
            super(description, value, type, pressed);
        }
    }


    static class NamedSet extends NamedTable
    {
        NamedSet(final String name,
                final String[][] labels)
        {
            super(name, labels);
        }
    }


    static class ActionItem extends SettingEntry
    {
        ActionItem(final String description,
                   final String value,
                   final String hover,
                   final String action)
        {
            super(description, value, hover, action);
        }
    }


    abstract static class SingleFileCallback implements Listeners.FilesCallback
    {
        @Override
        public void onFilesChosen(final File[] files)
        {
            // A null or empty selection reaches onFileChosen as null. Only the first file is used.
            onFileChosen(files != null && files.length != 0 ? files[0] : null);
        }

        public abstract void onFileChosen(File file);
    }


    /**
     * Only the parent directory is checked, and it must be both readable and writable. Any
     * exception, including one from a null dir, counts as unusable.
     */
    private boolean canUseDirectory(final File dir)
    {
        try
        {
            File parent = dir.getParentFile();
            return (parent != null &&
                    parent.canRead() &&
                    parent.canWrite());
        } catch (Exception exception)
        {
        }
        return false;
    }


    private boolean hasPendingWork()
    {
        // The three sources are read under the lock so that they agree with each other.
        // bookmarkStore must already be set.
        synchronized (lock)
        {
            return pendingAction != null ||
                   pendingItems.size() != 0 ||
                   bookmarkStore.hasTasks();
        }
    }


    /**
     * Each goBack call must take its entry out of resultMessages, or this loop never ends. Entries
     * are handled from the last one backwards.
     */
    private int runPendingTasks()
    {
        int handled = 0;
        while (resultMessages.size() != 0)
        {
            ((HistoryEntry) resultMessages.get(resultMessages.size() - 1))
                    .goBack();
            ++handled;
        }
        return handled;
    }


    // Keeps at most 256 entries, dropping the oldest but never the current one.
    private void pruneHistory()
    {
        // An empty list has no current entry, so the index is reset to -1 rather than left
        // pointing past the end.
        if (bookmarkItems.size() == 0)
        {
            historyIndex = -1;
        }
        else if (historyIndex < 0 || bookmarkItems.size() <= historyIndex)
        {
            // A missing or out-of-range current index falls back to the newest entry (the last one
            // among equal timestamps), or to 0.
            int index = findIndexExtreme(true);
            if (index != -1)
            {
                historyIndex = index;
            }
            else
            {
                historyIndex = 0;
            }
        }
        if (bookmarkItems.size() > 256)
        {
            // Before trimming, the current entry gets the newest timestamp plus one, so it is
            // strictly the newest and cannot be picked as the oldest. Example: timestamps 5, 9, 3
            // with current index 0 turn into 10, 9, 3.
            int index = findIndexExtreme(true);
            if (index != -1)
            {
                ((LabeledItem) bookmarkItems.get(historyIndex)).timestamp =
                        ((LabeledItem) bookmarkItems.get(index)).timestamp + 1;
            }
            while (bookmarkItems.size() > 256)
            {
                index = findIndexExtreme(false);
                // Removing the oldest entry is only allowed when it is not the current one.
                if (index != -1 && index != historyIndex)
                {
                    // Removing an entry before the current one shifts the current entry down by
                    // one, so the index has to follow it.
                    if (index < historyIndex)
                    {
                        bookmarkItems.remove(index);
                        --historyIndex;
                    }
                    else
                    {
                        bookmarkItems.remove(index);
                    }
                }
                else
                {
                    // Fallback when the oldest is the current entry: drop from the end away from
                    // it. If the current entry is last, drop the first and shift the index.
                    if (historyIndex == bookmarkItems.size() - 1)
                    {
                        bookmarkItems.remove(0);
                        --historyIndex;
                    }
                    else
                    {
                        bookmarkItems.remove(bookmarkItems.size() - 1);
                    }
                }
            }
        }
    }


    private void dispatchDialog(final MultipleChooser mcdialog)
    {
        // The two checks are separate, so a dialog matching both types would be shown both ways.
        if (mcdialog instanceof ChoiceDialog)
        {
            showMultipleChooser((ChoiceDialog) mcdialog);
        }
        if (mcdialog instanceof FileChooserDialog)
        {
            showFileChooser((FileChooserDialog) mcdialog);
        }
    }


    private void showErrorReport()
    {
        runLater(new Runnable()
        {
            @Override
            public void run()
            {
                TreeMap tmp = FDLibrary.errors;
                ArrayList exceptions = new ArrayList(tmp.size());
                ArrayList messages = new ArrayList(tmp.size());
                // FDLibrary.errors is a TreeMap, so the times come out in ascending order. The two
                // lists stay index-aligned with values, which the chooser index relies on.
                for (Long tm : (Set<Long>) tmp.keySet())
                {
                    exceptions.add(tm);
                    messages.add((Throwable) tmp.get(tm));
                }
                Long[] times = (Long[]) exceptions.toArray(new Long[0]);
                Throwable[] errors = (Throwable[]) messages.toArray(
                        new Throwable[0]);
                if (exceptions.size() != 0)
                {
                    String[] values = new String[exceptions.size()];
                    for (int i = 0; i < values.length; ++i)
                    {
                        Throwable error = errors[i];
                        values[i] = FDLibrary.formatTime(times[i]) + ": " +
                                error.getClass().getSimpleName() +
                                ((error.getCause() == null ? false :
                                 (error.getCause() != error)) ?
                                 " caused by " +
                                 error.getCause().getClass().getSimpleName() :
                                 "") + (TextHelper.allNotEmpty(
                                        error.getMessage()) ?
                                         ": " + error.getMessage() : "");
                    }
                    enqueueChooser(new Listeners.IntCallback()
                    {
                        @Override
                        public void onIndex(final int index)
                        {
                            // An index of -1 means the chooser was cancelled.
                            if (index != -1)
                            {
                                // The report holds the time, the app version, the last URL, system
                                // info and the full stack trace, one block per section.
                                StringWriter sw = new StringWriter();
                                sw.write("Time:" + "\n");
                                sw.write(FDLibrary.formatDateTime(
                                        times[index]) + "\n");
                                sw.write("" + "\n");
                                sw.write("App Version:" + "\n");
                                sw.write(AppVersion.formatVersion(false)
                                        + "\n");
                                sw.write("" + "\n");
                                sw.write("WebView Info:" + "\n");
                                sw.write(lastUrl + "\n");
                                sw.write("" + "\n");
                                sw.write("System Info:" + "\n");
                                sw.write(platform.getSystemInfo() + "\n");
                                sw.write("" + "\n");
                                errors[index].printStackTrace(
                                        new PrintWriter(sw));
                                queueMessage(new Listeners.VoidCallback()
                                {
                                    @Override
                                    public void onDone()
                                    {
                                        onErrorDetailsClosed(DictionaryScreen.this);
                                    }
                                }, values[index], sw.toString());
                            }
                        }
                    }, DictionaryScreen.appTitle + " (" +
                                                      values.length + ")",
                    values);
                }
                else
                {
                    // With no recorded errors, only a message is shown.
                    showError(getString("no_entries"));
                }
            }
        });
    }


    private void clearSelectionHighlight()
    {
        // The script runs only when there is a result or flag to clear.
        if (currentResults != null || busy3)
        {
            currentResults = null;
            busy3 = false;
            clearHighlight2();
        }
    }


    public static String getDefaultDirectory()
    {
        return FileUtils.toUrl(cacheDir);
    }


    private boolean isProtectedFile(final File file)
    {
        // True only when the file has a relative path from neither the config directory nor the
        // cache directory.
        return FileUtils.relativePathBetween(getConfigDir(), file) == null
                && FileUtils.relativePathBetween(cacheDir, file) == null;
    }


    private void removeBookmark(final long timestamp)
    {
        runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                // The pending list is changed only on the UI thread and while holding the screen's
                // lock.
                synchronized (getLock(DictionaryScreen.this))
                {
                    // The timestamp is boxed to Long so that remove(Object) removes that value,
                    // not the element at an int position.
                    getPendingItems(DictionaryScreen.this).remove(
                            Long.valueOf(timestamp));
                }
                runNextUpdate(DictionaryScreen.this);
            }
        });
    }


    private void saveAllCustomizations()
    {
        // Flags 0 saves all current values without clearing any.
        saveCustomizations(0);
    }


    /**
     * Every cached browse and result state is dropped, and needsReload is set before refreshPage
     * so that the page is rebuilt.
     */
    private void resetState()
    {
        bookmarkItems.clear();
        historyIndex = -1;
        browseFiles = null;
        languageIndex = -1;
        busy2 = false;
        dictNames = null;
        resultNames = null;
        currentResults = null;
        busy3 = false;
        currentTitle2 = null;
        // Resource caches are cleared asynchronously with no callback.
        bookmarkStore.clearResourceCachesAsync(null);
        needsReload = true;
        refreshPage();
    }


    private File getBookmarkFile()
    {
        File file = new File(getConfigDir(), "Bookmarks.dlist");
        // The list file is created if it is missing, so callers always get a file that exists.
        DiskList.ensureExists(file);
        return file;
    }


    public static boolean isOfflineMode()
    {
        return platform != null && platform.isOffline();
    }


    // Bits 2, 4 and 8 clear the values of button, action and cache entries before saving.
    private void saveCustomizations(final int resetFlags)
    {
        // Every entry is written, including the ones cleared by resetFlags. Clearing also sets the
        // in-memory entry's value to "".
        File tmp = getCustomizationsFile();
        XmlDict settings = new XmlDict();
        for (SettingEntry s : actionList)
        {
            if ((resetFlags & 2) != 0 && s instanceof ButtonEntry)
            {
                s.value = "";
            }
            if ((resetFlags & 4) != 0 && s instanceof ActionItem)
            {
                s.value = "";
            }
            if ((resetFlags & 8) != 0 && s instanceof CacheEntry)
            {
                s.value = "";
            }
            settings.putStringValue(s.key, s.value);
        }
        XmlDict.save(tmp, settings);
    }


    private void clearHighlight2()
    {
        runScript("clearHighlight();");
    }


    public static String getBorderStyle(final boolean broken)
    {
        if (broken)
        {
            return "border_light";
        }
        return "border";
    }


    /**
     * A valid name is 1 to 64 characters long with no semicolon. Null is invalid.
     */
    private boolean isValidName(final String name)
    {
        return name == null ? false : name.length() != 0 &&
                                      name.length() <= 64 &&
                                      name.contains(";") == false;
    }


    private void resetOccurrences2()
    {
        runScript("resetOccurrences();");
    }


    private void savePreferences()
    {
        // With persistent history turned off, the saved history file is deleted before the
        // preferences are stored.
        if (!jsBridge.persistentHistory)
        {
            DiskList.deleteFile(historyFile(), null);
        }
        XmlDict data = new XmlDict();
        jsBridge.save(data);
        host.storeValue("Preferences", data.toXml());
        // Labels are reloaded for the selected language. findByLangCode may return null when no
        // entry has that code.
        loadLabels(LanguageEntry.findByLangCode(
                languages, jsBridge.language), false);
        refreshPage();
    }


    private void clearProperties()
    {
        getPage("Properties").goBack();
        onLoadAction = null;
    }


    private File getConfigDir()
    {
        return new File(platform.getBaseDirectory(), "Alpus.Config");
    }


    private void askGoToPage(final MultipleChooser mcdialog)
    {
        enqueueDialog(new Listeners.StringCallback()
        {
            @Override
            public void onResult(final String result)
            {
                // An empty or cancelled answer does nothing.
                if (result != null && result.length() != 0)
                {
                    int page = -1;
                    try
                    {
                        page = Integer.parseInt(result);
                    }
                    catch (Exception e)
                    {
                        // Text that is not a number is logged and ignored. Because -1 is the "no
                        // page" marker, typing -1 is ignored too.
                        FDLibrary.logThrowable(e);
                    }
                    if (page != -1)
                    {
                        // The dialog is shown again only when the page number is accepted.
                        if (mcdialog.goToPage(page))
                        {
                            showDialog(DictionaryScreen.this, mcdialog);
                        }
                    }
                }
            }
        }, getString("multiple_chooser_option_go_page"),
        getFormattedString("multiple_chooser_option_go_page_message",
                           -1, mcdialog.getPageCount()),
        String.valueOf(mcdialog.getPageNumber()));
    }


    private File getCustomizationsFile()
    {
        return new File(getConfigDir(), "Customizations.props");
    }


    private void showLanguageMenu(final String prefix,
                                  final String language)
    {
        final String importLabel = getString("ui_languages_import_xml");
        final String exportLabel = getString("ui_languages_export_xml");
        final String deleteLabel = getString("ui_languages_delete_xml");
        final String ownLabel = getString("ui_languages_available_xmls") + ":";
        // The first four labels are the fixed actions, so a chosen language at position ref is
        // language entry ref - 4.
        ArrayList items = new ArrayList(
                (int) 0x40);
        items.add(importLabel);
        items.add(exportLabel);
        items.add(deleteLabel);
        items.add(ownLabel);
        Collections.addAll(items,
                           buildLanguageLabels(language, false));
        final String[] labels = (String[]) items.toArray(new String[0]);
        enqueueChooser(new Listeners.IntCallback()
        {
            @Override
            public void onIndex(final int ref)
            {
                if (ref != -1)
                {
                    final String label = labels[ref];
                    // Labels are matched by text. A language label equal to one of the action
                    // labels runs that action.
                    if (importLabel.equals(label))
                    {
                        showFileChooser(
                                new FileChooserDialog(importLabel,
                                getString(
                                        "ui_languages_import_approve_title"),
                                new SingleFileCallback()
                        {
                            @Override
                            public void onFileChosen(final File file)
                            {
                                if (file != null)
                                {
                                    XmlDict tmp = readLanguageFile(file);
                                    if (tmp != null)
                                    {
                                        final String code =
                                                tmp.getStringOrDefault(
                                                "lang_code", null);
                                        String[] codes =
                                                getLanguageCodes(
                                                DictionaryScreen.this);
                                        // The codes are sorted because binarySearch needs a sorted
                                        // array. A negative result means the imported lang_code is
                                        // not installed yet.
                                        Arrays.sort(codes);
                                        final int index = Arrays.binarySearch(
                                                codes, code);
                                        if (index < 0)
                                        {
                                            File outputFile = new File(
                                                    getLangDir(
                                                    DictionaryScreen.this),
                                                    file.getName());
                                            // An existing file is never overwritten. The copy gets
                                            // the next free name instead.
                                            if (outputFile.exists())
                                            {
                                                outputFile =
                                                        FileUtils.
                                                        nextAvailableFile(
                                                        outputFile);
                                            }
                                            FileUtils.copyFile(
                                                    file, outputFile);
                                            showToast2(getFormattedString(
                                                    "ui_languages_import_success",
                                                    -1, outputFile.getName()),
                                                    true);
                                            refreshView(
                                                    DictionaryScreen.this);
                                        }
                                        else
                                        {
                                            // A duplicate code only shows a message. Nothing is
                                            // copied.
                                            runDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    queueMessage(null,
                                                    getString("ui_languages_"
                                                    + "import_duplicate_"
                                                    + "title"),
                                                    getFormattedString(
                                                    "ui_languages_"
                                                    + "import_duplicate_"
                                                    + "message",
                                                    -1, getLangEntries(
                                                    DictionaryScreen.
                                                    this)[index].file.
                                                    getName()));
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        showError(getString(
                                                "ui_languages_import_invalid"));
                                    }
                                }
                                // The settings are shown again whether or not a file was chosen or
                                // imported.
                                showSettings(
                                        getResultCache(DictionaryScreen.this));
                            }
                        }, true, false, XmlParsers.DEFAULT, false,
                           false, false));
                    }
                    else if (exportLabel.equals(label))
                    {
                        openLookup(
                                DictionaryScreen.this,
                                prefix,
                                language,
                                new FileResolver()
                        {
                            @Override
                            public File resolve(final File file)
                            {
                                // The export copy goes to the platform export directory under a
                                // free name. The source file is returned unchanged.
                                File outputFile = new File(
                                        platform.getExportDirectory(),
                                        file.getName());
                                if (outputFile.exists())
                                {
                                    outputFile = FileUtils.
                                            nextAvailableFile(outputFile);
                                }
                                FileUtils.copyFile(
                                        file, outputFile);
                                showToast2(getFormattedString(
                                        "ui_languages_export_success",
                                        -1, outputFile.getAbsolutePath()),
                                        true);
                                refreshView(DictionaryScreen.this);
                                return file;
                            }
                        },
                        exportLabel);
                    }
                    else if (deleteLabel.equals(label))
                    {
                        openLookup(
                                DictionaryScreen.this,
                                prefix,
                                language,
                                new FileResolver()
                        {
                            @Override
                            public File resolve(final File directory)
                            {
                                // The chosen language path is deleted recursively, including
                                // anything beneath it.
                                FileUtils.deleteRecursively(directory);
                                showToast2(getFormattedString(
                                        "ui_languages_delete_success",
                                        -1, directory.getName()),
                                        true);
                                refreshView(DictionaryScreen.this);
                                return directory;
                            }
                        },
                        deleteLabel);
                    }
                    else if (ownLabel.equals(label))
                    {
                        showAvailableLanguages(DictionaryScreen.this,
                           prefix, language);
                    }
                    else
                    {
                        LanguageEntry entry = getLangEntries(
                                DictionaryScreen.this)[ref - 4];
                        // The code and name are Base64 encoded and then decoded in the page, so
                        // quotes in them cannot end the script string early.
                        runDisplayScript(DictionaryScreen.this,
                                         "$('" + prefix + "').setAttribute('lang-code',decode64('" +
                                Strings.encodeBase64(entry.properties.getStringOrDefault(
                                "lang_code", null)) + "'));");
                        runDisplayScript(DictionaryScreen.this,
                                         "$('" + prefix + "').innerHTML = decode64('" +
                                Strings.encodeBase64(entry.properties.getStringOrDefault(
                                "lang_name", null)) + "');");
                    }
                }
            }
        }, getString("ui_languages_title"), labels);
    }


    private File getAppDataDirectory()
    {
        // The stored directory is used only if it is still usable. Otherwise this falls back to
        // the dictionaries directory.
        String tmp = host.resolveUrl("AppDataDirectory", null);
        if (tmp != null)
        {
            File dir = new File(tmp);
            if (canUseDirectory(dir))
            {
                return dir;
            }
        }
        return getDictionariesDirectory();
    }


    private void showBuyDialog()
    {
        final String none = getString("buy_now");
        final String license = getString("buy_enter_license");
        ArrayList items = new ArrayList(
                (int) 2);
        items.add(none);
        items.add(license);
        final String[] labels = (String[]) items.toArray(new String[0]);
        enqueueChooser(new Listeners.IntCallback()
        {
            @Override
            public void onIndex(final int ref)
            {
                // -1 means the chooser was cancelled. Otherwise one of the two fixed options was
                // picked.
                if (ref != -1)
                {
                    final String label = labels[ref];
                    if (none.equals(label))
                    {
                        dialogs.onEvent("buyNow");
                    }
                    if (license.equals(label))
                    {
                        enterLicense();
                    }
                }
            }
        }, getString("buy_title"), labels);
    }


    private void moveSelection(final boolean to_left)
    {
        int length = history.size();
        if (length != 0)
        {
            // Adding length keeps the sum non-negative when stepping back from 0. Example: length
            // 3, index 0, step -1 gives (0+3-1)%3 = 2. With to_left the index goes up: index 2
            // gives (2+3+1)%3 = 0.
            int ref = (selectedIndex2 + length +
                                         (to_left ? +1 : -1)) % length;
            // The clamps catch a stored index so negative that the modulo stays negative. Example:
            // -11 with length 3 and step +1 gives -1, which is clamped to 0.
            selectedIndex2 = Math.min(ref, length - 1);
            selectedIndex2 = Math.max(0, selectedIndex2);
            scrollToId(((FieldEntry) history.
                              get(selectedIndex2)).reading);
        }
    }


    private void logLocalizationError(final String key,
                                      final Exception exception)
    {
        FDLibrary.printOut("Localization Error: Language='" +
                           jsBridge.language + "', Key='" +
                           key + "', Exception='" + exception.toString() + "'");
    }


    private void loadFile(final File archive)
    {
        // A null or missing archive, or one the filter rejects, is ignored without a message.
        if (archive != null && archive.exists() &&
                createArchiveFilter.accept(archive))
        {
            // The loading state is set before the task starts.
            host.setLoading(true);
            ProgressTask task = createDownloadListener();
            TaskRunner.execute(new ArchiveCreateTask(this,
                                                     archive, task), createArchive);
        }
    }


    /**
     * Returns -1 when there are no bookmark items. With equal timestamps, the maximum resolves to
     * the last such index because of <=, and the minimum resolves to the first because of <.
     */
    private int findIndexExtreme(final boolean need_max)
    {
        int index1 = -1;
        int index2 = -1;
        long max = Long.MIN_VALUE;
        long min = Long.MAX_VALUE;
        for (int i = 0; i < bookmarkItems.size(); ++i)
        {
            long timestamp = ((LabeledItem) bookmarkItems.get(i)).timestamp;
            if (max <= timestamp)
            {
                max = timestamp;
                index1 = i;
            }
            if (timestamp < min)
            {
                min = timestamp;
                index2 = i;
            }
        }
        return need_max ? index1 : index2;
    }


    private void setAppDataDirectory(final File dir)
    {
        // The path is stored only when canUseDirectory accepts it. Anything else only shows an
        // error.
        if (canUseDirectory(dir))
        {
            host.storeValue("AppDataDirectory",
                            dir != null ? dir.getAbsolutePath() : null);
        }
        else
        {
            showError("Invalid storage directory");
        }
    }
}
