package app.ui;

import api.Named;
import archive.ArchiveFormats;
import bridge.ClassicBridge;
import app.dict2.DictionaryManager;
import files.FileCallback;
import app.files2.FileUtils;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import locale.Language;
import wiki.markup.HtmlEscaper;
import ui.Callbacks.BooleanCallback;
import ui.Callbacks.FilesCallback;
import ui.Callbacks.IntArrayCallback;
import ui.Callbacks.IntCallback;
import ui.Callbacks.StringCallback;
import ui.Callbacks.VoidCallback;
import util.Flag;
import util.Importer;
import util.Strings;

import com.cyrezo.fora.kernel.FDLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

public class DictionaryScreen implements Importer, Named
{
	/**
	 * This adapts the multi-file callback to a single file. The first file is passed on, or null
	 * when the array is null or empty.
	 */
	abstract static class SingleFileCallback implements FilesCallback
	{
		@Override
		public void onFilesSelected(
			final File files[])
		{
			final File file =
				files != null && files.length != 0 ? files[0] :
				null;

			onFileChosen(file);
		}

		public abstract void onFileChosen(
			final File file);
	}

	class ChoiceDialog extends Dialog2
	{
		public IntArrayCallback callback;

		public ChoiceDialog(
			String title,
			String[] items,
			String firstLabel,
			IntArrayCallback callback,
			boolean cancellable,
			boolean allSelected)
		{
			// A null firstLabel falls back to the localized "dialog_ok" text.
			super(
				title,
				items,
				firstLabel == null ?
					DictionaryScreen.this.getString("dialog_ok") :
					firstLabel,
				DictionaryScreen.this.getString("dialog_cancel"),
				cancellable,
				allSelected);

			this.callback = callback;

			setItems(items);
		}
	}

	static class LayoutRequest
	{
		StringCallback layout;
		String url, body, action;

		public LayoutRequest(
			final StringCallback layout,
			final String url,
			final String body,
			final String action)
		{
			this.layout = layout;
			this.url = url;
			this.body = body;
			this.action = action;
		}
	}

	static class ActionRequest
	{
		BooleanCallback action;
		String message, body;

		public ActionRequest(
			final BooleanCallback action,
			final String message,
			final String body)
		{
			this.action = action;
			this.message = message;
			this.body = body;
		}
	}

	static class ChooseRequest
	{
		IntCallback item;
		String items[], initialValue, title;

		public ChooseRequest(
			final IntCallback item,
			final String title,
			final String[] items,
			final String initialValue)
		{
			this.item = item;
			this.title = title;
			this.items = items;
			this.initialValue = initialValue;
		}
	}

	private static final String homePageNames[] =
	{
		"HOME",
		"BUSY",
		"FULLSCREEN",
		"PROGRESS",
		"LIST",
		"POPUP",
	};

	/**
	 * This filter offers ZIP archive extensions for the create-archive chooser.
	 */
	public static final FileFilter createArchiveFilter =
		FileUtils.createFilter(
			null,
			ArchiveFormats.ZIP.extensions(),
			true,
			true);

	/**
	 * This must be set before reportProgress, openAssetCached or hasSaveSupport run, since they
	 * call it without a null check.
	 */
	public static Platform platform = null;

	public static final String linuxLibs[] =
	{
		"libPortableRuntime.so",
		"libHunspell.so",
	};

	private static Language languageOptions[] =
		Language.loadAll();

	public static String initialArgument = null;

	public static final Pattern lineBreakPattern;
	public static final Pattern separatorPattern;

	private static File cacheDir;

	private boolean historyEnabled;
	private int currentIndex;
	private int selectedIndex;
	private ChoiceDialog activeDialog = null;
	private long startTime = System.currentTimeMillis();
	private DictionaryManager bookmarkStore;

	public String lastUrl = null;

	private Settings jsBridge = new Settings(new ClassicBridge());

	private final Random random = FDLibrary.createRandom();

	private final Object lock = new Object();

	private long lastUpdateTime = System.currentTimeMillis();

	private boolean fullVersion = false;

	private boolean busy = false;
	private String[] browseFiles = null;

	private long lastOpTime = -1;
	private String[] currentResults = null;

	private final String sessionId = FDLibrary.randomId();

	private final String clientId = FDLibrary.randomId();
	private final String instanceId = FDLibrary.randomId();

	private boolean fullscreen;
	private boolean paused;
	public BrowserBridge host;

	private HashMap resourceCache;

	public File appDir;

	private String[] alphaNames;
	private String[] betaNames;
	private String[] bookmarkDates;

	public void scheduleOpen(
		final String url)
	{
		// A null or empty url is ignored.
		if (url == null || url.length() == 0)
			return;

		// The id is made and timestamped now. It is applied to the screen only when the delayed
		// open runs 1000 ms later, just before openPath.
		final long id = nextRandomLong();

		addTimestamp(id);

		runDelayed(
			new Runnable()
			{
				@Override
				public void run()
				{
					setDictId(DictionaryScreen.this, id);
					openPath(url);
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

							if (freeMemory >= 0
								&& totalMemory >= 0)
							{
								freeMemoryString =
									getFormattedString(
										"diagnostic_memory", -1,
										FDLibrary.formatSize(freeMemory),
										FDLibrary.formatSize(totalMemory));
							}

							// The timestamp is updated even when either memory value is negative
							// and no diagnostic is shown, so the next attempt still waits 3
							// seconds.
							setPageAccess(
								DictionaryScreen.this,
								System.currentTimeMillis());
						}
					}

					final String escapedFreeMemoryString;
					final String escapedMessage;
					final String escapedChunk;

					// A null value becomes the JavaScript literal null, not the quoted text
					// 'null'. A non-null value is escaped and single-quoted. progress is an int,
					// so it is appended raw, e.g. updateProgress('Loading','a',null,40);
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

	private static String createArchive;
	private static String extractArchive;
	private static String selectOneOrNone;
	private static String jumpPromptTitle;

	private static String dialogOk;

	private static String jsPrefix;

	private static String chooseLabel;
	private static String cancelLabel2;

	private static String lastChooserPath;

	private static String backLabel;
	private static String chooserError;

	private static String baseCss;
	private static String errorTitle;
	private static String chooserHeader;
	private static String bookmarksTitle;
	private static String aboutLabel;
	private static String chooserOption;
	private static String bodyHtml;

	static ChooserOption clearHistoryAction = null;
	static ChooserOption previousAction = null;
	static ChooserOption editMode = null;
	static ChooserOption pendingChooserRequest = null;
	static ChooserOption pendingRequestCache = null;
	static ChooserOption aboutAction = null;
	static ChooserOption allItems[] = {};
	static String[][] labelTable;

	private static String supportedLang[] =
	{
		"de", "en", "tr"
	};

	public void confirmRestart()
	{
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
						// pathCallback also receives null when no file is chosen. The archive
						// prompts, by contrast, ignore null.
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

	public void enqueueSimpleDialog(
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
		// If host accepts the request as a download, nothing is queued.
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

						// Only the request that makes the queue non-empty triggers updateUi. Later
						// requests wait behind the one being shown.
						if (getDialogQueue(DictionaryScreen.this).size() == 1)
							updateUi(DictionaryScreen.this);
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
		showFileChooser(
			new FileChooserDialog(
				extractArchive,
				getString("extract_archive_approve_title"),
				new SingleFileCallback()
				{
					@Override
					public void onFileChosen(
						final File file)
					{
						// Nothing happens when no file is chosen.
						if (file != null)
							extractChosenArchive(
								DictionaryScreen.this,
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
		// homePageNames[2] is "FULLSCREEN", so the script is e.g. $('FULLSCREEN').style.visibility
		// = 'hidden';
		updateScript.append(homePageNames[2]);
		updateScript.append("').style.visibility = '");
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
					// The items are copied when the task runs, so changes the caller makes after
					// that do not reach the queued request. With singleLine, each newline becomes
					// a space, e.g. "a\nb" -> "a b".
					final String itemClone[] =
						new String[items.length];

					for (int i=0, count=itemClone.length; i < count; i++)
					{
						itemClone[i] =
							singleLine ?
								items[i].replaceAll("\n", " ") :
								items[i];
					}

					getResultItems(DictionaryScreen.this).add(
						new ChooseRequest(
							item, title,
							itemClone, initialValue));

					// Only the first queued chooser starts the display. Later ones wait in order.
					if (getResultItems(DictionaryScreen.this).size() == 1)
						refreshActions(DictionaryScreen.this);
				}
			});
	}

	public void showDefaultHelp()
	{
		showHelpPage(jsBridge.language);
	}

	public void showHelpPage(
		final String language)
	{
		// binarySearch needs a sorted array, so supportedLang is sorted in place before each
		// lookup.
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
			// Unsupported languages fall back to "en". "en" is in supportedLang, so this recursion
			// stops after one step.
			showHelpPage("en");
		}
	}

	public boolean hasSaveSupport()
	{
		// Kinds 1 and 2 always allow saving. Kind 3 allows it only in the full version, and every
		// other kind returns false.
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
		// While busy, the list is left as it is. host.deleteFiles is called with an empty array
		// instead.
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
		if (useCache)
		{
			final HashMap cache = this.resourceCache;

			if (cache != null)
			{
				final byte[] assetData = (byte[]) cache.get(path);

				// A hit returns a new stream over the shared cached bytes on each call, so callers
				// can read and close it on their own.
				if (assetData != null)
					return new ByteArrayInputStream(assetData);

				return openAssetCached(path, false);
			}
		}

		// Android is reached through reflection, so this class builds without the Android classes.
		// If they are absent, or host is not an Activity, loading falls through to
		// FDLibrary.openResource.
		if (DictionaryScreen.platform.isAndroid())
		{
			// on Android the asset is opened through the activity's AssetManager
			try
			{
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
		runScript("scrollToElement('"+id+"');");
	}

	public void promptCreateArchive()
	{
		showFileChooser(
			new FileChooserDialog(
				createArchive,
				getString("create_archive_approve_title"),
				new SingleFileCallback()
				{
					@Override
					public void onFileChosen(
						final File file)
					{
						// Nothing happens when no file is chosen.
						if (file != null)
							createChosenArchive(
								DictionaryScreen.this,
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

					// The files are cleared before the items are read. When the chooser has no
					// items yet, the directory is listed again below.
					getPageOwner(DictionaryScreen.this).setFiles(null);

					String items[] =
						getPageOwner(DictionaryScreen.this).getItems();

					if (items == null)
					{
						final File chooserDirectory;
						final File chooserFiles[];

						chooserDirectory =
							getPageOwner(DictionaryScreen.this).getDirectory();

						if (getPageOwner(DictionaryScreen.this).filter != null)
						{
							chooserFiles =
								chooserDirectory.listFiles(
									getPageOwner(DictionaryScreen.this).filter);
						}
						else
							chooserFiles = chooserDirectory.listFiles();

						getPageOwner(DictionaryScreen.this).setFiles(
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
									getPageOwner(DictionaryScreen.this).getDirectory())));

						messageBuilder.append("</div>");

						importFile(
							DictionaryScreen.this,
							getPageOwner(DictionaryScreen.this).getDirectory());

						fileChooserItemsLength = items.length;

						messageBuilder.append(
							"<table style=\"width: 100%;\" class=\"multiple_chooser_toolbar\">");

						messageBuilder.append("<tr>");

						messageBuilder.append("<td>");
						messageBuilder.append("<div style=\"float: right;\">");

						messageBuilder.append(getPageOwner(DictionaryScreen.this).buildHtml());

						// Paging buttons appear only when there is more than one page. A disabled
						// direction sends an empty nav target.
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

						if (getPageOwner(DictionaryScreen.this).allowNewFolder)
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

						// The parent-folder entry is always first and has no selectable value.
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

							// This is the count on the current page. For example, 25 items with
							// pageSize 10 and pageOffset 20 give 5.
							pageItems =
								Math.min(getPageOwner(DictionaryScreen.this).pageSize,
									fileChooserItemsLength - getPageOwner(DictionaryScreen.this).pageOffset);

							for (int i=0; i < pageItems; i++)
							{
								final File file;

								file = new File(
									getPageOwner(DictionaryScreen.this).items[
										getPageOwner(DictionaryScreen.this).pageOffset + i]);

								final String path = Strings.escapeJs(file.getAbsolutePath());
								final String icon = file.isDirectory() ? "fm_folder.svg" : "fm_file.svg";
								// value is null for an item that cannot be selected: a file when
								// files are not selectable, or a folder when folders are not.
								final String value = (file.isFile() && getPageOwner(DictionaryScreen.this).selectableFiles)
										|| (file.isDirectory() && getPageOwner(DictionaryScreen.this).selectableFolders) ?
									getPageOwner(DictionaryScreen.this).itemIds[getPageOwner(DictionaryScreen.this).pageOffset + i] : null;

								final String onclickString;

								// Directories navigate into themselves by their escaped path.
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

					// The width script runs after showMessage, once the chooser markup it refers
					// to is in place.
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
		// activeDialog is set before the UI task is posted. The task reads the dialog back through
		// getDialog rather than from the parameter.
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

					// This uses the same page arithmetic as the file chooser: min(pageSize,
					// items.length - pageOffset).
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
					getHistoryList(DictionaryScreen.this).add(
						new ActionRequest(callback, message, body));

					// Only the first pending approval is shown at once. The rest wait in the list.
					if (getHistoryList(DictionaryScreen.this).size() == 1)
						showNextApproval(DictionaryScreen.this);
				}
			});
	}

	public String getWorkingDirectoryPath()
	{
		// cacheDir is static and must be set before this is called.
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
		// Resets navigation to index 0 with selectedIndex -1, and enables history before the cache
		// check runs.
		this.historyEnabled = true;
		this.currentIndex = 0;
		this.selectedIndex = -1;

		runAfterCacheCheck(null);
	}

	public void closeWithTimeout()
	{
		final Flag done;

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
								// Both the cache-clear callback and the 3 second timer go through
								// this flag. Whichever runs first refreshes, and the later one
								// does nothing.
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
					// This is the timeout path. It refreshes only if the cache-clear callback has
					// not already done so.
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

		// Each result line is followed by "\n", the last one too. For example, {"a","b"} gives
		// "a\nb\n", and null results give an empty string.
		if (currentResults != null)
		{
			for (int i=0, count=currentResults.length; i < count; i++)
			{
				final String line = currentResults[i];

				buffer.append(line);
				buffer.append("\n");
			}
		}

		// id is sent as a quoted string. options and enableStemms are sent as bare JavaScript
		// literals.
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
}
