// Articles and lists: links, folding, media and images, the word list, the popup and find on page.

// Taps: word:// links and <hyperlink> words look the word up; other links go to the Java side,
// which asks whether to open them.
function pageClicked(event) {
	var target = event.target;
	while (target && target.nodeType == 1) {
		var tag = target.tagName.toLowerCase();
		if (tag == 'hyperlink') {
			event.preventDefault();
			send('lookup://' + target.textContent.trim());
			return;
		}
		if (tag == 'a' && target.getAttribute('href')) {
			var href = target.getAttribute('href');
			if (href.charAt(0) == '#' || href.indexOf('javascript:') == 0) return;
			event.preventDefault();
			if (href.indexOf('word://') == 0) send('lookup://' + decodeURIComponent(href.substring(7)));
			else send('link://' + encode64(href));
			return;
		}
		target = target.parentNode;
	}
}

// A double tap on a word of an article looks it up in the popup.
function pageDoubleClicked(event) {
	var selection = window.getSelection ? String(window.getSelection()).trim() : '';
	if (selection.length == 0 || selection.length > 64) return;
	var node = event.target;
	while (node && node.nodeType == 1 && !/\bresult\b/.test(node.className || '')) node = node.parentNode;
	if (node && node.nodeType == 1) showPopup(selection);
}

// A word of a list of words (history, suggestions): look it up.
function fora_click(event, word) {
	if (event && event.preventDefault) event.preventDefault();
	send('lookup://' + word);
}

// Called after an article is added: unfolds it when it should start unfolded, adds a play mark to
// sound and video, and asks the Java side for its images (nav://resources<id>,<images>,<dict>,<list>).
// The last argument lists the words of the current results, one a line: they are highlighted.
function linkify(elementId, dictId, index, popup, words) {
	var element = $(elementId);
	if (!element) return;
	var found = words ? words.split('\n') : [];
	for (var k = 0; k < found.length; k++) findOnPage(elementId, index, found[k]);
	var foldables = [element].concat(Array.prototype.slice.call(element.querySelectorAll('.foldable')));
	for (var i = 0; i < foldables.length; i++) {
		var foldable = foldables[i];
		if (/\bfoldable\b/.test(foldable.className) && foldable.getAttribute('startFolded') != 'yes') setFolded(foldable.id, false);
	}
	var media = element.getElementsByTagName('multimedia');
	var lines = [];
	for (var j = 0; j < media.length; j++) {
		var path = media[j].textContent.trim();
		if (path.length == 0 || media[j].getAttribute('handled') == 'yes') continue;
		media[j].setAttribute('handled', 'yes');
		if (/\.(wav|mp3|ogg|oga|spx|m4a|aac|flac|wma|mp4|webm|avi|mkv|3gp)$/i.test(path)) {
			var play = document.createElement('span');
			play.className = 'play';
			play.textContent = '\u25b6';
			play.setAttribute('onclick', "send('play://" + dictId + "," + encode64(path) + "');");
			media[j].parentNode.insertBefore(play, media[j].nextSibling);
		} else {
			var image = document.createElement('img');
			image.id = elementId + '_img' + j;
			image.style.display = 'none';
			media[j].parentNode.insertBefore(image, media[j].nextSibling);
			lines.push(path + '\t' + image.id);
		}
	}
	if (lines.length != 0) send('nav://resources' + elementId + ',' + (window['images'] ? 'true' : 'false') + ',' + dictId + ',' + encode64(lines.join('\n')));
}

function setImage(id, url) {
	var image = $(id);
	if (!image) return;
	image.src = url;
	image.style.display = '';
}

function setResourcesCompleted(id) {
	var element = $(id);
	if (element) element.setAttribute('resourcesCompleted', 'yes');
}

// Folding: the article <id> holds the header FH<id> with the icon FIC<id>, and the content FR<id>.
function setFolded(id, folded) {
	var article = $(id), content = $('FR' + id), icon = $('FIC' + id);
	if (!article || !content) return;
	article.setAttribute('isFolded', folded ? 'yes' : 'no');
	content.style.display = folded ? 'none' : '';
	if (icon) {
		var iconHtml = icon.getAttribute(folded ? 'col-img-data' : 'exp-img-data');
		if (iconHtml) icon.innerHTML = iconHtml;
	}
}

function toggleFolding(id) {
	var article = $(id);
	if (article) setFolded(id, article.getAttribute('isFolded') != 'yes');
}

// Gives every article the opposite of this one's state.
function toggleFoldingAll(id) {
	var article = $(id);
	if (!article) return;
	var folded = article.getAttribute('isFolded') != 'yes';
	var all = document.querySelectorAll('.foldable');
	for (var i = 0; i < all.length; i++) setFolded(all[i].id, folded);
}

// The word list: one item a line; a tap sends its index and looks it up.
var listItems = [];
var listIndex = -1;
var listMultiDismiss = false;

function showList(text, busy, multiDismiss, startPosition) {
	listItems = text.length == 0 ? [] : text.split('\n');
	listMultiDismiss = multiDismiss;
	listIndex = startPosition;
	var html = '';
	for (var i = 0; i < listItems.length; i++) {
		html += '<div id="LIST_ITEM' + i + '" class="list_item' + (i == startPosition ? ' list_item_selected' : '')
			+ '" onclick="chooseListItem(' + i + ');"></div>';
	}
	setElement('LIST_ITEMS', html);
	for (var j = 0; j < listItems.length; j++) setText('LIST_ITEM' + j, listItems[j]);
	var list = $('LIST');
	if (list) list.className = busy ? 'list list_busy' : 'list';
	show('LIST', listItems.length != 0);
	if (startPosition >= 0) scrollToElement('LIST_ITEM' + startPosition);
}

function hideList() {
	show('LIST', false);
}

function setListIndex(index) {
	var old = $('LIST_ITEM' + listIndex);
	if (old) old.className = 'list_item';
	listIndex = index;
	var item = $('LIST_ITEM' + index);
	if (item) item.className = 'list_item list_item_selected';
}

function chooseListItem(index) {
	if (index < 0 || index >= listItems.length) return;
	setListIndex(index);
	send('nav://index,' + index);
	send('lookup://' + listItems[index]);
	if (!listMultiDismiss) hideList();
}

function showResults() {
	show('LIST', listItems.length != 0);
}

function showPreviousResult() {
	chooseListItem(listIndex - 1);
}

function showNextResult() {
	chooseListItem(listIndex + 1);
}

// The popup: POPUP holds POPUP_PANEL, which the Java side fills with the popup's results.
var popupId = null;

function showPopup(word) {
	if (popupId != null) send('popup://cancel://' + popupId);
	popupId = new Date().getTime();
	setElement('POPUP_PANEL', '');
	show('POPUP', true);
	send('popup://lookup://' + popupId + ',' + word);
}

function hidePopup() {
	show('POPUP', false);
	popupId = null;
}

function closePopup() {
	if (popupId != null) send('popup://cancel://' + popupId);
	hidePopup();
}

// Find on page: marks every match of the query in the given article; the marks are then visited in order.
var findMarks = [];
var findIndex = -1;

function findOnPage(elementId, index, query) {
	var element = $(elementId);
	if (!element || !query) return;
	var needle = query.toLowerCase();
	var walker = document.createTreeWalker(element, NodeFilter.SHOW_TEXT, null, false);
	var nodes = [];
	while (walker.nextNode()) nodes.push(walker.currentNode);
	for (var i = 0; i < nodes.length; i++) {
		var node = nodes[i];
		var at = node.nodeValue.toLowerCase().indexOf(needle);
		while (at >= 0) {
			var match = node.splitText(at);
			node = match.splitText(needle.length);
			var mark = document.createElement('span');
			mark.className = 'find_mark';
			match.parentNode.replaceChild(mark, match);
			mark.appendChild(match);
			findMarks.push(mark);
			at = node.nodeValue.toLowerCase().indexOf(needle);
		}
	}
}

function resetOccurrences() {
	clearHighlight();
}

function goToOccurrence(step) {
	if (findMarks.length == 0) {
		showToast(STRING_NOT_FOUND, 2000);
		send('nav://nf');
		return;
	}
	if (findIndex >= 0 && findMarks[findIndex]) findMarks[findIndex].className = 'find_mark';
	findIndex = (findIndex + step + findMarks.length) % findMarks.length;
	findMarks[findIndex].className = 'find_mark find_current';
	findMarks[findIndex].scrollIntoView();
}

function nextOccurrence() {
	goToOccurrence(1);
}

function previousOccurrence() {
	goToOccurrence(findIndex < 0 ? 0 : -1);
}

function clearHighlight() {
	for (var i = 0; i < findMarks.length; i++) {
		var mark = findMarks[i], parent = mark.parentNode;
		if (!parent) continue;
		while (mark.firstChild) parent.insertBefore(mark.firstChild, mark);
		parent.removeChild(mark);
		parent.normalize();
	}
	findMarks = [];
	findIndex = -1;
}
