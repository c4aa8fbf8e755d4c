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

public class DictionaryScreen implements Named, Importer
{
	class ChoiceDialog extends Dialog2
	{
		public Dictionary.SelectionDialogListener callback;

		public ChoiceDialog(String caption, String[] items, String okButton, Dictionary.SelectionDialogListener listener, boolean filterable, boolean multiSelect)
		{
			// A null OK caption falls back to the localized default.
			super(caption, items, okButton==null ? getString("dialog_ok") : okButton, getString("dialog_cancel"), filterable, multiSelect);
			callback = listener;
			setItems(items);
		}
	}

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
		 * A null array or no match gives null. Entries without a lang_code are skipped, and the
		 * first match wins.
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

	static class ColorOption extends SimpleEntry
	{
		ColorOption(String label, String value)
		{
			super(label, value);
		}
	}

	static class ButtonEntry extends TitledEntry
	{
		ButtonEntry(String label, String value, String hint, String icon)
		{
			super(label, value, hint, icon);
		}
	}

	static class NamedSet extends TableEntryBase
	{
		NamedSet(String presetName, String[][] values)
		{
			super(presetName, values);
		}
	}

	static class ActionItem extends TitledEntry
	{
		ActionItem(String label, String value, String hint, String icon)
		{
			super(label, value, hint, icon);
		}
	}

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
	private static File cacheDir;
	/**
	 * The names correspond by position to the page files, six each.
	 */
	private static final String[] homePages = new String[]{"home.base.html", "home.busy.html", "home.fullscreen.html", "home.progress.html", "home.list.html", "home.popup.html"}, homePageNames=new String[]{"HOME", "BUSY", "FULLSCREEN", "PROGRESS", "LIST", "POPUP"};
	private static final String[] scriptFiles=new String[]{"resources.js", "punycode.js", "charfunk.js", "ascii-folder.js", "base64.js", "scripts-base.js", "scripts.js", "scripts-dialogs.js"}, styleFiles=new String[]{"styles.base.css", "styles.layout.css", "styles.common.css", "styles.classic.css", "styles.modern.css", "styles.night.css"};
	public static final String[] localizationFiles=new String[]{"strings_de.xml", "strings_en.xml", "strings_tr.xml"}, webViewResources=new String[]{"busy.png", "fm_file.svg", "fm_folder.svg", "fm_updir.svg", "ui_collapsed_foldable.svg", "ui_expanded_foldable.svg", "ui_toggle_foldable.svg"}, fileIcons=new String[]{"fm_file.svg", "fm_folder.svg", "fm_updir.svg", "ui_collapsed_foldable.svg", "ui_expanded_foldable.svg", "ui_toggle_foldable.svg"};

	public static final FileFilter dictionaryFileFilter = new FileFilter()
	{
		@Override
		public boolean accept(File file)
		{
			// Directories always pass, so the user can navigate. Every accepted entry must also be
			// visible.
			return (file.isDirectory() || FileUtils.matchesAnySuffix(file, new String[]{".aaf"}) || DictionaryFormats.isRecognized(file) || DictionaryFormats.isAffixDictionary(file) || ArchiveFormats.isSupported(file)) && FileUtils.VISIBLE_FILTER.accept(file);
		}
	};
	public static final FileFilter archiveFileFilter=FileUtils.createFilter(ArchiveFormats.getSupportedExtensions(), null, true, true);
	public static final FileFilter createArchiveFilter=FileUtils.createFilter(null, ArchiveFormats.ZIP.getExtensions(), true, true);

	public static DictionaryScreen instance=null;
	public static Settings prefsStore=null;
	public static Dictionary dialogs=null;
	public static BrowserBridge.StorageApi listener=null;
	private static boolean logEnabled = false;
	private static String savedString = null;
	private static String[] savedStrings = null;
	/**
	 * The three arrays hold the same two libraries in the same order, runtime first and Hunspell
	 * second.
	 */
	public static final String[] windowsLibs=new String[]{"PortableRuntime.dll", "Hunspell.dll"}, macLibs=new String[]{"libPortableRuntime.dylib", "libHunspell.dylib"}, linuxLibs=new String[]{"libPortableRuntime.so", "libHunspell.so"};

	private static Language[] languageOptions = Language.loadAll();
	private static String[] pageTypeNames = Language.toDisplayNames(languageOptions);
	public static String appName = null, displayName = null, shortName = null;
	private static String[] supportedLanguages = new String[]{"de", "en", "tr"};
	private static String[] defaultLanguages = new String[]{"en"};

	/**
	 * Three accepted forms: a plain wiki path, a wiki path with ?oldid, and ?title= with &oldid.
	 * All are case-insensitive and accept an optional s after the scheme.
	 */
	public static final Pattern wikiUrlPattern=Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)$", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE), wikiOldIdPattern=Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)\\?oldid=[0-9]+$", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE), wikiTitlePattern=Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/\\?title=(.+?)&oldid=[0-9]+$", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);

	static final ChooserOption noneOption = new ChooserOption("None", "none");
	static ChooserOption chooserOption1 = null, chooserOption2 = null, chooserOption3 = null, chooserOption4 = null, chooserOption5 = null, chooserOption6 = null, chooserOption7 = null, chooserOption8 = null, chooserOption9 = null, chooserOption10 = null;
	static ChooserOption chooserOption11 = null, chooserOption12 = null, chooserOption13 = null, chooserOption14 = null, chooserOption15 = null, chooserOption16 = null, chooserOption17 = null, chooserOption18 = null, chooserOption19 = null, chooserOption20 = null;
	static ChooserOption chooserOption21 = null, chooserOption22 = null, chooserOption23 = null, chooserOption24 = null, chooserOption25 = null, chooserOption26 = null, chooserOption27 = null, chooserOption28 = null, chooserOption29 = null, chooserOption30 = null;
	static ChooserOption chooserOption31 = null, chooserOption32 = null, chooserOption33 = null, chooserOption34 = null, chooserOption35 = null, chooserOption36 = null, chooserOption37 = null, chooserOption38 = null, chooserOption39 = null, chooserOption40 = null;
	static ChooserOption chooserOption41 = null, chooserOption42 = null, chooserOption43 = null, chooserOption44 = null, chooserOption45 = null, chooserOption46 = null;
	static ChooserOption[] options = new ChooserOption[0];
	static String[][] stringTable = new String[0][0];
	/**
	 * A name may be wrapped in single or double quotes and holds letters, digits, spaces and
	 * hyphens.
	 */
	public static final Pattern quotedNamePattern=Pattern.compile("[\"']?[a-z0-9 \\-]+[\"']?", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE), numberPattern=Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);

	private boolean readyFlag;
	private int primaryValue, secondaryValue;
	private DictionaryManager bookmarkStore;
	private ChoiceDialog choiceDialog = null;
	private PendingDialog pendingDialog = null;
	private long startTime = System.currentTimeMillis();
	private File selectedFile = null;
	public String schedulingFlag = null;
	private Preferences preferences = new Preferences(new XmlDict());
	private final Random random = FDLibrary.createRandom();
	private final Object lock = new Object();
	private ArrayList items = new ArrayList(0);
	private Runnable pendingAction = null;
	private long pendingTime = -1L;
	private long lastUpdateTime = System.currentTimeMillis();
	private DictionaryManager popupTask = null;
	private boolean busy = false;
	private String statusText = null;
	private boolean fullVersion = false;
	private String currentTitle = null, lastQuery = null;
	private boolean requestActive = false;
	private long requestTime = -1L;
	private String loadHtml = null;
	private ArrayList pageHistory = new ArrayList(), bookmarks = new ArrayList();
	private int historyIndex = -1;
	private DictionaryProfile cacheSettings = new DictionaryProfile();
	private boolean cacheLoaded = false;
	private String[] searchTerms = null;
	private int searchPosition = -1;
	private long searchTime = -1L;
	private boolean searchPending = false;
	private String[] resultNames = null, resultIds = null, resultTitles = null;
	private boolean resultsReady = false;
	private LanguageEntry[] languages = new LanguageEntry[0];
	private XmlDict activeSettings = null, exactIndex = null;
	private final String sessionId = FDLibrary.generateSessionId(), clientId = FDLibrary.generateSessionId(), instanceId = FDLibrary.generateSessionId(), bridgeId = FDLibrary.generateSessionId();
	private final int maxResults, maxWidth;
	private long lastSearchTime, lastLoadTime;
	private boolean loadPending;
	private Dictionary.VoidListener onCloseDialog;
	private Dictionary.ConfirmDialogListener onExportDialog;
	private Dictionary.ChoiceDialogListener onExportEntry;
	private Dictionary.StringListener onImportDialog;
	private ArrayList pendingItems, pendingById, pendingParseQueue, pendingUpdates, recentItems;
	private String currentPage, lastUrl;
	private long lastCheckTime;
	private boolean updatePending;
	private final ArrayList searchIndex;
	private boolean hasResults, indexing, compressBusy, loaded;
	private String pageTypeName;
	private HashMap popupCache;
	private final BoolHolder updatingFlag;
	private final IntHolder updateCounter;
	private final LongHolder updateStamp;
	private long refreshTime;
	private ArrayList refreshQueue, refreshDone;
	private boolean refreshPending;
	private Runnable refreshAction;
	private final Runnable primaryTask, reloadTask;
	private long queueStart, queueEnd;
	private final Object queueLock;
	private final ArrayList queue;
	private final HashMap queueMap;
	private Runnable queueAction;
	private int queueCount, queuePosition;
	private ColorOption[] colorOptions;
	private ButtonEntry[] buttonEntries;
	private NamedSet[] colorPresets;
	private ActionItem[] actionItems;
	private MenuEntry[] menuEntries;
	public TitledEntry[] entries;
	public BrowserBridge host;
	private HashMap assetStore;
	public File appDir;
	private File langDir;
	private String[] alphaNames, betaNames, bookmarkDates;

	public DictionaryScreen(final BrowserBridge callback)
	{
		maxResults = 500;
		maxWidth = 1000;
		lastSearchTime = System.currentTimeMillis();
		lastLoadTime = -1L;
		loadPending = false;
		onCloseDialog = null;
		onExportDialog = null;
		onExportEntry = null;
		onImportDialog = null;
		pendingItems = new ArrayList();
		pendingById = new ArrayList();
		pendingParseQueue = new ArrayList();
		pendingUpdates = new ArrayList();
		recentItems = new ArrayList(8);
		currentPage = null;
		lastUrl = null;
		lastCheckTime = 0L;
		updatePending = false;
		searchIndex = new ArrayList(16);
		hasResults = false;
		indexing = false;
		compressBusy = false;
		loaded = false;
		pageTypeName = null;
		popupCache = new HashMap(8);
		updatingFlag = new BoolHolder(false);
		updateCounter = new IntHolder(0);
		updateStamp = new LongHolder(-1L);
		refreshTime = -1L;
		refreshQueue = new ArrayList();
		refreshDone = new ArrayList();
		refreshPending = false;
		refreshAction = null;
		primaryTask = new PrimaryTask(this);
		// The UI part below is posted right away: it marks the screen as updating and clears
		// pending work. The queued job runs the pending task only when the bridge reaches it.
		reloadTask = new Runnable()
		{
			@Override
			public void run()
			{
				getJsBridge(DictionaryScreen.this).enqueue(new Runnable()
				{
					@Override
					public void run()
					{
						runOnUi(new Runnable()
						{
							@Override
							public void run()
							{
								// The pending task is run before it is cleared, so a task that
								// sets a new pending task during its run has that task cleared
								// too.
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
		queueStart = -1L;
		queueEnd = -1L;
		queueLock = new Object();
		queue = new ArrayList(4);
		queueMap = new HashMap(4);
		queueAction = null;
		queueCount = 0;
		queuePosition = -1;
		colorOptions = new ColorOption[0];
		buttonEntries = new ButtonEntry[0];
		// Presets need not list the same keys: Vivid sets 13 colours and Dark sets 15, adding
		// article text and background.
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
		menuEntries = new MenuEntry[0];
		entries = new TitledEntry[0];

		host = callback;
		// The preference store and listener set are static, so each new screen replaces those of
		// the previous one.
		prefsStore = callback.getSettings2();

		prefsStore.init();
		prefsStore.sync();
		prefsStore.load();

		dialogs = callback.getListeners();

		File configRoot = getAppDataDirectory();
		// When the stored data folder is missing, the dictionaries folder becomes the data folder
		// before the cache root is derived from it.
		if (!configRoot.isDirectory())
		{
			FDLibrary.printErr("Storage folder at "+configRoot.getAbsolutePath()+" doesn't exist.");
			setAppDataDirectory(getDictionariesDirectory());
		}

		cacheDir = getAppDataDirectory();
		FDLibrary.setRootDir(new File(cacheDir, "Cache"));
		// Everything under the Cache root is wiped on every start, including Native and WebView
		// copies from the last run, so nothing kept there survives a restart. The root must be set
		// before this line and before anything below is copied into it.
		FileUtils.deleteRecursively(FDLibrary.getRootDir());

		if (Platform.isDesktop())
		{
			File nativeDir = FDLibrary.getFileInRootDir("Native");
			Class loaderClass;
			// The native libraries are read as resources relative to this class. When the class is
			// absent, nothing is copied and the library path stays unset.
			try {loaderClass = Class.forName("com.cyrezo.fora.ui.FXAppHost");}
			catch (Exception e) {FDLibrary.logThrowable(e); loaderClass = null;}
			if (loaderClass != null)
			{
				String libraryPath = null;
				// Two passes, one per native library. Index 0 is the runtime and index 1 is
				// Hunspell, so every per-platform library array needs at least two entries.
				for (int iterator=0; iterator<2; iterator++)
				{
					try
					{
						String libDir, libName;
						// Only this branch resets libDir and libName to null. The Mac and Linux
						// checks below overwrite them, and if no platform matches, libName stays
						// null and nothing is copied.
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
							// Both libraries go into the same platform folder, so the first
							// successful copy fixes the search path.
							if (libraryPath == null) libraryPath = new File(nativeDir, libDir).getAbsolutePath();
						}
					}
					catch (Exception e) {FDLibrary.logThrowable(e); break;}
				}

				// The property is set only when at least one library was copied. It has to be in
				// place before JNA loads any native library.
				if (libraryPath != null) System.setProperty("jna.library.path", libraryPath);
			}
		}

		listener = callback.getStorage();

		try
		{
			assetStore = ArchiveFormats.readZipToMap(openAsset("resources.zip"));
		}
		catch (Exception e) {FDLibrary.logThrowable(e);}

		appDir = FDLibrary.getFileInRootDir("WebView");
		File resFile;

		for (String resource: webViewResources)
		{
			resFile = new File(appDir, resource);
			try {StreamUtils.copyStreamTo(openAsset(resource), resFile);}
			catch (Exception exception) {FDLibrary.printOut(exception);}
		}

		// Preferences must be loaded before the language check below, which reads
		// preferences.language.
		loadPreferences();

		langDir = new File(getConfigDir(), "Localization");
		if (!langDir.isDirectory()) FileUtils.mkdirs(langDir);
		for (String resource: localizationFiles)
		{
			try {resFile = new File(langDir, resource); StreamUtils.copyStreamTo(openAsset(resource), resFile);}
			catch (Exception exception) {FDLibrary.printOut(exception);}
		}

		loadLangEntries();

		// An unknown or missing language code falls back to English, so the label loading below
		// always finds an entry when English is present.
		if (LanguageEntry.findByLangCode(languages, preferences.language)==null) preferences.language = "en";

		// English is always loaded first, with the flag set, and the chosen language is applied
		// after it. When the choice is English, the same entry is loaded twice.
		loadLabels(LanguageEntry.findByLangCode(languages, "en"), true);
		loadLabels(LanguageEntry.findByLangCode(languages, preferences.language), false);
		alphaNames = readAllTexts(homePages);
		betaNames = readAllTexts(scriptFiles);
		bookmarkDates = readAllTexts(styleFiles);
		// The zip contents are needed only for the copies and text reads above. The map is dropped
		// here to free it.
		assetStore = null;

		// The static instance is published only after labels and page texts are ready.
		instance = this;
		checkLicense();

		callback.registerListener(this);

		runOnUi(new Runnable()
		{
			@Override
			public void run()
			{
				callback.loadUrl(HtmlEscaper.escape("Loading...", null, null, null, null, null, null, null, null, null, null, null, null, "<center>"+buildIconTag("busy.png", null, appDir)+"</center>"));

				setBookmarkStore(DictionaryScreen.this, new DictionaryManager(DictionaryScreen.this, null)
				{
					@Override
					public void onStateSnapshot(final DictionaryProfile state)
					{
						// Snapshots may arrive off the UI thread, so applying them and refreshing
						// labels is posted to it.
						runOnUi(new Runnable()
						{
							@Override
							public void run()
							{
								setCacheSettings(DictionaryScreen.this, state);
								refreshLabels(DictionaryScreen.this);
							}
						});
					}

					@Override
					public void onError(String message)
					{
						showError(message);
					}
				});

				// Start-up order is: JS bridge, then the popup manager, then the cache store, then
				// pruning old settings entries. Each step starts only from the previous step's
				// completion callback.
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
												// The age limit is 28 days in milliseconds,
												// 2,419,200,000. The long literals matter: the same
												// product in int arithmetic exceeds 2,147,483,647
												// and overflows.
												DiskList.pruneOlderThan(getSettingsFile(DictionaryScreen.this), 28l*24l*60l*60l*1000l, null);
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
		screen.popupTask = manager;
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
		showInputDialog(new Dictionary.StringListener()
		{
			@Override
			public void onResult(String name)
			{
				// A cancelled or empty name does nothing.
				if (name != null && name.length() != 0)
				{
					String[] names = getActiveProfile(DictionaryScreen.this).getProfileNames(false);
					boolean exists = false;
					// The duplicate check is an exact, case-sensitive match against existing
					// profile names.
					for (String existing: names)
						if (existing.equals(name)) exists = true;

					if (exists)
					{
						showError(getString("option_profile_already_exists"));
						return;
					}

					getJsBridge(DictionaryScreen.this).createProfile(name, getUpdateRunnable(DictionaryScreen.this));
				}
			}
		}, getString("option_profile_add_title"), initialName);
	}

	static IntHolder getUpdateCounter(DictionaryScreen screen)
	{
		return screen.updateCounter;
	}

	static void setResultIds(DictionaryScreen screen, String[] ids)
	{
		screen.resultIds = ids;
	}

	static void invokeDispatchDialog(DictionaryScreen screen, Dialog2 dialog)
	{
		screen.dispatchDialog(dialog);
	}

	static void invokeAdvanceProgress(DictionaryScreen screen, Dialog2 dialog)
	{
		screen.advanceProgress(dialog);
	}

	private void addTimestamp(final long timestamp)
	{
		runOnUi(new Runnable()
		{
			@Override
			public void run()
			{
				// pendingItems is guarded by the shared lock. The update runs after the lock is
				// released.
				synchronized (getLock(DictionaryScreen.this))
				{
					getPendingItems(DictionaryScreen.this).add(timestamp);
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
			// With useDict false this reads activeSettings and with true it reads exactIndex. A
			// null dictionary throws inside the try, is logged, and falls through to the fallback.
			XmlDict subDict=(useDict ? exactIndex : activeSettings).getDict(keyName);
			if (subDict!=null)
			{
				// The count comes from the number of keys, so the keys must be exactly Item_0 to
				// Item_(n-1). With 3 keys it reads Item_0, Item_1 and Item_2. A gap in the
				// numbering gives null for that slot.
				int totalItems=subDict.getKeys().length;
				String[] names=new String[totalItems];

				for (int iterator=0; iterator<totalItems; iterator++)
					names[iterator]=subDict.getStringOrDefault("Item_"+iterator, null);

				return names;
			}
		}
		catch (Exception e) {logLocalizationError(keyName, e);}
		// The fallback call passes true, so recursion goes at most one level deep and returns null
		// when both sources fail.
		return useDict ? null : buildDict(keyName, true);
	}

	private boolean runPendingTask()
	{
		// The field is read once into a local and is not cleared here, so a later call runs the
		// same action again.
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

	static void setPendingDialog(DictionaryScreen screen, PendingDialog dialog)
	{
		screen.pendingDialog = dialog;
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
		// With no secondary dictionaries, an error is shown instead of an empty chooser.
		if (options.length>0) showMultipleChooser(new ChoiceDialog(moveDownLabel, options, getString("option_add_to_profile_approve_title"), new Dictionary.SelectionDialogListener()
		{
			@Override
			public void onSelect(int[] indices)
			{
				if (indices!=null && indices.length!=0)
				{
					// The chosen indices point into the names shown, but they are used to index
					// secondaryIds, so the two arrays must line up.
					for (int iterator=0; iterator<indices.length; iterator++)
						getJsBridge(DictionaryScreen.this).toggleDictionaryAsync(getActiveProfile(DictionaryScreen.this).secondaryIds[indices[iterator]], iterator!=indices.length-1 ? null : getUpdateRunnable(DictionaryScreen.this));
				}
			}
		}, true, false));
		else showError(getString("option_add_to_profile_no_dictionaries"));
	}
}
