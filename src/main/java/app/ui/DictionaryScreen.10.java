package app.ui;

import com.cyrezo.fora.kernel.FDLibrary;
import app.disk.XmlDict;
import detect.LanguageDetector;
import events.EventDispatcher;
import app.files2.FileUtils;
import formats.MonolingualFormat;
import formats.ThesaurusFormat;
import html.Html;
import language.LanguageGuess;
import service.LicenseValidator;
import service.ProgressListener;
import system.Environment;
import tasks.Task;
import text.Texts;
import util.Importer;
import util.Strings;
import util.Threads;
import util.Waiter;
import web.UrlPatterns;
import web.WebPane;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Pattern;

public class DictionaryScreen implements EventDispatcher, Importer {
    public static String start;
    public static String blankMessage;
    public static String dictionaryName;
    public static String appTitle;
    public static String exportDictionary;
    public static String operationSuccessTitle;
    public static String menuStop;
    public static String operationFailureTitle;
    public static String menuNextMatch;
    public static String menuShowAllMatches;
    public static String menuHideAllMatches;
    public static String menuSearchResults;
    public static String menuEnterNightMode;
    public static String menuExitNightMode;
    public static String menuHomepage;
    public static String menuExtras;
    public static String menuRefresh;
    public static String menuGoBack;
    public static String menuGoForward;
    public static String menuAddBookmark;
    public static String menuDeleteBookmark;
    public static String menuHistory;
    public static String menuRefreshPages;
    public static String menuResetAllData;
    public static String menuAddToExternalDictionary;
    public static String menuSaveAndReturn;
    public static String menuEnterFullscreen;
    public static String menuExitFullscreen;
    public static String menuScreenOnDisable;
    public static String menuScreenOnEnable;
    public static String menuShare;
    public static String menuCustomize;
    public static String menuSettings;
    public static String menuStartPage;
    public static String menuAbout;
    public static String docTitlePrefix;
    public static String globalListLabel;
    public static String bookmarkListLabel;
    public static String refreshSearchDataLabel;
    public static String resetSearchDataLabel;
    public static String restoreSettingsLabel;
    public static String optionsLabel;
    public static String showAllLabel;
    public static PlatformInfo platform = null;
    public static Listeners events = null;
    private static String[] cachedNames = null;
    public static String lastUrl = null;
    /**
     * Matches http, ftp and file URLs, each optionally with a trailing "s", that have a "/wiki/"
     * path segment. Group 2 is everything between "://" and the first "/wiki/", and group 3 is the
     * rest. The flag value 98 is the sum of CASE_INSENSITIVE (2), DOTALL (32) and UNICODE_CASE
     * (64).
     */
    public static final Pattern wikiUrlPattern = Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)$", 98);
    static final ChooserOption noneAction = new ChooserOption("None", "none");
    static ChooserOption copyAction = null;
    static ChooserOption goHomeAction = null;
    static ChooserOption cursorAction = null;
    static ChooserOption fullTextSearchAction = null;
    static ChooserOption clearHistoryAction = null;
    static ChooserOption backAction = null;
    static ChooserOption editAction = null;
    static ChooserOption overviewAction = null;
    static ChooserOption refreshAction = null;
    static ChooserOption scrollToNextAction = null;
    static ChooserOption historyAction = null;
    static ChooserOption searchAction = null;
    static ChooserOption moreMenuAction = null;
    static ChooserOption aboutAction = null;
    private WebPane mainView;
    private ChoiceDialog activeDialog = null;
    private FileChooserDialog fileChooser = null;
    private File currentDirectory = null;
    public String currentQuery = null;
    private Settings settings = new Settings(new XmlDict());
    private final Random random = FDLibrary.getRandom();
    private ArrayList pendingItems = new ArrayList<>(0);
    private Runnable pendingAction = null;
    private WebPane sideView = null;
    private boolean loading = false;
    private int languageIndex = -1;
    private boolean showingAllMatches = false;
    private String[] matchIds = null;
    private String[] searchResults = null;
    private boolean hasSearchResults = false;
    private boolean initialized;
    private ArrayList popups;
    private ArrayList overlays;
    private ArrayList panels;
    private ArrayList menuLayers;
    private boolean nightMode;
    private final Object pendingLock;
    private final ArrayList pendingIds;
    private final HashMap loadedResults;
    public SettingEntry[] settingEntries;
    public ScreenHost host;
    public File appDir;
    private String[] alphaNames;
    private String[] betaNames;
    private String[] bookmarkDates;

    static class ClosedDialogRequest {
        Listeners.VoidCallback target;
        String first;
        String second;

        public ClosedDialogRequest(Listeners.VoidCallback voidCallback, String str, String str2) {
            this.target = voidCallback;
            this.first = str;
            this.second = str2;
        }
    }

    abstract static class SimpleEntry {
        String name;
        String value;

        SimpleEntry(String str, String str2) {
            this.name = str;
            this.value = str2;
        }

        /**
         * Compares against value ignoring case and returns the matching name. If nothing matches,
         * the input is returned unchanged.
         */
        static String lookup(SimpleEntry[] simpleEntryArr, String str) {
            for (SimpleEntry simpleEntry : simpleEntryArr) {
                if (simpleEntry.value.equalsIgnoreCase(str)) {
                    return simpleEntry.name;
                }
            }
            return str;
        }
    }

    /**
     * Cancelling the chooser (index -1) restores the page. Declining the reset confirmation
     * reopens this menu instead.
     */
    public void showCustomizeMenu() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                DictionaryScreen.closeMenus(DictionaryScreen.this);
                final String colors = DictionaryScreen.this.getString("customize_colors");
                final String fonts = DictionaryScreen.this.getString("customize_fonts");
                final String actions = DictionaryScreen.this.getString("customize_actions");
                final String resetAll = DictionaryScreen.this.getString("customize_reset_all");
                ArrayList list = new ArrayList<>();
                list.add(colors);
                list.add(fonts);
                list.add(actions);
                list.add(resetAll);
                final String[] items = (String[]) list.toArray(new String[0]);
                DictionaryScreen.this.showChooser(new Listeners.IntCallback() {
                    @Override
                    public void onIndex(int index) {
                        if (index != -1) {
                            String selected = items[index];
                            if (colors.equals(selected)) {
                                DictionaryScreen.customizeColors(DictionaryScreen.this);
                            }
                            if (fonts.equals(selected)) {
                                DictionaryScreen.customizeFonts(DictionaryScreen.this);
                            }
                            if (actions.equals(selected)) {
                                DictionaryScreen.customizeActions(DictionaryScreen.this);
                            }
                            if (resetAll.equals(selected)) {
                                DictionaryScreen.this.confirm(new Listeners.BooleanCallback() {
                                    @Override
                                    public void onToggle(boolean confirmed) {
                                        if (confirmed) {
                                            DictionaryScreen.resetCustomizations(DictionaryScreen.this);
                                            DictionaryScreen screen = DictionaryScreen.this;
                                            screen.showToast(screen.getString("customize_reset_all_defaults_message"));
                                            DictionaryScreen.restorePage(DictionaryScreen.this);
                                            return;
                                        }
                                        DictionaryScreen.this.showCustomizeMenu();
                                    }
                                }, resetAll, DictionaryScreen.this.getString("customize_reset_all_message"));
                            }
                            return;
                        }
                        DictionaryScreen.restorePage(DictionaryScreen.this);
                    }
                }, DictionaryScreen.this.getString("customize_title"), items);
            }
        });
    }

    /**
     * The html is escaped for a single-quoted JavaScript string, but id is inserted as is, so it
     * must not contain a quote or a backslash.
     */
    public void setElement(String id, String html) {
        runScript("setElement('" + id + "','" + Strings.escapeJs(html) + "');");
    }

    public void setElementValue(String id, String text) {
        setElement(id, Html.forElement(id, text));
    }

    /**
     * The nightMode field changes only if the host accepts the change. Otherwise it keeps its old
     * value and a "not available" toast is shown.
     */
    public void setNightMode(boolean enabled) {
        host.hideKeyboard();
        if (host.applyNightMode(enabled)) {
            nightMode = enabled;
            reloadLicense();
            return;
        }
        showToast(getString("not_available"));
    }

    /**
     * The Random is shared, so access is serialized on the instance itself.
     */
    public int nextRandomInt() {
        synchronized (random) {
            return random.nextInt();
        }
    }

    public long nextRandomLong() {
        synchronized (random) {
            return random.nextLong();
        }
    }

    public void postUpdate() {
        runLater(new UpdateTask(this));
    }

    public void setListIndex(int index) {
        runScript("setListIndex(" + index + ");");
    }

    /**
     * Handles the back key in a fixed order of precedence: custom back actions, transient UI,
     * popups, overlays, panels, menu layers, the choice dialog, the file chooser, the Message,
     * Settings and Properties pages, and finally history. Only the first match is handled. Returns
     * false only when nothing was closed and moving back in history returned 0.
     */
    public boolean onBackPressed() {
        // A configured back action whose index is not 0 replaces the whole chain below, including
        // closing dialogs.
        if (ChooserOption.indexOf(SettingEntries.find(settingEntries, "BackButtonActions").value) != 0) {
            performActions("BackButtonActions");
            return true;
        }
        if (dismissTransient()) {
            return true;
        }
        if (popups.size() != 0) {
            closePopup();
            return true;
        }
        if (overlays.size() != 0) {
            closeOverlay();
            return true;
        }
        if (panels.size() != 0) {
            closePanel();
            return true;
        }
        if (menuLayers.size() != 0) {
            closeMenuLayer();
            return true;
        }
        if (activeDialog != null) {
            closeChoiceDialog(null);
            return true;
        }
        if (fileChooser != null) {
            closeFileChooser(null);
            return true;
        }
        if (isPageShown("Message")) {
            getPage("Message").close();
            return true;
        }
        if (isPageShown("Settings")) {
            closeSettings();
            return true;
        }
        if (isPageShown("Properties")) {
            closeProperties();
            refreshLayout();
            return true;
        }
        return goBackInHistory() != 0;
    }

    public void setBusy(boolean busy) {
        loading = busy;
    }

    public String getNotFoundMessage(String word, boolean first, boolean second) {
        // The count argument picks one of four forms, 0 to 3. For example, first=true and
        // second=false gives 1*2 + 0 = 2. The word is cut to 32 characters and trimmed first.
        return formatLocalized("not_found_message", (first ? 1 : 0) * 2 + (second ? 1 : 0), true, false,
                Texts.truncate(word, 32, false).trim());
    }

    public void onPause() {}

    public void onResume() {}

    public void searchFor(String query) {
        setQuery(query);
        startSearch(query);
    }

    /**
     * Returns true when the URL is taken over here and false when the view should handle it
     * itself.
     */
    public boolean handleUrl(final String url) {
        if (url.startsWith("fm://")) {
            runLater(new Runnable() {
                @Override
                public void run() {
                    DictionaryScreen.this.openFile(Strings.decodeUrl(url.substring(5).split(",")[0]));
                }
            });
            return true;
        }
        // A link to the current page that differs only by a "#" fragment, or only by letter case,
        // is not reopened. For example, ".../page#sec" while on ".../page" returns false.
        if (!getCurrentUrl().equalsIgnoreCase(Texts.cutAt(url, new char[]{'#'}, false, true))
                && UrlPatterns.WEB_URL.matcher(url).matches()) {
            runLater(new Runnable() {
                @Override
                public void run() {
                    DictionaryScreen.this.openUrl(url);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The entries vary with the current state, so a choice is mapped back by comparing the
     * selected label, not by its position. All menu labels must therefore be distinct, or one
     * selection would trigger several branches.
     */
    public void showMoreMenu() {
        host.hideKeyboard();
        ArrayList list = new ArrayList<>();
        // Stop is offered only while an action is pending, and the match entries only while match
        // ids exist.
        if (pendingAction != null) {
            list.add(menuStop);
        }
        if (matchIds != null) {
            list.add(menuNextMatch);
        }
        if (matchIds != null) {
            list.add(showingAllMatches ? menuHideAllMatches : menuShowAllMatches);
        }
        if (searchResults != null || hasSearchResults) {
            list.add(menuSearchResults);
        }
        list.add(isNightMode() ? menuExitNightMode : menuEnterNightMode);
        list.add(menuHomepage);
        list.add(menuExtras);
        list.add(menuRefresh);
        list.add(menuGoBack);
        list.add(menuGoForward);
        list.add(menuAddBookmark);
        list.add(menuDeleteBookmark);
        list.add(menuHistory);
        list.add(menuRefreshPages);
        list.add(menuResetAllData);
        list.add(menuAddToExternalDictionary);
        list.add(menuSaveAndReturn);
        list.add(settings.fullscreen ? menuExitFullscreen : menuEnterFullscreen);
        list.add(settings.keepScreenOn ? menuScreenOnDisable : menuScreenOnEnable);
        list.add(menuShare);
        list.add(menuCustomize);
        list.add(menuSettings);
        list.add(menuStartPage);
        list.add(menuAbout);
        final String[] items = (String[]) list.toArray(new String[0]);
        showChooser(new Listeners.IntCallback() {
            @Override
            public void onIndex(int index) {
                if (index != -1) {
                    String selected = items[index];
                    if (DictionaryScreen.menuStop.equals(selected)) {
                        DictionaryScreen.stopPendingAction(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuNextMatch.equals(selected)) {
                        DictionaryScreen.findNextMatch(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuShowAllMatches.equals(selected)
                            || DictionaryScreen.menuHideAllMatches.equals(selected)) {
                        DictionaryScreen.toggleAllMatches(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuSearchResults.equals(selected)) {
                        DictionaryScreen.showSearchResults(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuEnterNightMode.equals(selected)) {
                        DictionaryScreen.this.setNightMode(true);
                    }
                    if (DictionaryScreen.menuExitNightMode.equals(selected)) {
                        DictionaryScreen.this.setNightMode(false);
                    }
                    if (DictionaryScreen.menuHomepage.equals(selected)) {
                        DictionaryScreen screen = DictionaryScreen.this;
                        DictionaryScreen.navigateTo(screen, DictionaryScreen.getHomePage(screen), false);
                    }
                    if (DictionaryScreen.menuExtras.equals(selected)) {
                        DictionaryScreen screen = DictionaryScreen.this;
                        DictionaryScreen.showExtras(screen, DictionaryScreen.getHomePage(screen));
                    }
                    if (DictionaryScreen.menuRefresh.equals(selected)) {
                        DictionaryScreen.refreshPage(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuGoBack.equals(selected)) {
                        DictionaryScreen.moveHistory(DictionaryScreen.this, -1);
                    }
                    if (DictionaryScreen.menuGoForward.equals(selected)) {
                        DictionaryScreen.moveHistory(DictionaryScreen.this, 1);
                    }
                    if (DictionaryScreen.menuAddBookmark.equals(selected)) {
                        DictionaryScreen.addBookmark(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuDeleteBookmark.equals(selected)) {
                        DictionaryScreen.deleteBookmark(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuHistory.equals(selected)) {
                        DictionaryScreen.this.showHistory();
                    }
                    if (DictionaryScreen.menuRefreshPages.equals(selected)) {
                        DictionaryScreen.refreshPages(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuResetAllData.equals(selected)) {
                        DictionaryScreen.this.resetAllData();
                    }
                    if (DictionaryScreen.menuAddToExternalDictionary.equals(selected)) {
                        DictionaryScreen.addToExternalDictionary(DictionaryScreen.this, false);
                    }
                    if (DictionaryScreen.menuSaveAndReturn.equals(selected)) {
                        DictionaryScreen.saveAndReturn(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuEnterFullscreen.equals(selected)
                            || DictionaryScreen.menuExitFullscreen.equals(selected)) {
                        DictionaryScreen.toggleFullscreen(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuScreenOnDisable.equals(selected)
                            || DictionaryScreen.menuScreenOnEnable.equals(selected)) {
                        DictionaryScreen.toggleKeepScreenOn(DictionaryScreen.this);
                    }
                    if (DictionaryScreen.menuShare.equals(selected)) {
                        DictionaryScreen screen = DictionaryScreen.this;
                        DictionaryScreen.share(screen, DictionaryScreen.getSelectedText(screen));
                    }
                    if (DictionaryScreen.menuCustomize.equals(selected)) {
                        DictionaryScreen.this.showCustomizeMenu();
                    }
                    if (DictionaryScreen.menuSettings.equals(selected)) {
                        DictionaryScreen.this.openSettings();
                    }
                    if (DictionaryScreen.menuStartPage.equals(selected)) {
                        DictionaryScreen.this.openStartPage();
                    }
                    if (DictionaryScreen.menuAbout.equals(selected)) {
                        DictionaryScreen.this.showAbout();
                    }
                }
            }
        }, getString("menu_more"), items);
    }

    /**
     * Messages are queued and shown one at a time. A null callback is replaced with a no-op, so
     * queued requests always have a target.
     */
    public void showMessageDialog(final Listeners.VoidCallback callback, final String title, final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                DictionaryScreen.messageQueueOf(DictionaryScreen.this).add(new ClosedDialogRequest(callback == null
                        ? new Listeners.VoidCallback() {
                            @Override
                            public void onDone() {}
                        } : callback, title, message));
                // Only the request that made the queue non-empty starts the display. Later
                // requests wait until earlier ones are closed.
                if (DictionaryScreen.messageQueueOf(DictionaryScreen.this).size() == 1) {
                    DictionaryScreen.showNextMessage(DictionaryScreen.this);
                }
            }
        });
    }

    public ProgressListener createProgressListener() {
        return new ProgressListener() {
            @Override
            public void onFinished(boolean success) {
                DictionaryScreen.this.hideProgress();
            }

            @Override
            public void onProgress(long done, long total) {
                // The listener passes itself so the progress display can tell apart the sources
                // reporting progress.
                DictionaryScreen.this.updateProgress(this, done, total);
            }

            @Override
            public void onMessage(String message) {
                DictionaryScreen.this.showStatus(message, -1);
            }

            @Override
            public void onStart() {
                DictionaryScreen.this.showProgress(this);
            }
        };
    }

    public void openUrl(String url) {
        runLater(new OpenUrlTask(this, url));
    }

    /**
     * Blocks the caller until the scheduled DictionaryLoadTask has finished, then returns whatever
     * result the task stored under its request id, or null if it stored none. Detected languages
     * are only computed when sourceLanguage or targetLanguage is null; otherwise both array slots
     * stay null.
     */
    public XmlDict loadDictionary(File file, boolean replace, String title, String info, String sourceLanguage,
            String targetLanguage, boolean quiet) {
        // The name list is static, so it is built once and shared by every screen.
        if (cachedNames == null) {
            cachedNames = Environment.toNames(Environment.list());
        }
        // With no title, the file name without its extension becomes the dictionary name.
        String name = title != null ? title : FileUtils.getBaseName(file.getName());
        String[] languages = new String[2];
        if (sourceLanguage == null || targetLanguage == null) {
            if (LanguageDetector.isEnabled()) {
                String fileName = file.getName();
                String parentName;
                if (file.getParentFile() != null) {
                    parentName = file.getParentFile().getName();
                } else {
                    parentName = null;
                }
                // The guess uses the file name plus "/" and the parent folder name, when there is
                // a parent.
                LanguageGuess[] guesses = LanguageGuess.guess(new StringBuilder().append(fileName)
                        .append(parentName != null ? "/" + parentName : "").toString());
                languages[0] = guesses[0].code;
                LanguageGuess second = guesses[1];
                // With no second guess, the target language falls back to "en".
                languages[1] = second != null ? second.code : "en";
                // Monolingual and thesaurus files get the same language on both sides.
                if (new MonolingualFormat().matches(file) || new ThesaurusFormat().matches(file)) {
                    languages[1] = languages[0];
                }
            } else {
                languages[0] = "en";
                languages[1] = "en";
            }
        }
        refreshLayout();
        // The bound Integer.MAX_VALUE keeps the id in the range 0 to MAX_VALUE - 1, so it is never
        // negative.
        int requestId = FDLibrary.getRandom().nextInt(Integer.MAX_VALUE);
        // The id has to be registered before the task is scheduled. If the task finished and
        // removed it first, a late add would leave it in the list and the poll below would never
        // end.
        synchronized (pendingLock) {
            pendingIds.add(Integer.valueOf(requestId));
        }
        runLater(new DictionaryLoadTask(this, replace, requestId, name, info, file, sourceLanguage, languages,
                targetLanguage, quiet));
        // Poll until the load task has removed its id from the pending list.
        Waiter waiter = new Waiter(false);
        do {
            waiter.pause(100L);
            synchronized (pendingLock) {
                waiter.setDone(!pendingIds.contains(requestId));
            }
        } while (waiter.isWaiting());
        XmlDict result;
        // The result is read and removed under the same lock, so loadedResults does not keep
        // entries for finished requests.
        synchronized (pendingLock) {
            result = (XmlDict) loadedResults.get(requestId);
            loadedResults.remove(Integer.valueOf(requestId));
        }
        return result;
    }

    public void detachViews() {
        mainView.setClient(null);
        sideView.setClient(null);
    }

    public void addMessage(String title, String html, String buttonText, String pageName, String target) {
        StringBuilder builder = new StringBuilder();
        builder.append("<div class=\"message ");
        builder.append(getThemeClass());
        builder.append("\">");
        builder.append("<div class=\"message_title\">");
        builder.append(getTranslator().translate(Html.escape(title == null ? "Info" : title)));
        builder.append("</div>");
        builder.append("<div>");
        builder.append(html);
        builder.append("</div>");
        if (buttonText != null) {
            builder.append("<br><center>");
            builder.append("<button onclick=\"send('nav://");
            builder.append(target);
            builder.append("');\">");
            builder.append(buttonText);
            builder.append("</button>");
            builder.append("</center>");
        }
        StringBuilder message = builder.append("</div><br>");
        getPage(pageName).addHtml(message.toString());
    }

    public void onDestroy() {}

    public void showToast(String text) {
        showToastMessage(text, false);
    }

    /**
     * The text is gathered on a separate thread, and the dialog is posted back through runLater. A
     * negative memory figure from the platform is shown as "not available".
     */
    public void showAbout() {
        Threads.start(new Runnable() {
            @Override
            public void run() {
                FDLibrary.releaseMemory();
                String notAvailable = DictionaryScreen.this.getString("not_available");
                StringBuilder builder = new StringBuilder();
                builder.append(AppInfo.getVersionText());
                builder.append("\n");
                String editionInfo = DictionaryScreen.getEditionInfo(DictionaryScreen.this);
                if (editionInfo != null) {
                    builder.append(editionInfo);
                    builder.append("\n");
                }
                StringBuilder withHeader = builder.append("\n").append(DictionaryScreen.this.getString("about_system_info"))
                        .append("\n");
                String systemInfo = DictionaryScreen.platform.getSystemInfo();
                StringBuilder withSystemInfo = withHeader.append(systemInfo == null ? notAvailable : systemInfo)
                        .append("\n").append("\n").append(DictionaryScreen.this.getString("about_memory_in_use"))
                        .append("\n");
                long memoryInUse = DictionaryScreen.platform.getMemoryInUse();
                StringBuilder withMemory = withSystemInfo
                        .append(memoryInUse >= 0L ? FDLibrary.formatSize(memoryInUse) : notAvailable).append("\n")
                        .append("\n").append(DictionaryScreen.this.getString("about_max_memory")).append("\n");
                long maxMemory = DictionaryScreen.platform.getMaxMemory();
                final StringBuilder text = withMemory
                        .append(maxMemory >= 0L ? FDLibrary.formatSize(maxMemory) : notAvailable).append("\n")
                        .append("\n").append(DictionaryScreen.this.getString("about_config_location")).append("\n")
                        .append(DictionaryScreen.describePath(DictionaryScreen.getConfigLocation(DictionaryScreen.this)))
                        .append("\n").append("\n").append(DictionaryScreen.this.getString("about_app_data_location"))
                        .append("\n")
                        .append(DictionaryScreen.describePath(DictionaryScreen.getAppDataLocation(DictionaryScreen.this)));
                DictionaryScreen.this.runLater(new Runnable() {
                    @Override
                    public void run() {
                        DictionaryScreen.this.showMessageDialog(null, DictionaryScreen.menuAbout, text.toString());
                    }
                });
            }
        }, menuAbout);
    }

    public int getZoomLevel() {
        return settings.zoomLevel;
    }

    /**
     * Direction 1 runs the swipe-right actions and 2 runs the swipe-left actions; other values do
     * nothing. Always returns false, so the gesture is never reported as consumed.
     */
    public boolean onSwipe(int direction) {
        if (settings.swipeGestures) {
            if (direction != 1) {
                if (direction != 2) {
                    return false;
                }
                performActions("SwipeLeftActions");
            } else {
                performActions("SwipeRightActions");
            }
        }
        return false;
    }

    public void showToastMessage(final String text, final boolean longDuration) {
        runLater(new Runnable() {
            @Override
            public void run() {
                // A long toast stays for 3500 ms and a short one for 2000 ms.
                DictionaryScreen.evaluateScript(DictionaryScreen.this,
                        new StringBuilder().append("showToast('").append(Strings.escapeJs(text)).append("',")
                        .append(longDuration ? 3500 : 2000).append(");").toString());
            }
        });
    }

    public void enterLicense() {
        promptText(new Listeners.StringCallback() {
            @Override
            public void onText(String text) {
                DictionaryScreen.this.applyLicense(text);
            }
        }, getString("buy_enter_license_title"), getString("buy_enter_license_message"));
    }

    /**
     * Same quoting rule as setElement: only the html is escaped.
     */
    public void addElement(String id, String html) {
        runScript("addElement('" + id + "','" + Strings.escapeJs(html) + "');");
    }

    /**
     * A null or empty code is ignored without a message. A valid code is stored before the license
     * is reloaded, so the reload and the "licenseStatusChanged" broadcast both see the new value.
     */
    public void applyLicense(String code) {
        if (code != null && code.length() != 0) {
            if (LicenseValidator.isValid(code)) {
                host.storeValue("LicenseCode", code);
                reloadLicense();
                events.broadcast("licenseStatusChanged");
                refreshPurchaseState();
                showMessageDialog(null, getString("buy_thanks_title"), getString("buy_thanks_message"));
                return;
            }
            showToast(getString("buy_error_invalid_license"));
        }
    }

    public String getString(String key) {
        return lookupString(key, false);
    }

    public void addContainer(String parentId, String id) {
        addElement(parentId, "<div id=\"" + id + "\"></div>");
    }

    /**
     * The action runs after a fixed 2000 ms delay through the host.
     */
    public void runDelayed(final Runnable action) {
        host.postDelayed(new Task() {
            @Override
            public void execute() {
                action.run();
            }
        }, 2000L);
    }

    public String formatString(String key, int count, Object... args) {
        return formatLocalized(key, count, false, false, args);
    }

    public void openStartPage() {
        openPage(settings.startPage);
    }

    public void showList(String[] items) {
        showStringList(items, false, -1);
    }

    /**
     * The unchecked cast lets a checked exception leave a method that does not declare it. This
     * never returns normally. The return type only allows callers to write "throw sneakyThrow(e)"
     * so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class ChoiceDialog extends MultipleChooser {
        public Listeners.ChoiceListener callback;

        public ChoiceDialog(String str, String[] strArr, String str2, Listeners.ChoiceListener choiceListener,
                boolean showCancel, boolean showFilter) {
            // With no button label given, the default "OK" string is used.
            super(str, strArr, str2 == null ? DictionaryScreen.this.getString("dialog_ok") : str2,
                    DictionaryScreen.this.getString("dialog_cancel"), showCancel, showFilter);
            this.callback = choiceListener;
            setItems(strArr);
        }
    }

    /**
     * Each directory entered pushes the current page offset onto dirStack, and goUp pops it again.
     * This way returning to a folder restores the page the user was on.
     */
    class FileChooserDialog extends MultipleChooser {
        public String currentPath;
        private String selectionKey = null;
        private LinkedList dirStack = new LinkedList<>();
        public Listeners.FilesCallback callback;
        public String startPath;
        public boolean multiSelect;
        public boolean foldersOnly;
        public FileFilter filter;
        public boolean allowEmpty;

        public FileChooserDialog(String str, String str2, Listeners.FilesCallback filesCallback, boolean multiSelect,
                boolean foldersOnly, FileFilter fileFilter, boolean showCancel, boolean showFilter,
                boolean allowEmpty) {
            super(str, null, str2 == null ? DictionaryScreen.this.getString("dialog_select") : str2,
                    DictionaryScreen.this.getString("dialog_cancel"), showCancel, showFilter);
            this.title = str;
            this.callback = filesCallback;
            this.startPath = DictionaryScreen.platform.getDefaultPath();
            this.multiSelect = multiSelect;
            this.foldersOnly = foldersOnly;
            this.filter = fileFilter == null ? FileUtils.createFilter(null, null, true, true) : fileFilter;
            this.allowEmpty = allowEmpty;
        }

        @Override
        public void setItems(String[] strArr) {
            super.setItems(strArr);
            // The key depends on the absolute path and the item count (0 for null). For example,
            // "/data" with 12 items hashes "/data-12", so it changes whenever the folder or its
            // size changes.
            this.selectionKey = Strings.hashOf(new StringBuilder().append(getCurrentFile().getAbsolutePath())
                    .append("-").append(strArr != null ? strArr.length : 0).toString());
        }

        public boolean enterDirectory(String str) {
            File file = new File(str);
            // A directory whose listFiles() returns null cannot be browsed and is refused just
            // like an unreadable one.
            if (file.canRead() && file.isDirectory() && file.listFiles() != null) {
                this.dirStack.addLast(pageOffset);
                this.currentPath = str;
                this.pageOffset = 0;
                setItems(null);
                return true;
            }
            DictionaryScreen screen = DictionaryScreen.this;
            screen.showToast(screen.getString("multiple_chooser_browse_to_folder_error_message"));
            return false;
        }

        /**
         * An id from the item list maps to that item's path. The selection key stands for the
         * current folder itself, and anything else gives null.
         */
        public File fileForName(String str) {
            for (int i = 0; i < this.itemIds.length; i++) {
                if (Objects.equals(str, this.itemIds[i])) {
                    return new File(this.items[i]);
                }
            }
            if (getSelectionKey().equals(str)) {
                return getCurrentFile();
            }
            return null;
        }

        public File getCurrentFile() {
            if (this.currentPath != null) {
                return new File(this.currentPath);
            }
            return DictionaryScreen.getBrowseDirectory(DictionaryScreen.this);
        }

        public String getSelectionKey() {
            return this.selectionKey;
        }

        /**
         * When startPath is set, moving up is limited to folders that FileUtils.isAncestor accepts
         * for that root. With no saved offset, the parent opens at offset 0.
         */
        public boolean goUp() {
            File currentFile = getCurrentFile();
            File root;
            if (this.startPath != null) {
                root = new File(this.startPath);
            } else {
                root = null;
            }
            File parentFile = currentFile.getParentFile();
            if (parentFile != null && parentFile.canRead() && (root == null || FileUtils.isAncestor(root, parentFile))) {
                this.currentPath = parentFile.getAbsolutePath();
                this.pageOffset = this.dirStack.isEmpty() ? 0 : ((Integer) this.dirStack.removeLast()).intValue();
                setItems(null);
                return true;
            }
            DictionaryScreen screen = DictionaryScreen.this;
            screen.showToast(screen.getString("multiple_chooser_browse_to_updir_error_message"));
            return false;
        }

        /**
         * If the current path is no longer a directory, browsing falls back to the default browse
         * directory. An offset past the end is reset, for example offset 40 with 12 files becomes
         * 0.
         */
        public void refreshSelection(File[] fileArr) {
            swapLabels();
            if (!getCurrentFile().isDirectory()) {
                this.currentPath = DictionaryScreen.getBrowseDirectory(DictionaryScreen.this).getAbsolutePath();
            }
            if (fileArr != null && this.pageOffset >= fileArr.length) {
                this.pageOffset = 0;
            }
        }
    }

    public static class LanguageEntry {
        public File file;
        public XmlDict properties;

        public LanguageEntry(File file2, XmlDict xmlDict) {
            this.file = file2;
            this.properties = xmlDict;
        }

        /**
         * Returns the first entry whose "lang_code" equals str exactly, with case counted. Returns
         * null for a null array or when nothing matches.
         */
        public static LanguageEntry findByLangCode(LanguageEntry[] languageEntryArr, String str) {
            if (languageEntryArr != null) {
                for (LanguageEntry languageEntry : languageEntryArr) {
                    String string = languageEntry.properties.getString("lang_code", null);
                    if (string != null && string.equals(str)) {
                        return languageEntry;
                    }
                }
            }
            return null;
        }
    }

    static class NamedEntry extends SimpleEntry {
        NamedEntry(String str, String str2) {
            super(str, str2);
        }
    }

    static class ButtonEntry extends SettingEntry {
        ButtonEntry(String str, String str2, String str3, String str4) {
            super(str, str2, str3, str4);
        }
    }
}
