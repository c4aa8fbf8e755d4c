package app.ui;

import app.common.Named;
import app.dict3.RenderContext;
import app.disk.XmlDict;
import app.platform.Platform;
import app.text2.TextHelper;
import com.cyrezo.fora.kernel.FDLibrary;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;
import util.Strings;
import util.Suggestion;
import wiki.markup.HtmlEscaper;

public class DictionaryScreen implements Named, Suggestion {

    public static String busyHtml;
    public static String baseCss;
    public static String bodyHtml;
    public static String jsPrefix;
    public static String backLabel;
    public static String bookmarkText;
    public static String appTitle2;
    public static String blankMessage = null;
    static String[][] labelTable;
    public static String bookmarksTitle;
    public static String chooserError;
    public static String chooserOption;
    public static String chooserHeader;
    public IndexTable host;
    public File appDir;
    static final ChooserOption noneAction = new ChooserOption("None", "none");
    static ChooserOption clearHistoryAction = null;
    static ChooserOption editMode = null;
    /** All known chooser options, looked up by id. */
    static ChooserOption[] allItems = new ChooserOption[0];
    private String[] alphaNames;
    private String[] betaNames;
    private String[] bookmarkDates;
    private long historyStartTime;
    private long historyEndTime;
    private File currentDirectory = null;
    private ChoiceDialog activeDialog = null;
    private FileChooserDialog busyTask = null;

    public static class TitleFormatter implements RenderContext {
        @Override
        public String getOpenMarkup() {
            return "<span class=\"article_title\">";
        }

        @Override
        public String getCloseMarkup() {
            return "</span>";
        }

        @Override
        public String formatHeadword(String headword) {
            return getOpenMarkup() + headword + getCloseMarkup();
        }
    }

    abstract static class SettingEntry {
        String name;
        String key;
        String value;
        String template;

        SettingEntry(String myName, String myKey, String myValue, String myTemplate) {
            name = myName;
            key = myKey;
            value = myValue;
            template = myTemplate;
        }

        static String toHtml(SettingEntry[] entries) {
            StringBuilder html = new StringBuilder();
            for (SettingEntry entry : entries) {
                if (entry.value.length() != 0 && entry.template.length() != 0) {
                    // replaceAll treats value as a replacement string, so '$' and '\' in it are
                    // read as group references and escapes, not copied literally. Entries with an
                    // empty value or template are skipped, which always leaves out CacheEntry
                    // instances since they are built with "" for both.
                    html.append(entry.template.replaceAll("#VALUE#", entry.value));
                    html.append("\n");
                }
            }
            // Returns null, not an empty string, when no entry produced output.
            if (html.length() != 0) {
                return html.toString();
            } else {
                return null;
            }
        }

        /**
         * The first entry with this key and a non-empty integer value wins. The result is -1 when
         * there is none.
         */
        static int getPageFontSize(SettingEntry[] entries) {
            for (SettingEntry entry : entries) {
                if ("PageFontSize".equals(entry.key)) {
                    String size = entry.value;
                    if (size.length() != 0 && TextHelper.isInteger(size)) {
                        return Integer.parseInt(size);
                    }
                }
            }
            return -1;
        }

        static String getLayoutBordersColor(SettingEntry[] entries) {
            for (SettingEntry entry : entries) {
                if ("LayoutBordersColor".equals(entry.key)) {
                    String size = entry.value;
                    if (size.length() != 0) {
                        return size;
                    }
                }
            }
            return null;
        }
    }

    static class ChooserSelection {
        /**
         * none|none|none, with every list holding just noneAction. It is the result findSelection
         * gives when no CacheEntry has the key.
         */
        static final ChooserSelection DEFAULT = parse(formatTriple(noneAction, noneAction, noneAction));

        /**
         * Three option lists, encoded as "first|second|third", each list joined with '#'.
         */
        ChooserOption[] primaryOptions;
        ChooserOption[] secondaryOptions;
        ChooserOption[] tertiaryOptions;

        ChooserSelection(ChooserOption[] one, ChooserOption[] two, ChooserOption[] three) {
            primaryOptions = one;
            secondaryOptions = two;
            tertiaryOptions = three;
        }

        /**
         * Input must hold one segment or at least three. String.split drops trailing empty
         * segments, so "a||" counts as one segment. A single segment fills the second and third
         * lists with noneAction. Two segments, as in "a|b|", make toks[2] throw.
         */
        static ChooserSelection parse(String value) {
            String[] toks = value.split(Pattern.quote("|"));
            if (toks.length == 1) {
                ChooserOption option = noneAction;
                return new ChooserSelection(ChooserOption.parseList(toks[0]), new ChooserOption[]{option}, new ChooserOption[]{option});
            } else {
                return new ChooserSelection(ChooserOption.parseList(toks[0]), ChooserOption.parseList(toks[1]), ChooserOption.parseList(toks[2]));
            }
        }

        static String formatTriple(ChooserOption first, ChooserOption second, ChooserOption third) {
            ChooserSelection multi = new ChooserSelection(new ChooserOption[]{first}, new ChooserOption[]{second}, new ChooserOption[]{third});
            return encode(multi);
        }

        static String encode(ChooserSelection multi) {
            return ChooserOption.encodeList(multi.primaryOptions) + "|" + ChooserOption.encodeList(multi.secondaryOptions) + "|" + ChooserOption.encodeList(multi.tertiaryOptions);
        }

        /**
         * Only CacheEntry instances are searched, and their title is parsed, so an empty value
         * falls back to the labelTable default.
         */
        static ChooserSelection findSelection(SettingEntry[] entries, String key) {
            for (SettingEntry entry : entries) {
                if (entry instanceof CacheEntry) {
                    CacheEntry cacheEntry = (CacheEntry) entry;
                    if (cacheEntry.key.equals(key)) {
                        return parse(cacheEntry.getTitle());
                    }
                }
            }
            return DEFAULT;
        }
    }

    static class ChooserOption {
        String label;
        String id;

        ChooserOption(String l, String i) {
            label = l;
            id = i;
        }

        static int countNonNone(ChooserOption[] options) {
            int count = 0;
            for (ChooserOption option : options) {
                if (!option.equals(noneAction)) {
                    ++count;
                }
            }
            return count;
        }

        /**
         * split never yields null. An input made only of '#' yields no tokens, and the list then
         * falls back to noneAction, so the result always has at least one element. Unknown ids map
         * to noneAction through findById.
         */
        static ChooserOption[] parseList(String value) {
            ArrayList list = new ArrayList();
            for (String tok : value.split(Pattern.quote("#"))) {
                list.add(findById(tok));
            }
            if (list.size() == 0) {
                list.add(noneAction);
            }
            return (ChooserOption[]) list.toArray(new ChooserOption[0]);
        }

        static String encodeOne(ChooserOption one) {
            return encodeList(new ChooserOption[]{one});
        }

        /**
         * Joins ids with '#', so ids "a" and "b" encode as "a#b". An empty array encodes as
         * noneAction's id.
         */
        static String encodeList(ChooserOption[] options) {
            if (options.length != 0) {
                StringBuilder out = new StringBuilder();
                int l = options.length;
                for (int i = 0; i < l; i++) {
                    out.append(options[i].id);
                    if (i != l - 1) {
                        out.append("#");
                    }
                }
                return out.toString();
            } else {
                return noneAction.id;
            }
        }

        static ChooserOption findById(String id) {
            for (ChooserOption option : allItems) {
                if (option.id.equals(id)) {
                    return option;
                }
            }
            return noneAction;
        }

        static String[] getLabels(ChooserOption[] options) {
            return getLabelsNumbered(options, false);
        }

        static String[] getLabelsNumbered(ChooserOption[] options, boolean numbered) {
            int l = options.length;
            String[] out = new String[l];
            for (int i = 0; i < l; i++) {
                out[i] = (numbered ? (i + 1 + ". ") : "") + options[i].label;
            }
            return out;
        }

        /**
         * Walks backwards so each removal only shifts entries already visited. The result may be
         * empty, and encodeList turns an empty array into noneAction's id.
         */
        static ChooserOption[] removeNone(ArrayList list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (((ChooserOption) list.get(i)).equals(noneAction)) {
                    list.remove(i);
                }
            }
            return (ChooserOption[]) list.toArray(new ChooserOption[0]);
        }

        /**
         * Options are equal when their ids match, whatever their labels. countNonNone,
         * containsOption and removeNone all compare through this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChooserOption that = (ChooserOption) o;
            return id.equals(that.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    static class CacheEntry extends SettingEntry {
        boolean multiSelection;
        int flags;

        CacheEntry(String myName, String myKey) {
            this(myName, myKey, true);
        }

        CacheEntry(String myName, String myKey, boolean set) {
            // 2 | 4 | 8 = 14 sets the desktop, Android and iOS bits that isAvailable tests, so
            // such an entry is available on all three.
            this(myName, myKey, set, 2 | 4 | 8);
        }

        CacheEntry(String myName, String myKey, boolean set, int f) {
            super(myName, myKey, "", "");
            multiSelection = set;
            flags = f;
        }

        static boolean containsOption(ChooserOption[] options, ChooserOption needle) {
            for (ChooserOption option : options) {
                if (option.equals(needle)) return true;
            }
            return false;
        }

        static String formatOptions(String title, ChooserOption[] options, String indent) {
            StringBuilder html = new StringBuilder();
            html.append(indent);
            html.append(title);
            html.append(":\n");
            for (ChooserOption option : options) {
                html.append(indent);
                html.append(indent);
                html.append(option.label);
                html.append("\n");
            }
            return html.toString().trim();
        }

        /**
         * Only acts on the "ToolbarButton5Actions" entry, and only when the option is in none of
         * the three lists. The option is appended to the primary list and any noneAction
         * placeholder there is dropped. Writing the encoding into value makes later getTitle calls
         * return it instead of the labelTable default.
         */
        static void addToolbarOption(CacheEntry entry, ChooserOption option) {
            if ("ToolbarButton5Actions".equals(entry.key)) {
                ChooserSelection selection = ChooserSelection.parse(entry.getTitle());
                if (!containsOption(selection.primaryOptions, option)
                        && !containsOption(selection.secondaryOptions, option)
                        && !containsOption(selection.tertiaryOptions, option)
                ) {
                    ArrayList list = new ArrayList(Arrays.asList(selection.primaryOptions));
                    list.add(option);
                    selection.primaryOptions = ChooserOption.removeNone(list);
                    entry.value = ChooserSelection.encode(selection);
                }
            }
        }

        /**
         * The secondary and tertiary lists appear only for multi-selection entries.
         */
        String buildHtml(String h1, String h2, String h3) {
            ChooserSelection multi = ChooserSelection.parse(getTitle());
            StringBuilder html = new StringBuilder();
            html.append(name);
            html.append("\n");
            // The indent is four non-breaking spaces. String.trim only strips characters up to
            // U+0020, so this leading indent survives the trim calls below while the trailing
            // newline does not.
            String s = TextHelper.repeat(4, '\u00a0');
            html.append(formatOptions(h1, multi.primaryOptions, s));
            html.append("\n");
            if (isMultiSelection()) {
                html.append(formatOptions(h2, multi.secondaryOptions, s));
                html.append("\n");
                html.append(formatOptions(h3, multi.tertiaryOptions, s));
                html.append("\n");
            }
            return html.toString().trim();
        }

        /**
         * A non-empty value wins. Otherwise labelTable supplies the default, with row[0] matched
         * against key and row[1] returned, so labelTable must be set before this runs on an entry
         * with an empty value. If no row matches, the title is noneAction's id.
         */
        String getTitle() {
            if (value.length() != 0) {
                return value;
            }
            for (String[] row : labelTable) {
                if (row[0].equals(key)) {
                    return row[1];
                }
            }
            return noneAction.id;
        }

        /**
         * Each platform checks its own bit. A platform that is none of the three is never
         * available.
         */
        boolean isAvailable() {
            if (Platform.isDesktop()) {
                return (flags & 2) != 0;
            } else if (Platform.isAndroid()) {
                return (flags & 4) != 0;
            } else if (Platform.isIos()) {
                return (flags & 8) != 0;
            }
            return false;
        }

        boolean isMultiSelection() {
            return multiSelection;
        }
    }

    static class ValueSetting extends SettingEntry {
        ValueSetting(String myName, String myKey, String myValue, String myTemplate) {
            super(myName, myKey, myValue, myTemplate);
        }
    }

    static abstract class LabeledChoice {
        String translated;
        String key;

        LabeledChoice(String l, String k) {
            translated = l;
            key = k;
        }

        /**
         * Keys match case-insensitively. With no match, the key itself is returned.
         */
        static String lookupTranslation(LabeledChoice[] values, String key) {
            for (LabeledChoice val : values) {
                if (val.key.equalsIgnoreCase(key)) {
                    return val.translated;
                }
            }
            return key;
        }
    }

    static class NamedSet extends NamedTable {
        NamedSet(String n, String[][] t) {
            super(n, t);
        }
    }

    static abstract class NamedTable {
        String name;
        String[][] rows;

        NamedTable(String n, String[][] t) {
            name = n;
            rows = t;
        }
    }

    static class ChooseRequest {
        Listeners.IntCallback item;
        String title;
        String[] values;
        String suffix;

        public ChooseRequest(Listeners.IntCallback c, String t, String[] l, String extra) {
            item = c;
            title = t;
            values = l;
            suffix = extra;
        }
    }

    static class ActionRequest {
        Listeners.BooleanCallback action;
        String first;
        String second;

        public ActionRequest(Listeners.BooleanCallback bc, String f, String s) {
            this.action = bc;
            this.first = f;
            this.second = s;
        }
    }

    static class LayoutRequest {
        Listeners.StringCallback layout;
        String first;
        String second;
        String third;

        public LayoutRequest(Listeners.StringCallback sc, String f, String s, String t) {
            layout = sc;
            first = f;
            second = s;
            third = t;
        }
    }

    static class ClosedDialogRequest {
        Listeners.VoidCallback target;
        String first;
        String second;

        public ClosedDialogRequest(Listeners.VoidCallback c, String f, String s) {
            this.target = c;
            this.first = f;
            this.second = s;
        }
    }

    static class FileBatch {
        XmlDict settings;
        File[] files;

        public FileBatch(XmlDict s, File[] f) {
            this.settings = s;
            this.files = f;
        }
    }

    abstract class MultipleChooser {
        public String title;
        public String[] items;
        public String firstLabel;
        public String secondLabel;
        public boolean multiSelection;
        public boolean ordered;
        public int pageOffset = 0;
        public int pageSize = 50;
        public String[] itemIds = null;
        public String itemIdList = null;

        public MultipleChooser(String t, String[] _items, String l, String r, boolean multi, boolean order) {
            title = t;
            items = _items;
            firstLabel = l;
            secondLabel = r;
            multiSelection = multi;
            ordered = order;
        }

        /**
         * Returns -1 when no id matches.
         */
        public int indexOfItem(String filterIndex) {
            for (int i = 0; i < itemIds.length; i++)
                if (Objects.equals(filterIndex, itemIds[i])) return i;
            return -1;
        }

        public StringBuilder buildHtml() {
            StringBuilder buf = new StringBuilder();
            // File choosers get Home and Options buttons. The Show button is added only on desktop
            // or when FDLibrary.isCatalyst is set.
            if (this instanceof FileChooserDialog) {
                buf.append("<button onclick=\"send('nav://fileChooserHome');\">");
                buf.append(HtmlEscaper.escape(getString("multiple_chooser_home")));
                buf.append("</button>");
                if (Platform.isDesktop() || FDLibrary.isCatalyst) {
                    buf.append("<button onclick=\"showMultipleChooserItem('fileChooserShow','");
                    buf.append(((FileChooserDialog) this).getShowItemId());
                    buf.append("');\">");
                    buf.append(HtmlEscaper.escape(getString("multiple_chooser_show")));
                    buf.append("</button>");
                }
                buf.append("<button onclick=\"send('nav://fileChooserOptions');\">");
                buf.append(HtmlEscaper.escape(getString("multiple_chooser_options")));
                buf.append("</button>");
            }
            if (multiSelection) {
                // The status starts at 0 selected out of the full item count.
                buf.append("<button id=\"multipleChooserStatus\">0 / ");
                buf.append(items.length);
                buf.append("</button>");

                String[] labels = TextHelper.padAll(new String[]{
                        getString("dialog_all"), getString("dialog_none")
                });

                buf.append("<button onclick=\"selectAllMultipleChooser();\">");
                buf.append(HtmlEscaper.escape(labels[0])); // "All"
                buf.append("</button>");

                buf.append("<button onclick=\"selectNoneMultipleChooser();\">");
                buf.append(HtmlEscaper.escape(labels[1])); // "None"
                buf.append("</button>");
            }
            return buf;
        }

        public int getPageNumber() {
            return (pageOffset / pageSize) + 1;
        }

        public String[] getItems() {
            return items;
        }

        /**
         * 1-based and inclusive. With pageOffset 50 and 120 items this gives "51-100/120".
         */
        public String getPageInfo() {
            return (pageOffset + 1) + "-" + Math.min(pageOffset + pageSize, items.length) + "/" + items.length;
        }

        /**
         * Rounds up: 120 items with pageSize 50 give 3 pages. With no items the count is 0, so
         * goToPage then always returns false.
         */
        public int getPageCount() {
            return (items.length / pageSize) + (items.length % pageSize == 0 ? 0 : 1);
        }

        /**
         * Page numbers are 1-based. Page 3 with pageSize 50 sets pageOffset to 100.
         */
        public boolean goToPage(int pageNumber) {
            if (pageNumber <= 0 || pageNumber > getPageCount()) {
                return false;
            }
            pageOffset = (pageNumber - 1) % getPageCount() * pageSize;
            return true;
        }

        /**
         * Appending the index means equal items still feed different strings to Strings.toId. The
         * ids are joined with commas inside a single-quoted script argument. The chooser is
         * initialized before its ids and selection mode are sent. A null list clears the ids and
         * sends no script, and indexOfItem needs a non-null list set first.
         */
        public void setItems(String[] items2) {
            items = items2;
            if (items != null) {
                itemIds = new String[items.length];
                for (int i = 0; i < itemIds.length; i++) {
                    itemIds[i] = Strings.toId(items[i] + "-" + i);
                }
                StringBuilder idsBuf = new StringBuilder();
                for (int i = 0; i < itemIds.length; i++) {
                    idsBuf.append(itemIds[i]);
                    if (i != itemIds.length - 1) {
                        idsBuf.append(",");
                    }
                }
                itemIdList = idsBuf.toString();

                runDisplayScript(DictionaryScreen.this, "initializeMultipleChooser();");
                runDisplayScript(DictionaryScreen.this, "setMultipleChooserIds('" + itemIdList + "'," + (ordered ? "true" : "false") + ");");
                runDisplayScript(DictionaryScreen.this, "setMultipleChooserMultiSelection(" + (multiSelection ? "true" : "false") + ");");
            } else {
                itemIds = null;
                itemIdList = null;
            }
        }

        /**
         * Both labels go through padAll together before they trade places.
         */
        public void swapLabels() {
            String[] pair = TextHelper.padAll(new String[]{secondLabel, firstLabel});
            secondLabel = pair[0];
            firstLabel = pair[1];
        }
    }

    public class HistoryEntry {
        public String kind;
        public String name;
        public String value;
        public Runnable onShow;
        public Runnable onHide;

        public HistoryEntry(String k, String l, String v, Runnable s, Runnable h) {
            kind = k;
            name = l;
            value = v;
            onShow = s;
            onHide = h;
        }

        /**
         * Order matters: onHide runs first, then the entry leaves the pending list, then the new
         * last entry is redrawn and its onShow runs. With nothing left, the frame is emptied.
         */
        public void goBack() {
            if (onHide != null) {
                onHide.run();
            }
            // remove relies on equals, which compares names only. It removes the first pending
            // entry with this name, which need not be this instance.
            getPendingList(DictionaryScreen.this).remove(HistoryEntry.this);
            if (getPendingList(DictionaryScreen.this).size() != 0) {
                HistoryEntry last = (HistoryEntry) getPendingList(DictionaryScreen.this).get(getPendingList(DictionaryScreen.this).size() - 1);
                setElementHtml(getFrameToken(DictionaryScreen.this), last.getLabelHtml());
                if (last.onShow != null) {
                    last.onShow.run();
                }
            } else {
                setElementHtml(getFrameToken(DictionaryScreen.this), "");
            }
            // Chooser entries also close the multiple chooser on the page. Every entry scrolls the
            // window back to the top.
            if ("Chooser".equals(kind)) {
                runDisplayScript(DictionaryScreen.this, "dismissMultipleChooser();");
            }
            scrollWindowTo(0, 0);
        }

        public String getLabelHtml() {
            return HtmlEscaper.formatLabel(name, value);
        }

        public void show() {
            setElementHtml(getFrameToken(DictionaryScreen.this), getLabelHtml());
            scrollWindowTo(0, 0);
            if (onShow != null) {
                onShow.run();
            }
        }

        public void setValueAndShow(String s) {
            value = s;
            show();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            HistoryEntry that = (HistoryEntry) o;
            return name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    /**
     * A null or empty selection reaches onFileChosen as null. Beyond the first file, any others
     * are ignored.
     */
    static abstract class SingleFileCallback implements Listeners.FilesCallback {
        public abstract void onFileChosen(File file);

        @Override
        public void onFilesSelected(File[] files) {
            onFileChosen(files == null || files.length == 0 ? null : files[0]);
        }
    }
}
