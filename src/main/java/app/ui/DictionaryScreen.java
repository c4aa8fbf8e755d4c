/*
 * Drives a dictionary application's single web-view screen. It builds HTML and JavaScript strings,
 * sends them through the BrowserBridge host, and turns page callbacks into searches, menus,
 * imports and settings changes. The constructor fixes the startup order: platform setup, cache and
 * native-library extraction, asset copying, preferences, localization files and labels, then an
 * asynchronous chain that creates the main and popup DictionaryManager objects and renders the
 * home page through clearPending. Scripts wait in historyStack until setReady marks the page as
 * loaded. Each of the four modal kinds (message, confirm, choose, prompt) has its own queue, and
 * only the head of a queue is shown. Page layers are HistoryEntry objects in pageHistory, and
 * background operations are tracked by ids in pendingItems under lock; many static helpers take
 * the screen as a parameter and reach its private fields and methods.
 */
package app.ui;

import archive.ArchiveFormats;
import common.Named;
import app.dict2.DictionaryManager;
import app.dict2.DictionaryProfile;
import app.disk.DiskList;
import app.disk.XmlDict;
import app.dictionary.formats.DictionaryFormats;
import app.files2.FileUtils;
import app.files2.StreamUtils;
import locale.Language;
import wiki.markup.HtmlEscaper;
import app.platform.Platform;
import util.BoolHolder;
import util.Importer;
import util.IntHolder;
import util.LongHolder;

import com.cyrezo.fora.kernel.FDLibrary;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;
import app.dict2.FieldEntry;
import app.dict3.RenderContext;
import app.engine.callbacks.FileCallback;
import app.files.ChecksumUtil;
import app.files.ProgressTask;
import app.files2.TextReaders;
import app.text2.SearchTextUtils;
import app.text2.TextHelper;
import app.ui.Listeners.BooleanCallback;
import app.ui.Listeners.IntCallback;
import app.ui.Listeners.StringCallback;
import app.ui.Listeners.VoidCallback;
import detect.LanguageDetector;
import formats.MonolingualFormat;
import formats.ThesaurusFormat;
import encoding.Encodings;
import text.Texts;
import util.Constants;
import util.Flag;
import util.Strings;
import util.Threads;
import util.Waiter;
import web.UrlPatterns;
import web.WebPane;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Objects;
import app.config.options.ExtractionOptions;
import app.config.options.FilterOptions;
import app.config.options.TimedOptions;
import app.dict2.LabeledItem;
import app.engine.callbacks.TaskCallback;
import app.files.FileResolver;
import util.TaskRunner;
import wiki.markup.XmlParsers;
import java.util.Collections;
import app.config.options.SearchOptions;
import app.files2.RangeInputStream;
import lombok.SneakyThrows;
import markup.ColorNormalizer;
import org.xmlpull.v1.XmlPullParser;
import java.util.HashSet;
import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeMap;
import common.Filters;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import app.engine.callbacks.ErrorCallback;
import util.DeleteCounter;

/**
 * The constructor stores each screen in the static instance field, and much state is static and
 * process-wide: platform, dialogs, cacheDir and all localized labels. The static helpers and
 * toPlainText therefore always see the screen constructed last.
 */
public class DictionaryScreen implements Named, Importer
{
	class ChoiceDialog extends MultipleChooser
	{
		public Listeners.IntArrayCallback callback;

		public ChoiceDialog(String caption, String[] items, String okButton, Listeners.IntArrayCallback listener, boolean filterable, boolean multiSelect)
		{
			// The filterable and multiSelect arguments are passed on as MultipleChooser's multi
			// and order parameters, so they end up in multiSelection and ordered respectively. A
			// null okButton takes the localized dialog_ok label; the cancel label is always
			// dialog_cancel.
			super(caption, items, okButton==null ? getString("dialog_ok") : okButton, getString("dialog_cancel"), filterable, multiSelect);
			callback = listener;
			// The super constructor only stores the array. This call builds the item ids and the
			// comma-joined id list, and sends the three chooser setup scripts to the page.
			setItems(items);
		}
	}

	/**
	 * Pairs a localization XML file from the Localization folder with the dictionary that
	 * readLanguageFile parsed from it. loadLanguages builds these entries, and only for files that
	 * carry a non-empty lang_name and lang_code.
	 */
	public static class LanguageEntry
	{
		public File file;
		public XmlDict properties;

		public LanguageEntry(File sourceFile, XmlDict options)
		{
			file = sourceFile;
			properties = options;
		}

		/**
		 * Linear search that returns the first entry whose lang_code equals code exactly, which is
		 * case-sensitive. A null array or no match gives null, and entries without a lang_code are
		 * skipped. The constructor uses the null result to fall back to "en".
		 */
		public static LanguageEntry findByLangCode(LanguageEntry[] entries, String code)
		{
			if (entries != null)
			{
				for (LanguageEntry entry: entries)
				{
					String langCode = entry.properties.getString("lang_code", null);
					if (langCode != null && langCode.equals(code)) return entry;
				}
			}

			return null;
		}
	}

	/**
	 * A colour choice for the colours menu: translated holds the localized name shown to the user
	 * and key holds the CSS colour value, for example "navy".
	 */
	static class ColorOption extends LabeledChoice
	{
		ColorOption(String label, String value)
		{
			super(label, value);
		}
	}

	/**
	 * A colour setting. Its constructor arguments map onto SettingEntry as display name, storage
	 * key (such as "ArticleTitleColor"), current value and CSS template, as initConfigItems passes
	 * them.
	 */
	static class ButtonEntry extends SettingEntry
	{
		ButtonEntry(String label, String value, String hint, String icon)
		{
			super(label, value, hint, icon);
		}
	}

	/**
	 * A named colour preset. Each row is a {storage key, CSS colour} pair that can be copied into
	 * the ButtonEntry values that share the key.
	 */
	static class NamedSet extends NamedTable
	{
		NamedSet(String presetName, String[][] values)
		{
			super(presetName, values);
		}
	}

	/**
	 * A font setting (family or size), built the same way as ButtonEntry. saveCustomizations can
	 * reset these separately through flag bit 4.
	 */
	static class ActionItem extends SettingEntry
	{
		ActionItem(String label, String value, String hint, String icon)
		{
			super(label, value, hint, icon);
		}
	}

	/**
	 * The result of prepareImport for one file: the dictionary properties and any sibling resource
	 * files that were imported with it. A null FileBatch in the batches array means the file is
	 * skipped or the import was cancelled.
	 */
	static class FileBatch
	{
		XmlDict settings;
		File[] files;

		public FileBatch(XmlDict options, File[] fileList)
		{
			settings = options;
			files = fileList;
		}
	}

	public static String text1, text2, text3, text4, text5, text6, text7, text8, text9, text10, text11, text12, text13, text14, text15, text16;
	public static String text17, text18, text19, text20, text21, text22, text23, text24, text25, text26, text27, text28, text29, text30, text31, text32, text33, text34, text35, text36, text37, text38, text39, text40;
	public static String text41, text42, text43, text44, text45, text46, text47, text48, text49, text50, text51, text52, text53, moveDownLabel, text54, text55, text56, text57, text58, text59, text60, text61, text62, text63, text64, text65;
	/**
	 * Set once in the constructor to the app data directory. It is static so that getCacheDir,
	 * getDefaultDirectory and getWorkingDirectoryPath work without a screen reference.
	 */
	private static File cacheDir;
	/**
	 * Parallel arrays. The page templates are read into alphaNames at startup: index 0 is the base
	 * page that clearPending renders and index 3 is the progress block that beginLoading inserts.
	 * The names double as element ids, so homePageNames[2] is the fullscreen element and
	 * homePageNames[3] the progress element.
	 */
	private static final String[] homePages = new String[]{"home.base.html", "home.busy.html", "home.fullscreen.html", "home.progress.html", "home.list.html", "home.popup.html"}, homePageNames=new String[]{"HOME", "BUSY", "FULLSCREEN", "PROGRESS", "LIST", "POPUP"};
	/**
	 * The text of each file is read at startup into betaNames (scripts) and bookmarkDates
	 * (styles), in this order. clearPending adds styles[5], the night stylesheet, only in night
	 * mode.
	 */
	private static final String[] scriptFiles=new String[]{"resources.js", "punycode.js", "charfunk.js", "ascii-folder.js", "base64.js", "scripts-base.js", "scripts.js", "scripts-dialogs.js"}, styleFiles=new String[]{"styles.base.css", "styles.layout.css", "styles.common.css", "styles.classic.css", "styles.modern.css", "styles.night.css"};
	/**
	 * The localization files are copied into the config Localization folder on every start,
	 * overwriting earlier copies. The web view resources are copied into the WebView folder. The
	 * SVG icons in fileIcons are rewritten by clearPending to take the border colour.
	 */
	public static final String[] localizationFiles=new String[]{"strings_de.xml", "strings_en.xml", "strings_tr.xml"}, webViewResources=new String[]{"busy.png", "fm_file.svg", "fm_folder.svg", "fm_updir.svg", "ui_collapsed_foldable.svg", "ui_expanded_foldable.svg", "ui_toggle_foldable.svg"}, fileIcons=new String[]{"fm_file.svg", "fm_folder.svg", "fm_updir.svg", "ui_collapsed_foldable.svg", "ui_expanded_foldable.svg", "ui_toggle_foldable.svg"};

	/**
	 * Accepts directories too, so FileUtils.listFilesRecursive can descend through them. Files
	 * pass when they are .aaf files, a recognized dictionary or affix format, or a supported
	 * archive, and in every case the file must also pass VISIBLE_FILTER.
	 */
	public static final FileFilter dictionaryFileFilter = new FileFilter()
	{
		@Override
		public boolean accept(File file)
		{
			return (file.isDirectory() || FileUtils.matchesAnySuffix(file, new String[]{".aaf"}) || DictionaryFormats.isRecognized(file) || DictionaryFormats.isAffixDictionary(file) || ArchiveFormats.isSupported(file)) && FileUtils.VISIBLE_FILTER.accept(file);
		}
	};
	/**
	 * Built from the supported archive extensions. importFile extracts a chosen file only when
	 * this filter accepts it, and otherwise just resets the host's loading state.
	 */
	public static final FileFilter baseFilter = FileUtils.createFilter(ArchiveFormats.getSupportedExtensions(), null, true, true);
	/**
	 * Built from the ZIP extensions. It is the chooser filter of promptCreateArchive, and loadFile
	 * checks the chosen path against it again.
	 */
	public static final FileFilter createArchiveFilter=FileUtils.createFilter(null, ArchiveFormats.ZIP.getExtensions(), true, true);

	/**
	 * Set at the end of field setup in the constructor; toPlainText and openQuery dereference it,
	 * so they need a constructed screen.
	 */
	public static DictionaryScreen instance=null;
	/**
	 * The host's settings and platform facade. The constructor runs init, sync and load on it in
	 * that order before anything else reads it.
	 */
	public static WordIndex platform = null;
	public static Listeners dialogs=null;
	public static BrowserBridge.StorageApi listener=null;
	/**
	 * Gates openQuery: while false, queries are parked in lastCookie instead of opened.
	 */
	private static boolean logEnabled = false;
	private static String lastCookie = null;
	/**
	 * Charset display names, filled lazily by the first loadDictionary call and shared by all
	 * screens through getSharedNames.
	 */
	private static String[] cachedNames = null;
	/**
	 * Index 0 is the portable runtime library and index 1 the Hunspell library for each desktop
	 * OS; the constructor's two-pass loop picks the name for the running OS by that index.
	 */
	public static final String[] windowsLibs=new String[]{"PortableRuntime.dll", "Hunspell.dll"}, macLibs=new String[]{"libPortableRuntime.dylib", "libHunspell.dylib"}, linuxLibs=new String[]{"libPortableRuntime.so", "libHunspell.so"};

	/**
	 * Loaded when the class initializes, before any screen exists; languageNames holds the
	 * matching display names in the same order.
	 */
	private static Language[] languageOptions = Language.loadAll();
	private static String[] languageNames = Language.toDisplayNames(DictionaryScreen.languageOptions);
	public static String appName = null, displayName = null, shortName = null;
	/**
	 * Languages that have a privacy-policy asset. showPrivacyPolicy sorts the array before each
	 * binary search, and any other code falls back to "en".
	 */
	private static String[] defaultLanguages = new String[]{"en"};

	public static final Pattern wikiUrlPattern=Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)$", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE), wikiOldIdPattern=Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)\\?oldid=[0-9]+$", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE), wikiTitlePattern=Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/\\?title=(.+?)&oldid=[0-9]+$", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);

	/**
	 * The "none" placeholder. initConfigItems replaces its label with the localized text, and
	 * options compare by id, so any option whose id is "none" equals it.
	 */
	static final ChooserOption noneAction = new ChooserOption("None", "none");
	/**
	 * The remaining options stay null until initConfigItems creates them from the current labels;
	 * every loadLabels call recreates them.
	 */
	static ChooserOption searchAction = null;
	static ChooserOption pasteAndSearchAction = null;
	static ChooserOption typeAndSearchAction = null;
	static ChooserOption clearInputAction = null;
	static ChooserOption suggestAction = null;
	static ChooserOption pasteAndSuggestAction = null;
	static ChooserOption spellCheckAndSuggestAction = null;
	static ChooserOption fullTextSearchAction = null;
	static ChooserOption unorderedFullTextSearchAction = null;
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
	static ChooserOption nextOccurrenceAction = null;
	static ChooserOption stopAction = null;
	static ChooserOption addBookmarkAction = null;
	static ChooserOption bookmarksAction = null;
	static ChooserOption overviewAction = null;
	static ChooserOption scrollToTopAction = null;
	static ChooserOption scrollToBottomAction = null;
	static ChooserOption scrollToPreviousAction = null;
	static ChooserOption scrollToNextAction = null;
	static ChooserOption findInPageAction = null;
	static ChooserOption toggleListAction = null;
	static ChooserOption toggleExactMatchesAction = null;
	static ChooserOption toggleImagesAction = null;
	static ChooserOption toggleNightModeAction = null;
	static ChooserOption toggleFullScreenAction = null;
	static ChooserOption enterFullScreenAction = null;
	static ChooserOption exitFullScreenAction = null;
	static ChooserOption switchProfileAction = null;
	static ChooserOption moreMenuAction = null;
	static ChooserOption manageMenuAction = null;
	static ChooserOption settingsAction = null;
	static ChooserOption customizeAction = null;
	static ChooserOption helpAction = null;
	static ChooserOption privacyAction = null;
	static ChooserOption aboutAction = null;
	/** All known chooser options, looked up by id. */
	static ChooserOption[] allItems = new ChooserOption[0];
	/**
	 * Default action bindings as {setting key, encoded selection} rows, built by initConfigItems.
	 * CacheEntry.getTitle reads a row when the user has stored no value for the key.
	 */
	static String[][] labelTable;
	/**
	 * quotedNamePattern accepts letters, digits, spaces and hyphens with optional surrounding
	 * quotes, such as "\"my dict\"". numberPattern accepts one or more digits. The static block
	 * also reuses both under other names.
	 */
	public static final Pattern quotedNamePattern=Pattern.compile("[\"']?[a-z0-9 \\-]+[\"']?", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE), numberPattern=Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);

	/**
	 * Selects the disk list shown: true means bookmarks (reset2), false means history
	 * (showHistory). It also picks the file in currentStoreFile and the title in listTitle.
	 */
	private boolean historyEnabled;
	/**
	 * Offset of the first entry on the disk-list page shown. It is kept a multiple of 25, so
	 * offset 50 is the third page.
	 */
	private int currentIndex;
	/**
	 * Number of entries in the current disk list. -1 means unknown, and runAfterCacheCheck then
	 * counts the file again before rendering.
	 */
	private int selectedIndex;
	/**
	 * The main DictionaryManager. It is created inside the constructor's first UI task, so calls
	 * made before that task ran find it null.
	 */
	private DictionaryManager bookmarkStore;
	/**
	 * The ChoiceDialog shown now; finishChooser runs its callback and clears it, and onBackPressed
	 * treats a non-null value as something to close.
	 */
	private ChoiceDialog activeDialog = null;
	/**
	 * The FileChooserDialog shown now; chooseFiles delivers the selection and clears it.
	 */
	private FileChooserDialog busyTask = null;
	private long startTime = System.currentTimeMillis();
	/**
	 * Cached last-used directory, also stored in the host property "LastDirectory" by
	 * setLastDirectory and validated again by resolveLastDirectory.
	 */
	private File currentDirectory = null;
	public String lastUrl = null;
	/**
	 * Replaced by loadPreferences and by whoever calls setResultCache; savePreferences writes the
	 * current object back to the host.
	 */
	private Settings preferences = new Settings(new XmlDict());
	/**
	 * Shared generator; nextRandomInt and nextRandomLong synchronize on it because they can be
	 * called from worker threads.
	 */
	private final Random random = FDLibrary.getRandom();
	/**
	 * Guards pendingItems, which both the UI thread and callers of hasPendingWork read.
	 */
	private final Object lock = new Object();
	/**
	 * Ids of running background operations. addTimestamp and removeBookmark change it, and
	 * showBusyState shows the busy indicator while it is not empty.
	 */
	private ArrayList pendingItems = new ArrayList<>(0);
	/**
	 * Cancel callback of the current progress activity. runPendingTask runs it without clearing
	 * it; hideProgress clears it.
	 */
	private Runnable pendingAction = null;
	/**
	 * Id of the current progress activity. beginLoading cancels the previous activity only when a
	 * new id differs from this one.
	 */
	private long lastActivity = -1L;
	/** Start time for the elapsed-time text. */
	private long lastUpdateTime = System.currentTimeMillis();
	/**
	 * The second DictionaryManager, created after the main one finished initializing and named
	 * "Popup".
	 */
	private DictionaryManager cacheStore = null;
	/**
	 * When true, showStringList and hideList2 also hand the list to host.deleteFiles, and
	 * startSearch searches even without the suggest preference.
	 */
	private boolean busy = false;
	/**
	 * The search box text as last reported; getStatusText turns null into "".
	 */
	private String statusText = null;
	/**
	 * Recomputed by checkLicense from the stored LicenseCode; it decides the edition title and
	 * whether platform kind 3 can save.
	 */
	private boolean fullVersion = false;
	private String currentTitle = null, lastQuery = null;
	private boolean loading = false;
	/**
	 * Id of the newest page load, taken from nextRandomLong in loadPage.
	 */
	private long lastModified = -1L;
	private String lastPageName = null;
	/**
	 * Replaced by a new empty list at each loadPage, so entries of an earlier page never mix with
	 * the new results.
	 */
	private ArrayList history = new ArrayList<>(); // FieldEntry items
	/**
	 * The session back/forward list of LabeledItem entries. pruneHistory caps it at 256, and
	 * resetState empties it.
	 */
	private ArrayList bookmarkItems = new ArrayList<>();
	/**
	 * Current position in bookmarkItems, or -1 when that list is empty.
	 */
	private int historyIndex = -1;
	/**
	 * The latest profile snapshot from the main manager. The dictionary list, profile menus and
	 * search choosers all read their names and ids from it.
	 */
	private DictionaryProfile cacheSettings = new DictionaryProfile();
	private boolean dirty = false;
	/**
	 * The list last shown by showStringList. The previous and next actions need it to be non-null,
	 * and resetState clears it.
	 */
	private String[] browseFiles = null;
	private int languageIndex = -1;
	private long lastOpTime = -1L;
	/**
	 * true while toggleExactMatches shows only exact matches.
	 */
	private boolean busy2 = false;
	/**
	 * All suggestion words of the last full-text search; exactMatches and currentResults hold the
	 * exact matches and the result lines.
	 */
	private String[] dictNames = null;
	private String[] exactMatches = null;
	private String[] currentResults = null;
	private boolean busy3 = false;
	/**
	 * Sorted by lowercase lang_name; indexes into it are the indexes of the language choosers
	 * built by buildLanguageLabels.
	 */
	private LanguageEntry[] languages = new LanguageEntry[0];
	/**
	 * activeSettings holds the strings of the chosen language and exactIndex the English strings.
	 * Every lookup falls back from the first to the second.
	 */
	private XmlDict activeSettings = null, exactIndex = null;
	/**
	 * Random per-screen tokens. sessionId is the frame element id, clientId the element that page
	 * layers are written into, instanceId is passed into the built page, and bridgeId is the id of
	 * the dictionary list element.
	 */
	private final String sessionId = FDLibrary.randomString(), clientId = FDLibrary.randomString(), instanceId = FDLibrary.randomString(), bridgeId = FDLibrary.randomString();
	private final int maxResults, maxWidth;
	private long lastSearchTime, lastLoadTime;
	private boolean autoSave;
	private Listeners.VoidCallback closeCallback;
	private Listeners.BooleanCallback itemListener;
	private Listeners.IntCallback actionListener;
	private Listeners.StringCallback currentListener;
	/**
	 * Queues of pending modals; showClosedDialog, showPromptDialog, showNextConfirm and
	 * showNextChoice each show only index 0.
	 */
	private ArrayList messageQueue, promptQueue, confirmQueue, chooseQueue, pageHistory;
	private String pendingPage, lastUrl2;
	/**
	 * Time of the last full render; clearPending renders at most once per 1000 ms after it.
	 */
	private long lastRenderTime;
	/**
	 * Set by showDictList and cleared by clearPending; renderDictList only writes the list while
	 * it is true.
	 */
	private boolean dictListShown;
	private boolean reorderMode;
	/**
	 * Set by setReady once the page has loaded; until then runScript keeps queuing scripts in
	 * historyStack.
	 */
	private boolean loadedFlag;
	/**
	 * Scripts waiting for the page to load. runScript sends them in insertion order and then
	 * clears the list.
	 */
	private final ArrayList historyStack;
	private boolean hasResults, indexing, compressBusy, loaded;
	private String currentTitle2;
	private HashMap<Long, Long> cacheMap;
	/**
	 * True while an import runs. The import guards check it, and processFiles and
	 * reportImportResults read a cleared flag as cancellation.
	 */
	private final BoolHolder updatingFlag;
	private final IntHolder updateCounter;
	/**
	 * Id of the dictionary imported last, or -1. reportImportResults uses it to fetch information
	 * for a single successful import.
	 */
	private final LongHolder updateStamp;
	/**
	 * Start time of the running upgrade or compression batch; -1 means none runs, and queueUpgrade
	 * refuses to start a second one.
	 */
	private long upgradeStartTime;
	/**
	 * recentItems is the queue of dictionary ids still to process; bookmarks collects one result
	 * line per processed dictionary.
	 */
	private ArrayList recentItems, bookmarks;
	/**
	 * Chooses the batch mode of processUpgradeQueue: true compresses dictionaries, false verifies
	 * checksums.
	 */
	private boolean closing;
	/**
	 * A task that the reload task runs, and then clears, once the profiles have been saved.
	 */
	private Runnable pendingTask;
	private final Runnable primaryTask, reloadTask;
	/**
	 * lastAccess is when the current progress began, and historyEndTime is when memory diagnostics
	 * were last shown; reportProgress reads both.
	 */
	private long lastAccess, historyEndTime;
	/**
	 * pendingLock guards pendingIds and loadedResults, which pass results from PropsPageTask back
	 * to a thread blocked in loadDictionary.
	 */
	private final Object pendingLock;
	private final ArrayList pendingIds;
	private final HashMap loadedResults;
	private Runnable onLoadAction;
	/**
	 * actionIndex counts the result choosers that are open; selectedIndex2 is the result that
	 * moveSelection scrolled to last.
	 */
	private int actionIndex, selectedIndex2;
	private ColorOption[] colorOptions;
	private ButtonEntry[] buttonEntries;
	private NamedSet[] colorPresets;
	private ActionItem[] actionItems;
	private CacheEntry[] cacheEntries;
	/**
	 * The button, action and cache entries in one array, rebuilt by initConfigItems. It is the
	 * list that saveCustomizations writes and loadThemeLabels fills.
	 */
	public SettingEntry[] settingEntries;
	public BrowserBridge host;
	/**
	 * Entry name to bytes of resources.zip while the constructor runs. It is set to null after the
	 * page texts are read, and later openAsset calls go straight to the platform.
	 */
	private HashMap assetStore;
	public File appDir;
	private File langDir;
	private String[] alphaNames, betaNames, bookmarkDates;

	public DictionaryScreen(final BrowserBridge callback)
	{
		// Fixed limits set here so that the final fields are assigned on every construction path.
		maxResults = 500;
		maxWidth = 1000;
		lastSearchTime = System.currentTimeMillis();
		lastLoadTime = -1L;
		autoSave = false;
		closeCallback = null;
		itemListener = null;
		actionListener = null;
		currentListener = null;
		messageQueue = new ArrayList();
		promptQueue = new ArrayList();
		confirmQueue = new ArrayList();
		chooseQueue = new ArrayList();
		pageHistory = new ArrayList(8);
		pendingPage = null;
		lastUrl2 = null;
		lastRenderTime = 0L;
		loadedFlag = false;
		historyStack = new ArrayList(16);
		hasResults = false;
		indexing = false;
		compressBusy = false;
		loaded = false;
		currentTitle2 = null;
		cacheMap = new HashMap(8);
		// The holders are shared with worker tasks, which read and set them in place instead of
		// replacing the field.
		updatingFlag = new BoolHolder(false);
		updateCounter = new IntHolder(0);
		updateStamp = new LongHolder(-1L);
		upgradeStartTime = -1L;
		recentItems = new ArrayList();
		bookmarks = new ArrayList();
		closing = false;
		pendingTask = null;
		// Resets the screen after a dictionary was changed: marks it as updating and renders the page again.
		primaryTask = new Runnable()
		{
			@Override
			public void run()
			{
				// Both steps run together on the UI thread, so inProgress is already set when the
				// re-render starts.
				runOnUi(new Runnable()
				{
					@Override
					public void run()
					{
						setUpdating(DictionaryScreen.this, true);
						clearPending(DictionaryScreen.this);
					}
				});
			}
		};
		// Saves the profiles and, once that finishes, runs and clears pendingTask on the UI
		// thread. The second runOnUi below is posted right after the save starts and doesn't wait
		// for it, so the screen re-renders at once.
		reloadTask = new Runnable()
		{
			@Override
			public void run()
			{
				getJsBridge(DictionaryScreen.this).saveProfilesAsync(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUi(new Runnable()
						{
							@Override
							public void run()
							{
								// pendingTask is read when the save has finished, so a task set
								// after the save started still runs here.
								if (getPendingTask(DictionaryScreen.this) != null)
								{
									getPendingTask(DictionaryScreen.this).run();
									setPendingTask(DictionaryScreen.this, null);
								}
							}
						});
					}
				});

				runOnUi(new Runnable()
				{
					@Override
					public void run()
					{
						setUpdating(DictionaryScreen.this, true);
						clearPending(DictionaryScreen.this);
					}
				});
			}
		};
		lastAccess = -1L;
		historyEndTime = -1L;
		pendingLock = new Object();
		pendingIds = new ArrayList(4);
		loadedResults = new HashMap(4);
		popups = new ArrayList();
		overlays = new ArrayList();
		panels = new ArrayList();
		menuLayers = new ArrayList();
		onLoadAction = null;
		actionIndex = 0;
		selectedIndex2 = -1;
		colorOptions = new ColorOption[0];
		buttonEntries = new ButtonEntry[0];
		// Two built-in colour presets, "Vivid" and "Dark"; each row is a {setting key, CSS colour}
		// pair for the keys the ButtonEntry settings use.
		colorPresets = new NamedSet[]{new NamedSet("Vivid",
				new String[][]{{"ArticleTitleColor", "black"}, {"ArticleSourceColor", "#6f9ed3"},
				{"PageTextColor", "#3b3c36"}, {"PageBackgroundColor", "whitesmoke"}, {"PopupTextColor", "#3b3c36"},
				{"PopupBackgroundColor", "whitesmoke"}, {"ProgressTextColor", "white"},
				{"ProgressBackgroundColor", "skyblue"}, {"DialogTextColor", "#3b3c36"},
				{"DialogBackgroundColor", "whitesmoke"}, {"ButtonTextColor", "white"},
				{"ButtonBackgroundColor", "skyblue"}, {"LayoutBordersColor", "#dfeef4"}}),
				new NamedSet("Dark",
				new String[][]{{"ArticleTitleColor", "white"}, {"ArticleTextColor", "whitesmoke"},
				{"ArticleBackgroundColor", "#121212"}, {"ArticleSourceColor", "gray"}, {"PageTextColor", "whitesmoke"},
				{"PageBackgroundColor", "#121212"}, {"PopupTextColor", "whitesmoke"},
				{"PopupBackgroundColor", "#121212"}, {"ProgressTextColor", "silver"},
				{"ProgressBackgroundColor", "#353839"}, {"DialogTextColor", "silver"},
				{"DialogBackgroundColor", "#353839"}, {"ButtonTextColor", "silver"},
				{"ButtonBackgroundColor", "#353839"}, {"LayoutBordersColor", "dimgray"}})};
		actionItems = new ActionItem[0];
		cacheEntries = new CacheEntry[0];
		settingEntries = new SettingEntry[0];

		host = callback;
		// Everything below reads the platform object, so it is stored and prepared first.
		platform = callback.getSettings2();

		platform.init();
		platform.sync();
		platform.load();

		dialogs = callback.getListeners();

		// The stored app data directory is checked before use. When it isn't an existing
		// directory, the dictionaries folder under the config directory is stored in its place.
		File configRoot = getAppDataDirectory();
		if (!configRoot.isDirectory())
		{
			FDLibrary.printErr("Storage folder at "+configRoot.getAbsolutePath()+" doesn't exist.");
			setAppDataDirectory(getDictionariesDirectory());
		}

		// The whole Cache folder under the app data directory is deleted at each start. The Native
		// and WebView files below are then written under this root.
		cacheDir = getAppDataDirectory();
		FDLibrary.setRootDir(new File(cacheDir, "Cache"));
		FileUtils.deleteRecursively(FDLibrary.getRootDir());

		if (Platform.isDesktop())
		{
			File nativeDir = FDLibrary.getFileInRootDir("Native");
			Class loaderClass;
			// The loader class is looked up by name for its getResourceAsStream; when it can't be
			// loaded nothing is extracted and the JNA path stays unset.
			try {loaderClass = Class.forName("com.cyrezo.fora.ui.FXAppHost");}
			catch (Exception e) {FDLibrary.logThrowable(e); loaderClass = null;}
			if (loaderClass != null)
			{
				String libraryPath = null;
				// Two passes: index 0 copies the runtime library, index 1 the Hunspell library,
				// for the OS detected below. Any failure ends the loop, so the second library is
				// not attempted after the first one fails.
				for (int iterator=0; iterator<2; iterator++)
				{
					try
					{
						String libDir, libName;
						if (Platform.isWindows())
						{
							libDir = "win32-x86-64";
							libName = windowsLibs[iterator];
						}
						else libDir = libName = null;

						if (Platform.isMac())
						{
							libDir = "darwin-x86-64";
							libName = macLibs[iterator];
						}

						if (Platform.isLinux())
						{
							libDir = "linux-x86-64";
							libName = linuxLibs[iterator];
						}

						if (libName != null)
						{
							StreamUtils.copyStreamTo(loaderClass.getResourceAsStream(libDir+"/"+libName), new File(new File(nativeDir, libDir), libName));
							// Only the first successful copy sets the path; both libraries of an
							// OS share the same folder, for example Native/linux-x86-64.
							if (libraryPath == null) libraryPath = new File(nativeDir, libDir).getAbsolutePath();
						}
					}
					catch (Exception e) {FDLibrary.logThrowable(e); break;}
				}

				// JNA reads jna.library.path when it loads native libraries, so this has to be set
				// before the Hunspell or runtime bindings are first used.
				if (libraryPath != null) System.setProperty("jna.library.path", libraryPath);
			}
		}

		listener = callback.getStorage();

		try
		{
			// Reading the archive into memory lets openAsset serve the copies and texts below from
			// it. On failure assetStore stays null and each asset is opened from the platform
			// instead.
			assetStore = ArchiveFormats.readZipToMap(openAsset("resources.zip"));
		}
		catch (Exception e) {FDLibrary.logThrowable(e);}

		appDir = FDLibrary.getFileInRootDir("WebView");
		File resFile;

		// Each resource is copied on its own, so one missing file is logged and the rest are still
		// copied.
		for (String resource: webViewResources)
		{
			resFile = new File(appDir, resource);
			try {StreamUtils.copyStreamTo(openAsset(resource), resFile);}
			catch (Exception exception) {FDLibrary.printOut(exception);}
		}

		// Preferences come first because the label loading below needs preferences.language.
		loadPreferences();

		langDir = new File(getConfigDir(), "Localization");
		if (!langDir.isDirectory()) FileUtils.mkdirs(langDir);
		// Copies overwrite the files of the same names every start, so edited copies of these
		// three files do not survive a restart; other XML files in the folder are kept.
		for (String resource: localizationFiles)
		{
			try {resFile = new File(langDir, resource); StreamUtils.copyStreamTo(openAsset(resource), resFile);}
			catch (Exception exception) {FDLibrary.printOut(exception);}
		}

		loadLanguages();

		// A stored language with no matching localization file is replaced by English.
		if (LanguageEntry.findByLangCode(languages, preferences.language)==null) preferences.language = "en";

		// English is loaded first with rtlMode true, which makes it both the fallback table and
		// the active one. The second call replaces only the active table, so a key missing from
		// the chosen language still resolves in English.
		loadLabels(LanguageEntry.findByLangCode(languages, "en"), true);
		loadLabels(LanguageEntry.findByLangCode(languages, preferences.language), false);
		alphaNames = readAllTexts(homePages);
		betaNames = readAllTexts(scriptFiles);
		bookmarkDates = readAllTexts(styleFiles);
		// Dropping the map frees the archive bytes; from here on openAsset always goes to the
		// platform.
		assetStore = null;

		instance = this;
		checkLicense();

		callback.registerListener(this);

		// Everything from here runs later on the UI thread. It shows a loading page and creates
		// the main manager. Once that manager is initialized it creates and initializes the popup
		// manager, prunes history and renders the home page.
		runOnUi(new Runnable()
		{
			@Override
			public void run()
			{
				callback.loadUrl(HtmlEscaper.buildPage("Loading...", null, null, null, null, null, null, null, null, null, null, null, null, "<center>"+buildIconTag("busy.png", null, appDir)+"</center>"));

				setBookmarkStore(DictionaryScreen.this, new DictionaryManager(DictionaryScreen.this, null)
				{
					@Override
					public void onStateSnapshot(final DictionaryProfile state)
					{
						// Snapshots can arrive off the UI thread, so storing the profile and
						// redrawing the list is posted there.
						runOnUi(new Runnable()
						{
							@Override
							public void run()
							{
								setCacheSettings(DictionaryScreen.this, state);
								renderDictList();
							}
						});
					}

					@Override
					public void onError(String message)
					{
						showError(message);
					}
				});

				getJsBridge(DictionaryScreen.this).initialize(null, new Runnable()
				{
					@Override
					public void run()
					{
						runOnUi(new Runnable()
						{
							@Override
							public void run()
							{
								setPopupTask(DictionaryScreen.this, new DictionaryManager(DictionaryScreen.this, "Popup"));
								getCacheStore(DictionaryScreen.this).initialize(null, new Runnable()
								{
									@Override
									public void run()
									{
										runOnUi(new Runnable()
										{
											@Override
											public void run()
											{
												// 28 days in milliseconds: 28 × 24 × 60 × 60 × 1000
												// = 2,419,200,000. History entries older than that
												// are dropped before the first render.
												DiskList.pruneOlderThan(historyFile(), 28l*24l*60l*60l*1000l, null);
												clearPending(DictionaryScreen.this);
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}

	static int getHistoryIndex(DictionaryScreen screen)
	{
		return screen.historyIndex;
	}

	static void setPopupTask(DictionaryScreen screen, DictionaryManager manager)
	{
		// Stores the second manager in cacheStore, the field that getCacheStore returns.
		screen.cacheStore = manager;
	}

	static void invokeShowPromptDialog(DictionaryScreen screen)
	{
		screen.showPromptDialog();
	}

	static void invokeFinishChooser(DictionaryScreen screen, int[] selection)
	{
		screen.finishChooser(selection);
	}

	private void showAddProfileDialog(String initialName)
	{
		// An empty or cancelled name does nothing. A name equal to one of the current profile's
		// localized names, compared case-sensitively, is rejected with an error; otherwise the
		// profile is added and the reload task runs afterwards.
		enqueueDialog(new Listeners.StringCallback()
		{
			@Override
			public void onResult(String name)
			{
				if (name != null && name.length() != 0)
				{
					String[] names = getProfile(DictionaryScreen.this).getLocalizedNames(false);
					boolean exists = false;
					for (String existing: names)
						if (existing.equals(name)) exists = true;

					if (exists)
					{
						showError(getString("option_profile_already_exists"));
						return;
					}

					getJsBridge(DictionaryScreen.this).addProfileAsync(name, getUpdateRunnable(DictionaryScreen.this));
				}
			}
		}, getString("option_profile_add_title"), initialName, "");
	}

	static IntHolder getUpdateCounter(DictionaryScreen screen)
	{
		return screen.updateCounter;
	}

	static void setResultIds(DictionaryScreen screen, String[] ids)
	{
		screen.exactMatches = ids;
	}

	static void invokeDispatchDialog(DictionaryScreen screen, MultipleChooser dialog)
	{
		screen.dispatchDialog(dialog);
	}

	static void invokeAdvanceProgress(DictionaryScreen screen, MultipleChooser dialog)
	{
		screen.advanceProgress(dialog);
	}

	private void addTimestamp(final long timestamp)
	{
		// Registers a running operation id on the UI thread, under lock because hasPendingWork
		// reads the list from other threads, then redraws the busy indicator. removeBookmark
		// undoes it.
		runOnUi(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (getLock(DictionaryScreen.this))
				{
					getPendingOperations(DictionaryScreen.this).add(timestamp);
				}

				runNextUpdate(DictionaryScreen.this);
			}
		});
	}

	// Reads the entries Item_0..Item_n of a localized list, falling back to the default language
	private String[] buildDict(String keyName, boolean useDict)
	{
		try
		{
			// useDict chooses the English table (exactIndex), otherwise the active language's
			// table is read.
			XmlDict subDict=(useDict ? exactIndex : activeSettings).getDict(keyName);
			if (subDict!=null)
			{
				// The array length is the number of keys, and entries are read as Item_0, Item_1
				// and so on; a list with three items gives a three-element array. A list whose
				// keys are not Item_n keys, such as plurals keyed by quantity, yields nulls.
				int totalItems=subDict.getKeys().length;
				String[] names=new String[totalItems];

				for (int iterator=0; iterator<totalItems; iterator++)
					names[iterator]=subDict.getStringOrDefault("Item_"+iterator, null);

				return names;
			}
		}
		catch (Exception e) {logLocalizationError(keyName, e);}
		// After a failure on the active table the English table is tried once. When that fails too
		// the result is null, and callers that index into it throw.
		return useDict ? null : buildDict(keyName, true);
	}

	/**
	 * Runs the current progress activity's cancel callback, if any, and reports whether there was
	 * one. The callback stays set until hideProgress clears it.
	 */
	private boolean runPendingTask()
	{
		Runnable action = pendingAction;
		if (action != null)
		{
			action.run();
			return true;
		}

		return false;
	}

	static BoolHolder getUpdatingFlag(DictionaryScreen screen)
	{
		return screen.updatingFlag;
	}

	static void setFileChooser(DictionaryScreen screen, FileChooserDialog dialog)
	{
		screen.busyTask = dialog;
	}

	static void invokeClearSelectionHighlight(DictionaryScreen screen)
	{
		screen.clearSelectionHighlight();
	}

	static void invokeProcessFiles(DictionaryScreen screen, ArrayList first, ArrayList second, FileBatch[] batches, Runnable done)
	{
		screen.processFiles(first, second, batches, done);
	}

	private void addToProfile()
	{
		String[] options=cacheSettings.secondaryNames;
		// Offers the profile's secondary dictionaries; the chosen indexes map into secondaryIds by
		// position. With no secondary dictionaries only an error is shown.
		if (options.length>0) showMultipleChooser(new ChoiceDialog(optionAddToProfile, options, getString("option_add_to_profile_approve_title"), new Listeners.IntArrayCallback()
		{
			@Override
			public void onValues(int[] indices)
			{
				if (indices!=null && indices.length!=0)
				{
					// One toggle request per chosen dictionary. Only the last one carries the
					// reload task, so the screen refreshes once after the batch and not after
					// every toggle.
					for (int iterator=0; iterator<indices.length; iterator++)
						getJsBridge(DictionaryScreen.this).toggleDictionaryAsync(getProfile(DictionaryScreen.this).secondaryIds[indices[iterator]], iterator!=indices.length-1 ? null : getUpdateRunnable(DictionaryScreen.this));
				}
			}
		}, true, false));
		else showError(getString("option_add_to_profile_no_dictionaries"));
	}

	public static String busyHtml;
	public static String baseCss;
	public static String bodyHtml;
	public static String jsPrefix;
	public static String backLabel;
	public static String bookmarkText;
	public static String appTitle2;
	public static String blankMessage = null;
	public static String bookmarksTitle;
	public static String chooserError;
	public static String chooserOption;
	public static String chooserHeader;

	/**
	 * One customizable setting. name is the label shown, key the storage key in
	 * Customizations.props, value the user's choice ("" meaning the default), and template a CSS
	 * snippet in which #VALUE# is replaced by value.
	 */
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

		/**
		 * Builds the custom stylesheet from every entry that has both a value and a template, one
		 * snippet per line. For example, template ".popup{color:#VALUE#;}" with value "red" gives
		 * ".popup{color:red;}\n". Returns null when no entry contributes.
		 */
		static String toHtml(SettingEntry[] entries) {
			StringBuilder html = new StringBuilder();
			for (SettingEntry entry : entries) {
				if (entry.value.length() != 0 && entry.template.length() != 0) {
					html.append(entry.template.replaceAll("#VALUE#", entry.value));
					html.append("\n");
				}
			}
			if (html.length() != 0) {
				return html.toString();
			} else {
				return null;
			}
		}

		/**
		 * Returns the first PageFontSize entry's value as an int, or -1 when the value is empty or
		 * not an integer; clearPending then uses the preference font size.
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

		/**
		 * Returns the first non-empty LayoutBordersColor value, or null; clearPending falls back
		 * to "#e3e3e7" on null.
		 */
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
		 * Built by encoding and re-parsing "none|none|none". "none" is not in allItems, so
		 * findById returns noneAction for each part, whether or not initConfigItems has run.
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
		 * A value without '|' fills the primary list and sets the other two to noneAction, so
		 * "back" gives [back], [none], [none]. Otherwise the value must have exactly three parts,
		 * because toks[1] and toks[2] are read directly.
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

		/**
		 * Encodes one option per list, for example search, suggest and full_text_search give
		 * "search|suggest|full_text_search".
		 */
		static String formatTriple(ChooserOption first, ChooserOption second, ChooserOption third) {
			ChooserSelection multi = new ChooserSelection(new ChooserOption[]{first}, new ChooserOption[]{second}, new ChooserOption[]{third});
			return encode(multi);
		}

		static String encode(ChooserSelection multi) {
			return ChooserOption.encodeList(multi.primaryOptions) + "|" + ChooserOption.encodeList(multi.secondaryOptions) + "|" + ChooserOption.encodeList(multi.tertiaryOptions);
		}

		/**
		 * Finds the first CacheEntry with the key and parses its stored value or its default from
		 * labelTable. Keys that no CacheEntry has give DEFAULT, so every list holds only
		 * noneAction.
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

	/**
	 * An action that can be bound to a button or gesture. Equality and hashing use only id, so
	 * options recreated by a later initConfigItems still match stored selections.
	 */
	static class ChooserOption {
		String label;
		String id;

		ChooserOption(String l, String i) {
			label = l;
			id = i;
		}

		/**
		 * Counts the options that are not the "none" placeholder; a list of only noneAction gives
		 * 0.
		 */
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
		 * Splits on '#' and maps each id through findById, so unknown ids become noneAction.
		 * "#".split gives an empty array, and then the list gets a single noneAction; parseList
		 * never returns an empty array.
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
		 * Joins ids with '#', so [back, home] becomes "back#home". An empty array encodes as
		 * "none", the form parseList reads back as one noneAction.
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

		/**
		 * Linear search over allItems. Before initConfigItems runs, allItems is empty, and every
		 * id, "none" included, maps to noneAction.
		 */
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

		/**
		 * With numbered set the labels read "1. Search", "2. Back" and so on, counting from 1.
		 */
		static String[] getLabelsNumbered(ChooserOption[] options, boolean numbered) {
			int l = options.length;
			String[] out = new String[l];
			for (int i = 0; i < l; i++) {
				out[i] = (numbered ? (i + 1 + ". ") : "") + options[i].label;
			}
			return out;
		}

		/**
		 * Walks from the end so that removals don't shift entries not yet visited, and returns the
		 * rest. When every entry was "none" the result is empty.
		 */
		static ChooserOption[] removeNone(ArrayList list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (((ChooserOption) list.get(i)).equals(noneAction)) {
					list.remove(i);
				}
			}
			return (ChooserOption[]) list.toArray(new ChooserOption[0]);
		}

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

	/**
	 * Binds up to three action lists to one control. multiSelection means the control has tap,
	 * tap-and-hold and double-tap lists. flags selects the platforms: bit 2 desktop, bit 4
	 * Android, bit 8 iOS, so the default 2|4|8 is all three.
	 */
	static class CacheEntry extends SettingEntry {
		boolean multiSelection;
		int flags;

		CacheEntry(String myName, String myKey) {
			this(myName, myKey, true);
		}

		CacheEntry(String myName, String myKey, boolean set) {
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
		 * Acts only on the ToolbarButton5Actions entry. The option is added to the tap list unless
		 * it is already bound to tap, hold or double tap. noneAction entries are dropped from that
		 * list, and the new encoding is stored as the entry's value.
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
		 * Returns newline-separated plain text: the entry name, then the tap list, and for
		 * multi-selection entries also the hold and double-tap lists under h2 and h3.
		 * showActionsMenu joins these into the summary message.
		 */
		String buildHtml(String h1, String h2, String h3) {
			ChooserSelection multi = ChooserSelection.parse(getTitle());
			StringBuilder html = new StringBuilder();
			html.append(name);
			html.append("\n");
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
		 * A stored value wins. Otherwise the default row of labelTable for the key is used, and a
		 * key with no default row gives "none".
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
		 * Checks the platform bit. For example flags 12 (4|8) makes the swipe entries available on
		 * Android and iOS only, and flags 4 limits the back-button entry to Android. An
		 * unrecognized platform gives false.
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
		 * Case-insensitive match on key; when none matches the key itself is returned, so an
		 * unknown colour value is shown as is.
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

	static abstract class NamedTable {
		String name;
		String[][] rows;

		NamedTable(String n, String[][] t) {
			name = n;
			rows = t;
		}
	}

	/**
	 * One queued choose request. suffix is the cancel button label and a null suffix shows
	 * cancelLabel.
	 */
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

	/**
	 * One queued confirmation: the callback, title (first) and message (second).
	 */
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

	/**
	 * One queued prompt: the callback, title, message and default input text (third).
	 */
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

	/**
	 * One queued message dialog: the callback run when it is closed, its title and its text.
	 */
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

	/**
	 * Common state of the paged choosers: the items, their generated ids, the two button labels
	 * and a page window of 50 items that starts at pageOffset.
	 */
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
		 * Returns the position of an item id, or -1; itemIds must have been built by setItems.
		 */
		public int indexOfItem(String filterIndex) {
			for (int i = 0; i < itemIds.length; i++)
				if (Objects.equals(filterIndex, itemIds[i])) return i;
			return -1;
		}

		/**
		 * Builds the toolbar buttons. File choosers get Home, Options and, on desktop or Catalyst,
		 * Show. Multi-selection choosers get a "0 / n" counter and All/None buttons whose labels
		 * are padded to the same width.
		 */
		public StringBuilder buildHtml() {
			StringBuilder buf = new StringBuilder();
			if (this instanceof FileChooserDialog) {
				buf.append("<button onclick=\"send('nav://fileChooserHome');\">");
				buf.append(HtmlEscaper.escape(getString("multiple_chooser_home")));
				buf.append("</button>");
				if (Platform.isDesktop() || FDLibrary.isCatalyst) {
					buf.append("<button onclick=\"showMultipleChooserItem('fileChooserShow','");
					buf.append(((FileChooserDialog) this).getSelectionKey());
					buf.append("');\">");
					buf.append(HtmlEscaper.escape(getString("multiple_chooser_show")));
					buf.append("</button>");
				}
				buf.append("<button onclick=\"send('nav://fileChooserOptions');\">");
				buf.append(HtmlEscaper.escape(getString("multiple_chooser_options")));
				buf.append("</button>");
			}
			if (multiSelection) {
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

		/**
		 * One-based page number, for example offset 100 with 50 per page gives page 3.
		 */
		public int getPageNumber() {
			return (pageOffset / pageSize) + 1;
		}

		public String[] getItems() {
			return items;
		}

		/**
		 * Text such as "101-120/120" for offset 100 with 120 items; the upper bound is capped at
		 * the item count.
		 */
		public String getPageInfo() {
			return (pageOffset + 1) + "-" + Math.min(pageOffset + pageSize, items.length) + "/" + items.length;
		}

		/**
		 * Rounds up, so 120 items make 3 pages, 100 items make 2, and an empty list makes 0.
		 */
		public int getPageCount() {
			return (items.length / pageSize) + (items.length % pageSize == 0 ? 0 : 1);
		}

		/**
		 * Rejects page numbers outside 1..page count. For valid numbers the modulo has no effect,
		 * so page 3 gives offset 100.
		 */
		public boolean goToPage(int pageNumber) {
			if (pageNumber <= 0 || pageNumber > getPageCount()) {
				return false;
			}
			pageOffset = (pageNumber - 1) % getPageCount() * pageSize;
			return true;
		}

		public void setItems(String[] items2) {
			items = items2;
			if (items != null) {
				itemIds = new String[items.length];
				for (int i = 0; i < itemIds.length; i++) {
					// The index is part of each id, so two items with the same label still get
					// distinct ids, for example "a-0" and "a-1" before toId converts them.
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

				// The page's chooser state is set up anew with the ids, the ordered flag and the
				// multi-selection flag each time the items change.
				runDisplayScript(DictionaryScreen.this, "initializeMultipleChooser();");
				runDisplayScript(DictionaryScreen.this, "setMultipleChooserIds('" + itemIdList + "'," + (ordered ? "true" : "false") + ");");
				runDisplayScript(DictionaryScreen.this, "setMultipleChooserMultiSelection(" + (multiSelection ? "true" : "false") + ");");
			} else {
				itemIds = null;
				itemIdList = null;
			}
		}

		/**
		 * Pads both labels to the same width and exchanges them, so every call flips them again;
		 * showMultipleChooser and refreshSelection call it each time a chooser is shown.
		 */
		public void swapLabels() {
			String[] pair = TextHelper.padAll(new String[]{secondLabel, firstLabel});
			secondLabel = pair[0];
			firstLabel = pair[1];
		}
	}

	/**
	 * One page layer in pageHistory. kind is the layer type ("Message", "Settings", "Chooser",
	 * "Properties", "DiskList"), name a random id, value the HTML shown, and onShow and onHide
	 * optional hooks.
	 */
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
		 * Runs the hide hook and removes this layer, matched by name. The layer below is then
		 * written into the frame element and its show hook runs; with no layer left the frame is
		 * emptied. Leaving a Chooser layer also dismisses the page's chooser.
		 */
		public void goBack() {
			if (onHide != null) {
				onHide.run();
			}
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
			if ("Chooser".equals(kind)) {
				runDisplayScript(DictionaryScreen.this, "dismissMultipleChooser();");
			}
			scrollWindowTo(0, 0);
		}

		public String getLabelHtml() {
			return HtmlEscaper.formatLabel(name, value);
		}

		/**
		 * Writes this layer's HTML into the shared frame element, scrolls to the top and then runs
		 * the show hook.
		 */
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

		/**
		 * Compares by name only; createPage gives each layer a random name, so each layer in
		 * practice equals only itself.
		 */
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

	static abstract class SingleFileCallback implements Listeners.FilesCallback {
		public abstract void onFileChosen(File file);

		@Override
		public void onFilesSelected(File[] files) {
			// Passes on the first file, or null when the selection is null or empty; cancelling a
			// chooser therefore reaches onFileChosen as null.
			onFileChosen(files == null || files.length == 0 ? null : files[0]);
		}
	}

	public static String start;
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
	private WebPane mainView;
	private WebPane sideView = null;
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

	public void showCustomizeMenu() {
		// The menu callbacks below run on the UI thread, which is why the whole menu is built
		// inside runOnUi.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				host.hideKeyboard();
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
				DictionaryScreen.this.enqueueChooser(new Listeners.IntCallback() {
					@Override
					public void onIndex(int index) {
						// The choice is matched against the label text. Cancelling (-1) re-renders
						// the screen through clearPending, and the reset entry asks for
						// confirmation first.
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
								DictionaryScreen.this.enqueueApproval(new Listeners.BooleanCallback() {
									@Override
									public void onToggle(boolean confirmed) {
										// Confirming resets colours, fonts and actions and
										// re-renders; declining reopens this menu.
										if (confirmed) {
											DictionaryScreen.resetCustomizations(DictionaryScreen.this);
											DictionaryScreen screen = DictionaryScreen.this;
											screen.showError(screen.getString("customize_reset_all_defaults_message"));
											DictionaryScreen.clearPending(DictionaryScreen.this);
											return;
										}
										DictionaryScreen.this.showCustomizeMenu();
									}
								}, resetAll, DictionaryScreen.this.getString("customize_reset_all_message"));
							}
							return;
						}
						DictionaryScreen.clearPending(DictionaryScreen.this);
					}
				}, DictionaryScreen.this.getString("customize_title"), items);
			}
		});
	}

	public void setElementHtml(String id, String html) {
		// The HTML is escaped for a single-quoted JavaScript string. The id is inserted as is, so
		// it must not contain quotes.
		runScript("setElement('" + id + "','" + Strings.escapeJs(html) + "');");
	}

	public void setElementValue(String id, String text) {
		setElementHtml(id, HtmlEscaper.forElement(id, text));
	}

	public void setNightMode(boolean enabled) {
		host.hideKeyboard();
		// applyTheme reports whether the host could switch. Only then is the mode recorded and the
		// licence state read again; otherwise a "not available" toast appears.
		if (host.applyTheme(enabled)) {
			nightMode = enabled;
			checkLicense();
			return;
		}
		showError(getString("not_available"));
	}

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
		// Runs the DictionaryUpdateStarter after the 100 ms runLater delay.
		runLater(new DictionaryUpdateStarter(this));
	}

	public void setListIndex(int index) {
		runScript("setListIndex(" + index + ");");
	}

	public boolean onBackPressed() {
		// A user binding for the back button takes priority over everything else. The first
		// primary option is compared by reference with noneAction, which parseList returns for
		// "none".
		if (ChooserSelection.findSelection(settingEntries, "BackButtonActions").primaryOptions[0] != noneAction) {
			performActions("BackButtonActions");
			return true;
		}
		// The remaining checks run in order, and the first thing open is closed: a cancellable
		// task, popup, overlay, panel, menu layer, chooser, file chooser, message page, settings
		// page, properties page, and last the session history. false leaves the key to the host.
		if (runPendingTask()) {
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
			finishChooser(null);
			return true;
		}
		if (busyTask != null) {
			chooseFiles(null);
			return true;
		}
		if (isCurrentPage("Message")) {
			getPage("Message").goBack();
			return true;
		}
		if (isCurrentPage("Settings")) {
			closeSettings();
			return true;
		}
		if (isCurrentPage("Properties")) {
			closeProperties();
			renderDictList();
			return true;
		}
		return goBackInHistory() != 0;
	}

	public void setBusy(boolean busy) {
		loading = busy;
	}

	public String getNotFoundMessage(String word, boolean first, boolean second) {
		// Picks one of four string-array items by 2×first + second: first true and second false
		// gives Item_2. The word is cut to 32 characters and trimmed before formatting.
		return formatLocalized("not_found_message", (first ? 1 : 0) * 2 + (second ? 1 : 0), true, false,
				TextHelper.truncate(word, 32, false).trim());
	}

	public void onPause() {}

	public void onResume() {}

	public void searchFor(String query) {
		setCurrentQuery(query);
		openPage(query);
	}

	public boolean handleUrl(final String url) {
		if (url.startsWith("fm://")) {
			runLater(new Runnable() {
				@Override
				public void run() {
					host.openFile(new File(Strings.decodeUrl(url.substring(5).split(",")[0])));
				}
			});
			return true;
		}
		// Other web URLs open only when they differ, ignoring case and the fragment after '#',
		// from the current URL; returning false lets the web view follow the link itself.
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

	public void showMoreMenu() {
		host.hideKeyboard();
		ArrayList list = new ArrayList<>();
		// The first four entries appear only when they apply: Stop while a task can be cancelled,
		// the two match entries while exact matches exist, and search results while result lines
		// or highlighting exist.
		if (pendingAction != null) {
			list.add(menuStop);
		}
		if (exactMatches != null) {
			list.add(menuNextMatch);
		}
		if (exactMatches != null) {
			list.add(busy2 ? menuHideAllMatches : menuShowAllMatches);
		}
		if (currentResults != null || busy3) {
			list.add(menuSearchResults);
		}
		// The labels are the aliases assigned in loadLabels, so for example menuEnterNightMode
		// carries the enter-fullscreen text and this entry reflects the fullscreen state.
		list.add(fullscreen ? menuExitNightMode : menuEnterNightMode);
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
		list.add(preferences.loadImages ? menuExitFullscreen : menuEnterFullscreen);
		list.add(preferences.nightMode ? menuScreenOnDisable : menuScreenOnEnable);
		list.add(menuShare);
		list.add(menuCustomize);
		list.add(menuSettings);
		list.add(menuStartPage);
		list.add(menuAbout);
		final String[] items = (String[]) list.toArray(new String[0]);
		enqueueChooser(new Listeners.IntCallback() {
			@Override
			public void onIndex(int index) {
				// Each branch compares the chosen label with one alias, so every branch whose
				// label equals the chosen text runs.
				if (index != -1) {
					String selected = items[index];
					if (DictionaryScreen.menuStop.equals(selected)) {
						DictionaryScreen.stopPendingAction(DictionaryScreen.this);
					}
					if (DictionaryScreen.menuNextMatch.equals(selected)) {
						DictionaryScreen.this.goToNextOccurrence();
					}
					if (DictionaryScreen.menuShowAllMatches.equals(selected)
							|| DictionaryScreen.menuHideAllMatches.equals(selected)) {
						DictionaryScreen.this.toggleExactMatches();
					}
					if (DictionaryScreen.menuSearchResults.equals(selected)) {
						DictionaryScreen.this.clearSelectionHighlight();
					}
					if (DictionaryScreen.menuEnterNightMode.equals(selected)) {
						DictionaryScreen.this.setFullscreen(true);
					}
					if (DictionaryScreen.menuExitNightMode.equals(selected)) {
						DictionaryScreen.this.setFullscreen(false);
					}
					if (DictionaryScreen.menuHomepage.equals(selected)) {
						DictionaryScreen screen = DictionaryScreen.this;
						screen.openSearch(screen.getStatusText(), false);
					}
					if (DictionaryScreen.menuExtras.equals(selected)) {
						DictionaryScreen screen = DictionaryScreen.this;
						screen.openFuzzySearch(screen.getStatusText());
					}
					if (DictionaryScreen.menuRefresh.equals(selected)) {
						DictionaryScreen.this.performAction(foldStemResultsAction);
					}
					if (DictionaryScreen.menuGoBack.equals(selected)) {
						DictionaryScreen.moveHistoryBy(DictionaryScreen.this, -1);
					}
					if (DictionaryScreen.menuGoForward.equals(selected)) {
						DictionaryScreen.moveHistoryBy(DictionaryScreen.this, 1);
					}
					if (DictionaryScreen.menuAddBookmark.equals(selected)) {
						DictionaryScreen.this.showHistoryMenu();
					}
					if (DictionaryScreen.menuDeleteBookmark.equals(selected)) {
						DictionaryScreen.this.performAction(clearHistoryAction);
					}
					if (DictionaryScreen.menuHistory.equals(selected)) {
						DictionaryScreen.this.showHistory();
					}
					if (DictionaryScreen.menuRefreshPages.equals(selected)) {
						DictionaryScreen.this.addBookmark();
					}
					if (DictionaryScreen.menuResetAllData.equals(selected)) {
						DictionaryScreen.this.reset2();
					}
					if (DictionaryScreen.menuAddToExternalDictionary.equals(selected)) {
						DictionaryScreen.this.performAction(overviewAction);
					}
					if (DictionaryScreen.menuSaveAndReturn.equals(selected)) {
						DictionaryScreen.this.findOnPage();
					}
					if (DictionaryScreen.menuEnterFullscreen.equals(selected)
							|| DictionaryScreen.menuExitFullscreen.equals(selected)) {
						DictionaryScreen.this.togglePrimaryOption();
					}
					if (DictionaryScreen.menuScreenOnDisable.equals(selected)
							|| DictionaryScreen.menuScreenOnEnable.equals(selected)) {
						DictionaryScreen.this.toggleSecondaryOption();
					}
					if (DictionaryScreen.menuShare.equals(selected)) {
						DictionaryScreen screen = DictionaryScreen.this;
						screen.showSettings(preferences);
					}
					if (DictionaryScreen.menuCustomize.equals(selected)) {
						DictionaryScreen.this.showCustomizeMenu();
					}
					if (DictionaryScreen.menuSettings.equals(selected)) {
						DictionaryScreen.this.showDefaultHelp();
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

	public void queueMessage(final Listeners.VoidCallback callback, final String title, final String message) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// A null callback is replaced by a no-op so the closing code can always call it.
				// Only a message that becomes the queue's single entry is shown right away; later
				// ones wait for the current one to close.
				DictionaryScreen.getMessageQueue(DictionaryScreen.this).add(new ClosedDialogRequest(callback == null
						? new Listeners.VoidCallback() {
							@Override
							public void onDone() {}
						} : callback, title, message));
				if (DictionaryScreen.getMessageQueue(DictionaryScreen.this).size() == 1) {
					DictionaryScreen.this.showClosedDialog();
				}
			}
		});
	}

	public ProgressTask createDownloadListener() {
		// Connects a ProgressTask to the screen: start shows the cancellable progress block,
		// progress reports remaining time, messages update the text, and a state change hides the
		// progress.
		return new ProgressTask() {
			@Override
			public void onChanged(boolean success) {
				DictionaryScreen.this.hideProgress();
			}

			@Override
			public void onProgress(long done, long total) {
				DictionaryScreen.this.showDurationRemaining(this, done, total);
			}

			@Override
			public void onMessage(String message) {
				DictionaryScreen.this.showMessage(message, -1);
			}

			@Override
			public void onStart() {
				DictionaryScreen.this.beginLoadingEntry(this);
			}
		};
	}

	public void openUrl(String url) {
		runLater(new LinkOpenAction(this, url));
	}

	/**
	 * Blocks the caller until the scheduled PropsPageTask has finished, then returns whatever
	 * result the task stored under its request id, or null if it stored none. Detected languages
	 * are only computed when sourceLanguage or targetLanguage is null; otherwise both array slots
	 * stay null.
	 */
	public XmlDict loadDictionary(File file, boolean replace, String title, String info, String sourceLanguage,
			String targetLanguage, boolean quiet) {
		// The charset names are looked up once and cached in a static field.
		if (cachedNames == null) {
			cachedNames = Encodings.getNames(Encodings.getAvailableCharsets());
		}
		// Without a title the file's base name is used.
		String name = title != null ? title : FileUtils.getBaseName(file.getName());
		String[] languages = new String[2];
		// Languages are guessed only when one of the two is missing, from a string such as
		// "en-de.dsl/dicts" built from the file name and its parent folder. A missing second guess
		// becomes "en", and monolingual or thesaurus files use the source language for both. With
		// detection off both are "en".
		if (sourceLanguage == null || targetLanguage == null) {
			if (LanguageDetector.isEnabled()) {
				String fileName = file.getName();
				String parentName;
				if (file.getParentFile() != null) {
					parentName = file.getParentFile().getName();
				} else {
					parentName = null;
				}
				Language[] guesses = Language.resolveWithFallback(new StringBuilder().append(fileName)
						.append(parentName != null ? "/" + parentName : "").toString());
				languages[0] = guesses[0].code;
				Language second = guesses[1];
				languages[1] = second != null ? second.code : "en";
				if (new MonolingualFormat().matches(file) || new ThesaurusFormat().matches(file)) {
					languages[1] = languages[0];
				}
			} else {
				languages[0] = "en";
				languages[1] = "en";
			}
		}
		renderDictList();
		// nextInt(Integer.MAX_VALUE) gives a non-negative id, registered before the task is posted
		// so that the wait below cannot miss it.
		int requestId = FDLibrary.getRandom().nextInt(Integer.MAX_VALUE);
		synchronized (pendingLock) {
			pendingIds.add(Integer.valueOf(requestId));
		}
		runLater(new PropsPageTask(this, replace, requestId, name, info, file, sourceLanguage, languages,
				targetLanguage, quiet));
		// Poll until the load task has removed its id from the pending list.
		Waiter waiter = new Waiter(false);
		// The loop blocks its caller in 100 ms steps until storeProfile, or clearPendingStores,
		// has removed the id. It never returns early on its own, so the posted task must be able
		// to run while the caller waits.
		do {
			waiter.pause(100L);
			synchronized (pendingLock) {
				waiter.setDone(!pendingIds.contains(requestId));
			}
		} while (waiter.isWaiting());
		XmlDict result;
		synchronized (pendingLock) {
			// The result is taken and removed in one locked step; when clearPendingStores ended
			// the wait, no result was stored and null is returned.
			result = (XmlDict) loadedResults.get(requestId);
			loadedResults.remove(Integer.valueOf(requestId));
		}
		return result;
	}

	public void detachViews() {
		if (mainView != null) mainView.setClient(null);
		if (sideView != null) sideView.setClient(null);
	}

	public void showMessage(String title, String html, String buttonText, String pageName, String target) {
		StringBuilder builder = new StringBuilder();
		builder.append("<div class=\"message ");
		builder.append(getBorderStyle(false));
		builder.append("\">");
		builder.append("<div class=\"message_title\">");
		builder.append(HtmlEscaper.escape(title == null ? "Info" : title));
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
		getPage(pageName).setValueAndShow(message.toString());
	}

	public void onDestroy() {}

	public void showError(String text) {
		showToastMessage(text, false);
	}

	public void showAbout() {
		// Builds the text on a worker thread, since it collects system and memory figures.
		// Negative memory values or null system info show the localized "not available" text.
		TaskRunner.start(new Runnable() {
			@Override
			public void run() {
				FDLibrary.runGc();
				String notAvailable = DictionaryScreen.this.getString("not_available");
				StringBuilder builder = new StringBuilder();
				builder.append(AppVersion.formatVersion(false));
				builder.append("\n");
				String editionInfo = DictionaryScreen.getEditionTitle(DictionaryScreen.this);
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
						.append(DictionaryScreen.displayPath(DictionaryScreen.this.getConfigDir()))
						.append("\n").append("\n").append(DictionaryScreen.this.getString("about_app_data_location"))
						.append("\n")
						.append(DictionaryScreen.displayPath(DictionaryScreen.this.getAppDataDirectory()));
				DictionaryScreen.this.runLater(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen.this.queueMessage(null, DictionaryScreen.menuAbout, text.toString());
					}
				});
			}
		}, menuAbout);
	}

	public int getZoomLevel() {
		return preferences.fontSize;
	}

	public boolean onSwipe(int direction) {
		if (preferences.gestures) {
			// Direction 1 runs the swipe-right actions and direction 2 the swipe-left actions,
			// only when gestures are enabled. The method returns false in every case, so the host
			// also sees every swipe.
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
				// Long toasts stay 3500 ms and short ones 2000 ms; the text is escaped for a
				// single-quoted JavaScript string.
				DictionaryScreen.runDisplayScript(DictionaryScreen.this,
						new StringBuilder().append("showToast('").append(Strings.escapeJs(text)).append("',")
						.append(longDuration ? 3500 : 2000).append(");").toString());
			}
		});
	}

	public void enterLicense() {
		queueDialog(new Listeners.StringCallback() {
			@Override
			public void onResult(String text) {
				DictionaryScreen.this.applyLicense(text);
			}
		}, getString("buy_enter_license_title"), getString("buy_enter_license_message"));
	}

	public void addElement(String id, String html) {
		runScript("addElement('" + id + "','" + Strings.escapeJs(html) + "');");
	}

	public void applyLicense(String code) {
		// Empty or null input is ignored silently. A code that passes the checksum is stored, the
		// licence flag is recomputed, listeners are notified, the screen re-renders and a thanks
		// message is queued; any other code shows an error.
		if (code != null && code.length() != 0) {
			if (ChecksumUtil.isValidChecksum(code)) {
				host.setProperty("LicenseCode", code);
				checkLicense();
				dialogs.onEvent("licenseStatusChanged");
				clearPending();
				queueMessage(null, getString("buy_thanks_title"), getString("buy_thanks_message"));
				return;
			}
			showError(getString("buy_error_invalid_license"));
		}
	}

	public String getString(String key) {
		return lookupString(key, false);
	}

	public void addContainer(String parentId, String id) {
		addElement(parentId, "<div id=\"" + id + "\"></div>");
	}

	public void runDelayed(final Runnable action) {
		host.postDelayed(new Runnable() {
			@Override
			public void run() {
				action.run();
			}
		}, 2000L);
	}

	/**
	 * A count of -1 skips plural and array selection and formats the plain string with the
	 * arguments.
	 */
	public String getFormattedString(String key, int count, Object... args) {
		return formatLocalized(key, count, false, false, args);
	}

	public void openStartPage() {
		showPrivacyPolicy(preferences.language);
	}

	public void showSuggestions(String[] items) {
		showStringList(items, false, -1);
	}

	/**
	 * Casting to the inferred type parameter lets a checked exception leave a method that doesn't
	 * declare it. The RuntimeException return type lets a caller write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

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
			// showCancel and showFilter are passed on as MultipleChooser's multi and order
			// parameters. A null approve label becomes the localized dialog_select text.
			super(str, null, str2 == null ? DictionaryScreen.this.getString("dialog_select") : str2,
					DictionaryScreen.this.getString("dialog_cancel"), showCancel, showFilter);
			this.title = str;
			this.callback = filesCallback;
			// goUp never climbs above this start path when the platform gives one.
			this.startPath = DictionaryScreen.platform.getDefaultPath();
			this.multiSelect = multiSelect;
			this.foldersOnly = foldersOnly;
			// A null filter is replaced by a default filter built from FileUtils.createFilter.
			this.filter = fileFilter == null ? FileUtils.createFilter(null, null, true, true) : fileFilter;
			this.allowEmpty = allowEmpty;
		}

		@Override
		public void setItems(String[] strArr) {
			super.setItems(strArr);
			// The key is a hash of the current folder path and its item count, so it changes when
			// the folder or its listing changes. It also serves as the id of the folder itself in
			// fileForName.
			this.selectionKey = Strings.hashOf(new StringBuilder().append(getCurrentFile().getAbsolutePath())
					.append("-").append(strArr != null ? strArr.length : 0).toString());
		}

		public boolean enterDirectory(String str) {
			File file = new File(str);
			// Only readable folders that can be listed are entered. The current page offset is
			// pushed so that goUp can restore it, and clearing the items makes showFileChooser
			// list the new folder.
			if (file.canRead() && file.isDirectory() && file.listFiles() != null) {
				this.dirStack.addLast(pageOffset);
				this.currentPath = str;
				this.pageOffset = 0;
				setItems(null);
				return true;
			}
			DictionaryScreen screen = DictionaryScreen.this;
			screen.showError(screen.getString("multiple_chooser_browse_to_folder_error_message"));
			return false;
		}

		public File fileForName(String str) {
			// Maps an item id back to its file, and the selection key to the current folder; any
			// other id gives null.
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
			// Without a current path the screen's last directory is used, which
			// resolveLastDirectory always turns into an existing folder.
			if (this.currentPath != null) {
				return new File(this.currentPath);
			}
			return DictionaryScreen.getCurrentDirectory(DictionaryScreen.this);
		}

		public String getSelectionKey() {
			return this.selectionKey;
		}

		public boolean goUp() {
			File currentFile = getCurrentFile();
			File root;
			if (this.startPath != null) {
				root = new File(this.startPath);
			} else {
				root = null;
			}
			File parentFile = currentFile.getParentFile();
			// Moving up needs a readable parent inside the start path, when one is set. The offset
			// saved on entering the child folder is restored, or 0 when the stack is empty.
			if (parentFile != null && parentFile.canRead() && (root == null || FileUtils.isAncestor(root, parentFile))) {
				this.currentPath = parentFile.getAbsolutePath();
				this.pageOffset = this.dirStack.isEmpty() ? 0 : ((Integer) this.dirStack.removeLast()).intValue();
				setItems(null);
				return true;
			}
			DictionaryScreen screen = DictionaryScreen.this;
			screen.showError(screen.getString("multiple_chooser_browse_to_updir_error_message"));
			return false;
		}

		public void refreshSelection(File[] fileArr) {
			// showFileChooser calls this before listing, with null, and again with the listing.
			// When the current path is no longer a folder it falls back to the last directory, and
			// an offset past the end of the listing resets to page 1.
			swapLabels();
			if (!getCurrentFile().isDirectory()) {
				this.currentPath = DictionaryScreen.getCurrentDirectory(DictionaryScreen.this).getAbsolutePath();
			}
			if (fileArr != null && this.pageOffset >= fileArr.length) {
				this.pageOffset = 0;
			}
		}
	}

	static class NamedEntry extends LabeledChoice {
		NamedEntry(String str, String str2) {
			super(str, str2);
		}
	}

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

		@Override
		public String formatHeadword(final String text) {
			// The text is inserted as is, so callers escape it first, as showDiskList and
			// showSettings do.
			return getOpenMarkup() + text + getCloseMarkup();
		}

	}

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
	public static String okLabel;
	public static String errorTitle;
	public static String aboutLabel;
	public static String loadFailedTitle;
	public static String infoTitle;

	private boolean needsReload;
	private boolean inProgress;

	private void showSearchResults(boolean showExact) {
		// Filters the current page's results. With showExact only entries whose transliterated,
		// normalized word equals the page name's key are kept, so "Café" can match "cafe" when
		// transliteration folds the accent.
		if (history.size() != 0) {
			host.clearHistory();

			final ArrayList matches = new ArrayList<>(history.size());

			final String queryKey = SearchTextUtils.transliterate(Strings.normalize(lastPageName.trim()));

			ArrayList items = history;
			for (Object item : items) {
				FieldEntry entry = (FieldEntry) item;

				if ((!showExact)
						|| queryKey.equals(SearchTextUtils.transliterate(Strings.normalize(entry.word)))) {
					matches.add(entry);
				}
			}


			if (matches.size() != 0) {
				String[] labels = new String[matches.size()];
				for (int i = 0; i < labels.length; i++) {
					FieldEntry entry = (FieldEntry) matches.get(i);
					// Each label reads "word - source"; the chosen index selects the same position
					// in matches.
					labels[i] = entry.word + " - " + entry.source;
				}

				// actionIndex counts open result choosers. When one is still open it is answered
				// with -1 first, so only one stays on screen.
				if (actionIndex != 0) {
					chooseNone();
				}

				runOnUi(new Runnable() {
					@Override
					public void run() {
						enqueueChooserWithOptions(new Listeners.IntCallback() {
							@Override
							public void onIndex(int index) {
								// The counter is decremented on every answer, cancel included,
								// because it was incremented when the chooser was shown.
								setOpenChoosers(DictionaryScreen.this, getOpenChoosers(DictionaryScreen.this) - 1);

								if ((index != -1)
										&& (index < matches.size())) {
									final String word = ((FieldEntry) matches.get(index))
											.reading;

									// With foldable articles the chosen article is unfolded first
									// and scrolled to after a 100 ms delay, so the page has laid
									// out the unfolded content.
									if (getResultCache(DictionaryScreen.this).foldableArticles) {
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

						setOpenChoosers(DictionaryScreen.this, getOpenChoosers(DictionaryScreen.this) + 1);
					}
				});
			} else {
				if (actionIndex != 0) {
					chooseNone();
				}

				// No exact match: an error toast appears and the exact-only flag is cleared later.
				showError(getString("no_exact_results"));

				runLater(new Runnable() {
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


	private void showDiskList(final DiskList.Entry[] entries, final int[] dayIndexes, final String title) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (entries.length != 0) {
					StringBuilder sb = new StringBuilder();

					// The heading shows the list title and, for search results, ": query (count)";
					// it is escaped before formatHeadword wraps it.
					sb.append("<div class=\"").append(getBorderStyle(false))
							.append("\">")
							.append("<div")
							.append("><b>")
							.append(getStore(DictionaryScreen.this).formatHeadword(HtmlEscaper.escape(listTitle() + ((title != null) ? ": " + title + " (" + entries.length + ")" : ""))))
							.append("</b></div>")
							.append("<br>");

					for (int i = 0, index2 = 0; i < entries.length; i++) {
						DiskList.Entry entry = entries[i];

						// dayIndexes holds, in ascending order, the positions where a new day
						// starts. With {0, 3} a date divider is written before entry 0 and before
						// entry 3, labelled with that entry's date.
						if ((index2 < dayIndexes.length) && (i >= dayIndexes[index2])) {
							index2++;

							sb.append("<div class=\"day_divider\"><big style=\"vertical-align: top;\">")
									.append("\u25bc")
									.append("</big> ")
									.append(FDLibrary.formatDate(entry.timestamp))
									.append("</div>");
						}

						// The ⊗ mark sends a delete request carrying the entry's timestamp. The
						// link's random href only gives each anchor a distinct target, and
						// fora_click receives the entry text to search for.
						sb.append("<div>")
								.append("<span class=\"mouse_friendly\" onclick=\"send('nav://dlist://delete,")
								.append(entry.timestamp)
								.append("');\">")
								.append("\u2297")
								.append("</span>")
								.append("&nbsp;&nbsp;")
								.append("<a href=\"#")
								.append(random.nextInt(Integer.MAX_VALUE))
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

					// The full list shows paging buttons. The middle button reads page/pages
					// (first-last/total): offset 25 with 25 entries of 60 gives "2/3 (26-50/60)".
					// Search results get a Done button instead.
					if (title == null) {
						sb.append("<button onclick=\"send('nav://dlist://previous');\">")
								.append("&nbsp;&nbsp;")
								.append("&larr;")
								.append("&nbsp;&nbsp;")
								.append("</button>")
								.append("<button onclick=\"send('nav://dlist://options');\">")
								.append(1 + computePageWidth())
								.append("/")
								.append(pageCount())
								.append(" (")
								.append(1 + currentIndex)
								.append("-")
								.append(currentIndex + entries.length)
								.append("/")
								.append(selectedIndex)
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

					getPage("DiskList").setValueAndShow(sb.toString());
				} else {
					// An empty page closes the disk-list layer and says either that there are no
					// more items or, for a search, that nothing was found.
					getPage("DiskList").goBack();

					showError((title == null) ? getString("bookmarks_no_more_items") : blankMessage);
				}
			}
		});
	}

	private void addBookmark() {
		// Bookmarks the title set through setDialogText when there is one, otherwise the search
		// box text; blank text is not saved.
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


	private void showPreviousPage(MultipleChooser chooser) {
		// No lower bound is checked here; the Previous button only sends its request while
		// pageOffset is above 0.
		chooser.pageOffset -= chooser.pageSize;
		dispatchDialog(chooser);
	}


	private void chooseRoots() {
		final String[] roots = platform.getNames();

		// A platform without named roots offers nothing. Choosing a root that can be entered
		// redraws the file chooser there.
		if (roots != null) {
			enqueueChooser(new Listeners.IntCallback() {
				   @Override
				   public void onIndex(int index) {
					   if (index != -1) {
						   if (getPageOwner(DictionaryScreen.this).enterDirectory(roots[index])) {
							   showFileChooser(getPageOwner(DictionaryScreen.this));
						   }
					   }
				   }
			   }, getString("multiple_chooser_roots_title"), roots);
		}
	}


	private void goToPreviousOccurrence() {
		runScript("previousOccurrence();");
	}

	private void showSettings(Settings settings) {
		StringBuilder sb = new StringBuilder();
		StringBuilder scriptBuilder = new StringBuilder();

		// A random prefix keeps the element ids of this settings page apart from those of earlier
		// renders; row i uses prefix_i.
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

		// Values line up with titles by index. Checkbox rows hold "checked" or "", which is
		// written straight into the input tag.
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

		// Rows whose index is listed here are rendered with display: none; the array is empty, so
		// every row shows.
		Integer[] hiddenIndexes = new Integer[0];

		for (int i = 0; i < titles.length; i++) {
			String name = HtmlEscaper.escape(titles[i]);
			String description = HtmlEscaper.escape(descriptions[i]);
			String value = values[i];
			int type = types[i];
			boolean hide = Constants.contains(hiddenIndexes, i);
			String name2 = idPrefix + "_" + i;
			boolean evenEntry = (i % 2 == 0);

			String handler = "";

			// A click anywhere on a checkbox row's text toggles the checkbox.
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
			// The width scripts are collected and run only after the page layer is shown, when
			// their elements exist.
			scriptBuilder.append("setParentWidth('").append(wrapperId).append("');").append("\n");


			if (type == 1) {
				sb.append("<span style='font-size: larger;'>")
						.append("<input id='")
						.append(name2)
						.append("' type='checkbox' name='' value='' ")
						.append(value)
						.append("/>")
						.append("</span>");
			} else if (type == 2) {
				// The - and + buttons change the displayed number by one in the page, without
				// bounds; the value is read back only when Save is pressed.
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

		// The three button labels are padded to equal width.
		String[] buttonLabels = TextHelper.padAll(new String[] { getString("dialog_cancel"), getString("dialog_defaults"), getString("dialog_save") });

		sb.append("<center>")
				.append("<button onclick=\"send('nav://").append("settingsCancel").append("');\">").append(buttonLabels[0]).append("</button>")
				.append("<button onclick=\"send('nav://").append("settingsRestore").append("');\">").append(buttonLabels[1]).append("</button>")
				.append("<button onclick=\"send('nav://").append("settingsSave").append("' + (").append(sb2).append("));\">").append(buttonLabels[2]).append("</button>")
				.append("</center>")
				.append("</div>")
				.append("<br>");


		getPage("Settings").setValueAndShow(sb.toString());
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
		host.postDelayed(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		}, delayMs);
	}

	/**
	 * Reads from activeSettings first. When that yields null, the same name is looked up again with
	 * retry set, which reads exactIndex and gives null if that fails too.
	 */
	public String lookupString(String name, boolean retry) {
		String value = null;

		value = (retry ? exactIndex : activeSettings)
				.getStringOrDefault(name, null);

		return ((value != null || retry) ? value : lookupString(name, true));
	}


	/**
	 * Shows the privacy policy as a dialog.
	 *
	 * @param languageCode The privacy policy language code.
	 */
	public void showPrivacyPolicy(String languageCode) {
		// Sorted before each search because binarySearch needs sorted input. A language without a
		// policy file falls back to "en", and a failure to read that asset is only logged.
		Arrays.sort(defaultLanguages);

		if (Arrays.binarySearch(defaultLanguages, languageCode) >= 0) {
			try {
				StringWriter writer = new StringWriter();

				StreamUtils.copy(TextReaders.reader(openAsset("privacy-" + languageCode + ".txt"), Importer.CHARSET), writer);

				queueMessage(null, menuPrivacy, writer.toString());
			} catch (Exception e) {
				FDLibrary.logThrowable(e);
			}
		} else {
			showPrivacyPolicy("en");
		}
	}

	public void showStringList(String[] values, boolean multiDismiss, int startPosition) {
		// At most the first 10000 values are shown and remembered.
		if (values.length > 10000) {
			String[] temp = new String[10000];

			System.arraycopy(values, 0, temp, 0, temp.length);

			values = temp;
		}


		// While busy, the single-dismiss list is also handed to host.deleteFiles; the showList
		// script is sent in every case with the busy and dismiss flags.
		if ((!multiDismiss) && busy) {
			host.deleteFiles(values);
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
		// Wraps the task in a new Runnable before handing it to the host.
		host.runOnUi(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
	}


	public void hideProgress() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Clearing the cancel callback means Stop and the back key no longer treat the
				// task as running.
				setPendingAction(DictionaryScreen.this, null);

				runDisplayScript(DictionaryScreen.this, "hideProgress();");
			}
		});
	}

	public void runLater(final Runnable task) {
		// Posts with a fixed 100 ms delay, the delay that runScript's retry and many UI steps rely
		// on.
		host.postDelayed(new Runnable() {
			@Override
			public void run() {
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
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// A new activity with a cancel callback cancels the previous activity when that
				// one has a callback and a different id. Repeated calls with the same id, such as
				// later progress steps, keep the running task.
				if ((callback != null) && (getPendingAction(DictionaryScreen.this) != null) && (getLastActivity(DictionaryScreen.this) != value)) {
					getPendingAction(DictionaryScreen.this).run();
				}

				setPendingAction(DictionaryScreen.this, callback);
				setLastActivity(DictionaryScreen.this, value);
				setLastUpdateTime(DictionaryScreen.this, System.currentTimeMillis());


				// The old progress block is removed before the template from home.progress.html is
				// added, so at most one is on the page.
				removeItem(getHomePageNames()[3]);

				addElement(getFrameId(DictionaryScreen.this), getLabelsA(DictionaryScreen.this)[3]);


				// showProgress(true) shows the progress as cancellable because a cancel callback
				// is set.
				runDisplayScript(DictionaryScreen.this, "showProgress(" + (DictionaryScreen.getPendingAction(DictionaryScreen.this) != null) + ");");

				setLastAccess(DictionaryScreen.this, System.currentTimeMillis());
			}
		});
	}

	public void beginLoadingEntry(final ProgressTask task) {
		// The task's size serves as the activity id, so two tasks of equal size count as the same
		// activity.
		beginLoading(task.getSize(), task);
	}

	/**
	 * Shows the history list, or reports that persistent history is disabled.
	 */
	public void showHistory() {
		if (preferences.persistentHistory) {
			// Switches the disk list to history, starts at the first page and marks the count
			// unknown, so runAfterCacheCheck counts the file before rendering.
			historyEnabled = false;
			currentIndex = 0;
			selectedIndex = -1;

			runAfterCacheCheck(null);
		} else {
			// With persistent history off, any leftover history file is deleted before the message
			// explains that history is disabled.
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


	public void requestExit() {
		if (hasPendingWork()) {
			// When something was running it is cancelled and the check repeats after 3000 ms;
			// otherwise it repeats at once. Work still running then needs the user's confirmation
			// before the screen closes.
			final long duration = (stopBackgroundWork() ? 3*1000L : 0L);

			runDelayed(new Runnable() {
				@Override
				public void run() {
					if (hasPendingWork()) {
						enqueueApproval(new Listeners.BooleanCallback() {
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
			// The estimate is clamped at 0 so that a negative guess never shows; with estimation
			// off only the percentage is reported.
			final long estimate = Math.max(0L, task.estimateRemaining(value, size));

			reportProgress(null, getFormattedString("duration_remaining", -1, FDLibrary.formatDuration(0L, estimate)), ProgressTask.percent(value, size));
		} else {
			showMessage(null, ProgressTask.percent(value, size));
		}
	}

	public static String initialArgument = null;

	public static final Pattern lineBreakPattern;
	public static final Pattern separatorPattern;

	// The blank patterns take the values of the base patterns above.
	static
	{
		lineBreakPattern = quotedNamePattern;
		separatorPattern = numberPattern;
		digitsPattern = numberPattern;
		contentPattern = quotedNamePattern;
	}


	private boolean fullscreen;
	private boolean paused;


	public void scheduleOpen(
		final String url)
	{
		if (url == null || url.length() == 0)
			return;

		// The random id marks the page as busy until the delayed step removes it, which it does
		// just before opening the page 1000 ms later.
		final long id = nextRandomLong();

		addTimestamp(id);

		runDelayed(
			new Runnable()
			{
				@Override
				public void run()
				{
					setDictId(DictionaryScreen.this, id);
					openPage(url);
				}
			},
			1000);
	}

	public void reportProgress(
		String message,
		String chunk,
		final int progress)
	{
		runOnUi(
			new Runnable()
			{
				@Override
				public void run()
				{
					// How long the current progress has been running, measured from lastAccess,
					// which beginLoading sets.
					final long lastCallTime =
						System.currentTimeMillis() - getLastAccess(DictionaryScreen.this);

					String freeMemoryString = null;

					// memory diagnostics at most every 3 seconds, once progress has run for over 10 seconds
					if (lastCallTime > 10 * 1000)
					{
						final long accessTime =
							System.currentTimeMillis() - getPageAccess(DictionaryScreen.this);

						if (accessTime >= 3 * 1000)
						{
							final long freeMemory =
								DictionaryScreen.platform.freeMemory();

							final long totalMemory =
								DictionaryScreen.platform.totalMemory();

							// Negative free or total memory means the platform cannot report it,
							// and then no diagnostic text is added.
							if (freeMemory >= 0
								&& totalMemory >= 0)
							{
								freeMemoryString =
									getFormattedString(
										"diagnostic_memory", -1,
										FDLibrary.formatSize(freeMemory),
										FDLibrary.formatSize(totalMemory));
							}

							// The time is recorded even when nothing was reported, so the platform
							// is asked at most once every 3 seconds.
							setPageAccess(
								DictionaryScreen.this,
								System.currentTimeMillis());
						}
					}

					final String escapedFreeMemoryString;
					final String escapedMessage;
					final String escapedChunk;

					// Each argument becomes either a quoted, escaped JavaScript string or the
					// literal null.
					escapedFreeMemoryString =
						freeMemoryString != null ?
							"'"+Strings.escapeJs(freeMemoryString)+"'" :
							"null";

					escapedMessage =
						message != null ?
							"'"+Strings.escapeJs(message)+"'" :
							"null";

					escapedChunk =
						chunk != null ?
							"'"+Strings.escapeJs(chunk)+"'" :
							"null";

					runDisplayScript(
						DictionaryScreen.this,
						"updateProgress("+
						escapedMessage+","+
						escapedChunk+","+
						escapedFreeMemoryString+","+
						progress+");");
				}
			});
	}

	public static String selectOneOrNone;
	public static String jumpPromptTitle;

	public static String dialogOk;


	public static String chooseLabel;
	private static String cancelLabel2;

	public static String lastChooserPath;




	/**
	 * Languages that have a help page; showHelpPage sorts the array before searching it and falls
	 * back to "en".
	 */
	private static String supportedLang[] =
	{
		"de", "en", "tr"
	};

	public void confirmRestart()
	{
		// Closing the message starts the normal exit path, including its checks for running work.
		queueMessage(
			new VoidCallback()
			{
				@Override
				public void onDone()
				{
					requestExit();
				}
			},
			getString("exit_restart_title"),
			getString("exit_restart_message"));
	}

	public void promptFileSelection(
		final String title,
		final String approveLabel,
		final boolean allowNewFolder,
		final FileCallback pathCallback)
	{
		// A single-folder chooser: multiSelect is false and foldersOnly true, so only folders get
		// a checkbox. allowNewFolder becomes allowEmpty, which adds the New folder button; the
		// callback gets the first chosen folder or null.
		showFileChooser(
			new FileChooserDialog(
				title,
				approveLabel,
				new SingleFileCallback()
				{
					@Override
					public void onFileChosen(
						File file)
					{
						pathCallback.onFile(file);
					}
				},
				false, true,
				FileUtils.createFilter(
					null,
					null,
					false,
					true),
				false, false, allowNewFolder));
	}

	public void showFatalError(
		final String message)
	{
		// Closing the message ends the screen through closeWithTimeout.
		runOnUi(
			new Runnable()
			{
				@Override
				public void run()
				{
					queueMessage(
						new VoidCallback()
						{
							@Override
							public void onDone()
							{
								closeWithTimeout();
							}
						},
						getString("fatal_error_title"),
						getFormattedString(
							"fatal_error_message", -1,
							message));
				}
			});
	}

	public void queueDialog(
		final StringCallback layout,
		final String url,
		final String body)
	{
		enqueueDialog(layout, url, body, "");
	}

	public void enqueueDialog(
		final StringCallback layout,
		final String url,
		final String body,
		final String action)
	{
		// The host may show the prompt itself and return true. Otherwise the request waits in
		// promptQueue, and only a request that becomes the single entry is shown at once.
		if (! host.requestDownload(layout, url, body, action))
		{
			runLater(
				new Runnable()
				{
					@Override
					public void run()
					{
						getDialogQueue(DictionaryScreen.this).add(
							new LayoutRequest(
								layout, url,
								body, action));

						if (getDialogQueue(DictionaryScreen.this).size() == 1)
							invokeShowPromptDialog(DictionaryScreen.this);
					}
				});
		}
	}

	public void notifyReady()
	{
		runOnUi(new CopyAction(this));
	}

	public void promptExtractArchive()
	{
		// Lets the user pick files (multiSelect true) with the default filter; the first one is
		// extracted when baseFilter accepts it as an archive.
		showFileChooser(
			new FileChooserDialog(
				extractArchiveTitle,
				getString("extract_archive_approve_title"),
				new SingleFileCallback()
				{
					@Override
					public void onFileChosen(
						final File file)
					{
						if (file != null)
							importFile(
								file);
					}
				},
				true, false,
				null,
				false, false, false));
	}

	public void updateFullscreenVisibility()
	{
		final StringBuilder updateScript;

		updateScript = new StringBuilder();
		updateScript.append("$('");
		updateScript.append(homePageNames[2]);
		updateScript.append("').style.visibility = '");
		// The fullscreen element is visible only in fullscreen mode.
		updateScript.append(isFullscreen() ? "visible" : "hidden");
		updateScript.append("';");

		runScript(updateScript.toString());
	}

	public void enqueueChooser(
		final IntCallback item,
		final String title,
		final String[] items)
	{
		enqueueChooserWithOptions(
			item, title,
			items, null, false);
	}

	public void enqueueChooserWithOptions(
		final IntCallback item,
		final String title,
		final String[] items,
		final String initialValue,
		final boolean singleLine)
	{
		runLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					// The items are copied so the caller's array isn't changed. singleLine
					// replaces newlines with spaces in the copy.
					final String itemClone[] =
						new String[items.length];

					for (int i=0, count=itemClone.length; i < count; i++)
					{
						itemClone[i] =
							singleLine ?
								items[i].replaceAll("\n", " ") :
								items[i];
					}

					// initialValue is stored as the request's suffix, which showNextChoice uses as
					// the cancel button label.
					getResultItems(DictionaryScreen.this).add(
						new ChooseRequest(
							item, title,
							itemClone, initialValue));

					if (getResultItems(DictionaryScreen.this).size() == 1)
						showNextChoice();
				}
			});
	}

	public void showDefaultHelp()
	{
		showHelpPage(preferences.language);
	}

	public void showHelpPage(
		final String language)
	{
		// Languages without a help file fall back to English. The page is shown under
		// bookmarksTitle, which loadLabels sets to the help menu text.
		Arrays.sort(supportedLang);

		if(Arrays.binarySearch(supportedLang,language)>=0)
		{
			try
			{
				final StringWriter stringWriter;

				stringWriter = new StringWriter();

				StreamUtils.copy(
					TextReaders.reader(
						openAsset("help-" + language + ".html"),
						Importer.ENCODING),
					stringWriter);

				showMessage(
					bookmarksTitle,
					stringWriter.toString(),
					HtmlEscaper.escape(dialogOk),
					"Message",
					"hideMessage");
			}
			catch (Exception e)
			{
				FDLibrary.logException(e);
			}
		}
		else
		{
			showHelpPage("en");
		}
	}

	public boolean hasSaveSupport()
	{
		// Platform kinds 1 and 2 can always save, kind 3 only with the full version, and any other
		// kind cannot. loadPage limits the request's maxSize to 5 when saving isn't supported.
		switch (platform.platformKind())
		{
			case 1:
			case 2:
				return true;

			case 3:
				return this.fullVersion;
		}

		return false;
	}

	public void hideList2()
	{
		// While busy, the host empties its own list by getting an empty array, and the page script
		// is not sent.
		if (busy)
		{
			host.deleteFiles(new String[] {});
			return;
		}

		runScript("hideList();");
	}

	public void clearOverlay()
	{
		runOnUi(new RenameMenuAction(this));
	}

	public InputStream openAsset(
		final String path)
	{
		return openAssetCached(path, true);
	}

	public InputStream openAssetCached(
		final String path,
		final boolean useCache)
	{
		// A cache hit returns a fresh stream over the stored bytes. A miss retries with the cache
		// off, so a name that is not in resources.zip is still opened from the platform.
		if (useCache)
		{
			final HashMap cache = this.assetStore;

			if (cache != null)
			{
				final byte[] assetData = (byte[]) cache.get(path);

				if (assetData != null)
					return new ByteArrayInputStream(assetData);

				return openAssetCached(path, false);
			}
		}

		if (DictionaryScreen.platform.isAndroid())
		{
			// on Android the asset is opened through the activity's AssetManager
			try
			{
				// Android classes are reached through reflection. The host, when it is an
				// Activity, supplies its AssetManager, whose open(path) returns the stream.
				// ClassNotFoundException means a runtime without these classes and is ignored;
				// other failures are logged.
				final Class activityClass =
					Class.forName("android.app.Activity");

				if (activityClass.isInstance(host))
				{
					final Method getAssetsMethod =
						activityClass.getMethod("getAssets");

					final Object assets =
						getAssetsMethod.invoke(host);

					final Class assetManagerClass =
						Class.forName("android.content.res.AssetManager");

					final Method openMethod =
						assetManagerClass.getMethod("open", String.class);

					return (InputStream) openMethod.invoke(assets, path);
				}
			}
			catch (ClassNotFoundException cnfe)
			{
			}
			catch (Exception e)
			{
				FDLibrary.logException(e);
			}
		}

		// The platform resource loader serves every asset not opened by one of the steps above.
		return FDLibrary.openResource(path);
	}

	public void setDialogState(
		final int dialog,
		final boolean state)
	{
		runOnUi(new ToolbarClickTask(this, state, dialog));
	}

	public void scrollToId(
		final String id)
	{
		// The id is inserted unescaped, so it must not contain a quote.
		runScript("scrollToElement('"+id+"');");
	}

	public void promptCreateArchive()
	{
		// Offers multi-selection of files and folders limited to ZIP names; loadFile checks the
		// first chosen path against the same filter before starting the archive task.
		showFileChooser(
			new FileChooserDialog(
				createArchiveTitle,
				getString("create_archive_approve_title"),
				new SingleFileCallback()
				{
					@Override
					public void onFileChosen(
						final File file)
					{
						if (file != null)
							loadFile(
								file);
					}
				},
				true, true,
				createArchiveFilter,
				false, false, false));
	}

	public void showFileChooser(
		final FileChooserDialog fileChooser)
	{
		runOnUi(
			new Runnable()
			{
				@Override
				public void run()
				{
					final StringBuilder messageBuilder;
					final int fileChooserItemsLength;

					setFileChooser(
						DictionaryScreen.this,
						fileChooser);

					// Runs once with no listing so a stale path or offset is corrected before the
					// folder is read.
					getPageOwner(DictionaryScreen.this).refreshSelection(null);

					String items[] =
						getPageOwner(DictionaryScreen.this).getItems();

					// Items are null right after a folder change; the folder is then listed,
					// filtered and sorted.
					if (items == null)
					{
						final File chooserDirectory;
						final File chooserFiles[];

						chooserDirectory =
							getPageOwner(DictionaryScreen.this).getCurrentFile();

						if (getPageOwner(DictionaryScreen.this).filter != null)
						{
							chooserFiles =
								chooserDirectory.listFiles(
									getPageOwner(DictionaryScreen.this).filter);
						}
						else
							chooserFiles = chooserDirectory.listFiles();

						// A second call with the listing resets the page offset when it lies past
						// the end of the new listing.
						getPageOwner(DictionaryScreen.this).refreshSelection(
							chooserFiles);

						if (chooserFiles != null)
						{
							// folders first, then by name ignoring case
							Arrays.sort(
								chooserFiles,
								new Comparator()
								{
									public int compareFiles(
										File lhs,
										File rhs)
									{
										// Folders sort before files and names compare
										// case-insensitively, so "b/" comes before "A.txt" and
										// "a.txt" before "B.txt".
										if (lhs.isDirectory() == rhs.isDirectory())
											return lhs.getName().compareToIgnoreCase(rhs.getName());
										else if (lhs.isDirectory() && rhs.isFile())
											return -1;
										else
											return 1;
									}

									@Override
									public int compare(
										Object lhs,
										Object rhs)
									{
										return compareFiles((File) lhs, (File) rhs);
									}
								});

							items = new String[chooserFiles.length];

							for (int i=0, count=items.length; i < count; i++)
								items[i] = chooserFiles[i].getAbsolutePath();

							getPageOwner(DictionaryScreen.this).setItems(items);
						}
						else
							getPageOwner(DictionaryScreen.this).setItems(null);
					}

					final StringBuilder scriptBuilder;

					scriptBuilder = new StringBuilder();

					messageBuilder = new StringBuilder();

					messageBuilder.append("<div onselectstart=\"return false\">");

					items = getPageOwner(DictionaryScreen.this).getItems();

					if (items != null)
					{
						messageBuilder.append("<div id=\"multiple_chooser_header\">");

						messageBuilder.append("<div>");

						messageBuilder.append(
							HtmlEscaper.escape(
								displayPath(
									getPageOwner(DictionaryScreen.this).getCurrentFile())));

						messageBuilder.append("</div>");

						// This static importFile stores the folder as the last directory, so the
						// next chooser opens here.
						importFile(
							DictionaryScreen.this,
							getPageOwner(DictionaryScreen.this).getCurrentFile());

						fileChooserItemsLength = items.length;

						messageBuilder.append(
							"<table style=\"width: 100%;\" class=\"multiple_chooser_toolbar\">");

						messageBuilder.append("<tr>");

						messageBuilder.append("<td>");
						messageBuilder.append("<div style=\"float: right;\">");

						messageBuilder.append(getPageOwner(DictionaryScreen.this).buildHtml());

						if (fileChooserItemsLength > getPageOwner(DictionaryScreen.this).pageSize)
						{
							messageBuilder.append("<button onclick=\"send('nav://");
							messageBuilder.append(getPageOwner(DictionaryScreen.this).pageOffset > 0 ?
								"fileChooserPrevious" :
								"");
							messageBuilder.append("');\">");

							messageBuilder.append("&nbsp;&nbsp;");
							messageBuilder.append("&larr;");
							messageBuilder.append("&nbsp;&nbsp;");

							messageBuilder.append("</button>");

							messageBuilder.append("<button onclick=\"send('nav://");
							messageBuilder.append("fileChooserJump");
							messageBuilder.append("');\">");

							messageBuilder.append(getPageOwner(DictionaryScreen.this).getPageNumber());
							messageBuilder.append("/");
							messageBuilder.append(getPageOwner(DictionaryScreen.this).getPageCount());
							messageBuilder.append(" (");

							messageBuilder.append(getPageOwner(DictionaryScreen.this).getPageInfo());
							messageBuilder.append(")");

							messageBuilder.append("</button>");

							messageBuilder.append("<button onclick=\"send('nav://");
							messageBuilder.append(
								getPageOwner(DictionaryScreen.this).pageOffset + getPageOwner(DictionaryScreen.this).pageSize < fileChooserItemsLength ?
									"fileChooserNext" :
									"");
							messageBuilder.append("');\">");
							messageBuilder.append("&nbsp;&nbsp;");
							messageBuilder.append("&rarr;");
							messageBuilder.append("&nbsp;&nbsp;");
							messageBuilder.append("</button>");
						}

						if (getPageOwner(DictionaryScreen.this).allowEmpty)
						{
							messageBuilder.append("<button onclick=\"send('nav://fileChooserNewFolder');\">");
							messageBuilder.append(HtmlEscaper.escape(getString("multiple_chooser_new_folder")));
							messageBuilder.append("</button>");
						}

						messageBuilder.append("</div>");
						messageBuilder.append("</td>");

						messageBuilder.append("</tr>");

						messageBuilder.append("</table>");

						messageBuilder.append("</div>");

						messageBuilder.append("<div id=\"multiple_chooser_items\" class=\"multiple_chooser_items\">");

						// The parent-folder row is always first and has no checkbox.
						messageBuilder.append(
							buildChooserItem(
								DictionaryScreen.this,
								"fm_updir.svg",
								getString("multiple_chooser_parent_folder"),
								"send('nav://fileChooserUpDir');",
								null));

						if (fileChooserItemsLength != 0)
						{
							final int pageItems;

							// Number of rows on this page: 120 items at offset 100 with 50 per
							// page give 20.
							pageItems =
								Math.min(getPageOwner(DictionaryScreen.this).pageSize,
									fileChooserItemsLength - getPageOwner(DictionaryScreen.this).pageOffset);

							for (int i=0; i < pageItems; i++)
							{
								final File file;

								file = new File(
									getPageOwner(DictionaryScreen.this).items[
										getPageOwner(DictionaryScreen.this).pageOffset + i]);

								final String path = Strings.encode64(file.getAbsolutePath());
								final String icon = file.isDirectory() ? "fm_folder.svg" : "fm_file.svg";
								// Only selectable rows get an id: files when multiSelect is on and
								// folders when foldersOnly is on. Other rows pass null and get no
								// checkbox.
								final String value = (file.isFile() && getPageOwner(DictionaryScreen.this).multiSelect)
										|| (file.isDirectory() && getPageOwner(DictionaryScreen.this).foldersOnly) ?
									getPageOwner(DictionaryScreen.this).itemIds[getPageOwner(DictionaryScreen.this).pageOffset + i] : null;

								final String onclickString;

								// Directories navigate into themselves by their Base64 path.
								// Files toggle their selection by value.
								onclickString =
									file.isDirectory() ?
										(
											"send('nav://fileChooserBrowse" +
											path +
											"')"
										) :
										(
											"toggleMultipleChooserItem(\'" +
											value +
											"\')"
										)
								;

								messageBuilder.append(
									buildChooserItem(
										DictionaryScreen.this,
										icon,
										file.getName(),
										onclickString,
										value));

								scriptBuilder.append("setParentWidth('");
								scriptBuilder.append(value);
								scriptBuilder.append("');");
								scriptBuilder.append("\n");
							}
						}
						else
						{
							messageBuilder.append("<div class=\"multiple_chooser_no_items\">");
							messageBuilder.append(
								HtmlEscaper.escape(getString("multiple_chooser_no_files")));
							messageBuilder.append("</div>");
						}

						messageBuilder.append("</div>");
					}
					else
						importFiles(DictionaryScreen.this, null);

					messageBuilder.append("<div id=\"multiple_chooser_footer\">");
					messageBuilder.append("<center>");

					messageBuilder.append("<div style=\"margin: 10px;\">");
					messageBuilder.append("<button onclick=\"send('nav://fileChooserCancel');\">");
					messageBuilder.append(HtmlEscaper.escape(getPageOwner(DictionaryScreen.this).secondLabel));
					messageBuilder.append("</button>");
					messageBuilder.append("<button onclick=\"send('nav://fileChooserSelected' + getMultipleChooserChosenIds());\">");
					messageBuilder.append(HtmlEscaper.escape(getPageOwner(DictionaryScreen.this).firstLabel));
					messageBuilder.append("</button>");

					messageBuilder.append("</div>");
					messageBuilder.append("</center>");

					messageBuilder.append("</div>");

					messageBuilder.append("</div>");

					showMessage(
						getPageOwner(DictionaryScreen.this).title,
						messageBuilder.toString(),
						null, "Chooser", "hideFiler");

					runDisplayScript(
						DictionaryScreen.this,
						scriptBuilder.toString());

					runDisplayScript(
						DictionaryScreen.this,
						"onMultipleChooserPageLoad();");
				}
			});
	}

	public void showMultipleChooser(
		final ChoiceDialog multipleChooser)
	{
		// The dialog is recorded before the asynchronous rendering, so a back press in between
		// already closes it. The labels are flipped by swapLabels on every show.
		this.activeDialog = multipleChooser;

		multipleChooser.swapLabels();

		runOnUi(
			new Runnable()
			{
				@Override
				public void run()
				{
					final StringBuilder scriptBuilder;
					final StringBuilder messageBuilder;

					scriptBuilder = new StringBuilder();

					messageBuilder = new StringBuilder();

					messageBuilder.append("<div onselectstart=\"return false\">");

					messageBuilder.append("<div id=\"multiple_chooser_header\">");

					messageBuilder.append(
						"<table style=\"width: 100%;\" class=\"multiple_chooser_toolbar\">");

					messageBuilder.append("<tr>");

					messageBuilder.append("<td>");
					messageBuilder.append("<div style=\"float: right;\">");

					messageBuilder.append(getDialog(DictionaryScreen.this).buildHtml());

					// Same paging rules as the file chooser: the buttons appear only above 50
					// items, and Previous and Next send an empty request at the ends.
					if (getDialog(DictionaryScreen.this).items.length >
						getDialog(DictionaryScreen.this).pageSize)
					{
						messageBuilder.append("<button onclick=\"send('nav://");
						messageBuilder.append(
							getDialog(DictionaryScreen.this).pageOffset > 0 ?
								"multipleChooserPrevious" :
								"");
						messageBuilder.append("');\">");

						messageBuilder.append("&nbsp;&nbsp;");
						messageBuilder.append("&larr;");
						messageBuilder.append("&nbsp;&nbsp;");

						messageBuilder.append("</button>");

						messageBuilder.append("<button onclick=\"send('nav://");
						messageBuilder.append("multipleChooserJump");
						messageBuilder.append("');\">");

						messageBuilder.append(getDialog(DictionaryScreen.this).getPageNumber());
						messageBuilder.append("/");
						messageBuilder.append(getDialog(DictionaryScreen.this).getPageCount());
						messageBuilder.append(" (");
						messageBuilder.append(getDialog(DictionaryScreen.this).getPageInfo());
						messageBuilder.append(")");

						messageBuilder.append("</button>");

						messageBuilder.append("<button onclick=\"send('nav://");
						messageBuilder.append(
							getDialog(DictionaryScreen.this).pageOffset + getDialog(DictionaryScreen.this).pageSize <
								getDialog(DictionaryScreen.this).items.length ?
									"multipleChooserNext" :
									"");
						messageBuilder.append("');\">");
						messageBuilder.append("&nbsp;&nbsp;");
						messageBuilder.append("&rarr;");
						messageBuilder.append("&nbsp;&nbsp;");
						messageBuilder.append("</button>");
					}

					messageBuilder.append("</div>");
					messageBuilder.append("</td>");

					messageBuilder.append("</tr>");

					messageBuilder.append("</table>");

					messageBuilder.append("</div>");

					messageBuilder.append(
						"<div id=\"multiple_chooser_items\" class=\"multiple_chooser_items\">");

					final int pageItems;

					pageItems =
						Math.min(getDialog(DictionaryScreen.this).pageSize,
							getDialog(DictionaryScreen.this).items.length -
								getDialog(DictionaryScreen.this).pageOffset);

					for (int i=0; i < pageItems; i++)
					{
						final String label;
						final String itemId;

						label =
							getDialog(DictionaryScreen.this).items[
								getDialog(DictionaryScreen.this).pageOffset + i];

						itemId =
							getDialog(DictionaryScreen.this).itemIds[
								getDialog(DictionaryScreen.this).pageOffset + i];

						// Every item gets a checkbox and the file icon; its generated id is both
						// the checkbox id and the toggle argument.
						final String value = itemId;
						final String icon = "fm_file.svg";

						final String onclickString;

						onclickString =
							"toggleMultipleChooserItem(\'" +
							value +
							"\')";

						messageBuilder.append(
							buildChooserItem(
								DictionaryScreen.this,
								icon,
								label,
								onclickString,
								value));

						scriptBuilder.append("setParentWidth('");
						scriptBuilder.append(value);
						scriptBuilder.append("');");
						scriptBuilder.append("\n");
					}

					messageBuilder.append("</div>");
					messageBuilder.append("<div id=\"multiple_chooser_footer\">");
					messageBuilder.append("<center>");

					messageBuilder.append("<div style=\"margin: 10px;\">");
					messageBuilder.append("<button onclick=\"send('nav://multipleChooserCancel');\">");
					messageBuilder.append(HtmlEscaper.escape(getDialog(DictionaryScreen.this).secondLabel));
					messageBuilder.append("</button>");
					messageBuilder.append("<button onclick=\"send('nav://multipleChooserApproved' + getMultipleChooserChosenIds());\">");
					messageBuilder.append(HtmlEscaper.escape(getDialog(DictionaryScreen.this).firstLabel));
					messageBuilder.append("</button>");

					messageBuilder.append("</div>");
					messageBuilder.append("</center>");

					messageBuilder.append("</div>");

					messageBuilder.append("</div>");

					final String title;

					title = getDialog(DictionaryScreen.this).title;

					showMessage(
						title,
						messageBuilder.toString(),
						null,
						"Chooser",
						"hideChooser");

					runDisplayScript(
						DictionaryScreen.this,
						scriptBuilder.toString());

					runDisplayScript(
						DictionaryScreen.this,
						"onMultipleChooserPageLoad();");
				}
			});
	}

	public void removeItem(
		final String id)
	{
		runScript("removeElement('"+id+"');");
	}

	public void enqueueApproval(
		final BooleanCallback callback,
		final String message,
		final String body)
	{
		runLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Confirmations queue in confirmQueue (returned by getHistoryList); only the
					// first one is shown until it is answered.
					getHistoryList(DictionaryScreen.this).add(
						new ActionRequest(callback, message, body));

					if (getHistoryList(DictionaryScreen.this).size() == 1)
						showNextConfirm();
				}
			});
	}

	public String getWorkingDirectoryPath()
	{
		return cacheDir.getAbsolutePath();
	}

	public void scrollWindowTo(
		final int x,
		final int y)
	{
		runScript("window.scrollTo("+x+","+y+");");
	}

	public void reset2()
	{
		// Switches the disk list to bookmarks, starts at page 1 and marks the count unknown, so
		// the file is counted before rendering.
		this.historyEnabled = true;
		this.currentIndex = 0;
		this.selectedIndex = -1;

		runAfterCacheCheck(null);
	}

	public void closeWithTimeout()
	{
		final Flag done;

		// The flag lets only the first of the two paths below refresh the host: cache clearing
		// finishing or the 3000 ms timer.
		done = new Flag(false);

		// refresh once, either after the caches are cleared or after 3 seconds
		this.bookmarkStore.clearResourceCachesAsync(
			new Runnable()
			{
				@Override
				public void run()
				{
					runOnUi(
						new Runnable()
						{
							@Override
							public void run()
							{
								if (! done.get())
								{
									done.set(true);

									host.refresh();
								}
							}
						});
				}
			});

		runDelayed(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (! done.get())
					{
						done.set(true);

						host.refresh();
					}
				}
			},
			3 * 1000);
	}

	public void setEditorText(
		final String marker,
		final String text)
	{
		runScript("setContents('"+marker+"','"+Strings.escapeJs(text)+"');");
	}

	public void linkifyText(
		final String baseUrl,
		final long id,
		final int options,
		final boolean enableStemms)
	{
		final StringBuilder buffer;

		buffer = new StringBuilder();

		// Each result line is followed by a newline. baseUrl and id are inserted unescaped, the
		// text is escaped.
		if (currentResults != null)
		{
			for (int i=0, count=currentResults.length; i < count; i++)
			{
				final String line = currentResults[i];

				buffer.append(line);
				buffer.append("\n");
			}
		}

		runScript(
			"linkify('"+
			baseUrl+"','"+
			id+"',"+
			options+","+
			(enableStemms ? "true" : "false")+
			",'"+Strings.escapeJs(buffer.toString())+"');");
	}

	public boolean isFullscreen()
	{
		return this.fullscreen;
	}

	public void requestLayout()
	{
		runOnUi(new MoveAction(this));
	}

	public void acknowledgeMessage(
		final String message)
	{
		// The command is handled first and then acknowledged to the page; both steps are posted to
		// the UI thread in this order.
		runOnUi(new WebCommandTask(this, message));

		runOnUi(
			new Runnable()
			{
				@Override
				public void run()
				{
					runDisplayScript(
						DictionaryScreen.this,
						"messageAck('"+Strings.escapeJs(message)+"');");
				}
			});
	}

	public static String stopping;
	public static String pendingMessage;
	public static String notFound;
	public static String fileTaskTitle;
	public static String exportLocationTitle;
	public static String closeTitle;
	public static String deleteTitle;
	public static String deleteAllTitle;
	public static String menuNextOccurrence;
	public static String searchTitle;
	public static String homeLabel;
	public static String jumpTitle;
	public static String lastDialogTitle;
	public static String lastDialogText;
	public static String appSubtitle;
	public static String findOnPageTitle;
	public static String moveUpLabel;
	public static String instruction;
	public static String settingsCategoryImport;
	public static final Pattern digitsPattern;

	// On a failing lookup or format, retries once with the fallback flag set.
	private String formatLocalized(String text, int index, boolean useItems, boolean retry, Object... args) {
		try {
			// A count of -1 formats a plain string. Otherwise useItems picks item index from a
			// string array, or plurals pick "zero" for 0, "one" for 1 and "many" for anything
			// else, so a count of 5 reads the "many" text.
			return String.format(index != -1
					? useItems ? buildDict(text, retry)[index] : lookupWord(text, index != 0 ? index != 1 ? "many" : "one" : "zero", retry) : lookupString(text, retry), args);
		} catch (Exception e) {
			logLocalizationError(text, e);
			// The retry passes the same arguments with the fallback flag forced on. When the
			// fallback fails too, the key itself is returned.
			return retry ? text : formatLocalized(text, index, useItems, true, args);
		}
	}

	private void storeProfile(int id, XmlDict entry) {
		// Stores the result and removes the request id in one locked step, which ends the matching
		// loadDictionary wait.
		synchronized (pendingLock) {
			Integer key = id;
			loadedResults.put(key, entry);
			pendingIds.remove(key);
			return;
		}
	}

	static HashMap<Long, Long> getCacheMap(DictionaryScreen screen) {
		return screen.cacheMap;
	}

	static void setCurrentResults(DictionaryScreen screen, String[] results) {
		screen.currentResults = results;
	}

	static void resetDictionaryState(DictionaryScreen screen) {
		screen.resetState();
	}

	static void reloadPageOf(DictionaryScreen screen) {
		screen.clearPending();
	}

	private HistoryEntry createPage(String name) {
		// A new layer of the given kind with a random name and empty HTML, pushed on top of
		// pageHistory.
		HistoryEntry entry = new HistoryEntry(name, FDLibrary.randomString(), "", null, null);
		pageHistory.add(entry);
		return entry;
	}

	private void runScript(String script) {
		// Every script is queued first so the order is kept. Once the page has loaded the whole
		// queue is flushed in order; before that a retry is posted every 100 ms through
		// runScript(null), which queues nothing.
		if (script != null) {
			historyStack.add(script);
		}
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

	private void showSearchMenu() {
		String query = getStatusText();
		// Only a query containing a stop character offers the normal, wildcard and regex modes;
		// any other query goes straight to a forced suggestion search.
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
							startSearch(getCurrentPath(DictionaryScreen.this), true, false);
						}
						if (wildcardLabel.equals(label)) {
							startWildcardSearch(getCurrentPath(DictionaryScreen.this), true);
						}
						if (regexLabel.equals(label)) {
							startWildcardSearch(getCurrentPath(DictionaryScreen.this), false);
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

	static void selectProfileOf(DictionaryScreen screen, long id) {
		getJsBridge(screen).selectProfileAsync(id, getUpdateRunnable(screen));
	}

	private HistoryEntry getPage(String name) {
		// Reuses the top layer when it has the requested kind, so a new Settings page replaces the
		// shown one instead of stacking.
		if (pageHistory.size() != 0) {
			HistoryEntry entry = (HistoryEntry) pageHistory.get(pageHistory.size() - 1);
			if (name.equals(entry.kind)) {
				return entry;
			}
		}
		return createPage(name);
	}

	private void startSearch(String query, boolean force, boolean keepOld) {
		// Searches only for non-blank text, and only while busy, with suggestions enabled, or when
		// forced. It also needs the search key to differ from the last query's key, or force, or
		// busy together with keepOld. Typing more spaces after the same word therefore starts
		// nothing new.
		if (query != null && TextHelper.trimSpaces(query).length() != 0 && (this.busy || this.preferences.suggest || force)
				&& (this.lastQuery == null || !SearchTextUtils.toSearchKeyChecked(query).equals(SearchTextUtils.toSearchKeyChecked(this.lastQuery)) || force || this.busy && keepOld)) {
			if (force) {
				this.host.clearHistory();
			}
			this.resetPage();
			this.bookmarkStore.searchSuggestionsAsync(new SuggestionCallback(this, force), new FilterOptions(query));
		}
	}

	static long getLastActivity(DictionaryScreen screen) {
		return screen.lastActivity;
	}

	static void setBusy3(DictionaryScreen screen, boolean value) {
		screen.busy3 = value;
	}

	static void restoreSessionOf(DictionaryScreen screen) {
		screen.chooseRoots();
	}

	static void resetScrollOf(DictionaryScreen screen) {
		screen.scrollWindowTo(0, 0);
	}

	private void scheduleRefresh(long delay) {
		// After the entry is deleted the count drops by one. When the page offset now lies at or
		// past the count, it moves back one page: with 26 entries on offset 25, deleting one gives
		// count 25 and offset 0.
		DiskList.removeEntry(this.currentStoreFile(), delay, new Runnable() {
			@Override
			public void run() {
				DictionaryScreen.this.runOnUi(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen screen = DictionaryScreen.this;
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
		promptFileSelection(getString("option_export_dictionary_location_title"), exportLocationTitle, true, new ExportChooserListener(this, list, labels));
	}

	private String getStatusText() {
		return this.statusText != null ? this.statusText : "";
	}

	private void startWildcardSearch(final String query, final boolean wildcard) {
		// An empty query does nothing. Enabled primary dictionaries are offered, and the chosen
		// index selects the id at the same position.
		if (query != null && query.length() != 0) {
			this.host.clearHistory();
			this.resetPage();
			this.bookmarkStore.cancelTasks(true);
			String[] names = this.cacheSettings.getEnabledPrimaryNames();
			final long[] ids = this.cacheSettings.getEnabledPrimaryIds();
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
									DictionaryScreen.this.showSuggestions(list);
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
							TimedOptions options = new TimedOptions(query, wildcard, ids[index]);
							getJsBridge(DictionaryScreen.this).enableDictionaryAsync(callback, options);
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

	/** Set by resetState; read and cleared once the home page has loaded. */
	static boolean isTerminated(DictionaryScreen screen) {
		return screen.needsReload;
	}

	static void openFileOf(DictionaryScreen screen, File file) {
		screen.host.openFile(file);
	}

	static void setFullScreenOf(DictionaryScreen screen, boolean value) {
		screen.setFullscreen(value);
	}

	// Moves the page offset by whole pages of 25, wrapping around the page count.
	private void rotatePage(int delta) {
		// Wraps around the page count. With 4 pages, offset 25 and delta 1 the offset becomes (25
		// + 5×25) mod 100 = 50; with delta -1 it becomes 0. The page count must be at least 1,
		// since it is used as a divisor.
		int pages = pageCount();
		currentIndex += (delta % pages + pages) * 25;
		currentIndex %= pages * 25;
		runAfterCacheCheck(null);
	}

	private void chooseLangFile(String title, String file, final FileResolver callback, String label) {
		String[] items = buildLanguageLabels(null, true);
		// No localization files: an error shows, and after 2000 ms the language menu opens again.
		if (items.length != 0) {
			enqueueChooser(new Listeners.IntCallback() {
				@Override
				public void onIndex(int index) {
					if (index != -1) {
						callback.resolve(getLangEntries(DictionaryScreen.this)[index].file);
					}
				}
			}, label, items);
			return;
		}
		showError(getString("settings_lang_xml_no_more_files"));
		runDelayed(new Runnable() {
			@Override
			public void run() {
				showLanguageMenu(title, file);
			}
		});
	}

	private void navigateHistory(int direction) {
		int size = bookmarkItems.size();
		if (size != 0) {
			// Moves through the list with wrap-around: with 5 entries, index 4 and direction 1
			// give 0, and index 0 with direction -1 gives 4.
			historyIndex = Math.max(0, Math.min((historyIndex + size + direction) % size, size - 1));
			final LabeledItem item = (LabeledItem) bookmarkItems.get(historyIndex);
			setCurrentQuery(item.label);
			// After the page loads, the scroll position saved with the entry is restored unless
			// the user scrolled meanwhile.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					runLater(new Runnable() {
						@Override
						public void run() {
							runDisplayScript(DictionaryScreen.this, "scrollToIfIdle(" + item.offset + "," + item.limit + ");");
						}
					});
				}
			};
			loadPage(item.label, false, runnable, item.code);
			if (direction == -1) {
				runScript("historyBack('" + Strings.escapeJs(item.label) + "');");
			}
		}
	}

	private void switchProfile() {
		this.pendingPage = this.getStatusText();
		this.host.clearHistory();
		// State is saved before the profiles are offered, so the chooser lists the saved state.
		this.bookmarkStore.saveStateAsync(new Runnable() {
			@Override
			public void run() {
				DictionaryScreen.this.runOnUi(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen.this.enqueueChooser(new Listeners.IntCallback() {
							@Override
							public void onIndex(int index) {
								// Choosing a different profile selects it and reloads; choosing
								// the current one or cancelling does nothing further.
								if (index != -1 && index != getProfile(DictionaryScreen.this).selectedIndex) {
									getJsBridge(DictionaryScreen.this).selectProfileAsync(getProfile(DictionaryScreen.this).cachedIds[index], getUpdateRunnable(DictionaryScreen.this));
									return;
								}
								setCurrentQuery(null);
							}
						}, DictionaryScreen.this.getString("option_profile_switch_title"), getProfile(DictionaryScreen.this).getSelectedNames());
					}
				});
			}
		});
	}

	static long getLastLookupTime(DictionaryScreen screen) {
		return screen.lastLoadTime;
	}

	static void setHistoryIndex(DictionaryScreen screen, int index) {
		screen.historyIndex = index;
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
									// Typed text that is not a number jumps by 0. A page number n
									// moves to page n: the delta is n minus the current page index
									// minus 1.
									int value = 0;
									try {
										value = Integer.parseInt(text);
									} catch (Exception e) {
										// an invalid number jumps by 0
									}
									DictionaryScreen screen = DictionaryScreen.this;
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
									// Deleting everything removes the current list's file,
									// bookmarks or history, then closes the list page and
									// confirms.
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
						DictionaryScreen.this.enqueueApproval(confirmCallback, title, DictionaryScreen.this.getFormattedString("bookmarks_delete_all_confirm_message", -1, getRequestCount(DictionaryScreen.this)));
					}
				}
			}
		}, listTitle(), items);
	}

	private void importFile(File file) {
		// Only existing files are handled. Archives are extracted on a worker thread with
		// progress, and anything else only turns the host's loading state off.
		if (file != null && file.isFile()) {
			String name = file.getName();
			if (baseFilter.accept(file)) {
				this.host.setLoading(true);
				ProgressTask task = this.createDownloadListener();
				TaskRunner.start(new ArchiveExtractTask(this, name, task, file), fileTaskTitle);
				return;
			}
			this.host.setLoading(false);
		}
	}

	static long getStartTime(DictionaryScreen screen) {
		return screen.startTime;
	}

	static void setStatusText(DictionaryScreen screen, String text) {
		screen.statusText = text;
	}

	static void loadLanguagesOf(DictionaryScreen screen) {
		screen.loadLanguages();
	}

	private void chooseFiles(File[] files) {
		// The chooser page is closed before the callback runs, and busyTask is cleared only
		// afterwards, so the callback still sees the chooser as open.
		if (this.busyTask != null) {
			getPage("Chooser").goBack();
			this.busyTask.callback.onFilesSelected(files);
			this.busyTask = null;
		}
	}

	private boolean isCurrentPage(String name) {
		if (pageHistory.size() != 0) {
			return name.equals(((HistoryEntry) pageHistory.get(pageHistory.size() - 1)).kind);
		}
		return false;
	}

	static long getCreatedTime(DictionaryScreen screen) {
		return screen.lastSearchTime;
	}

	static void setPendingAction(DictionaryScreen screen, Runnable action) {
		screen.pendingAction = action;
	}

	static void refreshLayoutOf(DictionaryScreen screen) {
		screen.renderDictList();
	}

	private void clearPendingStores() {
		// Every thread waiting in loadDictionary returns with null once its id is gone.
		synchronized (pendingLock) {
			pendingIds.clear();
			return;
		}
	}

	private void findOnPage() {
		queueDialog(new FindOnPageListener(this), findOnPageTitle, getString("find_on_page_message"));
	}

	private void openPage(String name) {
		// A random format number is passed on to PageLoadListener.
		loadPage(name, true, null, nextRandomInt());
	}

	private void toggleExactMatches() {
		String[] all = dictNames;
		if (all != null) {
			// Flips between exact-only and all matches. Turning exact-only on shows exactMatches,
			// turning it off shows all words, each with a toast naming the count.
			boolean exactOnly = busy2;
			busy2 = !exactOnly;
			showSuggestions(!exactOnly ? exactMatches : all);
			showError(busy2 ? getFormattedString("showing_only_exact_matches", -1, Integer.valueOf(exactMatches.length))
					: getFormattedString("showing_all_matches", -1, Integer.valueOf(dictNames.length)));
		}
	}

	static File getLanguageDir(DictionaryScreen screen) {
		return screen.langDir;
	}

	static void setLastActivity(DictionaryScreen screen, long time) {
		screen.lastActivity = time;
	}

	static void saveStateOf(DictionaryScreen screen) {
		getJsBridge(screen).saveState();
	}

	private void showNextChoice() {
		// Shows only the head request; the answer handler must remove it before the next one can
		// be shown. The items are escaped and joined with commas for the page script.
		if (chooseQueue.size() != 0) {
			int index = 0;
			ChooseRequest request = (ChooseRequest) chooseQueue.get(0);
			actionListener = request.item;
			String[] escaped = new String[request.values.length];
			while (true) {
				String[] values = request.values;
				if (index >= values.length) {
					break;
				}
				escaped[index] = Strings.escapeJs(values[index]);
				index++;
			}
			StringBuilder builder = new StringBuilder().append("modalChoose('dialog_chosen','");
			String title = request.title;
			StringBuilder script = builder.append(Strings.escapeJs(title == null ? getString("dialog_choose_title") : title)).append("','")
					.append(Strings.escapeJs(TextHelper.join(escaped, ","))).append("','");
			String suffix = request.suffix;
			runScript(script.append(Strings.escapeJs(suffix == null ? cancelLabel : suffix)).append("');").toString());
			return;
		}
	}

	private void highlightMatches() {
		// Folds every result whose word doesn't match the page name's search key, leaving exact
		// matches open.
		if (history.size() != 0) {
			host.clearHistory();
			String key = SearchTextUtils.toSearchKey(Strings.stripMarkup(lastPageName.trim()));
			ArrayList entries = history;
			int size = entries.size();
			int index = 0;
			while (index < size) {
				Object item = entries.get(index);
				index++;
				FieldEntry entry = (FieldEntry) item;
				setFolded(entry.reading, !key.equals(SearchTextUtils.toSearchKey(Strings.stripMarkup(entry.word))));
			}
			return;
		}
		showError(blankMessage);
	}

	private void loadPage(String name, boolean silent, Runnable callback, int format) {
		// Blank names do nothing. A new list replaces history, lastModified takes the new task id,
		// and lastPageName and lastQuery record the name.
		if (name != null && TextHelper.trimSpaces(name).length() != 0) {
			host.clearHistory();
			resetPage();
			scrollWindowTo(0, 0);
			ExtractionOptions request = new ExtractionOptions(name, getCurrentSettings(this), getStore(this), appDir);
			request.auxFlag = true;
			if (!hasSaveSupport()) {
				// Without save support the request's maxSize is limited to 5.
				request.maxSize = 5;
			}
			long taskId = lastModified = nextRandomLong();
			lastPageName = name;
			history = new ArrayList<>();
			bookmarkStore.searchAsync(new PageLoadListener(this, taskId, format, silent, name, callback), request);
			lastQuery = name;
			return;
		}
	}

	private void togglePrimaryOption() {
		// Flips the load-images preference and saves, which also re-renders the screen.
		preferences.loadImages ^= true;
		dirty = true;
		savePreferences();
	}

	static boolean isAutoSave(DictionaryScreen screen) {
		return screen.autoSave;
	}

	static void setLastUpdateTime(DictionaryScreen screen, long time) {
		screen.lastUpdateTime = time;
	}

	static void handleOptionOf(DictionaryScreen screen, ChooserOption option) {
		screen.performAction(option);
	}

	private void showNextConfirm() {
		if (confirmQueue.size() != 0) {
			ActionRequest request = (ActionRequest) confirmQueue.get(0);
			// The head confirmation's callback becomes itemListener, and its title and message are
			// escaped into the modalConfirm call.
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

	public static String toPlainText(String text) {
		// Null stays null and blank text becomes "". When the host's converter fails, the tags are
		// stripped with TAG_PATTERN instead. It uses the static instance, so a screen must exist.
		if (text != null) {
			try {
				if (text.trim().length() != 0) {
					return instance.host.htmlToText(text);
				}
				return "";
			} catch (Exception e) {
				FDLibrary.logException(e);
				return HtmlEscaper.TAG_PATTERN.matcher(text).replaceAll("");
			}
		}
		return null;
	}

	private void closeSettings() {
		getPage("Settings").goBack();
	}

	private void loadLanguages() {
		ArrayList list = new ArrayList<>();
		// Files that readLanguageFile rejects are skipped. An unreadable folder (listFiles null)
		// leaves the array empty.
		File[] files = langDir.listFiles(XmlParsers.XML_FILTER);
		if (files != null) {
			for (File file : files) {
				XmlDict properties = readLanguageFile(file);
				if (properties != null) {
					list.add(new LanguageEntry(file, properties));
				}
			}
			Collections.sort(list, new Comparator() {
				public int compareEntries(LanguageEntry first, LanguageEntry second) {
					// Sorted by lowercase lang_name; readLanguageFile keeps only files with a
					// non-empty name, so the comparison has no nulls to handle.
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
		preferences.nightMode ^= true;
		dirty = true;
		savePreferences();
	}

	public static String copyLabel;
	public static String menuAllMatches;
	public static String busyFlag;
	public static String closedTitle;
	public static String closedMessage;
	public static String catalystFlag;
	public static String importTitle;
	public static String compressLabel;
	public static String optionUpgradeAll;
	public static String currentLocale = null;

	static ChoiceDialog getDialog(DictionaryScreen screen) {
		return screen.activeDialog;
	}

	static void setLastTime(DictionaryScreen screen, long time) {
		screen.lastLoadTime = time;
	}

	static void runQuery(DictionaryScreen screen, String query) {
		screen.performActions(query);
	}

	static void setDictId(DictionaryScreen screen, long id) {
		screen.removeBookmark(id);
	}

	private void flushModals() {
		// Re-shows the head of each of the four modal queues, in this order.
		showClosedDialog();
		showNextConfirm();
		showNextChoice();
		showPromptDialog();
	}

	private void openSearch(String query, boolean ignoreCase) {
		if (query != null && query.length() != 0) {
			host.clearHistory();
			resetPage();
			resetPendingTime();
			SearchOptions dictQuery = new SearchOptions(query);
			// ignoreCase true turns case-sensitive matching off.
			dictQuery.caseSensitive = !ignoreCase;
			bookmarkStore.importDictionaryAsync(new FullTextListener(this, query), dictQuery);
		}
	}

	private void loadThemeLabels() {
		// A missing customization file resets every entry to "", the default; otherwise each key
		// found in the file sets that entry's value.
		File file = getCustomizationsFile();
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
		screen.lastSearchTime = time;
	}

	static void showPage(DictionaryScreen screen, String url, boolean addToHistory, boolean reload) {
		screen.runActionScript(url, addToHistory, reload);
	}

	static void refreshDictList(DictionaryScreen screen) {
		screen.resetOccurrences2();
	}

	private void showClosedDialog() {
		if (messageQueue.size() != 0) {
			ClosedDialogRequest request = ((ClosedDialogRequest) messageQueue.get(0));
			closeCallback = request.target;
			String title = request.first;
			String message = request.second;
			// The head message's callback becomes closeCallback; title, text and the OK label are
			// quoted for the modalMessage call.
			runScript(new StringBuilder().append("modalMessage('dialog_closed','").append(Strings.quote(title == null ? getString("dialog_message_title") : title)).append("','").append(Strings.quote(message == null ? "" : message)).append("','").append(Strings.quote(dialogOk)).append("');").toString());
		}
	}

	private void openFuzzySearch(String query) {
		if (query != null && query.length() != 0) {
			host.clearHistory();
			resetPage();
			bookmarkStore.cancelTasks(true);
			// The enabled primary dictionaries are offered; FuzzyChoiceCallback gets their ids in
			// the same order.
			String[] suggestions = cacheSettings.getEnabledPrimaryNames();
			long[] ids = cacheSettings.getEnabledPrimaryIds();
			if (suggestions != null && suggestions.length > 0) {
				enqueueChooser(new FuzzyChoiceCallback(this, query, ids), getString("fuzzy_search_title"), suggestions);
			} else {
				showError(getString("no_fuzzy"));
			}
		}
	}

	private void clearPending() {
		// Renders at most once per second; a request inside that window is retried later.
		if (System.currentTimeMillis() - lastRenderTime >= 1000L) {
			String text = null;
			// Closes any open chooser, hides the popup and pops every page layer before rendering,
			// so no layer points at the old page.
			finishChooser(null);
			runScript("hidePopup();");
			runPendingTasks();
			dictListShown = false;
			if (statusText != null) {
				statusText = getStatusText();
			}
			if (busy) {
				host.deleteFiles(new String[0]);
			}
			// Running searches of both managers are cancelled, because the new page discards their
			// results.
			bookmarkStore.cancelTasks(true);
			cacheStore.cancelTasks(true);
			reorderMode = false;
			loadThemeLabels();
			String bgColor = SettingEntry.getLayoutBordersColor(settingEntries);
			String themeColor = ColorNormalizer.normalize(bgColor == null ? "#e3e3e7" : bgColor);
			// Rewrites the fill colour in each SVG icon on disk to the border colour: fill="#fff"
			// or fill="#aabbcc" becomes the normalized colour. A file that fails is logged and
			// keeps its old colour.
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
			if (fontSize == -1) {
				fontSize = preferences.fontSize;
			}
			boolean catalyst = FDLibrary.isCatalyst;
			// On Catalyst the size is divided by 0.77, so 16 px becomes Math.round(20.78) = 21 px.
			String sizeStyle = new StringBuilder().append("font-size: ").append((catalyst ? Math.round(((float) fontSize) / 0.77F) : fontSize)).append("px;").toString();
			String style = (preferences.nightMode ? new StringBuilder().append(sizeStyle).append(" color: white; background-color: black;").toString() : sizeStyle) + " word-wrap: break-word;";
			// Builds a script that sets window flags (legacy, desktop, catalyst, foldable, images)
			// for the page scripts to read.
			String legacyLine = new StringBuilder().append("").append("window['legacy'] = ").append(platform.isLegacy() ? "true" : "false").append(";\n").toString();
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
			BrowserBridge bridge = host;
			String scriptText = null;
			String[] scripts = betaNames;
			String[] styles = bookmarkDates;
			Settings settings = preferences;
			// Renders the page from the base template with the scripts, styles, custom CSS, flags
			// and body style. The night stylesheet text (styles[5]) is added only in night mode.
			bridge.loadUrl(HtmlEscaper.buildPage(scriptText, null, imagesLine, scripts, null, styles, new int[]{settings.foldableArticles ? 3 : 4, 5}, null, (settings.nightMode ? styles[5] : null), (builder.length() != 0 ? builder.toString() : text), layoutLine, instanceId, style, alphaNames[0]));
			lastRenderTime = System.currentTimeMillis();
			return;
		}
		// A call within a second of the last render is retried after 100 ms, and it keeps retrying
		// until the window has passed.
		runLater(new Runnable() {
			@Override
			public void run() {
				DictionaryScreen.clearPending(DictionaryScreen.this);
			}
		});
	}

	/**
	 * Parses a localization file whose resources use string, string-array, plurals and item tags
	 * into an XmlDict: strings become entries and arrays or plurals become nested dictionaries.
	 * Any parse failure gives null, and so does a file without a non-empty lang_name and
	 * lang_code.
	 */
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
			// The event numbers are XmlPullParser's constants: 1 END_DOCUMENT, 2 START_TAG, 3
			// END_TAG, 4 TEXT.
			while (eventType != 1) {

				String tag = parser.getName();
				if (eventType == 2) {
					if ("string".equalsIgnoreCase(tag)) {
						name = parser.getAttributeValue(null, "name");
						text = "";
					}

					if ("string-array".equalsIgnoreCase(tag)) {
						name = parser.getAttributeValue(null, "name");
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
						if (arrayDict == null) {
							// An item outside an array or plurals element throws, and the catch
							// below turns the whole file into null.
							throw new IllegalArgumentException();
						}

						if (quantity == null) {
							// An item without a quantity is keyed by position, so two items become
							// Item_0 and Item_1; plurals keep their quantity names such as "one".
							quantity = new StringBuilder().append("Item_").append(arrayDict.getKeys().length).toString();
						}

						arrayDict.putString(quantity, text);

						quantity = null;
					}

				} else if (eventType == 4) {
					// Text pieces are appended and the resource escapes \' and \n are turned into
					// a quote and a newline.
					text = new StringBuilder().append(text).append(parser.getText().replaceAll("\\\\'", "'").replaceAll("\\\\n", "\n")).toString();
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			FDLibrary.logError(e);
			parsed = result;
		} finally {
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
		synchronized (lock) {
			// The indicator shows while at least one operation id is registered.
			runScript(new StringBuilder().append("showBusy(").append((pendingItems.size() != 0 ? "true" : "false")).append(");").toString());
		}
	}

	static int getActionIndex(DictionaryScreen screen) {
		return screen.actionIndex;
	}

	static void setUrlText(DictionaryScreen screen, String text) {
		screen.lastQuery = text;
	}

	static void openDictChooser(DictionaryScreen screen, String text, CacheEntry entry, boolean fromSearch, boolean showAll) {
		screen.editActions(text, entry, fromSearch, showAll);
	}

	static void openOption(DictionaryScreen screen, String text, boolean folded) {
		screen.setFolded(text, folded);
	}

	private void showPromptDialog() {
		if (promptQueue.size() != 0) {
			LayoutRequest request = (LayoutRequest) promptQueue.get(0);
			currentListener = request.layout;
			// Titles and messages default to the localized prompt texts, and the default input is
			// "" when none was given.
			runScript(new StringBuilder().append("modalPrompt('dialog_entered','").append(Strings.quote((request.first == null ? getString("dialog_prompt_title") : request.first))).append("','").append(Strings.quote((request.second == null ? getString("dialog_prompt_message") : request.second))).append("','").append(Strings.quote(dialogOk)).append("','").append(Strings.quote(cancelLabel)).append("','").append(Strings.quote((request.third == null ? "" : request.third))).append("');").toString());
		}
	}

	private int computePageWidth() {
		// The index of the page shown: offset 50 gives 2.
		return currentIndex / 25;
	}

	private void showDictList() {
		dictListShown = true;
		// Marks the list as shown before asking for the profile status, so the list renders when
		// the answer arrives.
		bookmarkStore.getProfileStatusAsync(new HomeStateCallback(this));
	}

	private void checkLicense() {
		String code = host.resolveUrl("LicenseCode", null);
		// Only a non-empty stored code that passes the checksum counts as the full version.
		fullVersion = ((code != null && code.length() != 0) && ChecksumUtil.isValidChecksum(code));
	}

	static String[] getLabelsA(DictionaryScreen screen) {
		return screen.alphaNames;
	}

	static void setLastStamp(DictionaryScreen screen, long time) {
		screen.lastSearchTime = time;
	}

	static void runDisplayScript(DictionaryScreen screen, String script) {
		screen.runScript(script);
	}

	static void importFile(DictionaryScreen screen, File file) {
		screen.setLastDirectory(file);
	}

	private File historyFile() {
		File file = new File(getConfigDir(), "History.dlist");
		// The file is created when missing, so callers can always read it.
		DiskList.ensureExists(file);
		return file;
	}

	private void importDictionaries() {
		// One import at a time: while the flag is set a toast refuses, otherwise a multi-select
		// chooser of dictionary files and folders opens.
		if (updatingFlag.isSet()) {
			showError(getString("option_import_in_progress"));
		} else {
			showFileChooser(new FileChooserDialog(importTitle, chooseLabel, new Listeners.FilesCallback() {
				@Override
				public void onFilesSelected(File[] files) {
					DictionaryScreen.importFilesOf(DictionaryScreen.this, files);
				}
			}, true, true, dictionaryFileFilter, true, false, false));
		}
	}

	private void loadPreferences() {
		preferences = new Settings(XmlDict.fromString(host.resolveUrl("Preferences", null)));
	}

	private void upgradeAll() {
		// Offers the dictionaries that upgradeAll's profile reports as active, with all of them as
		// a multi-select chooser; the chosen indexes map to ids and are queued without the
		// compress flag.
		long[] ids = cacheSettings.getActiveIds(false);
		String[] names = cacheSettings.getActiveNames(false);
		if (ids.length > 0) {
			showMultipleChooser(new ChoiceDialog(getString("option_upgrade_all_title"), names, getString("option_upgrade_all_approve_title"), new Listeners.IntArrayCallback() {

				@Override
				public void onValues(int[] indexes) {
					if (indexes != null && indexes.length != 0) {
						ArrayList list = new ArrayList(indexes.length);
						for (int index : indexes) {
							list.add(Long.valueOf(ids[index]));
						}

						updateFolding(DictionaryScreen.this, list, false);
					}
				}
			}, true, true));
		} else {
			showError(getString("option_upgrade_all_no_dictionaries"));
		}
	}

	static String getLabelCurrent(DictionaryScreen screen) {
		return screen.currentTitle;
	}

	static void setReorderMode(DictionaryScreen screen, boolean flag) {
		screen.reorderMode = flag;
	}

	static void runFuzzyCallback(DictionaryScreen screen, ArrayList list, ArrayList list1) {
		screen.exportDictionary(list, list1);
	}

	static void runNavigation(DictionaryScreen screen, String text) {
		screen.setCurrentQuery(text);
	}

	private File currentStoreFile() {
		// Bookmarks when historyEnabled is true, history otherwise.
		return (historyEnabled ? getBookmarkFile() : historyFile());
	}

	private void importSelected(final ArrayList items) {
		if (updatingFlag.isSet()) {
			showError(getString("option_import_in_progress"));
		} else {
			// The flag is set before the worker starts, so a second import request is refused at
			// once.
			updatingFlag.set(true);
			updateCounter.set(0);
			TaskRunner.run(new Runnable() {
				@Override
				public void run() {
					host.setLoading(true);
					try {
						// The worker prepares and imports every file, then runs the reload task in
						// any case, even after an error.
						invokeProcessFiles(DictionaryScreen.this, items, new ArrayList(items.size()), new FileBatch[items.size()], null);
					} catch (Throwable e) {
						FDLibrary.logError(e);
					}

					getUpdateRunnable(DictionaryScreen.this).run();
					host.setLoading(false);
					// When the counter shows at least one import, the Hunspell files are rescanned
					// 1000 ms later.
					if (getUpdateCounter(DictionaryScreen.this).get() != 0) {
						runDelayed(new Runnable() {
							@Override
							public void run() {
								getJsBridge(DictionaryScreen.this).rescanHunspellFiles();
							}
						}, 1000L);
					}

					getUpdatingFlag(DictionaryScreen.this).set(false);
				}
			}, importTitle);
		}
	}

	/**
	 * Does nothing unless the dictionary list is on screen. clearPending resets that flag and
	 * showDictList sets it.
	 */
	private void renderDictList() {
		if (dictListShown) {
			StringBuilder builder = new StringBuilder();
			builder.append("<div id=\"");
			builder.append(bridgeId);
			builder.append("\" style=\"vertical-align: middle;\">");
			builder.append("<div align=\"center\">");
			// One row per primary dictionary; disabled ones show a "[disabled]" suffix. Outside
			// reorder mode a row opens its menu, and in reorder mode it gets move up and move down
			// buttons.
			if (cacheSettings.primaryIds.length != 0) {
				int i = 0;
				while (true) {
					long[] primaryIds = cacheSettings.primaryIds;
					if (i >= primaryIds.length) {
						break;
					}
					String idText = String.valueOf(primaryIds[i]);
					builder.append("<div class=\"dict_item ");
					builder.append(getBorderStyle(false));
					builder.append(" no_selection\"");
					if (!reorderMode) {
						builder.append(" onclick=\"send('nav://dict://dict_menu");
						builder.append(idText);
						builder.append("');\"");
					}

					builder.append(">");
					DictionaryProfile profile = cacheSettings;
					builder.append(HtmlEscaper.escape((profile.primaryEnabled[i]
							? profile.names[i]
							: new StringBuilder()
							.append(cacheSettings.names[i])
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

			// The footer shows the selected profile's name and the Options button;
			// setElementIfExists leaves the page unchanged when the list element is gone.
			StringBuilder builder5 = builder.append("</div>").append("<div align=\"center\">").append("<div class=\"dict_item footer no_selection\" onclick=\"send('nav://dict://switch');\">").append(getString("dict_list_profile")).append(": ").append(HtmlEscaper.escape(cacheSettings.getLocalizedNames(true)[cacheSettings.selectedIndex])).append("</div>").append("<div class=\"dict_item footer no_selection\" onclick=\"send('nav://dict://menu');\">").append(getString("dict_list_options")).append("</div>").append("</div>").append("</div>");
			runScript(new StringBuilder().append("setElementIfExists('").append(bridgeId).append("','").append(Strings.quote(builder5.toString())).append("');").toString());
		}
	}

	private void queueUpgrade(final ArrayList items, final boolean now) {
		// -1 means no upgrade is running.
		if (upgradeStartTime == -1L) {
			// Confirming records the start time, replaces the queue with the ids and clears
			// earlier results, then starts processing. now also selects compression mode.
			Listeners.BooleanCallback callback = new Listeners.BooleanCallback() {
				@Override
				public void onToggle(boolean confirmed) {
					if (confirmed) {
						host.setLoading(true);
						setLastAction(DictionaryScreen.this, System.currentTimeMillis());
						getRecentItems(DictionaryScreen.this).clear();
						getRecentItems(DictionaryScreen.this).addAll(items);
						getBookmarks(DictionaryScreen.this).clear();
						setOverlayShown(DictionaryScreen.this, now);
						doProcessUpgradeQueue(DictionaryScreen.this);
					}
				}
			};
			// now skips the confirmation.
			if (now) {
				callback.onToggle(true);
			} else {
				enqueueApproval(callback, getString("upgrade_title"), getString("upgrade_notice"));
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

	static void openLookup(DictionaryScreen screen, String title, String message, FileResolver handler, String defaultText) {
		screen.chooseLangFile(title, message, handler, defaultText);
	}

	static void runOpen(DictionaryScreen screen, String text) {
		screen.runAfterCacheCheck(text);
	}

	private String listTitle() {
		return getString(historyEnabled ? "bookmarks_title" : "history_title");
	}


	static void clearPending(DictionaryScreen screen)
	{
		screen.clearPending();
	}

	static void refreshPage(DictionaryScreen screen)
	{
		screen.switchProfile();
	}

	public static String selectDictionaryTitle;
	public static String bookmarksMessage;
	/**
	 * Stays null until assigned. importFiles shows noDictionariesMessage when nothing is found.
	 */
	public static String noFilesMessage = null;
	public static final Pattern contentPattern;

	private void importDictionaryFiles(File[] files) {
		if (updatingFlag.isSet()) {
			showError(getString("option_import_in_progress"));
			return;
		}
		// Null or empty input returns without any message. An empty result after filtering shows
		// noDictionariesMessage instead.
		if (files != null && files.length != 0) {
			ArrayList found = new ArrayList<>(files.length * 4);
			for (File file : files) {
				Collections.addAll(found, FileUtils.listFilesRecursive(file, dictionaryFileFilter));
			}
			// Data files whose index or companion file is also listed are not offered on their own
			HashSet companions = new HashSet<>();
			int size = found.size();
			int index = 0;
			while (index < size) {
				Object item = found.get(index);
				index++;
				File file = (File) item;
				// A compressed data file is dropped when its companion is listed: an a.dict.dz
				// with an .idx, .idx.gz or .index for the same base, x.dsl.dz with x.dsl,
				// w.xml.bz2 with w.xml, or y.dic with y.aff. The companion is then imported
				// instead.
				if (FileUtils.hasExtension(file, new String[]{".dict.dz"})) {
					File base = FileUtils.removeExtension(file);
					if (found.contains(FileUtils.withExtension(base, ".idx"))) {
						companions.add(file);
					}
					if (found.contains(FileUtils.withExtension(base, ".idx.gz"))) {
						companions.add(file);
					}
					if (found.contains(FileUtils.withExtension(base, ".index"))) {
						companions.add(file);
					}
				}
				if (FileUtils.hasExtension(file, new String[]{".dsl.dz"}) && found.contains(FileUtils.removeExtension(file))) {
					companions.add(file);
				}
				if (FileUtils.hasExtension(file, new String[]{".xml.bz2"}) && found.contains(FileUtils.removeExtension(file))) {
					companions.add(file);
				}
				if (FileUtils.hasExtension(file, new String[]{".dic"}) && found.contains(FileUtils.withExtension(file, ".aff"))) {
					companions.add(file);
				}
			}
			for (File file : (HashSet<File>) companions) {
				found.remove(file);
			}
			if (found.size() > 0) {
				// Several candidates are offered as a multi-select chooser; a single one is
				// imported straight away.
				if (found.size() > 1) {
					String[] names = FileUtils.getNames((File[]) found.toArray(new File[0]), true);
					showMultipleChooser(new ChoiceDialog(selectDictionaryTitle, names, chooseLabel, new Listeners.IntArrayCallback() {
						@Override
						public void onValues(int[] indexes) {
							if (indexes != null && indexes.length != 0) {
								ArrayList list = new ArrayList<>(indexes.length);
								for (int selected : indexes) {
									list.add((File) found.get(selected));
								}
								DictionaryScreen.this.importSelected(list);
							}
						}
					}, true, true));
					return;
				}
				importSelected(found);
				return;
			}
			showError(noDictionariesMessage);
			return;
		}
	}

	void insertHiddenMarker() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Adds a hidden element with a random id to the frame and removes it 100 ms later.
				String markerId = FDLibrary.randomString();
				DictionaryScreen screen = DictionaryScreen.this;
				screen.addElement(DictionaryScreen.getFrameId(screen), "<div id=\"" + markerId + "\" style=\"visibility: hidden;\">" + markerId + "</div>");
				DictionaryScreen.this.runLater(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen.runDisplayScript(DictionaryScreen.this, "removeElement('" + markerId + "');");
					}
				});
			}
		});
	}

	private void processUpgradeQueue() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (DictionaryScreen.getRecentItems(DictionaryScreen.this).size() != 0) {
					// Takes the next queued id. Its label numbers it after the results so far: the
					// third dictionary reads "3. name".
					long id = (Long) DictionaryScreen.getRecentItems(DictionaryScreen.this).get(0);
					DictionaryScreen.getRecentItems(DictionaryScreen.this).remove(0);
					String label = DictionaryScreen.getBookmarks(DictionaryScreen.this).size() + 1 + ". " + DictionaryScreen.getProfile(DictionaryScreen.this).getName3(id);
					ProgressTask task = new ProgressTask() {
						@Override
						public void onChanged(boolean success) {
							if (success) {
								DictionaryScreen.this.hideProgress();
								DictionaryScreen.this.runOnUi(new Runnable() {
									@Override
									public void run() {
										ArrayList list = DictionaryScreen.getBookmarks(DictionaryScreen.this);
										DictionaryScreen screen = DictionaryScreen.this;
										list.add(label + "\n" + screen.getFormattedString(DictionaryScreen.isClosing(screen)
												? "option_import_upgrade_compress_successful"
												: "option_import_upgrade_text_successful", -1, DictionaryScreen.getUpgradeInfo(DictionaryScreen.this)));
										DictionaryScreen.doProcessUpgradeQueue(DictionaryScreen.this);
									}
								});
								return;
							}
							DictionaryScreen.this.hideProgress();
							DictionaryScreen.this.runOnUi(new Runnable() {
								@Override
								public void run() {
									// A cancelled step marks this dictionary and every one still
									// queued as cancelled and empties the queue, so the next call
									// ends the batch.
									if (isCancelled()) {
										DictionaryScreen.getBookmarks(DictionaryScreen.this).add(label + "\n" + DictionaryScreen.this.getString("cancelled"));
										ArrayList queue = DictionaryScreen.getRecentItems(DictionaryScreen.this);
										int size = queue.size();
										int index = 0;
										while (index < size) {
											Object item = queue.get(index);
											index++;
											long queuedId = (Long) item;
											DictionaryScreen.getBookmarks(DictionaryScreen.this)
													.add(DictionaryScreen.getBookmarks(DictionaryScreen.this).size() + 1 + ". "
													+ DictionaryScreen.getProfile(DictionaryScreen.this).getName3(queuedId) + "\n" + DictionaryScreen.this.getString("cancelled"));
										}
										DictionaryScreen.getRecentItems(DictionaryScreen.this).clear();
									} else {
										DictionaryScreen.getBookmarks(DictionaryScreen.this).add(label + "\n" + getError());
									}
									DictionaryScreen.doProcessUpgradeQueue(DictionaryScreen.this);
								}
							});
						}

						@Override
						public void onProgress(long done, long total) {
							DictionaryScreen.this.showDurationRemaining(this, done, total);
						}

						@Override
						public void onMessage(String message) {
							DictionaryScreen.this.showMessage(message, -1);
						}

						@Override
						public void onStart() {
							DictionaryScreen.this.beginLoadingEntry(this);
						}
					};
					// Compression mode compresses the dictionary, otherwise its checksums are
					// verified; either way the task continues the queue when it ends.
					if (DictionaryScreen.isClosing(DictionaryScreen.this)) {
						DictionaryScreen.getJsBridge(DictionaryScreen.this).compressDictionary(id, task);
						return;
					}
					DictionaryScreen.getJsBridge(DictionaryScreen.this).verifyChecksumsAsync(id, task);
					return;
				}
				// An empty queue ends the batch: state is saved, a summary with the count, the
				// duration and each result is shown, and the batch state is reset.
				DictionaryScreen.getJsBridge(DictionaryScreen.this).saveState();
				DictionaryScreen screen = DictionaryScreen.this;
				String title = screen.getString(DictionaryScreen.isClosing(screen) ? "upgrade_compress_title" : "upgrade_title");
				StringBuilder builder = new StringBuilder();
				screen.queueMessage(null, title,
						builder.append(screen.getFormattedString(DictionaryScreen.isClosing(screen) ? "upgrade_compress_message" : "upgrade_message", -1,
						Integer.valueOf(DictionaryScreen.getBookmarks(DictionaryScreen.this).size()),
						FDLibrary.formatDuration(DictionaryScreen.getUpgradeStartTime(DictionaryScreen.this), System.currentTimeMillis()))).append("\n\n")
						.append(TextHelper.join((String[]) DictionaryScreen.getBookmarks(DictionaryScreen.this).toArray(new String[0]), "\n\n").trim()).toString());
				DictionaryScreen.setLastAction(DictionaryScreen.this, -1L);
				DictionaryScreen.getRecentItems(DictionaryScreen.this).clear();
				DictionaryScreen.getBookmarks(DictionaryScreen.this).clear();
				DictionaryScreen.this.host.setLoading(false);
			}
		});
	}


	static void showHistoryMenu(DictionaryScreen screen) {
		screen.showHistoryMenu();
	}

	static DictionaryProfile getProfile(DictionaryScreen screen) {
		return screen.cacheSettings;
	}

	static void setBusy(DictionaryScreen screen, boolean busy) {
		screen.busy = busy;
	}

	// Number of pages of 25 items, rounded up
	private int pageCount() {
		// Rounds up: 51 entries give 3 pages and 0 entries give 0.
		int count = selectedIndex;
		return count / 25 + (count % 25 == 0 ? 0 : 1);
	}

	private void initConfigItems() {
		// Builds every customization list from the current labels, so it must run after a language
		// table is loaded; loadLabels calls it last.
		colorOptions = new ColorOption[]{
				new ColorOption(getString("colors_color_white"), "white"),
				new ColorOption(getString("colors_color_yellow"), "yellow"),
				new ColorOption(getString("colors_color_fuchsia"), "fuchsia"),
				new ColorOption(getString("colors_color_red"), "red"),

				new ColorOption(getString("colors_color_silver"), "silver"),
				new ColorOption(getString("colors_color_gray"), "gray"),
				new ColorOption(getString("colors_color_olive"), "olive"),
				new ColorOption(getString("colors_color_purple"), "purple"),

				new ColorOption(getString("colors_color_maroon"), "maroon"),
				new ColorOption(getString("colors_color_aqua"), "aqua"),
				new ColorOption(getString("colors_color_lime"), "lime"),
				new ColorOption(getString("colors_color_teal"), "teal"),

				new ColorOption(getString("colors_color_green"), "green"),
				new ColorOption(getString("colors_color_blue"), "blue"),
				new ColorOption(getString("colors_color_navy"), "navy"),
				new ColorOption(getString("colors_color_black"), "black")
		};

		buttonEntries = new ButtonEntry[]{
				new ButtonEntry(
						getString("colors_item_article_title"),
						"ArticleTitleColor",
						"",
						".article_title{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_translations"),
						"ArticleTranslationsColor",
						"",
						".article_translation{color:#VALUE#;} .article_translation_direct{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_transcriptions"),
						"ArticleTranscriptionsColor",
						"",
						".article_transcription{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_examples"),
						"ArticleExamplesColor",
						"",
						".article_example{color:#VALUE#;} .article_example_original{color:#VALUE#;} .article_example_translation{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_comments"),
						"ArticleCommentsColor",
						"",
						".article_comment{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_text"),
						"ArticleTextColor",
						"",
						".result{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_background"),
						"ArticleBackgroundColor",
						"",
						".result{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_article_source"),
						"ArticleSourceColor",
						"",
						".result_source{color:#VALUE#;}"),

				new ButtonEntry(
						getString("colors_item_page_text"),
						"PageTextColor",
						"",
						"body{color:#VALUE#;} .busy{color:#VALUE#;} .dict_item{color:#VALUE#;} .list_item{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_page_background"),
						"PageBackgroundColor",
						"",
						"body{background-color:#VALUE#;} .busy{background-color:#VALUE#;} .list_item{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_popup_text"),
						"PopupTextColor",
						"",
						".popup{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_popup_background"),
						"PopupBackgroundColor",
						"",
						".popup{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_progress_text"),
						"ProgressTextColor",
						"",
						".toast{color:#VALUE#;} .progress{color:#VALUE#;} .progress_bar{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_progress_background"),
						"ProgressBackgroundColor",
						"",
						".toast{background-color:#VALUE#;} .progress{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_dialog_text"),
						"DialogTextColor",
						"",
						".dialog{color:#VALUE#;} .choose_item{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_dialog_background"),
						"DialogBackgroundColor",
						"",
						".dialog{background-color:#VALUE#;} .choose_item{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_button_text"),
						"ButtonTextColor",
						"",
						".footer{color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_button_background"),
						"ButtonBackgroundColor",
						"",
						".footer{background-color:#VALUE#;}"),
				new ButtonEntry(
						getString("colors_item_layout_borders"),
						"LayoutBordersColor",
						"",
						".separator{border-top-color:#VALUE#;} .header_separator{border-bottom-color:#VALUE#;} .border{border-color:#VALUE#;} .border_light{border-color:#VALUE#;}")
		};

		actionItems = new ActionItem[]{
				new ActionItem(
						getString("fonts_font_family_title"),
						"PageFontFamily",
						"",
						"body,input,button,select,option,textarea{font-family:#VALUE#;}"),
				new ActionItem(
						getString("fonts_font_size_title"),
						"PageFontSize",
						"",
						"body{font-size:#VALUE#px;}")
		};

		// noneAction is a shared static object; only its label changes here, so stored references
		// to it stay valid.
		noneAction.label = getString("actions_action_null");
		searchAction = new ChooserOption(getString("actions_action_search"), "search");
		pasteAndSearchAction = new ChooserOption(getString("actions_action_paste_and_search"), "paste_and_search");
		typeAndSearchAction = new ChooserOption(getString("actions_action_type_and_search"), "type_and_search");
		clearInputAction = new ChooserOption(getString("actions_action_clear_input"), "clear_input");
		suggestAction = new ChooserOption(getString("actions_action_suggest"), "suggest");
		pasteAndSuggestAction = new ChooserOption(getString("actions_action_paste_and_suggest"), "paste_and_suggest");
		spellCheckAndSuggestAction = new ChooserOption(getString("actions_action_spell_check_and_suggest"), "spell_check_and_suggest");
		fullTextSearchAction = new ChooserOption(getString("actions_action_full_text_search"), "full_text_search");
		unorderedFullTextSearchAction = new ChooserOption(getString("actions_action_unordered_full_text_search"), "unordered_full_text_search");
		clearHighlightingAction = new ChooserOption(getString("actions_action_clear_highlighting"), "clear_highlighting");
		fuzzySearchAction = new ChooserOption(getString("actions_action_fuzzy_search"), "fuzzy_search");
		historyAction = new ChooserOption(getString("actions_action_history"), "history");
		clearHistoryAction = new ChooserOption(getString("actions_action_clear_history"), "clear_history");
		allHistoryAction = new ChooserOption(getString("actions_action_all_history"), "all_history");
		foldStemResultsAction = new ChooserOption(getString("actions_action_fold_stem_results"), "fold_stem_results");
		backAction = new ChooserOption(getString("actions_action_back"), "back");
		forwardAction = new ChooserOption(getString("actions_action_forward"), "forward");
		homeAction = new ChooserOption(getString("actions_action_home"), "home");
		previousAction = new ChooserOption(getString("actions_action_previous"), "previous");
		nextAction = new ChooserOption(getString("actions_action_next"), "next");
		previousOccurrenceAction = new ChooserOption(getString("actions_action_previous_occurrence"), "previous_occurrence");
		nextOccurrenceAction = new ChooserOption(getString("actions_action_next_occurrence"), "next_occurrence");
		stopAction = new ChooserOption(getString("actions_action_stop"), "stop");
		addBookmarkAction = new ChooserOption(getString("actions_action_add_bookmark"), "add_bookmark");
		bookmarksAction = new ChooserOption(getString("actions_action_bookmarks"), "bookmarks");
		overviewAction = new ChooserOption(getString("actions_action_overview"), "overview");
		scrollToTopAction = new ChooserOption(getString("actions_action_scroll_to_top"), "scroll_to_top");
		scrollToBottomAction = new ChooserOption(getString("actions_action_scroll_to_bottom"), "scroll_to_bottom");
		scrollToPreviousAction = new ChooserOption(getString("actions_action_scroll_to_previous"), "scroll_to_previous");
		scrollToNextAction = new ChooserOption(getString("actions_action_scroll_to_next"), "scroll_to_next");
		findInPageAction = new ChooserOption(getString("actions_action_find_in_page"), "find_in_page");
		toggleListAction = new ChooserOption(getString("actions_action_toggle_list"), "toggle_list");
		toggleExactMatchesAction = new ChooserOption(getString("actions_action_toggle_exact_matches"), "toggle_exact_matches");
		toggleImagesAction = new ChooserOption(getString("actions_action_toggle_images"), "toggle_images");
		toggleNightModeAction = new ChooserOption(getString("actions_action_toggle_night_mode"), "toggle_night_mode");
		toggleFullScreenAction = new ChooserOption(getString("actions_action_toggle_full_screen"), "toggle_full_screen");
		enterFullScreenAction = new ChooserOption(getString("actions_action_enter_full_screen"), "enter_full_screen");
		exitFullScreenAction = new ChooserOption(getString("actions_action_exit_full_screen"), "exit_full_screen");
		switchProfileAction = new ChooserOption(getString("actions_action_switch_profile"), "switch_profile");
		moreMenuAction = new ChooserOption(getString("actions_action_more_menu"), "more_menu");
		manageMenuAction = new ChooserOption(getString("actions_action_manage_menu"), "manage_menu");
		settingsAction = new ChooserOption(getString("actions_action_settings"), "settings");
		customizeAction = new ChooserOption(getString("actions_action_customize"), "customize");
		helpAction = new ChooserOption(getString("actions_action_help"), "help");
		privacyAction = new ChooserOption(getString("actions_action_privacy"), "privacy");
		aboutAction = new ChooserOption(getString("actions_action_about"), "about");

		// findById searches only this array. noneAction isn't in it, and unknown ids map to
		// noneAction anyway.
		allItems = new ChooserOption[]{searchAction, pasteAndSearchAction, typeAndSearchAction, clearInputAction,
				suggestAction, pasteAndSuggestAction, spellCheckAndSuggestAction, fullTextSearchAction,
				unorderedFullTextSearchAction, clearHighlightingAction, fuzzySearchAction, historyAction,
				clearHistoryAction, allHistoryAction, foldStemResultsAction, backAction, forwardAction, homeAction,
				previousAction, nextAction, previousOccurrenceAction, nextOccurrenceAction, stopAction,
				addBookmarkAction, bookmarksAction, overviewAction, scrollToTopAction, scrollToBottomAction,
				scrollToPreviousAction, scrollToNextAction, findInPageAction, toggleListAction,
				toggleExactMatchesAction, toggleImagesAction, toggleNightModeAction, toggleFullScreenAction,
				enterFullScreenAction, exitFullScreenAction, switchProfileAction, moreMenuAction, manageMenuAction,
				settingsAction, customizeAction, helpAction, privacyAction, aboutAction};

		// Default bindings. Toolbar entries bind tap, hold and double tap; footer, swipe and back
		// entries bind one list each, and the back button defaults to none so the built-in order
		// of onBackPressed applies.
		labelTable = new String[][]{
				{
					"SearchButtonActions",
					ChooserSelection.formatTriple(searchAction, suggestAction, fullTextSearchAction)
				},
				{
					"ToolbarButton1Actions",
					ChooserSelection.formatTriple(toggleListAction, fuzzySearchAction, unorderedFullTextSearchAction)
				},
				{
					"ToolbarButton2Actions",
					ChooserSelection.formatTriple(backAction, historyAction, foldStemResultsAction)
				},
				{
					"ToolbarButton3Actions",
					ChooserSelection.formatTriple(homeAction, addBookmarkAction, clearHistoryAction)
				},
				{
					"ToolbarButton4Actions",
					ChooserSelection.formatTriple(nextAction, overviewAction, nextOccurrenceAction)
				},
				{
					"ToolbarButton5Actions",
					ChooserSelection.formatTriple(moreMenuAction, switchProfileAction, enterFullScreenAction)
				},
				{
					"FooterButton1Actions",
					ChooserOption.encodeOne(switchProfileAction)
				},
				{
					"FooterButton2Actions",
					ChooserOption.encodeOne(manageMenuAction)
				},
				{
					"SwipeRightActions",
					ChooserOption.encodeOne(backAction)
				},
				{
					"SwipeLeftActions",
					ChooserOption.encodeOne(forwardAction)
				},
				{
					"BackButtonActions",
					ChooserOption.encodeOne(noneAction)
				}
		};

		// Footer entries have no hold or double-tap lists. The swipe entries (flags 12) exist only
		// on Android and iOS, and the back-button entry (flags 4) only on Android.
		cacheEntries = new CacheEntry[]{
				new CacheEntry(
						getString("actions_search_button"),
						"SearchButtonActions"),
				new CacheEntry(
						getString("actions_toolbar_button_1"),
						"ToolbarButton1Actions"),
				new CacheEntry(
						getString("actions_toolbar_button_2"),
						"ToolbarButton2Actions"),
				new CacheEntry(
						getString("actions_toolbar_button_3"),
						"ToolbarButton3Actions"),
				new CacheEntry(
						getString("actions_toolbar_button_4"),
						"ToolbarButton4Actions"),
				new CacheEntry(
						getString("actions_toolbar_button_5"),
						"ToolbarButton5Actions"),
				new CacheEntry(
						getString("actions_footer_button_1"),
						"FooterButton1Actions",
						false),
				new CacheEntry(
						getString("actions_footer_button_2"),
						"FooterButton2Actions",
						false),
				new CacheEntry(
						getString("actions_swipe_right"),
						"SwipeRightActions",
						false,
						12),
				new CacheEntry(
						getString("actions_swipe_left"),
						"SwipeLeftActions",
						false,
						12),
				new CacheEntry(
						getString("actions_back_button"),
						"BackButtonActions",
						false,
						4)
		};

		ArrayList entryList = new ArrayList<>();
		Collections.addAll(entryList, buttonEntries);
		Collections.addAll(entryList, actionItems);
		Collections.addAll(entryList, cacheEntries);
		// The combined array saveCustomizations writes; loadThemeLabels then restores the saved
		// values into the new entries.
		settingEntries = (SettingEntry[]) entryList.toArray(new SettingEntry[0]);

		loadThemeLabels();
	}

	static void importFiles(DictionaryScreen screen, File[] files) {
		screen.chooseFiles(files);
	}

	public static String importPath;
	public static String exportPath;
	public static String deletePath;
	public static String menuAllHistory;
	public static String activeLanguageCode;
	public static String activeLanguage = null;
	private ArrayList bookmarkIds;
	private ArrayList bookmarkLock;

	private boolean canUseDirectory(final File dir)
	{
		try
		{
			// Checks the parent folder, not the folder itself: it must exist as a parent and be
			// readable and writable. A root path or any exception gives false.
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
		synchronized (lock)
		{
			// Counts as busy while a cancellable task, a registered operation or a main-manager
			// task is running.
			return pendingAction != null ||
				   pendingItems.size() != 0 ||
				   bookmarkStore.hasTasks();
		}
	}


	/**
	 * Each goBack call must take its entry out of pageHistory, or this loop never ends. Entries
	 * are handled from the last one backwards.
	 */
	private int runPendingTasks()
	{
		int handled = 0;
		while (pageHistory.size() != 0)
		{
			((HistoryEntry) pageHistory.get(pageHistory.size() - 1))
					.goBack();
			++handled;
		}
		return handled;
	}


	// Keeps at most 256 entries, dropping the oldest but never the current one.
	private void pruneHistory()
	{
		// An empty list resets the index; an index outside the list moves to the newest entry, or
		// to 0 when none is found.
		if (bookmarkItems.size() == 0)
		{
			historyIndex = -1;
		}
		else if (historyIndex < 0 || bookmarkItems.size() <= historyIndex)
		{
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
		// Above 256 entries the current one first gets a timestamp one above the newest, so it
		// can't be the oldest.
		if (bookmarkItems.size() > 256)
		{
			int index = findIndexExtreme(true);
			if (index != -1)
			{
				((LabeledItem) bookmarkItems.get(historyIndex)).timestamp =
						((LabeledItem) bookmarkItems.get(index)).timestamp + 1;
			}
			while (bookmarkItems.size() > 256)
			{
				// Entries are removed oldest first. A removal before the current index shifts that
				// index down by one.
				index = findIndexExtreme(false);
				if (index != -1 && index != historyIndex)
				{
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
					// When the oldest entry is the current one, an end entry is removed instead:
					// the first when the current is last, otherwise the last.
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
		// Re-renders a paged chooser after its page changed, choosing the renderer by the dialog's
		// type.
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
				TreeMap tmp;
				// The error map is copied while holding its lock. The TreeMap orders the copy by
				// its time key, so the list is chronological.
				synchronized (FDLibrary.errors) { tmp = new TreeMap(FDLibrary.errors); }
				ArrayList exceptions = new ArrayList(tmp.size());
				ArrayList messages = new ArrayList(tmp.size());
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
						// Each line reads "time: Exception caused by Cause: message"; the cause
						// part is left out when there is none or it is the error itself, and the
						// message part when it is empty.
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
							if (index != -1)
							{
								// The detail text lists the time, app version, last URL, system
								// info and the stack trace. Closing it reopens the list.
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
										showErrorReport();
									}
								}, values[index], sw.toString());
							}
						}
					}, DictionaryScreen.optionViewLog + " (" +
													  values.length + ")",
					values);
				}
				else
				{
					showError(getString("no_entries"));
				}
			}
		});
	}


	private void clearSelectionHighlight()
	{
		// Clears the result lines and highlight flag and removes highlighting only when there is
		// something to clear.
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
		// true only when relativePathBetween gives null for both the config folder and the cache
		// folder, so the file lies in neither.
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
				// Takes the id out under the same lock addTimestamp uses, then redraws the busy
				// indicator.
				synchronized (getLock(DictionaryScreen.this))
				{
					getPendingOperations(DictionaryScreen.this).remove(
							Long.valueOf(timestamp));
				}
				runNextUpdate(DictionaryScreen.this);
			}
		});
	}


	private void saveAllCustomizations()
	{
		saveCustomizations(0);
	}


	private void resetState()
	{
		// Clears the session: history, lists, matches, results and titles. Resource caches are
		// cleared asynchronously, and needsReload is set for the next home-page load before
		// re-rendering.
		bookmarkItems.clear();
		historyIndex = -1;
		browseFiles = null;
		languageIndex = -1;
		busy2 = false;
		dictNames = null;
		exactMatches = null;
		currentResults = null;
		busy3 = false;
		currentTitle2 = null;
		bookmarkStore.clearResourceCachesAsync(null);
		needsReload = true;
		clearPending();
	}


	private File getBookmarkFile()
	{
		File file = new File(getConfigDir(), "Bookmarks.dlist");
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
		File tmp = getCustomizationsFile();
		XmlDict settings = new XmlDict();
		for (SettingEntry s : settingEntries)
		{
			// Each set bit resets one kind before writing: 2 colours, 4 fonts, 8 action bindings,
			// so 8 restores only the default actions. Every entry is written, reset or not.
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


	private boolean isValidName(final String name)
	{
		// Accepts 1 to 64 characters without ';'; "a;b", "" and null are rejected.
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
		// Turning persistent history off deletes the history file at the next save.
		if (!preferences.persistentHistory)
		{
			DiskList.deleteFile(historyFile(), null);
		}
		XmlDict data = new XmlDict();
		preferences.save(data);
		host.setProperty("Preferences", data.toXml());
		// Labels are reloaded because the language may have changed; only the active table is
		// replaced, English stays the fallback. The screen then re-renders.
		loadLabels(LanguageEntry.findByLangCode(
				languages, preferences.language), false);
		clearPending();
	}


	private void closeProperties()
	{
		getPage("Properties").goBack();
		// Leaving the properties page also drops its pending load action.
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
				// Text that is not a number is logged and ignored, and goToPage ignores page
				// numbers out of range; a valid page redraws the chooser there.
				if (result != null && result.length() != 0)
				{
					int page = -1;
					try
					{
						page = Integer.parseInt(result);
					}
					catch (Exception e)
					{
						FDLibrary.logThrowable(e);
					}
					if (page != -1)
					{
						if (mcdialog.goToPage(page))
						{
							invokeDispatchDialog(DictionaryScreen.this, mcdialog);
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
		// Four fixed entries come first, then one per localization file, so entry ref maps to
		// languages[ref - 4].
		final String importLabel = getString("ui_languages_import_xml");
		final String exportLabel = getString("ui_languages_export_xml");
		final String deleteLabel = getString("ui_languages_delete_xml");
		final String ownLabel = getString("ui_languages_available_xmls") + ":";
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
										// A file whose lang_code is already installed is not
										// copied; otherwise the copy gets a free name when the
										// file name is taken, and the language list is reloaded.
										final String code =
												tmp.getStringOrDefault(
												"lang_code", null);
										String[] codes =
												getLanguageCodes(
												DictionaryScreen.this);
										Arrays.sort(codes);
										final int index = Arrays.binarySearch(
												codes, code);
										if (index < 0)
										{
											File outputFile = new File(
													getLanguageDir(
													DictionaryScreen.this),
													file.getName());
											if (outputFile.exists())
											{
												outputFile =
														FileUtils.
														nextAvailableFile(
														outputFile);
											}
											FileUtils.copyFile(
													file, outputFile);
											showToastMessage(getFormattedString(
													"ui_languages_import_success",
													-1, outputFile.getName()),
													true);
											loadLanguagesOf(
													DictionaryScreen.this);
										}
										else
										{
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
													-1, LanguageEntry.findByLangCode(
													getLangEntries(DictionaryScreen.
													this), code).file.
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
								// The settings page is rebuilt afterwards from the current
								// preferences, whatever the outcome.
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
								// Exports to the platform's export folder under a free name and
								// reports the full path.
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
								showToastMessage(getFormattedString(
										"ui_languages_export_success",
										-1, outputFile.getAbsolutePath()),
										true);
								loadLanguagesOf(DictionaryScreen.this);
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
								// Deletes the chosen localization file and reloads the list, so
								// the entry disappears from later menus.
								FileUtils.deleteRecursively(directory);
								showToastMessage(getFormattedString(
										"ui_languages_delete_success",
										-1, directory.getName()),
										true);
								loadLanguagesOf(DictionaryScreen.this);
								return directory;
							}
						},
						deleteLabel);
					}
					else if (ownLabel.equals(label))
					{
						showLanguageMenu(
						   prefix, language);
					}
					else
					{
						LanguageEntry entry = getLangEntries(
								DictionaryScreen.this)[ref - 4];
						// Choosing a language writes its code and name into the settings widget.
						// The page gets both Base64-encoded, so quotes in them cannot break the
						// script.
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
		// A stored directory is used only when canUseDirectory accepts it; otherwise the
		// dictionaries folder under the config directory is used.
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
				if (ref != -1)
				{
					final String label = labels[ref];
					// Buy now only raises the "buyNow" event for the host; entering a licence
					// opens the prompt.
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
			// to_left true moves to the next result and false to the previous, with wrap-around.
			// With 3 results and index -1, true gives 0 and false gives 1.
			int ref = (selectedIndex2 + length +
										 (to_left ? +1 : -1)) % length;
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
						   preferences.language + "', Key='" +
						   key + "', Exception='" + exception.toString() + "'");
	}


	private void loadFile(final File archive)
	{
		// Only an existing file that the ZIP filter accepts starts the archive task on a worker,
		// with progress.
		if (archive != null && archive.exists() &&
				createArchiveFilter.accept(archive))
		{
			host.setLoading(true);
			ProgressTask task = createDownloadListener();
			TaskRunner.execute(new ArchiveCreateTask(this,
													 archive, task), createArchiveTitle);
		}
	}


	private int findIndexExtreme(final boolean need_max)
	{
		int index1 = -1;
		int index2 = -1;
		long max = Long.MIN_VALUE;
		long min = Long.MAX_VALUE;
		// The newest entry is found with <=, so the last of equal timestamps wins; the oldest with
		// <, so the first wins. Either result is -1 for an empty list.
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
		// Stores the path only when canUseDirectory accepts it; otherwise an untranslated error
		// toast appears.
		if (canUseDirectory(dir))
		{
			host.setProperty("AppDataDirectory",
							dir != null ? dir.getAbsolutePath() : null);
		}
		else
		{
			showError("Invalid storage directory");
		}
	}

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
	public static String exportDictionaryTitle;
	public static String menuExactMatches;
	public static String menuClearHighlight;
	public static String menuFullTextSearch;
	public static String menuFuzzySearch;
	public static String menuFoldStemResults;
	public static String menuPrevious;
	public static String menuNext;
	public static String menuClearHistory;
	public static String menuBookmarks;
	public static String menuOverview;
	public static String menuFindOnPage;
	public static String menuShowImages;
	public static String menuHideImages;
	public static String menuDayMode;
	public static String menuNightMode;
	public static String menuHelp;
	public static String optionImportDictionary;
	public static String optionExportDictionary;
	public static String optionAddToProfile;
	public static String optionRemoveFromProfile;
	public static String optionDeletePermanently;
	public static String optionNewProfile;
	public static String optionDeleteProfile;
	public static String optionSwitchProfile;
	public static String optionStatistics;
	public static String optionChangeStorage;
	public static String optionCopyFile;
	public static String optionMoveFile;
	public static String optionDeleteFile;
	public static String optionRenameFile;
	public static String noResultsMessage = null;
	public static String noDictionariesMessage = null;
	public static String resourceNotFoundMessage = null;
	private int viewMode;

	static String getFrameId(DictionaryScreen ui) {
		return ui.sessionId;
	}

	static Runnable getUpdateRunnable(DictionaryScreen ui) {
		return ui.reloadTask;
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
		if (platform.isEmbedded()) {
			return FileUtils.toDataUri(diskfile);
		} else {
			return FileUtils.cacheBustingUrl(diskfile);
		}
	}

	private void finishChooser(int[] selected) {
		if (activeDialog != null) {
			// The chooser page closes before the callback runs; null means cancelled, which back
			// presses and clearPending send.
			getPage("Chooser").goBack();	
			activeDialog.callback.onValues(selected);
			activeDialog = null;
		}
	}

	static String getBridgeId(DictionaryScreen ui) {
		return ui.bridgeId;
	}

	static Runnable getResetRunnable(DictionaryScreen ui) {
		return ui.primaryTask;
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
				// Each entry can contribute up to three menu rows (tap, hold, double tap), so the
				// parallel arrays are sized three times the entry count. Row i maps to chosen[i]
				// and its two flags.
				int maxCount = (getCacheEntries(DictionaryScreen.this).length * 3);
				DeleteCounter counter = new DeleteCounter(0);
				final CacheEntry[] chosen = new CacheEntry[maxCount];
				final boolean[] holdFlags = new boolean[maxCount];
				final boolean[] doubleFlags = new boolean[maxCount];
				for (final CacheEntry entry : getCacheEntries(DictionaryScreen.this)) {
					if (entry.isAvailable()) {
						items.add(entry.name);
						chosen[counter.current()] = entry;
						counter.advance();
						if (entry.isMultiSelection()) {
							items.add(entry.name + " (" + getString("actions_button_tap_and_hold") + ")");
							chosen[counter.current()] = entry;
							holdFlags[counter.current()] = true;
							counter.advance();
							items.add(entry.name + " (" + getString("actions_button_double_tap") + ")");
							chosen[counter.current()] = entry;
							doubleFlags[counter.current()] = true;
							counter.advance();
						}
					}
				}
				// After the entry rows come Summary, at index counter, and Defaults, at counter +
				// 1.
				items.add(getString("actions_summary"));
				items.add(getString("actions_defaults"));
				final String[] labels = (String[]) items.toArray(new String[0]);
				enqueueChooser(new Listeners.IntCallback() {			
					public void onIndex(int index) {
						if (index != -1) {
							if (index < counter.current()) {
								openDictChooser(DictionaryScreen.this, labels[index], chosen[index], holdFlags[index], doubleFlags[index]);
							}
							if (index == counter.current()) {
								StringBuilder sb = new StringBuilder();
								HashSet added = new HashSet();
								for (int i = 0; i < counter.current(); i++) {
									CacheEntry entry = chosen[i];
									// A multi-selection entry fills three rows; the summary lists
									// each entry once, by name.
									if (!added.contains(entry.name)) {
										sb.append(entry.buildHtml(getString("actions_button_tap"), getString("actions_button_tap_and_hold"), getString("actions_button_double_tap")));
										sb.append("\n\n");
										added.add(entry.name);
									}
								}
								queueMessage(new Listeners.VoidCallback() {									
									public void onDone() {
										showActionsMenu();
									}
								}, getString("actions_summary_title"), sb.toString().trim());
							}
							if (index == counter.current() + 1) {
								// Defaults resets only the action bindings (flag 8) and returns to
								// the customize menu.
								doSaveCustomizations(DictionaryScreen.this, 8);
								showError(getString("actions_defaults_message"));
								showCustomizeMenu();
							}
						} else {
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
		// No upper bound is checked here; the Next button only sends its request while another
		// page exists.
		dialog.pageOffset += dialog.pageSize;
		dispatchDialog(dialog);
	}

	static String getFrameToken(DictionaryScreen ui) {
		return ui.clientId;
	}

	static Settings getResultCache(DictionaryScreen ui) {
		return ui.preferences;
	}

	static void setResultCache(DictionaryScreen ui, Settings value) {
		ui.preferences = value;
	}

	static String getEditionTitle(DictionaryScreen ui) {
		return ui.buildEditionTitle();
	}

	static void updateFolding(DictionaryScreen ui, ArrayList list, boolean fold) {
		ui.queueUpgrade(list, fold);
	}

	private void scheduleMainTask() {
		runLater(primaryTask);
	}

	public static String buildImageTag(String resource, String onClick, String attrs, File appDir) {
		StringBuilder sb = new StringBuilder();
		sb.append("<img src=\"");
		sb.append(DictionaryScreen.toDisplayPath(new File(appDir, resource)));
		sb.append("\"");
		// onClick is inserted unescaped and attrs is appended directly after the closing quote, so
		// attrs must start with a space.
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
		if (files.size() != 0) {
			int i = uiFormFiles.size();
			File file = (File) files.get(0);
			files.remove(0);
			// Each call takes the head file, whose index in batches is the number already
			// processed. Preparation runs only while the import flag is set; a null result means
			// cancelled, which clears the flag and all batches.
			if (batches[i] == null && updatingFlag.isSet()) {
				batches[i] = prepareImport(file);
				if (batches[i] == null) {
					// Operation cancelled
					updatingFlag.set(false);
					Arrays.fill(batches, null);
				}
			}
			uiFormFiles.add(file);
			// Recursion moves every file to uiFormFiles, so the depth equals the number of files.
			// With an empty list the import and report step starts.
			processFiles(files, uiFormFiles, batches, callback);
		} else {
			ArrayList fileObjects = new ArrayList(uiFormFiles.size());
			Object[] results = new Object[uiFormFiles.size()];
			reportImportResults(uiFormFiles, batches, fileObjects, results, callback);
		}
	}

	private void setFolded(String id, boolean value) {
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
		runLater(reloadTask);
	}

	public static DictionaryScreen getInstance() {
		return instance;
	}

	private void reportImportResults(final ArrayList arr, final FileBatch[] batches, ArrayList files, Object[] err, final Runnable callback) {
		if (arr.size() != 0) {
			int i = files.size();
			File file = (File) arr.get(0);
			arr.remove(0);
			// A null batch (skipped or cancelled) records an InterruptedException object instead
			// of running the import.
			err[i] = runImport(file, batches[i], files.size(), err.length);
			// When the flag was cleared during this import, the later batches are dropped, so
			// their files are reported as interrupted.
			if (!updatingFlag.isSet()) {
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
			// Each result reads "n. relative path:" followed by the error description or the
			// result text.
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
		if (callback != null) {
			callback.run();
		}
		runOnUi(new Runnable() {

			public void run() {
				Runnable runnable;
				// A single successful import of a known dictionary id fetches that dictionary's
				// information for the success message; every other case shows the numbered
				// results.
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
					} else if (getPageStore(DictionaryScreen.this).get() != -1L) {
						runnable = new Runnable() {
							public void run() {
								getJsBridge(DictionaryScreen.this).getDictionaryInfoAsync(getPageStore(DictionaryScreen.this).get(), new ErrorCallback() {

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
		// Created when missing, so callers always get an existing folder.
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
		if (langXml != null) {
			// rtlMode true also makes this table the fallback, as the constructor does for
			// English.
			if (rtlMode) {
				exactIndex = langXml.properties;
			}
			activeSettings = langXml.properties;
		}
		// OK and Cancel are padded to equal width.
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
		jumpPromptTitle = getString("jump_prompt_title") + ":";
		// Labels that other parts of the screen read under other names, from the same keys: the
		// "more" menu lists them in the order of the menu labels above.
		settingsTitle = menuSettings;
		bookmarksTitle = menuHelp;
		findOnPageTitle = menuFindOnPage;
		importTitle = optionImportDictionary;
		selectDictionaryTitle = optionImportDictionary;
		exportLocationTitle = exportDictionaryTitle;
		fileTaskTitle = extractArchiveTitle;
		menuNextMatch = menuNextOccurrence;
		menuShowAllMatches = menuExactMatches;
		menuHideAllMatches = menuAllMatches;
		menuSearchResults = menuClearHighlight;
		menuEnterNightMode = menuEnterFullscreen;
		menuExitNightMode = menuExitFullscreen;
		menuHomepage = menuFullTextSearch;
		menuExtras = menuFuzzySearch;
		menuRefresh = menuFoldStemResults;
		menuGoBack = menuPrevious;
		menuGoForward = menuNext;
		// Order matters here: menuAddBookmark takes the history text before menuHistory is
		// overwritten with the all-history text, and menuShare takes the settings text before
		// menuSettings takes the help text.
		menuAddBookmark = menuHistory;
		menuDeleteBookmark = menuClearHistory;
		menuHistory = menuAllHistory;
		menuRefreshPages = getString("menu_add_bookmark");
		menuResetAllData = menuBookmarks;
		menuAddToExternalDictionary = menuOverview;
		menuSaveAndReturn = menuFindOnPage;
		menuEnterFullscreen = menuShowImages;
		menuExitFullscreen = menuHideImages;
		menuScreenOnDisable = menuDayMode;
		menuScreenOnEnable = menuNightMode;
		menuShare = menuSettings;
		menuSettings = menuHelp;
		menuStartPage = menuPrivacy;
		// The customization lists are rebuilt with the new labels.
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
		// Deletes Customizations.props, so loadThemeLabels resets every customization to the
		// default.
		FileUtils.deleteRecursively(tempDir);
	}			

	private String[] buildLanguageLabels(String langCode, boolean checkExisting) {
		String[] langNames = new String[languages.length];
		for (int i = 0; i < langNames.length; i++) {
			app.disk.XmlDict langXml = languages[i].properties;
			String langName = langXml.getStringOrDefault("lang_name", null);
			String langCode2 = langXml.getStringOrDefault("lang_code", null);
			// A check mark marks the language whose code equals langCode; with checkExisting the
			// file name is appended.
			langNames[i] = langName + (langCode != null && langCode.equals(langCode2) ? "\u00A0\u2713" : "") + (checkExisting ? " (" + getString("settings_lang_xml_file_title") + ": " + languages[i].file.getName() + ")" : "");
		}
		return langNames;
	}

	private void setLastDirectory(File s) {
		currentDirectory = s;
		// Remembers the folder both in memory and in the host property, so the next start opens
		// there too.
		host.setProperty("LastDirectory", s != null ? s.getAbsolutePath() : null);	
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
		// Falls back from the cached folder to the stored property and then to the platform home
		// folder, so the result is always an existing folder when the home folder exists.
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
		return ui.chooseQueue;
	}

	static ArrayList getPendingItems(DictionaryScreen ui) {
		return ui.bookmarkItems;
	}

	static void setLastAction(DictionaryScreen ui, long value) {
		ui.upgradeStartTime = value;
	}

	static HistoryEntry getSettingsItem(DictionaryScreen ui, String name) {
		return ui.getPage(name);
	}

	static void doSaveCustomizations(DictionaryScreen ui, int value) {
		ui.saveCustomizations(value);
	}

	private void chooseNone() {
		// Answers the open chooser with -1, as if the user had cancelled it.
		runScript("modalChooseChosen(-1);");		
	}

	private String buildEditionTitle() {
		// Edition 3 gets a full-version or free-edition title; other editions get none.
		if (platform.getEdition() != 3)
			return null;
		else
			return getString(fullVersion ? "full_version_title" : "free_edition_title");
	}

	public static void openQuery(String query) {
		boolean enabled = logEnabled;
		// Before logging is enabled a query is parked, and only the newest is kept. Once enabled,
		// a null query replays the parked one, which opens after 100 ms and marks the page ready.
		if (query == null)
			query = lastCookie;
		if (query != null) {
			if (enabled) {
				final String text = query;
				instance.runLater(new Runnable() {

					public void run() {
						instance.setReady(true);
						instance.openPage(text);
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

	private String buildChooserItemHtml(String iconName, String provider1, String provider2, String contents) {
		StringBuilder sb = new StringBuilder();
		sb.append("<table style=\"width: 100%;\" class=\"multiple_chooser_item ");
		sb.append(getBorderStyle(true));
		sb.append("\">");
		sb.append("<tr style=\"width: 100%; vertical-align: middle;\">");
		sb.append("<td style=\"width: 32px; height: 32px;\">");
		// The icon and the label both run the same click handler. The label is escaped, the
		// handler is not.
		sb.append(buildIconTag(iconName, provider2, appDir));
		sb.append("</td>");
		sb.append("<td style=\"vertical-align: middle;\" onclick=\"");
		sb.append(provider2);
		sb.append("\">");
		sb.append(wiki.markup.HtmlEscaper.escape(provider1));
		sb.append("</td>");
		sb.append("<td>");
		// A checkbox appears only for items with an id, whose click reports that id to the page's
		// chooser.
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


	static ArrayList getPendingOperations(DictionaryScreen ui) {
		return ui.pendingItems;
	}

	public static String messageText;
	public static String menuCaption;
	public static String menuItemLabel;
	public static String menuEntryLabel;
	public static String menuOptionLabel;
	public static String exitDialogTitle;
	public static String openInBrowserLabel;
	private static boolean globalFlag = false;
	private static String defaultText = null;
	private String[] cachedFiles = null;

	private void showItemMenu(final long id) {
		host.clearHistory();

		// Ids not in the profile are ignored.
		int index = cacheSettings.indexOfPrimary(id);
		if (index == -1) {
			return;
		}
		String title = getString("dict_item_about");
		String titleUp = getString("dict_item_move_up");
		String titleDown = getString("dict_item_move_down");
		String titleUpgrade = getString("dict_item_upgrade");
		String titleDefault = getString("dict_item_compress");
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
		// Upgrade and compress appear only when the profile's flags for this dictionary allow
		// them. EntryActionListener matches the chosen label against the titles passed to it.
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

	static ArrayList getDialogQueue(DictionaryScreen screen) {
		return screen.promptQueue;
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
		return cachedNames;
	}

	private void closeModalMessage() {
		runScript("modalMessageClosed();");
	}

	private void setCurrentQuery(String query) {
		// Null is ignored; any other text becomes the current title and is handed to
		// host.removeItem.
		if (query != null) {
			currentTitle = query;
			host.removeItem(query);
		}
	}

	static ArrayList getHistory(DictionaryScreen screen) {
		return screen.history;
	}

	static ArrayList getRecentItems(DictionaryScreen screen) {
		return screen.recentItems;
	}

	static void addBookmarkFor(DictionaryScreen screen) {
		screen.addBookmark();
	}

	static File getCacheDir() {
		return cacheDir;
	}

	private void closePrompt() {
		runScript("modalPromptEntered('');");
	}

	/** Returns the file's path relative to the base folder when one is set. */
	public static String displayPath(File file) {
		// Without a base path, and always on Catalyst, the absolute path is shown.
		if ((platform.getBasePath() == null) || (FDLibrary.isCatalyst)) {
			return file.getAbsolutePath();
		}
		return FileUtils.relativePathBetween(new File(platform.getBasePath()), file);
	}

	static long getLastModified(DictionaryScreen screen) {
		return screen.lastModified;
	}

	static ArrayList getBookmarks(DictionaryScreen screen) {
		return screen.bookmarks;
	}

	static String[] getLanguageNames() {
		return languageNames;
	}

	/** Runs the handler for the chosen action. */
	private void performAction(ChooserOption action) {
		if (action != null) {
			if (searchAction.equals(action)) {
				searchFor(getStatusText());
			} else if (pasteAndSearchAction.equals(action)) {
				// Searches for the text that host.getUserAgent returns.
				searchFor(host.getUserAgent());
			} else if (typeAndSearchAction.equals(action)) {
				queueDialog(new Listeners.StringCallback() {
					public void onResult(String query) {
						if ((query != null) && (query.length() != 0)) {
							searchFor(query);
						}
					}
				},
						getString("search_title"), "");
			} else if (clearInputAction.equals(action)) {
				setCurrentQuery("");
				host.close();
			} else if (suggestAction.equals(action)) {
				showSearchMenu();
			} else if (pasteAndSuggestAction.equals(action)) {
				host.removeItem(host.getUserAgent());
				showSearchMenu();
			} else if (spellCheckAndSuggestAction.equals(action)) {
				final String query = getStatusText();
				if (query.length() != 0) {
					// The random id marks the page busy while the words are collected.
					final long time = nextRandomLong();
					addTimestamp(time);
					DictionaryManager.collectWords(
							query, new DictionarySuggestionCallback(this, time));
				}
			} else if (fullTextSearchAction.equals(action)) {
				openSearch(getStatusText(), false);
			} else if (unorderedFullTextSearchAction.equals(action)) {
				openSearch(getStatusText(), true);
			} else if (clearHighlightingAction.equals(action)) {
				clearSelectionHighlight();
			} else if (fuzzySearchAction.equals(action)) {
				openFuzzySearch(getStatusText());
			} else if (historyAction.equals(action)) {
				showHistoryMenu();
			} else if (clearHistoryAction.equals(action)) {
				// Clear history first cancels a running task; with nothing running it resets the
				// whole session.
				if (!runPendingTask()) {
					resetState();
				}
			} else if (allHistoryAction.equals(action)) {
				showHistory();
			} else if (foldStemResultsAction.equals(action)) {
				showSearchResults(true);
				if (actionIndex != 0) {
					setFolding(true);
				}
			} else if (backAction.equals(action)) {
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
				// Home first cancels a running task and only otherwise goes to the home page.
				if (!runPendingTask()) {
					acknowledgeMessage("nav://home");
				}
			} else if (previousAction.equals(action)) {
				// Previous and next need a list shown by showStringList; otherwise they only
				// report that there are no results.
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
				// Occurrence navigation works while there are search results or highlighting, and
				// otherwise opens find-on-page.
				if ((currentResults != null) || busy3) {
					goToPreviousOccurrence();
				} else {
					findOnPage();
				}
			} else if (nextOccurrenceAction.equals(action)) {
				if ((currentResults != null) || busy3) {
					goToNextOccurrence();
				} else {
					findOnPage();
				}
			} else if (stopAction.equals(action)) {
				runPendingTask();
			} else if (addBookmarkAction.equals(action)) {
				addBookmark();
			} else if (bookmarksAction.equals(action)) {
				reset2();
			} else if (overviewAction.equals(action)) {
				setFolding(false);
			} else if (scrollToTopAction.equals(action)) {
				runScript("window.scrollTo(0, 0);");
			} else if (scrollToBottomAction.equals(action)) {
				runScript("window.scrollTo(0, document.body.scrollHeight);");
			} else if (scrollToPreviousAction.equals(action)) {
				moveSelection(false);
			} else if (scrollToNextAction.equals(action)) {
				moveSelection(true);
			} else if (findInPageAction.equals(action)) {
				findOnPage();
			} else if (toggleListAction.equals(action)) {
				acknowledgeMessage("nav://list");
			} else if (toggleExactMatchesAction.equals(action)) {
				toggleExactMatches();
			} else if (toggleImagesAction.equals(action)) {
				togglePrimaryOption();
			} else if (toggleNightModeAction.equals(action)) {
				toggleSecondaryOption();
			} else if (toggleFullScreenAction.equals(action)) {
				setFullscreen(!isFullscreen());
			} else if (enterFullScreenAction.equals(action)) {
				setFullscreen(true);
			} else if (exitFullScreenAction.equals(action)) {
				setFullscreen(false);
			} else if (switchProfileAction.equals(action)) {
				switchProfile();
			} else if (moreMenuAction.equals(action)) {
				acknowledgeMessage("nav://more");
			} else if (manageMenuAction.equals(action)) {
				showOptionsMenu();
			} else if (settingsAction.equals(action)) {
				showSettings(preferences);
			} else if (customizeAction.equals(action)) {
				showCustomizeMenu();
			} else if (helpAction.equals(action)) {
				showDefaultHelp();
			} else if (privacyAction.equals(action)) {
				showPrivacyPolicy(preferences.language);
			} else if (aboutAction.equals(action)) {
				showAbout();
			} else if (noneAction.equals(action)) {
				showError(getString("actions_null_message"));
			}
		}
	}

	private String currentQueryOrPage() {
		return (currentTitle2 != null)
				? currentTitle2 : getStatusText();
	}

	private void showOptionsMenu() {
		host.clearHistory();

		ArrayList options = new ArrayList();
		options.add(optionImportDictionary);
		options.add(optionExportDictionary);
		options.add(optionAddToProfile);
		options.add(optionRemoveFromProfile);
		options.add(optionDeletePermanently);
		options.add(optionNewProfile);
		options.add(optionDeleteProfile);
		options.add(optionSwitchProfile);
		// Upgrade all is offered only when the profile has active ids; Android adds storage and
		// device-file entries, and the desktop adds the log viewer once errors were recorded.
		if (cacheSettings.getActiveIds(false).length != 0) {
			options.add(optionUpgradeAll);
		}
		options.add(optionStatistics);
		if (Platform.isAndroid()) {
			options.add(optionChangeStorage);
		}
		options.add(optionCopyFile);
		options.add(optionMoveFile);
		options.add(optionDeleteFile);
		options.add(optionRenameFile);
		options.add(optionArchiveFile);
		options.add(optionExtractFile);
		if (Platform.isAndroid()) {
			options.add(manageDeviceFiles);
		}
		if (Platform.isDesktop() && (FDLibrary.errors.size() != 0)) {
			options.add(optionViewLog);
		}

		String[] keys = (String[]) options.toArray(new String[0]);

		// OptionMenuListener matches the chosen label against these keys.
		enqueueChooser(new OptionMenuListener(this, keys),
				getString("option_options"), keys);
	}

	static String getLastPageName(DictionaryScreen screen) {
		return screen.lastPageName;
	}

	static long getUpgradeStartTime(DictionaryScreen screen) {
		return screen.upgradeStartTime;
	}

	static void addTimestampOf(DictionaryScreen screen, long time) {
		screen.addTimestamp(time);
	}

	static Language[] getLanguages() {
		return languageOptions;
	}

	private void performActions(String scriptName) {
		runActionScript(scriptName, false, false);
	}

	private String buildTimestampName() {
		// Time elapsed since the last progress activity began, set by beginLoading.
		return FDLibrary.formatDuration(lastUpdateTime, System.currentTimeMillis());
	}

	static LongHolder getWorker(DictionaryScreen screen) {
		return screen.updateStamp;
	}

	static boolean isBusy(DictionaryScreen screen) {
		return screen.busy;
	}

	static String[] getHomePageNames() {
		return homePageNames;
	}

	private void runActionScript(
			String scriptName, boolean f, boolean solidFlag) {
		// tertiary wins over secondary; with both false the tap list runs.
		ChooserSelection selection = ChooserSelection.findSelection(settingEntries, scriptName);
		showActions(solidFlag
				? selection.tertiaryOptions : f
				? selection.secondaryOptions : selection.primaryOptions);
	}

	private void runAfterCacheCheck(String namespace) {
		File file = currentStoreFile();
		final Runnable task = new SearchTask(this, namespace, file);

		// An unknown count (-1) is taken from the file first, then the search task runs on the UI
		// thread; a known count runs it at once.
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

	static DictionaryManager getJsBridge(DictionaryScreen screen) {
		return screen.bookmarkStore;
	}

	static ArrayList getPendingList(DictionaryScreen screen) {
		return screen.pageHistory;
	}

	static void removeTimestampOf(DictionaryScreen screen, long time) {
		screen.removeBookmark(time);
	}

	static String getDefaultText() {
		return defaultText;
	}

	private void showActions(final ChooserOption[] options) {
		// A single bound action runs at once; several are offered as a chooser, and noneAction
		// only shows a message when run.
		if (options.length == 1) {
			performAction(options[0]);
			return;
		}
		enqueueChooser(
				new Listeners.IntCallback() {
					public void onIndex(int index) {
						if (index != -1) {
							performAction(options[index]);
						}
					}
				},
				getString("actions_multiple_title"),
				ChooserOption.getLabels(options));
	}

	private void resetPage() {
		runScript("reset();");
		clearHighlight2();
	}

	private void showHistoryMenu() {
		if (bookmarkItems.size() != 0) {
			// The labels mark the current entry, and choosing one moves by the difference between
			// the two positions.
			final String[] labels =
					LabeledItem.labelsWithMarker(bookmarkItems, historyIndex);
			enqueueChooser(
					new Listeners.IntCallback() {
						public void onIndex(int index) {
							if ((index != -1) && (index < getPendingItems(DictionaryScreen.this).size())) {
								moveHistoryBy(DictionaryScreen.this, index - getHistoryIndex(DictionaryScreen.this));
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

	static void importFilesOf(DictionaryScreen screen, File[] files) {
		screen.importDictionaryFiles(files);
	}

	static void setGlobalFlag(boolean flag) {
		globalFlag = flag;
	}

	/** Looks a key up in the active settings, falling back to the exact index. */
	private String lookupWord(String text, String key, boolean exact) {
		XmlDict dict = (exact ? exactIndex : activeSettings).getDict(text);
		String value = null;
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

	private FileBatch prepareImport(File source) {
		XmlDict props = null;
		File[] siblings = null;
		// Dictionary files get properties from loadDictionary, which blocks until its dialog task
		// finishes. Format 5 sets its replace argument, format 2 takes fresh properties without
		// the dialog, and other files always get fresh properties.
		boolean isDictData = DictionaryManager.isDictionaryFile(source);
		if (isDictData) {
			boolean branding = (DictionaryFormats.detectFormat(source) == 5);
			// The info text gives the source file name and today's date under localized headers.
			String sourceLabel = "\n" + getString("option_import_source_header") +
					" " + source.getName();
			String disclosure = sourceLabel + "\n" +
					getString("option_import_created_header") + " " +
					TextHelper.formatDate(new Date(System.currentTimeMillis()));
			if (DictionaryFormats.detectFormat(source) != 2) {
				props = loadDictionary(source, branding, null, disclosure, null, null, false);
			} else {
				props = DictionaryManager.newDictionaryProps();
			}
			if (props != null) {
				// Sibling files matched by siblingFilter are imported as resources. A null result
				// from that step means cancelled, and the whole file is then skipped.
				File[] candidates = source.getParentFile().listFiles(Filters.siblingFilter);
				if (candidates != null && candidates.length != 0) {
					int count = candidates.length;
					String[] templates = new String[count];
					for (int i = 0; i < count; ++i) {
						templates[i] = FileUtils.relativePath(candidates[i], true);
					}
					siblings = (File[]) TaskRunner.execute(
							new ImportResourcesAction(this, source, templates, candidates));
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
		String[] props = new String[names.length];
		for (int i = 0; i < names.length; ++i) {
			try {
				InputStream stream = openAsset(names[i]);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				StreamUtils.copy(stream, buffer);
				// A missing asset is logged and leaves null at its index, so the page templates
				// must all exist.
				props[i] = buffer.toString(Importer.charset);
			} catch (Exception e) {
				FDLibrary.logThrowable(e);
			}
		}
		return props;
	}

	static FileChooserDialog getPageOwner(DictionaryScreen screen) {
		return screen.busyTask;
	}

	static void setActionListener(DictionaryScreen screen, Listeners.IntCallback listener) {
		screen.actionListener = listener;
	}

	private Object runImport(File root, FileBatch context, int source, int packFilter) {
		// A null batch yields an InterruptedException object as the file's result, without running
		// anything.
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

	static boolean acceptNameOf(DictionaryScreen screen, String name) {
		return screen.isValidName(name);
	}

	private void logHistory(String text) {
		// Appends only when persistent history is enabled.
		if (preferences.persistentHistory) {
			DiskList.appendEntry(historyFile(),
					new DiskList.LogEntry(System.currentTimeMillis(), text), null);
		}
	}

	private void editActions(String title, CacheEntry entry, boolean secondary, boolean tertiary) {
		ChooserSelection selection = ChooserSelection.findSelection(settingEntries, entry.key);
		ChooserOption[] options;
		if (tertiary) {
			options = selection.tertiaryOptions;
		} else if (secondary) {
			options = selection.secondaryOptions;
		} else {
			options = selection.primaryOptions;
		}
		// Existing actions are listed numbered, followed by add, remove and reset entries. count
		// tells ActionItemCallback where the fixed entries start.
		String[] labels = ChooserOption.getLabelsNumbered(options, true);
		int count = labels.length;
		ArrayList list = new ArrayList(Arrays.asList(labels));
		list.add(getString("actions_add_action"));
		list.add(getString("actions_remove_action"));
		list.add(getString("actions_default"));
		enqueueChooser(
				new ActionItemCallback(this, count, title, entry, secondary, tertiary, options, selection),
				title,
				(String[]) list.toArray(new String[0]));
	}

	private XmlDict newPageEntry() {
		// Copies the current settings into a fresh dictionary, so later changes to that dictionary
		// do not touch preferences through it.
		XmlDict settings = new XmlDict();
		this.preferences.save(settings);
		return settings;
	}

	static void saveState(DictionaryScreen screen) {
		screen.importDictionaries();
	}


	static Runnable getPendingTask(DictionaryScreen screen) {
		return screen.pendingTask;
	}

	static void setPendingTask(DictionaryScreen screen, Runnable task) {
		screen.pendingTask = task;
	}

	static void setBookmarkStore(DictionaryScreen screen, DictionaryManager manager) {
		screen.bookmarkStore = manager;
	}

	static void setCacheSettings(DictionaryScreen screen, DictionaryProfile profile) {
		screen.cacheSettings = profile;
	}

	static long getLastAccess(DictionaryScreen screen) {
		return screen.lastAccess;
	}

	static void setLastAccess(DictionaryScreen screen, long time) {
		screen.lastAccess = time;
	}

	static long getPageAccess(DictionaryScreen screen) {
		return screen.historyEndTime;
	}

	static void setPageAccess(DictionaryScreen screen, long time) {
		screen.historyEndTime = time;
	}

	static ArrayList getHistoryList(DictionaryScreen screen) {
		return screen.confirmQueue;
	}

	private void setFullscreen(boolean enabled) {
		// Updates the element, then tells the host so it can change the window.
		fullscreen = enabled;
		updateFullscreenVisibility();
		dialogs.onEvent(enabled ? "enterFullScreen" : "exitFullScreen");
	}

	// Members that the other classes of app.ui and the engine call under these names; each one
	// forwards to the member of DictionaryScreen that does the work.

	/** The Hunspell dictionaries that the engine spell-checks and stems with. */
	public static final Hunspell hunspell = new Hunspell();

	class FileChooser extends FileChooserDialog {
		public FileChooser(String title, String approveLabel, Listeners.FilesCallback callback, boolean multiSelect,
				boolean foldersOnly, FileFilter filter, boolean showCancel, boolean showFilter, boolean allowEmpty) {
			super(title, approveLabel, callback, multiSelect, foldersOnly, filter, showCancel, showFilter, allowEmpty);
		}
	}

	/**
	 * Returns the current profile snapshot.
	 */
	static DictionaryProfile currentResults(DictionaryScreen screen) {
		return screen.cacheSettings;
	}

	void showPage(String key, boolean secondary, boolean tertiary) {
		runActionScript(key, secondary, tertiary);
	}

	static void setLastTime2(DictionaryScreen screen, long id) {
		screen.addTimestamp(id);
	}

	static void runDeferredV7(DictionaryScreen screen) {
		doSaveAllCustomizations(screen);
	}

	void onColorsChanged() {
		doSaveAllCustomizations(this);
	}

	void resetColors(int flags) {
		doSaveCustomizations(this, flags);
	}

	static void resetCustomizations(DictionaryScreen screen) {
		doSaveCustomizations(screen, 2 | 4 | 8);
	}

	static void customizeColors(DictionaryScreen screen) {
		screen.runOnUi(new ColorMenuTask(screen));
	}

	/** Shows the colours menu again after a colour was edited. */
	void operationFailureTitle() {
		// Reopens the colour menu.
		customizeColors(this);
	}

	static void customizeFonts(DictionaryScreen screen) {
		screen.runOnUi(new FontsMenuRunnable(screen));
	}

	static void customizeActions(DictionaryScreen screen) {
		screen.showActionsMenu();
	}

	ButtonEntry[] getExtras() {
		return buttonEntries;
	}

	ColorOption[] getFileEntries() {
		return colorOptions;
	}

	NamedSet[] getTableEntries() {
		return colorPresets;
	}

	static ActionItem[] getActionItems(DictionaryScreen screen) {
		return screen.actionItems;
	}

	static boolean isValidFile(DictionaryScreen screen, File file) {
		// true only when the file is outside both the config folder and the cache folder.
		return screen.isProtectedFile(file);
	}

	boolean isValidQuery(String value) {
		return isValidName(value);
	}

	public static String getIcon(String resource, String onClick, String attrs, File appDir) {
		return buildImageTag(resource, onClick, attrs, appDir);
	}

	public static String getResultClass(boolean broken) {
		return getBorderStyle(broken);
	}

	public String translate(String key) {
		return getString(key);
	}

	String getInstanceId() {
		return instanceId;
	}

	static String getInstanceId(DictionaryScreen screen) {
		return screen.instanceId;
	}

	long getLastTimestamp() {
		return lastModified;
	}

	ArrayList getBackHistory() {
		return history;
	}

	/** The back/forward list of LabeledItems (not the list of pending operation ids). */
	ArrayList getPendingItems() {
		return bookmarkItems;
	}

	int getHistoryIndex() {
		return historyIndex;
	}

	void setHistoryIndex(int index) {
		historyIndex = index;
	}

	void onHistoryChanged() {
		pruneHistory();
	}

	void writeLogFrom(String text) {
		logHistory(text);
	}

	String getCurrentPath() {
		return getStatusText();
	}

	void runDisplayScript(String script) {
		runDisplayScript(this, script);
	}

	void refreshDictList() {
		refreshDictList(this);
	}

	void setViewMode(int mode) {
		setViewMode(this, mode);
	}

	void addElement2(String id, String html) {
		addElement(id, html);
	}

	String buildNotFoundMessage(String word, boolean first, boolean second) {
		return getNotFoundMessage(word, first, second);
	}

	void openLink(String query, boolean force, boolean keepOld) {
		startSearch(query, force, keepOld);
	}

	static void openLink(DictionaryScreen screen, String query, boolean force, boolean keepOld) {
		screen.startSearch(query, force, keepOld);
	}

	boolean isGlobalFlag() {
		return globalFlag;
	}

	void setLoading(boolean busy) {
		setBusy(busy);
	}

	Random getRandom() {
		return random;
	}

	long getLastSearchTime() {
		return lastSearchTime;
	}

	void setLastStamp(long time) {
		setLastStamp(this, time);
	}

	long getLoadTime() {
		return lastLoadTime;
	}

	void setLastTime(long time) {
		setLastTime(this, time);
	}

	boolean isLoadingDone() {
		return globalFlag;
	}

	/** Stores the full-text result arrays: all words, exact matches and their dictionaries. */
	void setSuggestions(String[] names) {
		// Stores all words of the last full-text search; toggleExactMatches shows these when
		// exact-only is turned off.
		dictNames = names;
	}

	void setFileNames(String[] names) {
		exactMatches = names;
	}

	void setProfileNames(String[] names) {
		currentResults = names;
	}

	String[] getCachedFiles() {
		return exactMatches;
	}

	String[] getCacheStoreItems() {
		return dictNames;
	}

	static void runLinkAction(DictionaryScreen screen) {
		screen.closeSettings();
	}

	static void updateLanguageEntry(DictionaryScreen screen, int id, XmlDict properties) {
		screen.storeProfile(id, properties);
	}

	static void updateBookmarks(DictionaryScreen screen) {
		screen.clearPendingStores();
	}

	static void closePropsDialog(DictionaryScreen screen) {
		screen.closeProperties();
	}

	static void setPendingIndex(DictionaryScreen screen, int delta) {
		screen.rotatePage(delta);
	}

	static void setCurrentTitle(DictionaryScreen screen, String title) {
		screen.currentTitle = title;
	}

	static void setDialogText(DictionaryScreen screen, String text) {
		screen.currentTitle2 = text;
	}

	static void applyToggle(DictionaryScreen screen, String query, boolean ignoreCase) {
		screen.openSearch(query, ignoreCase);
	}

	static String getLastUrl(DictionaryScreen screen) {
		return screen.lastUrl2;
	}

	static void setLastUrl(DictionaryScreen screen, String url) {
		screen.lastUrl2 = url;
	}

	static String getQueryString(DictionaryScreen screen) {
		return screen.pendingPage;
	}

	static void setQueryString(DictionaryScreen screen, String query) {
		screen.pendingPage = query;
	}

	void runSearch(String query) {
		searchFor(query);
	}

	static Runnable getOnLoadAction(DictionaryScreen screen) {
		return screen.onLoadAction;
	}

	static void setOnLoadAction(DictionaryScreen screen, Runnable action) {
		screen.onLoadAction = action;
	}

	static String getCachedName() {
		return lastCookie;
	}

	static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/** Before a popup lookup the keyboard is hidden, as before the other searches. */
	static void prepareLookup(DictionaryScreen screen) {
		// Calls host.clearHistory before the popup lookup starts, as the other searches do.
		screen.host.clearHistory();
	}

	/** Records the word of the open popup (null: none), which the back key closes. */
	static void setPendingTitle(DictionaryScreen screen, String word) {
		// At most one popup word is recorded; onBackPressed closes it while the list is not empty.
		screen.popups.clear();
		if (word != null) {
			screen.popups.add(word);
		}
	}

	/** Readies the search box of the new home page. */
	static void initSearch(DictionaryScreen screen) {
		// Calls host.close, as the clear-input action does.
		screen.host.close();
	}

	static boolean isPaused(DictionaryScreen screen) {
		return screen.paused;
	}

	static void setWrapEnabled(DictionaryScreen screen, boolean paused) {
		screen.paused = paused;
	}

	/** The holder of the id of the dictionary imported last (-1 for none). */
	static LongHolder getPageStore(DictionaryScreen screen) {
		return screen.updateStamp;
	}

	static File getConfigFolder(DictionaryScreen screen) {
		return screen.getConfigDir();
	}

	static void goToPreviousPage(DictionaryScreen screen, MultipleChooser chooser) {
		screen.showPreviousPage(chooser);
	}

	static void jumpToPage(DictionaryScreen screen, MultipleChooser chooser) {
		screen.askGoToPage(chooser);
	}

	static void deleteLabel(DictionaryScreen screen, MultipleChooser chooser) {
		// Opens the page-number prompt, as jumpToPage does.
		screen.askGoToPage(chooser);
	}

	static void setCloseCallback(DictionaryScreen screen, Listeners.VoidCallback callback) {
		screen.closeCallback = callback;
	}

	static void setEnteredCallback(DictionaryScreen screen, Listeners.StringCallback callback) {
		screen.currentListener = callback;
	}

	static void showNextDialog(DictionaryScreen screen) {
		screen.showClosedDialog();
	}

	static void showNextConfirm(DictionaryScreen screen) {
		screen.showNextConfirm();
	}

	static void refreshActions(DictionaryScreen screen) {
		screen.showNextChoice();
	}

	void showNewFolderDialog(Listeners.StringCallback callback, String title, String message) {
		queueDialog(callback, title, message);
	}

	static void switchLanguage(DictionaryScreen screen, String prefix, String language) {
		screen.showLanguageMenu(prefix, language);
	}

	static void showDictMenu(DictionaryScreen screen, long id) {
		screen.showItemMenu(id);
	}

	static void showLicensing(DictionaryScreen screen) {
		screen.showBuyDialog();
	}



	static void appendLog(DictionaryScreen screen, String name) {
		screen.showAddProfileDialog(name);
	}

	static void stopPendingLoad(DictionaryScreen screen) {
		// Opens the add-to-profile chooser.
		screen.addToProfile();
	}

	/** The page reports it has loaded: queued scripts may run, and the home page is built. */
	static void finishLoad(DictionaryScreen screen) {
		screen.setReady(true);
		screen.showDictList();
	}


	static boolean stopPendingAction(DictionaryScreen screen) {
		// Returns whether there was a cancel callback to run.
		return screen.runPendingTask();
	}


	static void reloadBookmarks(DictionaryScreen screen) {
		screen.showBookmarkMenu();
	}

	static void setPendingTime(DictionaryScreen screen, long time) {
		// Deletes the disk-list entry with this timestamp and re-renders the page.
		screen.scheduleRefresh(time);
	}

	static void refreshSelection(DictionaryScreen screen, DiskList.Entry[] entries, int[] dayIndexes, String title) {
		screen.showDiskList(entries, dayIndexes, title);
	}

	static int getPendingCount(DictionaryScreen screen) {
		return screen.currentIndex;
	}

	/** Re-renders the dictionary list for the new window size. */
	static void pageTypeNames(DictionaryScreen screen) {
		screen.renderDictList();
	}

	public String formatString(String key, int count, Object... args) {
		return getFormattedString(key, count, args);
	}

	DictionaryManager getJsBridge() {
		return bookmarkStore;
	}

	static String getDefaultName() {
		return "settings " + getBorderStyle(false);
	}

	static void clearFindMarks(DictionaryScreen screen) {
		screen.resetOccurrences2();
	}

	/** Ends a find-on-page pass by moving to its first occurrence. */
	static void endFindPass(DictionaryScreen screen) {
		screen.goToNextOccurrence();
	}

	/** The refresh that runs after a dictionary was imported. */
	static Runnable getRenameMenuAction(DictionaryScreen screen) {
		return getUpdateRunnable(screen);
	}

	/** Marks the page as loaded, so that the queued scripts are sent to it. */
	private void setReady(boolean ready) {
		loadedFlag = ready;
	}

	static int getOpenChoosers(DictionaryScreen screen) {
		return screen.actionIndex;
	}

	static void setOpenChoosers(DictionaryScreen screen, int count) {
		screen.actionIndex = count;
	}

	static void setExactMatch(DictionaryScreen screen, boolean exactOnly) {
		screen.busy2 = exactOnly;
	}

	/** The number of entries in the disk list (history or bookmarks). */
	static int getRequestCount(DictionaryScreen screen) {
		return screen.selectedIndex;
	}

	static void setPendingIndexValue(DictionaryScreen screen, int count) {
		screen.selectedIndex = count;
	}

	/** The offset of the disk-list page shown, a multiple of 25. */
	static int getActiveIndex(DictionaryScreen screen) {
		return screen.currentIndex;
	}

	static void setActiveIndex(DictionaryScreen screen, int offset) {
		screen.currentIndex = offset;
	}

	/** The number of the disk-list page shown, counted from getBaseIndex. */
	static int getCurrentIndex(DictionaryScreen screen) {
		return screen.currentIndex / 25;
	}

	static int getBaseIndex(DictionaryScreen screen) {
		return 0;
	}

	static File getCachedFilesPath(DictionaryScreen screen) {
		return screen.currentStoreFile();
	}

	static String getBookmarksTitle(DictionaryScreen screen) {
		return screen.listTitle();
	}

	static String getUpgradeInfo(DictionaryScreen screen) {
		// Elapsed time of the current upgrade, from upgradeStartTime to now.
		return FDLibrary.formatDuration(getUpgradeStartTime(screen), System.currentTimeMillis());
	}

	private void closePopup() {
		// Callers check that the list isn't empty; removing from an empty list throws.
		popups.remove(popups.size() - 1);
		runScript("closePopup();");
	}

	private void closeOverlay() {
		overlays.remove(overlays.size() - 1);
	}

	private void closePanel() {
		panels.remove(panels.size() - 1);
	}

	private void closeMenuLayer() {
		menuLayers.remove(menuLayers.size() - 1);
	}

	/** Steps back in the session history; 0 when there is none. */
	private int goBackInHistory() {
		if (bookmarkItems.size() == 0) {
			return 0;
		}
		navigateHistory(-1);
		return 1;
	}

	private String getCurrentUrl() {
		return lastUrl != null ? lastUrl : "";
	}

	/** Cancels the work of both managers; true when some was running. */
	private boolean stopBackgroundWork() {
		// Both managers are asked before cancelling, so the result says whether anything was
		// running.
		boolean running = bookmarkStore.hasTasks() || cacheStore.hasTasks();
		bookmarkStore.cancelTasks(true);
		cacheStore.cancelTasks(true);
		return running;
	}

	/** Folds or unfolds every result of the page. */
	private void setFolding(boolean folded) {
		// Folds or unfolds each result by its reading, which is the element id used on the page.
		for (Object item : history) {
			setFolded(((FieldEntry) item).reading, folded);
		}
	}

	void openLink(String query) {
		searchFor(query);
	}
}
