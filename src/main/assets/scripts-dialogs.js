// Dialogs. modalMessage, modalConfirm, modalChoose and modalPrompt show one dialog at a time; its
// answer goes back as nav://<command><answer>, e.g. nav://dialog_chosen2. The Java side also calls
// modalMessageClosed, modalConfirmConfirmed, modalChooseChosen and modalPromptEntered to close a
// dialog with a given answer.
// The multiple chooser (lists with check boxes, and the file chooser) keeps the chosen item ids.

var dialogCommand = null;

function openDialog(command, title, message) {
	dialogCommand = command;
	var dialog = $('DIALOG');
	if (!dialog) {
		dialog = document.createElement('div');
		dialog.id = 'DIALOG';
		dialog.className = 'dialog_cover';
		document.body.appendChild(dialog);
	}
	dialog.innerHTML = '<div class="dialog"><div id="DIALOG_TITLE" class="dialog_title"></div>'
		+ '<div id="DIALOG_CONTENT" class="dialog_content"><div id="DIALOG_MESSAGE" class="dialog_message"></div></div>'
		+ '<div id="DIALOG_BUTTONS" class="dialog_buttons"></div></div>';
	setText('DIALOG_TITLE', title);
	setText('DIALOG_MESSAGE', message);
	show('DIALOG_MESSAGE', message != null && message.length != 0);
	dialog.style.display = '';
}

function addDialogButton(parentId, label, action, className) {
	var button = document.createElement(className ? 'div' : 'button');
	if (className) button.className = className;
	button.textContent = label;
	button.onclick = action;
	$(parentId).appendChild(button);
	return button;
}

// Closes the open dialog and sends its answer; does nothing when no dialog is open.
function closeDialog(answer) {
	if (dialogCommand == null) return;
	var command = dialogCommand;
	dialogCommand = null;
	show('DIALOG', false);
	send('nav://' + command + answer);
}

function modalMessage(command, title, message, ok) {
	openDialog(command, title, message);
	addDialogButton('DIALOG_BUTTONS', ok, function() { modalMessageClosed(); });
}

function modalMessageClosed() {
	closeDialog('');
}

function modalConfirm(command, title, message, ok, cancel) {
	openDialog(command, title, message);
	addDialogButton('DIALOG_BUTTONS', cancel, function() { modalConfirmConfirmed(false); });
	addDialogButton('DIALOG_BUTTONS', ok, function() { modalConfirmConfirmed(true); });
}

function modalConfirmConfirmed(confirmed) {
	closeDialog(confirmed ? 'true' : 'false');
}

// The items come as one comma-separated text; a leading '#' marks the current one.
function modalChoose(command, title, items, cancel) {
	openDialog(command, title, null);
	var labels = items.length == 0 ? [] : items.split(',');
	for (var i = 0; i < labels.length; i++) {
		(function(index) {
			var current = labels[index].charAt(0) == '#';
			addDialogButton('DIALOG_CONTENT', current ? labels[index].substring(1) : labels[index], function() { modalChooseChosen(index); },
				current ? 'choose_item list_item_selected' : 'choose_item');
		})(i);
	}
	addDialogButton('DIALOG_BUTTONS', cancel, function() { modalChooseChosen(-1); });
}

function modalChooseChosen(index) {
	closeDialog(String(index));
}

function modalPrompt(command, title, message, ok, cancel, text) {
	openDialog(command, title, message);
	var input = document.createElement('input');
	input.id = 'DIALOG_INPUT';
	input.type = 'text';
	input.value = text;
	input.onkeydown = function(event) { if (event.keyCode == 13) modalPromptEntered(input.value); };
	$('DIALOG_CONTENT').appendChild(input);
	addDialogButton('DIALOG_BUTTONS', cancel, function() { modalPromptEntered(''); });
	addDialogButton('DIALOG_BUTTONS', ok, function() { modalPromptEntered(input.value); });
	input.focus();
}

function modalPromptEntered(text) {
	closeDialog(text);
}

// Multiple chooser. The ids of all items (over all pages) come from setMultipleChooserIds; each
// item on the shown page has a check box with its id.
var chooserIds = [];
var chooserChosen = [];
var chooserOrdered = false;
var chooserMulti = true;

function initializeMultipleChooser() {
	chooserIds = [];
	chooserChosen = [];
	chooserOrdered = false;
	chooserMulti = true;
}

function setMultipleChooserIds(ids, ordered) {
	chooserIds = ids.length == 0 ? [] : ids.split(',');
	chooserOrdered = ordered;
}

function setMultipleChooserMultiSelection(multi) {
	chooserMulti = multi;
}

function dismissMultipleChooser() {
	initializeMultipleChooser();
}

function setChosen(id, chosen) {
	var at = chooserChosen.indexOf(id);
	if (chosen && at < 0) {
		// A single-choice list keeps only the newest choice, and says so.
		if (!chooserMulti && chooserChosen.length != 0) {
			chooserChosen = [];
			showToast(STRING_SELECT_ONE_OR_NONE, 2000);
		}
		chooserChosen.push(id);
	}
	if (!chosen && at >= 0) chooserChosen.splice(at, 1);
	onMultipleChooserPageLoad();
}

function onMultipleChooserClick(id) {
	var box = $(id);
	if (box) setChosen(id, box.checked);
}

function toggleMultipleChooserItem(id) {
	if (id == null || id == 'null') return;
	setChosen(id, chooserChosen.indexOf(id) < 0);
}

function selectAllMultipleChooser() {
	if (!chooserMulti) return;
	chooserChosen = chooserIds.slice();
	onMultipleChooserPageLoad();
}

function selectNoneMultipleChooser() {
	chooserChosen = [];
	onMultipleChooserPageLoad();
}

// The chosen ids, comma-separated: in the order chosen for an ordered chooser, else in list order.
function getMultipleChooserChosenIds() {
	if (chooserOrdered) return chooserChosen.join(',');
	var ids = [];
	for (var i = 0; i < chooserIds.length; i++) if (chooserChosen.indexOf(chooserIds[i]) >= 0) ids.push(chooserIds[i]);
	return ids.join(',');
}

// Shows the check boxes of the shown page and the count of chosen items.
function onMultipleChooserPageLoad() {
	for (var i = 0; i < chooserIds.length; i++) {
		var box = $(chooserIds[i]);
		if (box) box.checked = chooserChosen.indexOf(chooserIds[i]) >= 0;
	}
	var status = $('multipleChooserStatus');
	if (status) status.textContent = chooserChosen.length + ' / ' + chooserIds.length;
}

// Sends nav://<command><id> for the chosen item, or for the given id when none is chosen.
function showMultipleChooserItem(command, id) {
	send('nav://' + command + (chooserChosen.length != 0 ? chooserChosen[0] : id));
}
