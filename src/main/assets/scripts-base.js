// Page basics: the element helpers the Java side calls, the link to the host, the search input,
// the busy mark, the progress box and toasts.
//
// The host hands in one JavaScript interface object named "host" with one method,
// host.send(command); each command string goes to DictionaryScreen.acknowledgeMessage.

function $(id) {
	return document.getElementById(id);
}

function send(command) {
	if (window.host && window.host.send) window.host.send(String(command));
	else if (window.console) console.log('send: ' + command);
}

// The Java side confirms each message it has run; the page keeps the last one.
var lastAcknowledged = null;
function messageAck(command) {
	lastAcknowledged = command;
}

// The main container: elements the Java side addresses before they are on the page are added here.
function mainContainer() {
	return $('HOME') || document.body;
}

function addElement(id, html) {
	var element = $(id) || mainContainer();
	element.insertAdjacentHTML('beforeend', html);
}

function setElement(id, html) {
	var element = $(id);
	if (element) element.innerHTML = html;
}

function setElementIfExists(id, html) {
	setElement(id, html);
}

function setContents(id, html) {
	setElement(id, html);
}

function removeElement(id) {
	var element = $(id);
	if (element && element.parentNode) element.parentNode.removeChild(element);
}

function scrollToElement(id) {
	var element = $(id);
	if (element) element.scrollIntoView();
}

// Makes the parent of a wrapper at least as wide as the wrapper itself.
function setParentWidth(id) {
	var element = $(id);
	if (element && element.parentNode && element.parentNode.style) element.parentNode.style.minWidth = element.scrollWidth + 'px';
}

function show(id, visible) {
	var element = $(id);
	if (element) element.style.display = visible ? '' : 'none';
}

// Scroll position of the shown page: sent as nav://scroll,<page>,<offset>,<height>.
function saveScrollPos() {
	if (window['pageContentId'] === undefined) return;
	send('nav://scroll,' + window['pageContentId'] + ',' + Math.round(window.scrollY || 0) + ',' + document.body.scrollHeight);
}

// Goes back to a saved offset unless the user has scrolled meanwhile; waits a little for the
// page to grow to its saved height.
function scrollToIfIdle(offset, limit, tries) {
	if ((window.scrollY || 0) != 0) return;
	if (document.body.scrollHeight < limit && (tries || 0) < 10) {
		setTimeout(function() { scrollToIfIdle(offset, limit, (tries || 0) + 1); }, 200);
		return;
	}
	window.scrollTo(0, offset);
}

// The search input: typing sends InputChange<text>, Enter sends InputSubmit<text>, Shift+Enter
// InputDouble<text> (full-text search).
function inputChanged() {
	send('InputChange' + $('input').value);
}

function inputKey(event) {
	if (event.keyCode != 13) return;
	event.preventDefault();
	send((event.shiftKey ? 'InputDouble' : 'InputSubmit') + $('input').value);
	$('input').blur();
	send('nav://hideKeyboard');
}

function keyboardOn() {
	var input = $('input');
	if (input && document.activeElement != input) input.focus();
}

// Going back in the history shows that entry's text in the search input.
function historyBack(label) {
	var input = $('input');
	if (input) input.value = label;
}

// Puts the page's transient parts (list, popup, highlights) back to their start.
function reset() {
	hideList();
	hidePopup();
	clearHighlight();
}

function showBusy(busy) {
	var stop = $('BUSY_STOP');
	if (stop) {
		stop.textContent = STRING_STOP;
		stop.disabled = false;
	}
	show('BUSY', busy);
}

function stopPressed(button) {
	button.textContent = STRING_STOPPING;
	button.disabled = true;
	send('nav://stop');
}

function showProgress(cancellable) {
	setText('PROGRESS_MESSAGE', '');
	setText('PROGRESS_CHUNK', '');
	setText('PROGRESS_MEMORY', '');
	var bar = $('PROGRESS_BAR');
	if (bar) bar.style.width = '0%';
	var stop = $('PROGRESS_STOP');
	if (stop) {
		stop.textContent = STRING_STOP;
		stop.disabled = false;
		stop.style.display = cancellable ? '' : 'none';
	}
	show('PROGRESS', true);
}

// A null part keeps its old text; progress is a percentage, a negative one hides the bar.
function updateProgress(message, chunk, freeMemory, progress) {
	if (message != null) setText('PROGRESS_MESSAGE', message);
	if (chunk != null) setText('PROGRESS_CHUNK', chunk);
	if (freeMemory != null) setText('PROGRESS_MEMORY', freeMemory);
	var bar = $('PROGRESS_BAR');
	if (bar) {
		bar.parentNode.style.display = progress < 0 ? 'none' : '';
		bar.style.width = Math.max(0, Math.min(100, progress)) + '%';
	}
}

function hideProgress() {
	show('PROGRESS', false);
}

function setText(id, text) {
	var element = $(id);
	if (element) element.textContent = text;
}

var toastTimer = null;
function showToast(text, duration) {
	var toast = $('TOAST');
	if (!toast) {
		toast = document.createElement('div');
		toast.id = 'TOAST';
		toast.className = 'toast';
		document.body.appendChild(toast);
	}
	toast.textContent = text;
	toast.style.display = '';
	if (toastTimer) clearTimeout(toastTimer);
	toastTimer = setTimeout(function() { toast.style.display = 'none'; }, duration || 2000);
}

function pageLoaded() {
	var input = $('input');
	if (input) {
		input.addEventListener('input', inputChanged);
		input.addEventListener('keydown', inputKey);
	}
	window.addEventListener('resize', function() { send('event://WindowResize'); });
	document.addEventListener('click', pageClicked);
	document.addEventListener('dblclick', pageDoubleClicked);
	// Tells the Java side the page is ready; it then builds the home page into it.
	send('nav://splash' + (input ? input.value : ''));
}

if (document.readyState == 'loading') document.addEventListener('DOMContentLoaded', pageLoaded);
else setTimeout(pageLoaded, 0);
