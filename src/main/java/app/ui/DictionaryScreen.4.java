package app.ui;

import archive.ArchiveFormats;
import com.cyrezo.fora.kernel.FDLibrary;
import common.Named;
import app.dict2.DictionaryManager;
import app.dict2.DictionaryProfile;
import app.files2.FileUtils;
import app.dictionary.formats.DictionaryFormats;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;
import app.files.ProgressTask;
import app.text2.TextHelper;
import util.ImportQueue;
import util.Importer;

public class DictionaryScreen implements Named, Importer {

	public static String appName;
	public static String chooseLabel;
	public static String cancelLabel;
	public static String appTitle;
	public static String bookmarksTitle;
	public static String selectDictionaryTitle;
	public static String aboutLabel;
	public static String bookmarksMessage;
	public static final FileFilter dictionaryFileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// Directories are accepted so recursive listing can descend into them. The visibility
			// check applies to directories as well, so hidden folders are skipped along with their
			// contents.
			return (file.isDirectory() || FileUtils.hasExtension(file, new String[]{".aaf"}) || DictionaryFormats.isRecognized(file) || DictionaryFormats.isAffixDictionary(file)
					|| ArchiveFormats.isSupported(file)) && FileUtils.visibleFilter.accept(file);
		}
	};
	public static final FileFilter archiveFileFilter = FileUtils.createFilter(null, ArchiveFormats.registry.getExtensions(), true, true);
	/**
	 * Stays null until assigned. importFiles passes noFilesMessage straight to showError.
	 */
	public static String blankMessage = null;
	public static String noFilesMessage = null;
	/**
	 * Flags 98 are CASE_INSENSITIVE (2) | DOTALL (32) | UNICODE_CASE (64). Group 1 is the scheme
	 * with an optional "s", group 2 the shortest text before "/wiki/", and group 3 the rest of the
	 * line.
	 */
	public static final Pattern wikiUrlPattern = Pattern.compile("^(http|ftp|file)[s]?://(.+?)/wiki/(.+?)$", 98);
	static final ChooserOption noneAction = new ChooserOption("None", "none");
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
	/**
	 * Empty until initConfigItems fills it, so lookups before then find no actions.
	 */
	static ChooserOption[] allActions = new ChooserOption[0];
	static String[][] labelTable;
	public static final Pattern contentPattern;
	private int itemCount;
	private DictionaryManager dictionaryManager;
	private ChoiceDialog activeDialog = null;
	/**
	 * Captured when the screen object is created.
	 */
	private long startTime = System.currentTimeMillis();
	private File currentDirectory = null;
	public String lastUrl = null;
	private ArrayList pendingItems = new ArrayList<>(0);
	private long lastModified = -1L;
	private int historyIndex = -1;
	private DictionaryProfile profile = new DictionaryProfile();
	private boolean busy = false;
	private String[] currentResults = null;
	private ArrayList itemList;
	private ArrayList upgradeQueue;
	private ArrayList upgradeResults;
	private String pendingPage;
	private final ImportQueue importQueue;
	private final HashMap cacheMap;
	private ColorOption[] colorOptions;
	private ColorEntry[] colorEntries;
	private FontEntry[] fontEntries;
	private ButtonActionItem[] buttonActions;
	public SettingEntry[] settingEntries;
	public BrowserBridge host;
	public File appDir;
	private String[] alphaNames;
	private String[] betaNames;
	private String[] bookmarkDates;

	class ChoiceDialog extends MultipleChooser {
		public Listeners.IntArrayCallback callback;

		/**
		 * A null okLabel falls back to the "dialog_ok" string. The cancel label always comes from
		 * "dialog_cancel".
		 */
		public ChoiceDialog(String text, String[] options, String okLabel, Listeners.IntArrayCallback callback, boolean readOnly, boolean multiSelect) {
			super(
					text,
					options,
					okLabel == null ? DictionaryScreen.this.getString("dialog_ok") : okLabel,
					DictionaryScreen.this.getString("dialog_cancel"),
					readOnly,
					multiSelect);
			this.callback = callback;
			setItems(options);
		}
	}

	static class ColorOption extends LabeledChoice {
		ColorOption(String value, String label) {
			super(value, label);
		}
	}

	static class ColorEntry extends SettingEntry {
		ColorEntry(String value, String label, String defaultCss, String cssTemplate) {
			super(value, label, defaultCss, cssTemplate);
		}
	}

	static class FontEntry extends SettingEntry {
		FontEntry(String value, String label, String defaultCss, String cssTemplate) {
			super(value, label, defaultCss, cssTemplate);
		}
	}

	private void importFiles(File[] files) {
		// Only one import may run at a time. A second request is rejected with a message rather
		// than queued.
		if (importQueue.isBusy()) {
			showError(getString("option_import_in_progress"));
			return;
		}
		// Null or empty input returns without any message. An empty result after filtering shows
		// noFilesMessage instead.
		if (files != null && files.length != 0) {
			// Capacity is only a guess at four entries per chosen path. Directories are listed
			// recursively and can yield any number of files.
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
				// A .dict.dz file is dropped when a file with the same base and an .idx, .idx.gz
				// or .index extension is also in the list. If any one of the three is present, the
				// data file is not offered on its own.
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
				// A compressed .dsl.dz or .xml.bz2 file is dropped only when the name left after
				// removing its extension is also listed.
				if (FileUtils.hasExtension(file, new String[]{".dsl.dz"}) && found.contains(FileUtils.removeExtension(file))) {
					companions.add(file);
				}
				if (FileUtils.hasExtension(file, new String[]{".xml.bz2"}) && found.contains(FileUtils.removeExtension(file))) {
					companions.add(file);
				}
				// Here the .aff name is derived from the .dic file itself, not from a stripped
				// base.
				if (FileUtils.hasExtension(file, new String[]{".dic"}) && found.contains(FileUtils.withExtension(file, ".aff"))) {
					companions.add(file);
				}
			}
			// Companions are removed only after the scan, so the loop above reads a list whose
			// indexes do not shift. The set holds each file once even when several of its index
			// files are listed.
			for (File file : (HashSet<File>) companions) {
				found.remove(file);
			}
			if (found.size() > 0) {
				// With more than one candidate, a multi-select dialog lets the user pick. A single
				// candidate is imported directly without asking.
				if (found.size() > 1) {
					String[] names = FileUtils.getNames((File[]) found.toArray(new File[0]), true);
					showChoiceDialog(new ChoiceDialog(selectDictionaryTitle, names, chooseLabel, new Listeners.IntArrayCallback() {
						@Override
						public void onSelected(int[] indexes) {
							if (indexes != null && indexes.length != 0) {
								ArrayList list = new ArrayList<>(indexes.length);
								for (int selected : indexes) {
									// Indexes refer to positions in found after companion removal,
									// which is the order the names were built from, so found must
									// not change between showing the dialog and this callback.
									list.add((File) found.get(selected));
								}
								DictionaryScreen.importSelectedFiles(DictionaryScreen.this, list);
							}
						}
					}, true, true));
					return;
				}
				importFileList(found);
				return;
			}
			showError(noFilesMessage);
			return;
		}
	}

	private void insertHiddenMarker() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				String markerId = FDLibrary.w();
				DictionaryScreen screen = DictionaryScreen.this;
				// The marker id is used both as the element id and as its text. The element is
				// appended hidden, and its removal is scheduled with runLater so it runs after the
				// append.
				screen.appendHtml(DictionaryScreen.getFrameId(screen), "<div id=\"" + markerId + "\" style=\"visibility: hidden;\">" + markerId + "</div>");
				DictionaryScreen.this.runLater(new Runnable() {
					@Override
					public void run() {
						DictionaryScreen.runDisplayScript(DictionaryScreen.this, "removeElement('" + markerId + "');");
					}
				});
			}
		});
	}

	/**
	 * Handles one queued dictionary id per call, taking it from the head of the queue on the UI
	 * thread. The finished task feeds the next step through continueUpgrade, and an empty queue
	 * ends in the summary alert.
	 */
	private void processUpgradeQueue() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (DictionaryScreen.getUpgradeQueue(DictionaryScreen.this).size() != 0) {
					// The queue holds boxed Long ids. Any other element type fails on this cast.
					long id = (Long) DictionaryScreen.getUpgradeQueue(DictionaryScreen.this).get(0);
					DictionaryScreen.getUpgradeQueue(DictionaryScreen.this).remove(0);
					// The number is taken before the task runs, so it is one past the results
					// recorded so far. With two results already recorded, this item is labelled
					// "3. <name>".
					String label = DictionaryScreen.getUpgradeResults(DictionaryScreen.this).size() + 1 + ". " + DictionaryScreen.getProfile(DictionaryScreen.this).getName(id);
					ProgressTask task = new ProgressTask() {
						@Override
						public void onFinished(boolean success) {
							if (success) {
								DictionaryScreen.this.hideProgress();
								DictionaryScreen.this.runOnUi(new Runnable() {
									@Override
									public void run() {
										ArrayList list = DictionaryScreen.getUpgradeResults(DictionaryScreen.this);
										DictionaryScreen screen = DictionaryScreen.this;
										list.add(label + "\n" + screen.getFormattedString(DictionaryScreen.isCompressing(screen)
												? "option_import_upgrade_compress_successful"
												: "option_import_upgrade_text_successful", -1, DictionaryScreen.getUpgradeInfo(DictionaryScreen.this)));
										// continueUpgrade is called on both success and failure,
										// so one failed dictionary does not stop the rest of the
										// queue.
										DictionaryScreen.continueUpgrade(DictionaryScreen.this);
									}
								});
								return;
							}
							DictionaryScreen.this.hideProgress();
							DictionaryScreen.this.runOnUi(new Runnable() {
								@Override
								public void run() {
									// On cancellation, the current item and every item still
									// queued are recorded as cancelled, numbered after the
									// existing results. The queue is then emptied, so the next
									// pass goes straight to the summary.
									if (isCancelled()) {
										DictionaryScreen.getUpgradeResults(DictionaryScreen.this).add(label + "\n" + DictionaryScreen.this.getString("cancelled"));
										ArrayList queue = DictionaryScreen.getUpgradeQueue(DictionaryScreen.this);
										int size = queue.size();
										int index = 0;
										while (index < size) {
											Object item = queue.get(index);
											index++;
											long queuedId = (Long) item;
											DictionaryScreen.getUpgradeResults(DictionaryScreen.this)
													.add(DictionaryScreen.getUpgradeResults(DictionaryScreen.this).size() + 1 + ". "
													+ DictionaryScreen.getProfile(DictionaryScreen.this).getName(queuedId) + "\n" + DictionaryScreen.this.getString("cancelled"));
										}
										DictionaryScreen.getUpgradeQueue(DictionaryScreen.this).clear();
									} else {
										DictionaryScreen.getUpgradeResults(DictionaryScreen.this).add(label + "\n" + getError());
									}
									DictionaryScreen.continueUpgrade(DictionaryScreen.this);
								}
							});
						}

						@Override
						public void onProgress(long done, long total) {
							DictionaryScreen.this.updateProgress(this, done, total);
						}

						@Override
						public void onMessage(String message) {
							DictionaryScreen.this.showMessage(message, -1);
						}

						@Override
						public void onStart() {
							DictionaryScreen.this.showProgress(this);
						}
					};
					// Each pass either compresses or upgrades, depending on isCompressing. The
					// same flag also picks the result and summary strings, so it has to stay
					// unchanged for the whole run.
					if (DictionaryScreen.isCompressing(DictionaryScreen.this)) {
						DictionaryScreen.getDictionaryManager(DictionaryScreen.this).compressDictionary(id, task);
						return;
					}
					DictionaryScreen.getDictionaryManager(DictionaryScreen.this).upgradeDictionary(id, task);
					return;
				}
				// The queue is empty here. State is saved once for the whole batch, and the
				// summary is shown before the queue and results are cleared, because the message
				// is built from the results list.
				DictionaryScreen.getDictionaryManager(DictionaryScreen.this).saveState();
				DictionaryScreen screen = DictionaryScreen.this;
				String title = screen.getString(DictionaryScreen.isCompressing(screen) ? "upgrade_compress_title" : "upgrade_title");
				StringBuilder builder = new StringBuilder();
				screen.showAlert(null, title,
						builder.append(screen.getFormattedString(DictionaryScreen.isCompressing(screen) ? "upgrade_compress_message" : "upgrade_message", -1,
						Integer.valueOf(DictionaryScreen.getUpgradeResults(DictionaryScreen.this).size()),
						FDLibrary.f(DictionaryScreen.getUpgradeStartTime(DictionaryScreen.this), System.currentTimeMillis()))).append("\n\n")
						.append(TextHelper.join((String[]) DictionaryScreen.getUpgradeResults(DictionaryScreen.this).toArray(new String[0]), "\n\n").trim()).toString());
				// After the summary, the last action is reset to -1 and loading is switched off.
				// Results are cleared, so the next batch numbers from 1 again.
				DictionaryScreen.setLastAction(DictionaryScreen.this, -1L);
				DictionaryScreen.getUpgradeQueue(DictionaryScreen.this).clear();
				DictionaryScreen.getUpgradeResults(DictionaryScreen.this).clear();
				DictionaryScreen.this.host.setLoading(false);
			}
		});
	}

	static DictionaryProfile getProfile(DictionaryScreen screen) {
		return screen.profile;
	}

	static void setBusy(DictionaryScreen screen, boolean busy) {
		screen.busy = busy;
	}

	static void importFile(DictionaryScreen screen, File file) {
		screen.importFile(file);
	}

	static void showHistoryMenu(DictionaryScreen screen) {
		screen.showHistoryMenu();
	}

	// Number of pages of 25 items, rounded up
	private int pageCount() {
		int count = itemCount;
		return count / 25 + (count % 25 == 0 ? 0 : 1);
	}

	/**
	 * Builds the localized color, font and action tables. It must run once strings are available,
	 * because every label comes from getString. The static action fields stay null until this
	 * runs, and each call replaces them.
	 */
	private void initConfigItems() {
		// The sixteen values are the basic CSS color keywords. The first argument is the localized
		// label.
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

		// In each template, #VALUE# appears once per selector, so one chosen color is applied to
		// every class listed. The third argument is empty for every entry.
		colorEntries = new ColorEntry[]{
				new ColorEntry(
						getString("colors_item_article_title"),
						"ArticleTitleColor",
						"",
						".article_title{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_translations"),
						"ArticleTranslationsColor",
						"",
						".article_translation{color:#VALUE#;} .article_translation_direct{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_transcriptions"),
						"ArticleTranscriptionsColor",
						"",
						".article_transcription{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_examples"),
						"ArticleExamplesColor",
						"",
						".article_example{color:#VALUE#;} .article_example_original{color:#VALUE#;} .article_example_translation{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_comments"),
						"ArticleCommentsColor",
						"",
						".article_comment{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_text"),
						"ArticleTextColor",
						"",
						".result{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_background"),
						"ArticleBackgroundColor",
						"",
						".result{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_article_source"),
						"ArticleSourceColor",
						"",
						".result_source{color:#VALUE#;}"),

				new ColorEntry(
						getString("colors_item_page_text"),
						"PageTextColor",
						"",
						"body{color:#VALUE#;} .busy{color:#VALUE#;} .dict_item{color:#VALUE#;} .list_item{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_page_background"),
						"PageBackgroundColor",
						"",
						"body{background-color:#VALUE#;} .busy{background-color:#VALUE#;} .list_item{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_popup_text"),
						"PopupTextColor",
						"",
						".popup{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_popup_background"),
						"PopupBackgroundColor",
						"",
						".popup{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_progress_text"),
						"ProgressTextColor",
						"",
						".toast{color:#VALUE#;} .progress{color:#VALUE#;} .progress_bar{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_progress_background"),
						"ProgressBackgroundColor",
						"",
						".toast{background-color:#VALUE#;} .progress{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_dialog_text"),
						"DialogTextColor",
						"",
						".dialog{color:#VALUE#;} .choose_item{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_dialog_background"),
						"DialogBackgroundColor",
						"",
						".dialog{background-color:#VALUE#;} .choose_item{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_button_text"),
						"ButtonTextColor",
						"",
						".footer{color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_button_background"),
						"ButtonBackgroundColor",
						"",
						".footer{background-color:#VALUE#;}"),
				new ColorEntry(
						getString("colors_item_layout_borders"),
						"LayoutBordersColor",
						"",
						".separator{border-top-color:#VALUE#;} .header_separator{border-bottom-color:#VALUE#;} .border{border-color:#VALUE#;} .border_light{border-color:#VALUE#;}")
		};

		fontEntries = new FontEntry[]{
				new FontEntry(
						getString("fonts_font_family_title"),
						"PageFontFamily",
						"",
						"body,input,button,select,option,textarea{font-family:#VALUE#;}"),
				new FontEntry(
						getString("fonts_font_size_title"),
						"PageFontSize",
						"",
						"body{font-size:#VALUE#px;}")
		};

		// noneAction is the one action created at class load. Only its label is updated here, and
		// it is kept out of allActions.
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

		allActions = new ChooserOption[]{searchAction, pasteAndSearchAction, typeAndSearchAction, clearInputAction,
				suggestAction, pasteAndSuggestAction, spellCheckAndSuggestAction, fullTextSearchAction,
				unorderedFullTextSearchAction, clearHighlightingAction, fuzzySearchAction, historyAction,
				clearHistoryAction, allHistoryAction, foldStemResultsAction, backAction, forwardAction, homeAction,
				previousAction, nextAction, previousOccurrenceAction, nextOccurrenceAction, stopAction,
				addBookmarkAction, bookmarksAction, overviewAction, scrollToTopAction, scrollToBottomAction,
				scrollToPreviousAction, scrollToNextAction, findInPageAction, toggleListAction,
				toggleExactMatchesAction, toggleImagesAction, toggleNightModeAction, toggleFullScreenAction,
				enterFullScreenAction, exitFullScreenAction, switchProfileAction, moreMenuAction, manageMenuAction,
				settingsAction, customizeAction, helpAction, privacyAction, aboutAction};

		// Each row pairs a setting key with its default encoded actions. The keys must match the
		// keys given to buttonActions below, and toolbar and search rows hold three actions where
		// footer, swipe and back rows hold one.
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

		buttonActions = new ButtonActionItem[]{
				new ButtonActionItem(
						getString("actions_search_button"),
						"SearchButtonActions"),
				new ButtonActionItem(
						getString("actions_toolbar_button_1"),
						"ToolbarButton1Actions"),
				new ButtonActionItem(
						getString("actions_toolbar_button_2"),
						"ToolbarButton2Actions"),
				new ButtonActionItem(
						getString("actions_toolbar_button_3"),
						"ToolbarButton3Actions"),
				new ButtonActionItem(
						getString("actions_toolbar_button_4"),
						"ToolbarButton4Actions"),
				new ButtonActionItem(
						getString("actions_toolbar_button_5"),
						"ToolbarButton5Actions"),
				new ButtonActionItem(
						getString("actions_footer_button_1"),
						"FooterButton1Actions",
						false),
				new ButtonActionItem(
						getString("actions_footer_button_2"),
						"FooterButton2Actions",
						false),
				new ButtonActionItem(
						getString("actions_swipe_right"),
						"SwipeRightActions",
						false,
						12),
				new ButtonActionItem(
						getString("actions_swipe_left"),
						"SwipeLeftActions",
						false,
						12),
				new ButtonActionItem(
						getString("actions_back_button"),
						"BackButtonActions",
						false,
						4)
		};

		ArrayList entryList = new ArrayList<>();
		Collections.addAll(entryList, colorEntries);
		Collections.addAll(entryList, fontEntries);
		Collections.addAll(entryList, buttonActions);
		// The order here is colors, then fonts, then button actions. toArray into SettingEntry[]
		// throws ArrayStoreException if any element is not a SettingEntry.
		settingEntries = (SettingEntry[]) entryList.toArray(new SettingEntry[0]);

		// Called last, after settingEntries has been assigned.
		loadThemeLabels();
	}
}
