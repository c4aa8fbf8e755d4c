package app.ui;

import app.core.Named;
import app.dict2.DictionaryManager;
import app.dict2.FieldEntry;
import app.dict3.RenderContext;
import app.disk.DiskList;
import app.disk.XmlDict;
import app.exec.UiTask;
import app.files.ProgressTask;
import com.cyrezo.fora.kernel.FDLibrary;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import locale.Language;
import util.Constants;
import util.Importer;
import util.Strings;
import app.text2.SearchTextUtils;
import app.text2.TextHelper;
import wiki.markup.HtmlEscaper;

public class DictionaryScreen implements Named, Importer {

    /**
     * Wraps article titles in the "article_title" span.
     */
    public static class TitleFormatter implements RenderContext {

        @Override
        public String getOpenMarkup() {
            return "<span class=\"article_title\">";
        }

        @Override
        public String getCloseMarkup() {
            return "</span>";
        }

        /**
         * The text is inserted unescaped. The callers in this class HTML-escape it first.
         */
        @Override
        public String formatHeadword(final String text) {
            return getOpenMarkup() + text + getCloseMarkup();
        }

    }

    public static String appTitle;
    public static String busyText;
    public static String languageLabel;
    public static String chooserTitle;
    public static String cancelLabel;
    public static String deleteLabel;
    public static String disableLabel;
    public static String settingsTitle;
    public static String exportLabel;
    public static String menuPrivacy;
    public static String optionsTitle;
    public static String exitTitle;
    public static String bookmarksTitle;
    public static String okLabel;
    public static String errorTitle;
    public static String aboutLabel;
    public static String loadFailedTitle;
    public static String infoTitle;

    public static WordIndex platform = null;
    private static Language[] languageOptions = Language.loadAll();

    /**
     * Static fields initialize in textual order, so this must stay after languageOptions.
     */
    private static String[] languageNames = Language.toDisplayNames(DictionaryScreen.languageOptions);

    public static String blankMessage = null;

    /**
     * showPrivacyPolicy sorts this array in place.
     */
    private static String[] defaultLanguages = new String[] {"en"};

    static ChooserOption clearHistoryAction = null;

    static ChooserOption loadTask = null;

    static ChooserOption editMode = null;

    static ChooserOption bookmarksAction = null;

    static ChooserOption addBookmarkOption = null;

    static ChooserOption refreshTask2 = null;

    static ChooserOption showHistoryOption = null;

    static ChooserOption searchTask = null;

    static ChooserOption cancelTask = null;

    static ChooserOption helpAction = null;

    static ChooserOption aboutAction = null;
    static ChooserOption[] allItems = new ChooserOption[0];
    static String[][] labelTable;

    private boolean historyEnabled;
    private int currentIndex;
    private int selectedIndex;
    private DictionaryManager bookmarkStore;
    private ChoiceDialog activeDialog = null;
    private long startTime = System.currentTimeMillis();
    private Settings appSettings = new Settings(new XmlDict());

    private final Random random = FDLibrary.getRandom();
    private Runnable pendingAction = null;
    private long lastUpdateTime = System.currentTimeMillis();
    private DictionaryManager cacheStore = null;
    private boolean busy = false;
    private boolean loading = false;
    private long lastModified = -1L;
    private String lastPageName = null;
    /**
     * Elements are cast to FieldEntry wherever they are read.
     */
    private ArrayList history = new ArrayList<>(); // FieldEntry items
    private ArrayList bookmarkItems = new ArrayList<>();
    private String[] browseFiles = null;
    private long lastOpTime = -1L;
    private String[] dictNames = null;
    private XmlDict localStrings = null;
    private XmlDict fallbackStrings = null;
    private final int maxResults;
    private boolean autoSave;
    private Dialogs.VoidCallback closeCallback;
    private Dialogs.StringCallback currentListener;
    private boolean needsReload;
    private boolean inProgress;
    private String currentTitle2;
    private ArrayList bookmarks;
    private boolean closing;
    private long historyEndTime;
    private int actionIndex;
    public SettingEntry[] actionList;
    public BrowserBridge host;


    private String[] alphaNames;


    private String[] betaNames;


    private String[] bookmarkDates;


    /**
     * Lists history entries for the current page name. With showExact false every history entry is
     * offered; with true only entries whose word matches lastPageName after normalizing and
     * transliterating both sides. lastPageName must be non-null whenever history is non-empty.
     */
    private void showSearchResults(boolean showExact) {
        if (history.size() != 0) {
            host.clearHistory();

            final ArrayList matches = new ArrayList<>(history.size());

            final String queryKey = SearchTextUtils.transliterate(Strings.normalize(lastPageName.trim()));

            ArrayList items = history;
            for (Object item : items) {
                FieldEntry entry = (FieldEntry) item;

                // The query key is computed once, outside the loop, so each entry only needs its
                // own word normalized and transliterated.
                if ((!showExact)
                        || queryKey.equals(SearchTextUtils.transliterate(Strings.normalize(entry.word)))) {
                    matches.add(entry);
                }
            }


            if (matches.size() != 0) {
                String[] labels = new String[matches.size()];
                for (int i = 0; i < labels.length; i++) {
                    FieldEntry entry = (FieldEntry) matches.get(i);
                    labels[i] = entry.word + " - " + entry.source;
                }

                // A chooser may still be open from an earlier action, so it is dismissed before a
                // new one is queued.
                if (actionIndex != 0) {
                    chooseNone();
                }

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        enqueueChooserWithOptions(new Dialogs.IntCallback() {
                            @Override
                            public void onIndex(int index) {
                                // The open-chooser count drops on every callback, including a
                                // cancel (-1). This balances the increment made after the chooser
                                // is enqueued.
                                setOpenChoosers(DictionaryScreen.this, getOpenChoosers(DictionaryScreen.this) - 1);

                                // Index -1 means the chooser was dismissed. The bound check also
                                // ignores any index outside the captured matches list.
                                if ((index != -1)
                                        && (index < matches.size())) {
                                    final String word = ((FieldEntry) matches.get(index))
                                            .reading;

                                    // With foldable articles the entry is opened first. The scroll
                                    // then waits for runLater's 100 ms delay so that it runs after
                                    // openOption.
                                    if (getSettings(DictionaryScreen.this).foldableArticles) {
                                        openOption(DictionaryScreen.this, word, false);

                                        runLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollToId(word);
                                            }
                                        });
                                    } else {
                                        scrollToId(word);
                                    }
                                }
                            }
                        }, getLastPageName(DictionaryScreen.this) + " (" + matches.size() + ")", labels, null, true);

                        // The count rises only after the chooser has been enqueued. The callback
                        // above undoes it.
                        setOpenChoosers(DictionaryScreen.this, getOpenChoosers(DictionaryScreen.this) + 1);
                    }
                });
            } else {
                if (actionIndex != 0) {
                    chooseNone();
                }

                // If there are no exact hits, exact matching is switched off again. This is posted
                // via runSoon, so it happens after the error is shown.
                showError(getString("no_exact_results"));

                runSoon(new Runnable() {
                    @Override
                    public void run() {
                        setExactMatch(DictionaryScreen.this, false);
                    }
                });
            }
        } else {
            showError(blankMessage);
        }
    }


    /**
     * Renders one page of disk-list entries as HTML. dayIndexes holds ascending entry positions
     * where a new day starts, and a divider is written before each of them. For example, {0, 3}
     * with 5 entries puts dividers before entries 0 and 3. Only one divider is emitted per entry,
     * so a repeated index shifts the later dividers by one entry.
     */
    private void showDiskList(final DiskList.Entry[] entries, final int[] dayIndexes, final String title) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (entries.length != 0) {
                    StringBuilder sb = new StringBuilder();

                    sb.append("<div class=\"").append(getListStyle())
                            .append("\">")
                            .append("<div")
                            .append("><b>")
                            .append(getTitleFormatter(DictionaryScreen.this).formatHeadword(HtmlEscaper.escape(getListTitle(DictionaryScreen.this) + ((title != null) ? ": " + title + " (" + entries.length + ")" : ""))))
                            .append("</b></div>")
                            .append("<br>");

                    // index2 walks dayIndexes alongside i and is never reset, so dayIndexes must
                    // be sorted.
                    for (int i = 0, index2 = 0; i < entries.length; i++) {
                        DiskList.Entry entry = entries[i];

                        if ((index2 < dayIndexes.length) && (i >= dayIndexes[index2])) {
                            index2++;

                            sb.append("<div class=\"day_divider\"><big style=\"vertical-align: top;\">")
                                    .append("\u25bc")
                                    .append("</big> ")
                                    .append(FDLibrary.formatDate(entry.timestamp))
                                    .append("</div>");
                        }

                        // The delete command carries the entry's timestamp. The entry text is
                        // JS-escaped for the onclick and HTML-escaped for display.
                        sb.append("<div>")
                                .append("<span class=\"mouse_friendly\" onclick=\"send('nav://dlist://delete,")
                                .append(entry.timestamp)
                                .append("');\">")
                                .append("\u2297")
                                .append("</span>")
                                .append("&nbsp;&nbsp;")
                                .append("<a href=\"#")
                                .append(getRandom(DictionaryScreen.this).nextInt(Integer.MAX_VALUE))
                                .append("\" onclick=\"fora_click(event,'")
                                .append(Strings.escapeJs(entry.text))
                                .append("'); return false;\">")
                                .append("<big>")
                                .append(HtmlEscaper.escape(entry.text))
                                .append("</big>")
                                .append("</a>")
                                .append("<br>")
                                .append("<div style=\"color:#808080;\">")
                                .append(HtmlEscaper.escape(FDLibrary.formatDateTime(entry.timestamp)))
                                .append("</div>")
                                .append("</div>")
                                .append("<br>");
                    }

                    sb.append("<center>");

                    // A null title means paged browsing, so prev/next buttons are shown. Counts
                    // are 1-based: pageIndex 0 with offset 20 and 10 entries reads "1/n
                    // (21-30/total)". A non-null title shows a single button that sends reload.
                    if (title == null) {
                        sb.append("<button onclick=\"send('nav://dlist://previous');\">")
                                .append("&nbsp;&nbsp;")
                                .append("&larr;")
                                .append("&nbsp;&nbsp;")
                                .append("</button>")
                                .append("<button onclick=\"send('nav://dlist://options');\">")
                                .append(1 + getPageIndex(DictionaryScreen.this))
                                .append("/")
                                .append(getPageCount(DictionaryScreen.this))
                                .append(" (")
                                .append(1 + getItemOffset(DictionaryScreen.this))
                                .append("-")
                                .append(getItemOffset(DictionaryScreen.this) + entries.length)
                                .append("/")
                                .append(getItemCount(DictionaryScreen.this))
                                .append(")")
                                .append("</button>")
                                .append("<button onclick=\"send('nav://dlist://next');\">")
                                .append("&nbsp;&nbsp;")
                                .append("&rarr;")
                                .append("&nbsp;&nbsp;")
                                .append("</button>");
                    } else {
                        sb.append("<button onclick=\"send('nav://dlist://reload');\">")
                                .append(HtmlEscaper.escape(getString("bookmarks_done")))
                                .append("</button>");
                    }

                    sb.append("</center>")
                            .append("</div>");

                    sb.append("<br>");

                    getPageOf(DictionaryScreen.this, "DiskList").setHtml(sb.toString());
                } else {
                    // An empty page closes the view. In paged mode this means the end of the list
                    // was passed; otherwise the list has nothing in it.
                    getPageOf(DictionaryScreen.this, "DiskList").close();

                    showError((title == null) ? getString("bookmarks_no_more_items") : blankMessage);
                }
            }
        });
    }

    /**
     * Text that is empty or only whitespace is never stored. The entry is stamped with the time of
     * adding.
     */
    private void addBookmark() {
        String text = currentQueryOrPage();

        if (text.trim().length() != 0) {
            DiskList.addEntry(getBookmarkFile(),
                    new DiskList.Entry(System.currentTimeMillis(), text),
                    new BookmarksAddTask(DictionaryScreen.this, text));
        }
    }



    private RenderContext createTitleFormatter() {
        return new TitleFormatter();
    }


    /**
     * Moves back by exactly one page size; dispatchDialog redraws from the new offset.
     */
    private void showPreviousPage(MultipleChooser chooser) {
        chooser.itemsOffset -= chooser.pageSize;
        dispatchDialog(chooser);
    }


    /**
     * If getNames returns null, nothing is shown. The file chooser is redrawn only when select
     * accepts the chosen root.
     */
    private void chooseRoots() {
        final String[] roots = platform.getNames();

        if (roots != null) {
            enqueueChooser(new Dialogs.IntCallback() {
                   @Override
                   public void onIndex(int index) {
                       if (index != -1) {
                           if (getFileChooser(DictionaryScreen.this).select(roots[index])) {
                               showFileChooser(getFileChooser(DictionaryScreen.this));
                           }
                       }
                   }
               }, getString("multiple_chooser_roots_title"), roots);
        }
    }


    private void goToPreviousOccurrence() {
        runScript("previousOccurrence();");
    }

    /**
     * Builds the settings form. titles, descriptions, types and values are parallel arrays: index
     * i in each belongs to the same setting, so they must all have the same length and order. Rows
     * are numbered 0 to 11, and element ids are idPrefix + "_" + i.
     */
    private void showSettings(Settings settings) {
        StringBuilder sb = new StringBuilder();
        StringBuilder scriptBuilder = new StringBuilder();

        String idPrefix = FDLibrary.randomString();


        sb.append("<div class=\"").append("settings ").append(getBorderStyle(false)).append("\">")
                .append("<div style='margin: 3px;'>").append(createTitleFormatter().formatHeadword(HtmlEscaper.escape(settingsTitle))).append("</div>")
                .append("<br>");


        String[] titles = new String[] {
                getString("settings_app_lang_title"),
                getString("settings_suggestions_title"),
                getString("settings_split_layout_title"),
                getString("settings_split_layout_percent_title"),
                getString("settings_font_size_title"),
                getString("settings_popup_size_title"),
                getString("settings_foldable_title"),
                getString("settings_folded_by_default_title"),
                getString("settings_show_images_by_default_title"),
                getString("settings_gestures_title"),
                getString("settings_night_mode_title"),
                getString("settings_persistent_history_title")
        };

        String[] descriptions = new String[] {
                getString("settings_app_lang_description"),
                getString("settings_suggestions_description"),
                getString("settings_split_layout_description"),
                getString("settings_split_layout_percent_description"),
                getString("settings_font_size_description"),
                getString("settings_popup_size_description"),
                getString("settings_foldable_description"),
                getString("settings_folded_by_default_description"),
                getString("settings_show_images_by_default_description"),
                getString("settings_gestures_description"),
                getString("settings_night_mode_description"),
                getString("settings_persistent_history_description")
        };

        // 1 = checkbox, 2 = number with +/- buttons, 6 = language picker
        int[] types = new int[] {6, 1, 1, 2, 2, 2, 1, 1, 1, 1, 1, 1};

        String[] values = new String[] {
                settings.language,
                (settings.suggest ? "checked" : ""),
                (!settings.wideLayout ? "" : "checked"),
                (String.valueOf(settings.wideLayoutSplit)),
                (String.valueOf(settings.fontSize)),
                (String.valueOf(settings.popupSize)),
                (settings.foldableArticles ? "checked" : ""),
                (settings.foldedArticles ? "checked" : ""),
                (settings.loadImages ? "checked" : ""),
                (settings.gestures ? "checked" : ""),
                (settings.nightMode ? "checked" : ""),
                (settings.persistentHistory ? "checked" : "")
        };

        // Any index listed here gets display:none. Hidden rows are still read by the save script,
        // so positions in the saved string do not shift.
        Integer[] hiddenIndexes = new Integer[0];

        for (int i = 0; i < titles.length; i++) {
            String name = HtmlEscaper.escape(titles[i]);
            String description = HtmlEscaper.escape(descriptions[i]);
            String value = values[i];
            int type = types[i];
            boolean hide = Constants.contains(hiddenIndexes, i);
            String name2 = idPrefix + "_" + i;
            // Alternating rows use the settingEven / settingOdd styles.
            boolean evenEntry = (i % 2 == 0);

            String handler = "";

            // Clicking a checkbox row's text cell toggles the box, so the whole row acts as the
            // control.
            if (type == 1) {
                handler = "$(\"" + name2 + "\").checked = !$(\"" + name2 + "\").checked;";
            }


            sb.append("<div style='" + (hide ? "display: none; " : "") + "margin-right: 5px;'>")
                    .append("<table id='").append(idPrefix).append("' class='")
                    .append((evenEntry ? "settingEven" : "settingOdd"))
                    .append(" fill_parent'>")
                    .append("<tr class='fill_parent'>")
                    .append("<td onclick='").append(handler).append("'>")
                    .append("<div style='padding: 3px; font-weight: bold;'>").append(name).append("</div>")
                    .append("<div style='padding: 3px;'>").append(description).append("</div>")
                    .append("</td>")
                    .append("<td>");

            String wrapperId = FDLibrary.randomString();

            sb.append("<span id='").append(wrapperId).append("' style='text-align: center; vertical-align: middle; white-space: nowrap;'>");
            // One setParentWidth call is queued per wrapper. They run after setHtml, once the
            // wrappers exist in the page.
            scriptBuilder.append("setParentWidth('").append(wrapperId).append("');").append("\n");


            // For checkboxes, value is either "checked" or empty, and it is written straight into
            // the input tag as an attribute.
            if (type == 1) {
                sb.append("<span style='font-size: larger;'>")
                        .append("<input id='")
                        .append(name2)
                        .append("' type='checkbox' name='' value='' ")
                        .append(value)
                        .append("/>")
                        .append("</span>");
            } else if (type == 2) {
                // The +/- buttons change the number only in the page, by 1 per click and with no
                // range limit. The new value is read back only on save.
                sb.append("<button onclick='$(\"")
                        .append(name2)
                        .append("\").innerText = ")
                        .append("String(parseInt($(\"")
                        .append(name2)
                        .append("\").innerText) - 1);'>")
                        .append("&nbsp;&nbsp;")
                        .append("-")
                        .append("&nbsp;&nbsp;")
                        .append("</button>")
                        .append("<span id='")
                        .append(name2)
                        .append("' class='settingNumber'>")
                        .append(value)
                        .append("</span>")
                        .append("<button onclick='$(\"")
                        .append(name2)
                        .append("\").innerText = ")
                        .append("String(parseInt($(\"")
                        .append(name2)
                        .append("\").innerText) + 1);'>")
                        .append("&nbsp;&nbsp;")
                        .append("+")
                        .append("&nbsp;&nbsp;")
                        .append("</button>");
            } else if (type == 6) {
                sb.append("<span id='")
                        .append(name2)
                        .append("' lang-code='")
                        .append(value)
                        .append("' style='font-weight: bold; text-align: center; vertical-align: middle'>")
                        .append(Language.findByCode(value).getDisplayName())
                        .append("</span>")
                        .append("<button style='margin-left: 10px;' onclick=\"send('nav://")
                        .append("settingsLanguage").append(name2).append(",'")
                        .append(" + String($('").append(name2).append("')")
                        .append(".getAttribute('lang-code')));\">")
                        .append(HtmlEscaper.escape(getString("settings_language_widget_change_button_text")))
                        .append("</button>");
            }


            sb.append("</span>")
                    .append("</td>")
                    .append("</tr>")
                    .append("</table>")
                    .append("</div>")

                    .append("<br>");
        }

        StringBuilder sb2 = new StringBuilder();

        for (int i = 0; i < titles.length; i++) {
            String name2 = idPrefix + "_" + i;
            int type = types[i];

            if (type == 1) {
                sb2.append("String($('").append(name2).append("').checked)");
            } else if (type == 2) {
                sb2.append("String($('").append(name2).append("').innerText)");
            } else if (type == 6) {
                sb2.append("String($('").append(name2).append("').getAttribute('lang-code'))");
            }

            if (i != titles.length - 1) {
                sb2.append(" + ','").append(" + ");
            }
        }

        String[] buttonLabels = TextHelper.padAll(new String[] { getString("dialog_cancel"), getString("dialog_defaults"), getString("dialog_save") });

        sb.append("<center>")
                .append("<button onclick=\"send('nav://").append("settingsCancel").append("');\">").append(buttonLabels[0]).append("</button>")
                .append("<button onclick=\"send('nav://").append("settingsRestore").append("');\">").append(buttonLabels[1]).append("</button>")
                .append("<button onclick=\"send('nav://").append("settingsSave").append("' + (").append(sb2).append("));\">").append(buttonLabels[2]).append("</button>")
                .append("</center>")
                .append("</div>")
                .append("<br>");


        // setHtml must come first, because the width script looks up elements that this HTML
        // creates.
        getPage("Settings").setHtml(sb.toString());
        runScript(scriptBuilder.toString());
    }

    /**
    * Shows a progress message.
    *
    * @param message The message to be shown.
    */
    public void showMessage(final String message, final int p) {
        reportProgress(message, null, p);
    }

    public void runDelayed(final Runnable task, long delayMs) {
        host.postDelayed(new UiTask() {
            @Override
            public void execute() {
                task.run();
            }
        }, delayMs);
    }

    /**
     * Reads from localStrings first. When that yields null, the same name is looked up again with
     * retry set, which reads fallbackStrings.
     */
    public String lookupString(String name, boolean retry) {
        String value = null;

        value = (retry ? fallbackStrings : localStrings)
                .getStringOrDefault(name, null);

        return ((value != null) ? value : lookupString(name, true));
    }


    /**
     * Shows the privacy policy as a dialog.
     *
     * @param languageCode The privacy policy language code.
     */
    public void showPrivacyPolicy(String languageCode) {
        // The array is sorted in place because binarySearch needs sorted input.
        Arrays.sort(defaultLanguages);

        if (Arrays.binarySearch(defaultLanguages, languageCode) >= 0) {
            try {
                StringWriter writer = new StringWriter();

                // A read failure is only logged, and no dialog appears.
                StreamUtils.copy(TextReaders.reader(openAsset("privacy-" + languageCode + ".txt"), Importer.CHARSET), writer);

                queueMessage(null, menuPrivacy, writer.toString());
            } catch (Exception e) {
                FDLibrary.logThrowable(e);
            }
        } else {
            // Codes outside defaultLanguages fall back to "en", which is the only entry the array
            // starts with.
            showPrivacyPolicy("en");
        }
    }

    /**
     * Only the first 10000 values are kept, and browseFiles stores that truncated array. The list
     * is cached on the host only for single-dismiss lists shown while busy.
     */
    public void showStringList(String[] values, boolean multiDismiss, int startPosition) {
        if (values.length > 10000) {
            String[] temp = new String[10000];

            System.arraycopy(values, 0, temp, 0, temp.length);

            values = temp;
        }


        if ((!multiDismiss) && busy) {
            host.cacheList(values);
        }

        runScript("showList('" + Strings.escapeJs(TextHelper.joinLines(values)) + "',"

                + busy + "," + multiDismiss + ","

                + startPosition + ");");

        browseFiles = values;
    }

    /**
     * Posts the task to the host.
     *
     * @param task The task (code) to perform.
     */
    public void runOnUi(final Runnable task) {
        host.post(new UiTask() {
            @Override
            public void execute() {
                task.run();
            }
        });
    }


    public void hideProgress() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setLoadCallback(DictionaryScreen.this, null);

                evalScript(DictionaryScreen.this, "hideProgress();");
            }
        });
    }

    /**
     * Runs the task on the host after a fixed 100 ms delay.
     */
    public void runLater(final Runnable task) {
        host.postDelayed(new UiTask() {
            @Override
            public void execute() {
                task.run();
            }
        }, 100L);
    }


    /**
     * Flags the beginning of a progress activity.
     *
     * @param value Identifies the activity.
     * @param callback Cancellation callback.
     */
    public void beginLoading(final long value, final Runnable callback) {
        // If a different activity is already running with its own cancel callback, that callback
        // is run before being replaced. A call with the same value replaces it without running it.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if ((callback != null) && (getLoadCallback(DictionaryScreen.this) != null) && (getLastActivity(DictionaryScreen.this) != value)) {
                    getLoadCallback(DictionaryScreen.this).run();
                }

                setLoadCallback(DictionaryScreen.this, callback);
                setLastActivity(DictionaryScreen.this, value);
                setLastUpdate(DictionaryScreen.this, System.currentTimeMillis());


                removeItem(getNavCommandNames()[3]);

                addElement(getFrameId(DictionaryScreen.this), getLabels(DictionaryScreen.this)[3]);


                // The page's progress view receives true only when a cancel callback is
                // registered.
                evalScript(DictionaryScreen.this, "showProgress(" + (DictionaryScreen.getLoadCallback(DictionaryScreen.this) != null) + ");");

                setLastAccess(DictionaryScreen.this, System.currentTimeMillis());
            }
        });
    }

    /**
     * The task size serves as the activity identifier. Two tasks of equal size are therefore
     * treated as the same activity, and the earlier one is not cancelled.
     */
    public void beginLoadingEntry(final ProgressTask task) {
        beginLoading(task.getSize(), task);
    }

    /**
     * Shows the history list, or reports that persistent history is disabled.
     */
    public void showHistory() {
        // When history is enabled, the paging state is reset to the start and the list is shown
        // without a title, which turns on prev/next paging.
        if (appSettings.persistentHistory) {
            historyEnabled = false;
            currentIndex = 0;
            selectedIndex = -1;

            showHistoryList(null);
        } else {
            // When history is disabled, the stored history file is deleted, and the notice is
            // posted to the UI only after the delete callback runs.
            DiskList.deleteFile(historyFile(), new Runnable() {
                @Override
                public void run() {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            queueMessage(null, getString("history_not_enabled_title"), getString("history_not_enabled_message"));
                        }
                    });
                }
            });
        }
    }


    /**
     * When work is pending, a wait of 3000 ms follows if stopBackgroundWork returns true, and 0 ms
     * otherwise. After the wait, if isSelectionActive is still true, the user must confirm before
     * closing.
     */
    public void requestExit() {
        if (hasPendingWork()) {
            final long duration = (stopBackgroundWork() ? 3*1000L : 0L);

            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSelectionActive(DictionaryScreen.this)) {
                        enqueueApproval(new Dialogs.BooleanCallback() {
                            @Override
                            public void onToggle(boolean checked) {
                                if (checked) {
                                    closeWithTimeout();
                                }
                            }
                        }, getString("exit_not_responding_title"), getString("exit_not_responding_message"));
                    } else {
                        closeWithTimeout();
                    }
                }
            }, duration);
        } else {
            closeWithTimeout();
        }
    }

    public void showDurationRemaining(final ProgressTask task, final long value, final long size) {
        if (task.isEnabled()) {
            // Negative estimates are clamped to 0 before formatting. A disabled task shows only
            // the percentage.
            final long estimate = Math.max(0L, task.estimateRemaining(value, size));

            reportProgress(null, formatString("duration_remaining", -1, FDLibrary.formatDuration(0L, estimate)), ProgressTask.percent(value, size));
        } else {
            showMessage(null, ProgressTask.percent(value, size));
        }
    }
}
