package app.ui;

import app.config.options.ExtractionOptions;
import app.dict2.DictionaryManager;
import app.dict2.LabeledItem;
import app.disk.XmlDict;
import app.files2.FileUtils;
import com.cyrezo.fora.kernel.FDLibrary;
import app.text2.TextHelper;
import util.Constants;
import util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class WebCommandTask implements Runnable {

    /**
     * Screen whose state the handlers read and change.
     */
    final DictionaryScreen owner;
    final String command;

    WebCommandTask(DictionaryScreen screen, String command) {
        owner = screen;
        this.command = command;
    }

    @Override
    public void run() {
        // The three Input commands share an 11-character prefix length, so substring(11) yields
        // the typed text; for example, InputChangecat gives cat.
        if (command.startsWith("InputChange")) {
            DictionaryScreen.setStatusText(owner, command.substring(11));
            // When the current path equals the current label, only the title is cleared. Otherwise
            // pending results are hidden, running tasks are cancelled and a reload is scheduled.
            String currentPath = DictionaryScreen.getCurrentPath(owner);
            if (currentPath.equals(DictionaryScreen.getLabelCurrent(owner))) {
                DictionaryScreen.setCurrentTitle(owner, null);
            } else {
                owner.hideList2();
                DictionaryScreen.getJsBridge(owner).cancelTasks(false);
                // A fresh random id is stored as the pending id and given to the delayed runnable,
                // so a later change stores a different id than the one an earlier runnable holds.
                long id = owner.nextRandomLong();
                DictionaryScreen.setPendingId(owner, id);
                // The reload waits one second after the change.
                owner.runDelayed(new ReloadIfCurrentRunnable(this, id, currentPath), 1000L);
            }
            // keyboardOn() runs after either branch.
            DictionaryScreen.runDisplayScript(owner, "keyboardOn();");
            return;
        }
        if (command.startsWith("InputSubmit")) {
            DictionaryScreen.setStatusText(owner, command.substring(11));
            DictionaryScreen dictScreen = owner;
            // The search reads the current path after the status text has been set from the
            // command.
            dictScreen.searchFor(DictionaryScreen.getCurrentPath(dictScreen));
            return;
        }
        if (command.startsWith("InputDouble")) {
            DictionaryScreen.setStatusText(owner, command.substring(11));
            DictionaryScreen dictScreen2 = owner;
            DictionaryScreen.applyToggle(dictScreen2, DictionaryScreen.getCurrentPath(dictScreen2), false);
            return;
        }
        if (command.startsWith("link://")) {
            owner.openUrl(Strings.decode(command.substring(7)));
            return;
        }
        if (command.startsWith("popup://")) {
            String popupCmd = command.substring(8);
            if (popupCmd.startsWith("lookup://")) {
                try {
                    DictionaryScreen.prepareLookup(owner);
                    String rest = popupCmd.substring(9);
                    int comma = rest.indexOf(",");
                    long id = Long.parseLong(rest.substring(0, comma));
                    String popupPath = rest.substring(comma + 1);
                    ExtractionOptions opts = new ExtractionOptions(popupPath, DictionaryScreen.getCurrentSettings(owner), DictionaryScreen.getStore(owner), owner.appDir);
                    opts.altFlag = true;
                    // Math.max keeps the result limit at least 1 even when popupSize is zero or
                    // negative.
                    opts.maxSize = Math.max(1, DictionaryScreen.getResultCache(owner).popupSize);
                    opts.enabled = false;
                    opts.spareFlag = true;
                    // The peer listener gets the id and path, and the path is then recorded as the
                    // pending title.
                    DictionaryScreen.getCacheStore(owner).searchAsync(new PeerListener(this, id, popupPath), opts);
                    DictionaryScreen.setPendingTitle(owner, popupPath);
                } catch (Exception e) {
                    FDLibrary.logThrowable(e);
                }
            }
            // This test is reached after the lookup branch as well; a lookup command then matches
            // no later prefix and returns through the final else.
            if (popupCmd.startsWith("cancel://")) {
                try {
                    long id2 = Long.parseLong(popupCmd.substring(9));
                    // The id from the page maps through the cache map to a task id. When none is
                    // stored nothing is cancelled, but the pending title is cleared either way.
                    Long taskId = (Long) DictionaryScreen.getCacheMap(owner).get(id2);
                    if (taskId != null) {
                        DictionaryScreen.getCacheStore(owner).cancelTasksById(taskId);
                    }
                    DictionaryScreen.setPendingTitle(owner, null);
                } catch (Exception e2) {
                    FDLibrary.logThrowable(e2);
                }
            } else if (popupCmd.startsWith("fts://")) {
                String query = popupCmd.substring(6);
                // An empty fts query is ignored.
                if (query.length() != 0) {
                    DictionaryScreen.runNavigation(owner, query);
                    DictionaryScreen.applyToggle(owner, query, false);
                    return;
                }
                return;
            } else {
                return;
            }
        } else if (command.startsWith("play://")) {
            try {
                String rest2 = command.substring(7);
                long id3 = Long.parseLong(rest2.substring(0, rest2.indexOf(",")));
                String[] paths = {TextHelper.trimControlChars(Strings.decode(rest2.substring(rest2.indexOf(",") + 1)))};
                DictionaryScreen.getJsBridge(owner).findResourceAsync(new FileImportCallback(this, paths[0], id3), id3, paths, 0);
                return;
            } catch (Exception e3) {
                FDLibrary.logThrowable(e3);
                return;
            }
        } else {
            if (command.startsWith("event://")) {
                // Only WindowResize is acted on; other events are dropped.
                if (command.substring(8).equals("WindowResize")) {
                    owner.runLater(new ReloadSettingsRunnable(this));
                    return;
                }
                return;
            }
            if (command.startsWith("nav://")) {
                // The nav handlers are independent if tests rather than an else chain, so each one
                // checks the same text, and the branch returns only after the last.
                String reason2 = command.substring(6);
                if (reason2.equals("stop")) {
                    DictionaryScreen.stopPendingAction(owner);
                }
                if (reason2.equals("exitFullScreen")) {
                    DictionaryScreen.setFullScreenOf(owner, false);
                }
                if (reason2.equals("home")) {
                    DictionaryScreen.clearPending(owner);
                }
                if (reason2.startsWith("splash")) {
                    // Text after the 6-character splash prefix is kept as the last URL before
                    // loading finishes.
                    owner.lastUrl = reason2.substring(6);
                    DictionaryScreen.finishLoad(owner);
                }
                // Each dialog_ handler calls its stored callback, sets a callback slot to null,
                // removes the first element of a queue list and then shows the next dialog. With
                // no stored callback the event changes nothing.
                if (reason2.startsWith("dialog_closed") && DictionaryScreen.getCloseCallback(owner) != null) {
                    DictionaryScreen.getCloseCallback(owner).onDone();
                    DictionaryScreen.setCloseCallback(owner, null);
                    DictionaryScreen.getMessageQueue(owner).remove(0);
                    DictionaryScreen.showNextDialog(owner);
                }
                if (reason2.startsWith("dialog_confirmed")) {
                    // dialog_confirmed is 16 characters, so the remainder is the flag;
                    // Boolean.parseBoolean treats anything but a case-insensitive true as false.
                    boolean confirmed = Boolean.parseBoolean(reason2.substring(16));
                    if (DictionaryScreen.getListener(owner) != null) {
                        DictionaryScreen.getListener(owner).onToggle(confirmed);
                        DictionaryScreen.setItemListener(owner, null);
                        DictionaryScreen.getHistoryList(owner).remove(0);
                        DictionaryScreen.showNextConfirm(owner);
                    }
                }
                if (reason2.startsWith("dialog_chosen")) {
                    // The text after the 13-character dialog_chosen must be an integer; for
                    // example, dialog_chosen2 gives 2. It is passed as is, so -1 reaches listeners
                    // such as ActionItemCallback, which treat it as a dismissal.
                    int chosen = Integer.parseInt(reason2.substring(13));
                    if (DictionaryScreen.getChoiceListener(owner) != null) {
                        DictionaryScreen.getChoiceListener(owner).onIndex(chosen);
                        DictionaryScreen.setActionListener(owner, null);
                        DictionaryScreen.getResultItems(owner).remove(0);
                        DictionaryScreen.refreshActions(owner);
                    }
                }
                if (reason2.startsWith("dialog_entered")) {
                    // The entered text is passed raw, without decoding.
                    String entered = reason2.substring(14);
                    if (DictionaryScreen.getEventHandler(owner) != null) {
                        DictionaryScreen.getEventHandler(owner).onResult(entered);
                        DictionaryScreen.setEnteredCallback(owner, null);
                        DictionaryScreen.getDialogQueue(owner).remove(0);
                        DictionaryScreen.invokeShowPromptDialog(owner);
                    }
                }
                if (reason2.startsWith("multipleChooser")) {
                    long ts = System.currentTimeMillis();
                    // ignore chooser events arriving within 300 ms of the previous one
                    if (ts - DictionaryScreen.getCreatedTime(owner) > 300) {
                        if (reason2.equals("multipleChooserCancel")) {
                            // Cancel finishes the chooser with null rather than an empty array.
                            DictionaryScreen.invokeFinishChooser(owner, null);
                        }
                        if (reason2.startsWith("multipleChooserApproved")) {
                            // multipleChooserApproved is 23 characters. The remaining
                            // comma-separated names are mapped to item indexes of the dialog, and
                            // names it cannot find are skipped, so a,x,b with x unknown gives two
                            // indexes.
                            String[] parts = reason2.substring(23).trim().split(",");
                            ArrayList selected = new ArrayList(parts.length);
                            for (String part : parts) {
                                int idx = DictionaryScreen.getDialog(owner).indexOfItem(part);
                                if (idx != -1) {
                                    selected.add(idx);
                                }
                            }
                            // The boxed Integer list is unboxed into the int array that the finish
                            // call takes.
                            int[] indices = new int[selected.size()];
                            for (int j = 0; j < indices.length; j++) {
                                indices[j] = ((Integer) selected.get(j));
                            }
                            DictionaryScreen.invokeFinishChooser(owner, indices);
                        }
                        if (reason2.equals("multipleChooserPrevious")) {
                            DictionaryScreen dictScreen3 = owner;
                            DictionaryScreen.goToPreviousPage(dictScreen3, DictionaryScreen.getDialog(dictScreen3));
                        }
                        if (reason2.equals("multipleChooserJump")) {
                            DictionaryScreen dictScreen4 = owner;
                            DictionaryScreen.jumpToPage(dictScreen4, DictionaryScreen.getDialog(dictScreen4));
                        }
                        if (reason2.equals("multipleChooserNext")) {
                            DictionaryScreen dictScreen5 = owner;
                            DictionaryScreen.invokeAdvanceProgress(dictScreen5, DictionaryScreen.getDialog(dictScreen5));
                        }
                    }
                    // The tick is recorded for every chooser event, including ones that were
                    // ignored.
                    DictionaryScreen.setTick(owner, ts);
                }
                if (reason2.startsWith("fileChooser")) {
                    // File chooser events use the same 300 ms window and tick update as the
                    // multiple chooser.
                    long ts2 = System.currentTimeMillis();
                    if (ts2 - DictionaryScreen.getCreatedTime(owner) > 300) {
                        if (reason2.equals("fileChooserCancel")) {
                            DictionaryScreen.importFiles(owner, null);
                        }
                        if (reason2.startsWith("fileChooserSelected")) {
                            // fileChooserSelected is 19 characters; each name is resolved through
                            // the page owner, and unknown names are dropped.
                            String[] parts2 = reason2.substring(19).trim().split(",");
                            ArrayList files = new ArrayList(parts2.length);
                            for (String part2 : parts2) {
                                File file = DictionaryScreen.getPageOwner(owner).fileForName(part2);
                                if (file != null) {
                                    files.add(file);
                                }
                            }
                            // When nothing resolved and only folders may be picked, the current
                            // folder itself becomes the selection.
                            if (files.size() == 0 && DictionaryScreen.getPageOwner(owner).foldersOnly) {
                                files.add(DictionaryScreen.getPageOwner(owner).getCurrentFile());
                            }
                            // Cancel passes null to importFiles, while a selection passes an array
                            // that may be empty.
                            DictionaryScreen.importFiles(owner, (File[]) files.toArray(new File[0]));
                        }
                        // The folder name after fileChooserBrowse is decoded, and the chooser is
                        // redrawn only when entering it succeeded.
                        if (reason2.startsWith("fileChooserBrowse") && DictionaryScreen.getPageOwner(owner).enterDirectory(Strings.decode(reason2.substring(17)))) {
                            DictionaryScreen dictScreen6 = owner;
                            dictScreen6.showFileChooser(DictionaryScreen.getPageOwner(dictScreen6));
                        }
                        if (reason2.equals("fileChooserUpDir")) {
                            // When the current folder is one of the platform's storage roots, the
                            // saved session is restored instead of moving up. Elsewhere the
                            // chooser moves up one folder and redraws only when that works.
                            String absPath = DictionaryScreen.getPageOwner(owner).getCurrentFile().getAbsolutePath();
                            String[] shortcuts = DictionaryScreen.platform.getStorageRoots();
                            if (shortcuts != null && Constants.contains(shortcuts, absPath)) {
                                DictionaryScreen.restoreSessionOf(owner);
                            } else if (DictionaryScreen.getPageOwner(owner).goUp()) {
                                DictionaryScreen dictScreen7 = owner;
                                dictScreen7.showFileChooser(DictionaryScreen.getPageOwner(dictScreen7));
                            }
                        }
                        if (reason2.equals("fileChooserPrevious")) {
                            DictionaryScreen dictScreen8 = owner;
                            DictionaryScreen.goToPreviousPage(dictScreen8, DictionaryScreen.getPageOwner(dictScreen8));
                        }
                        if (reason2.equals("fileChooserJump")) {
                            DictionaryScreen dictScreen9 = owner;
                            DictionaryScreen.jumpToPage(dictScreen9, DictionaryScreen.getPageOwner(dictScreen9));
                        }
                        if (reason2.equals("fileChooserNext")) {
                            DictionaryScreen dictScreen10 = owner;
                            DictionaryScreen.invokeAdvanceProgress(dictScreen10, DictionaryScreen.getPageOwner(dictScreen10));
                        }
                        if (reason2.equals("fileChooserNewFolder")) {
                            // Opens a dialog with the new-folder title and message, answered
                            // through NewFolderListener.
                            owner.showNewFolderDialog(new NewFolderListener(this), owner.getString("multiple_chooser_new_folder_title"), owner.getString("multiple_chooser_new_folder_message"));
                        }
                        // Home enters the platform home directory and redraws only on success.
                        if (reason2.equals("fileChooserHome") && DictionaryScreen.getPageOwner(owner).enterDirectory(DictionaryScreen.platform.getHomeDirectory())) {
                            DictionaryScreen dictScreen11 = owner;
                            dictScreen11.showFileChooser(DictionaryScreen.getPageOwner(dictScreen11));
                        }
                        if (reason2.startsWith("fileChooserShow")) {
                            // fileChooserShow is 15 characters. A known file is handed to the
                            // platform; on success importFiles gets null as on cancel, otherwise a
                            // not-supported error is shown.
                            File file2 = DictionaryScreen.getPageOwner(owner).fileForName(reason2.substring(15));
                            if (file2 != null) {
                                if (DictionaryScreen.platform.showFile(file2.getAbsolutePath())) {
                                    DictionaryScreen.importFiles(owner, null);
                                } else {
                                    DictionaryScreen dictScreen12 = owner;
                                    dictScreen12.showError(dictScreen12.getString("not_supported"));
                                }
                            }
                        }
                        if (reason2.equals("fileChooserOptions")) {
                            String optGoToPage = owner.getString("multiple_chooser_option_go_page");
                            String optShowHidden = owner.getString("multiple_chooser_option_show_hidden_files");
                            String optHideHidden = owner.getString("multiple_chooser_option_hide_hidden_files");
                            String optShowDevices = owner.getString("multiple_chooser_option_show_storage_devices");
                            String optGoToRun = owner.getString("multiple_chooser_option_go_to_config_location");
                            String optGoToAppData = owner.getString("multiple_chooser_option_go_to_app_data_location");
                            String optShowPath = owner.getString("multiple_chooser_option_show_path_on_device");
                            // The list is built in a fixed order with optional entries. The
                            // hidden-files toggle appears only for a HiddenAwareFilter, devices
                            // only when storage roots exist, and the device path only when a
                            // device root exists, so positions vary.
                            ArrayList<String> options = new ArrayList<>(8);
                            options.add(optGoToPage);
                            if (DictionaryScreen.getPageOwner(owner).filter instanceof FileUtils.HiddenAwareFilter) {
                                // The toggle offers the opposite of the current state: hide when
                                // hidden files are included, show otherwise.
                                options.add(((FileUtils.HiddenAwareFilter) DictionaryScreen.getPageOwner(owner).filter).getIncludeHidden() ? optHideHidden : optShowHidden);
                            }
                            if (DictionaryScreen.platform.getStorageRoots() != null) {
                                options.add(optShowDevices);
                            }
                            options.add(optGoToRun);
                            options.add(optGoToAppData);
                            if (DictionaryScreen.platform.getDeviceRoot() != null) {
                                options.add(optShowPath);
                            }
                            String[] arr = (String[]) options.toArray(new String[0]);
                            // The listener receives the built array and every label, since an
                            // index alone maps to different options depending on which optional
                            // entries were added.
                            owner.enqueueChooser(new ChooserOptionListener(this, arr, optGoToPage, optShowHidden, optHideHidden, optGoToRun, optShowDevices, optGoToAppData, optShowPath), owner.getString("multiple_chooser_options"), arr);
                        }
                    }
                    DictionaryScreen.setTick(owner, ts2);
                }
                if (reason2.startsWith("settingsLanguage")) {
                    // settingsLanguage is followed by two comma-separated values, passed in order
                    // to switchLanguage.
                    String[] parts3 = reason2.substring(16).split(",");
                    DictionaryScreen.switchLanguage(owner, parts3[0], parts3[1]);
                }
                if (reason2.equals("settingsCancel")) {
                    DictionaryScreen.runLinkAction(owner);
                }
                if (reason2.equals("settingsRestore")) {
                    // Restore and save each store a fresh random id before scheduling their
                    // runnable, which receives the same id.
                    long id4 = owner.nextRandomLong();
                    DictionaryScreen.setLastTime2(owner, id4);
                    owner.runLater(new SettingsResetRunnable(this, id4));
                }
                if (reason2.startsWith("settingsSave")) {
                    long id5 = owner.nextRandomLong();
                    DictionaryScreen.setLastTime2(owner, id5);
                    owner.runLater(new SettingsRestoreRunnable(this, reason2, id5));
                }
                if (reason2.startsWith("propsOK")) {
                    DictionaryScreen.closePropsDialog(owner);
                    // The format is propsOK<code>,<name>,<description>,<source index>,<target
                    // index>,<encoding index>. Name and description are decoded, and the three
                    // indexes select entries of getLanguages and getSharedNames; for example,
                    // source index 0 stores the code of the first language.
                    String[] parts4 = reason2.substring(7).split(",");
                    int code = Integer.parseInt(parts4[0]);
                    XmlDict props = DictionaryManager.newDictionaryProps();
                    props.putStringValue("Name", Strings.decode(parts4[1]));
                    props.putStringValue("Description", Strings.decode(parts4[2]));
                    props.putStringValue("SourceLanguage", DictionaryScreen.getLanguages()[Integer.parseInt(parts4[3])].code);
                    props.putStringValue("TargetLanguage", DictionaryScreen.getLanguages()[Integer.parseInt(parts4[4])].code);
                    props.putStringValue("Encoding", DictionaryScreen.getSharedNames()[Integer.parseInt(parts4[5])]);
                    DictionaryScreen.updateLanguageEntry(owner, code, props);
                }
                if (reason2.equals("propsCancel")) {
                    DictionaryScreen.closePropsDialog(owner);
                    DictionaryScreen.updateBookmarks(owner);
                }
                if (reason2.equals("hideMessage")) {
                    // hideMessage goes back on the settings item named Message.
                    DictionaryScreen.getSettingsItem(owner, "Message").goBack();
                }
                if (reason2.equals("profiles")) {
                    DictionaryScreen.runQuery(owner, "FooterButton1Actions");
                }
                if (reason2.startsWith("dict://")) {
                    String dictCmd = reason2.substring(7);
                    if ("menu".equals(dictCmd)) {
                        DictionaryScreen.runQuery(owner, "FooterButton2Actions");
                    }
                    if ("switch".equals(dictCmd)) {
                        DictionaryScreen.refreshPage(owner);
                    }
                    if (dictCmd.startsWith("move_up")) {
                        // move_up and move_down are 7 and 9 characters, so the rest is the
                        // dictionary id. Up passes 1 and down passes -1, along with the profile
                        // timestamp.
                        DictionaryScreen.getJsBridge(owner).moveDictionaryAsync(DictionaryScreen.getProfile(owner).timestamp, Long.parseLong(dictCmd.substring(7)), 1);
                    }
                    if (dictCmd.startsWith("move_down")) {
                        DictionaryScreen.getJsBridge(owner).moveDictionaryAsync(DictionaryScreen.getProfile(owner).timestamp, Long.parseLong(dictCmd.substring(9)), -1);
                    }
                    if (dictCmd.startsWith("dict_menu")) {
                        // dict_menu is also 9 characters long, leaving the id.
                        DictionaryScreen.showDictMenu(owner, Long.parseLong(dictCmd.substring(9)));
                    }
                }
                if (reason2.equals("import")) {
                    DictionaryScreen.saveState(owner);
                }
                if (reason2.equals("list")) {
                    // With selected items, a busy screen shows them as suggestions while an idle
                    // one asks the page to show its results. Without any, an error is shown.
                    if (DictionaryScreen.getSelectedItems(owner) != null) {
                        if (DictionaryScreen.isBusy(owner)) {
                            DictionaryScreen dictScreen13 = owner;
                            dictScreen13.showSuggestions(DictionaryScreen.getSelectedItems(dictScreen13));
                        } else {
                            DictionaryScreen.runDisplayScript(owner, "showResults();");
                        }
                    } else {
                        DictionaryScreen dictScreen14 = owner;
                        dictScreen14.showError(dictScreen14.getString("no_suggestions"));
                    }
                }
                if (reason2.equals("previous")) {
                    DictionaryScreen.runDisplayScript(owner, "showPreviousResult();");
                }
                if (reason2.equals("next")) {
                    DictionaryScreen.runDisplayScript(owner, "showNextResult();");
                }
                if (reason2.equals("more")) {
                    owner.showMoreMenu();
                }
                if (reason2.startsWith("scroll,")) {
                    // The format is scroll,<code>,<offset>,<limit>, and the first pending item
                    // with that code takes the new offset and limit. For example, scroll,5,120,40
                    // sets item 5 to offset 120 and limit 40; no match changes nothing.
                    String[] parts5 = reason2.substring(reason2.indexOf(",") + 1).split(",");
                    int code2 = Integer.parseInt(parts5[0]);
                    int offset = Integer.parseInt(parts5[1]);
                    int limit = Integer.parseInt(parts5[2]);
                    Iterator<LabeledItem> it = DictionaryScreen.getPendingItems(owner).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        LabeledItem item = it.next();
                        if (item.code == code2) {
                            item.offset = offset;
                            item.limit = limit;
                            break;
                        }
                    }
                }
                if (reason2.startsWith("index,")) {
                    try {
                        // A malformed index is logged, and setSelectedIndex is not called.
                        DictionaryScreen.setSelectedIndex(owner, Integer.parseInt(reason2.substring(reason2.indexOf(",") + 1)));
                    } catch (Exception e4) {
                        FDLibrary.logThrowable(e4);
                    }
                }
                if (reason2.equals("nf")) {
                    DictionaryScreen.setBusy3(owner, false);
                }
                if (reason2.startsWith("dlist://")) {
                    String dlistCmd = reason2.substring(8);
                    // reload, previous and next set the pending index to 0, -1 and 1.
                    if (dlistCmd.equals("reload")) {
                        DictionaryScreen.setPendingIndex(owner, 0);
                    }
                    if (dlistCmd.equals("previous")) {
                        DictionaryScreen.setPendingIndex(owner, -1);
                    }
                    if (dlistCmd.equals("options")) {
                        DictionaryScreen.reloadBookmarks(owner);
                    }
                    if (dlistCmd.equals("next")) {
                        DictionaryScreen.setPendingIndex(owner, 1);
                    }
                    if (dlistCmd.startsWith("delete")) {
                        // substring(7) also skips the character after delete, so delete,99 gives
                        // the time 99.
                        DictionaryScreen.setPendingTime(owner, Long.parseLong(dlistCmd.substring(7)));
                    }
                }
                if (reason2.startsWith("resources")) {
                    // The format is resources<prefix>,<play flag>,<request id>,<encoded list>. The
                    // decoded list holds one path-tab-value line per resource, and lines without a
                    // tab are skipped.
                    String[] parts6 = reason2.substring(9).split(",");
                    String prefix = parts6[0];
                    boolean isPlay = Boolean.parseBoolean(parts6[1]);
                    long requestId = Long.parseLong(parts6[2]);
                    String[] paths2 = Strings.decode(parts6[3]).split("\n");
                    ArrayList pathList = new ArrayList(16);
                    ArrayList valList = new ArrayList(16);
                    for (String line : paths2) {
                        int tab = line.indexOf("\t");
                        if (tab != -1) {
                            String path2 = line.substring(0, tab);
                            String val = line.substring(tab + 1);
                            pathList.add(TextHelper.trimControlChars(path2));
                            valList.add(val);
                            // A WebP path gets a second entry with the name
                            // ImageFiles.withJpgExtension builds and the same value, so pathList
                            // and valList stay the same length; for example, two lines, one of
                            // them WebP, give three entries.
                            if (ImageFiles.isWebp(path2)) {
                                pathList.add(ImageFiles.withJpgExtension(path2));
                                valList.add(val);
                            }
                        }
                    }
                    int total = pathList.size();
                    StringBuilder sb = new StringBuilder();
                    // Every lookup receives the full path array plus its own position i, and all
                    // callbacks for this command share one StringBuilder.
                    String[] pathsArr = (String[]) pathList.toArray(new String[total]);
                    for (int i = 0; i < total; i++) {
                        String path3 = (String) pathList.get(i);
                        String val2 = (String) valList.get(i);
                        // Non-media paths go to ResourceFileCallback with the value, path, play
                        // flag and prefix. Audio and video paths go to ResourceDoneCallback, which
                        // gets neither the value nor the flag.
                        if (!FileUtils.isAudioFile(path3) && !FileUtils.isVideoFile(path3)) {
                            DictionaryManager manager = DictionaryScreen.getJsBridge(owner);
                            String str = prefix;
                            boolean z = isPlay;
                            StringBuilder sb2 = sb;
                            int i2 = total;
                            int i3 = i;
                            manager.findResourceAsync(new ResourceFileCallback(this, z, sb2, val2, path3, i3, i2, str), requestId, pathsArr, i);
                            sb = sb2;
                            i = i3;
                            total = i2;
                            prefix = str;
                            isPlay = z;
                        } else {
                            DictionaryScreen.getJsBridge(owner).findResourceAsync(new ResourceDoneCallback(this, i, total, sb, prefix), requestId, pathsArr, i);
                        }
                    }
                }
                if (reason2.equals("hideKeyboard")) {
                    owner.host.hideKeyboard();
                }
                // licensing is the only nav action that returns inside its own test; the others
                // fall through to the return below.
                if (reason2.equals("licensing")) {
                    DictionaryScreen.showLicensing(owner);
                    return;
                }
                return;
            }
            if (command.startsWith("lookup://")) {
                owner.searchFor(command.substring(9));
                return;
            } else if (command.startsWith("log://")) {
                // Page log output is printed with a WebView prefix.
                FDLibrary.printOut("WebView: " + command.substring(6));
                return;
            } else if (command.startsWith("msg://")) {
                String[] parts7 = command.substring(6).split(",", -1);
                String title = Strings.decode(parts7[0]);
                String desc = Strings.decode(parts7[1]);
                if (title.length() == 0) {
                    title = null;
                }
                owner.queueMessage(null, title, desc);
                return;
            } else {
                FDLibrary.printErr("Invalid Command: " + command);
                return;
            }
        }
    }
}
