/*
 * Handles a tapped link text. Text that matches the wiki URL pattern gets a two-item menu to open
 * the article here or in a browser, and any other text gets an approval prompt through
 * CheckboxListener.
 */
package app.ui;

import java.util.ArrayList;
import java.util.regex.Matcher;

class LinkOpenAction implements Runnable {
	final DictionaryScreen screen;
	final String text;

	LinkOpenAction(DictionaryScreen screen, String text) {
		this.screen = screen;
		this.text = text;
	}

	@Override
	public void run () {
		if (text == null || text.length() == 0) return;
		Matcher m = DictionaryScreen.wikiUrlPattern.matcher(text);
		Matcher mo = DictionaryScreen.wikiOldIdPattern.matcher(text);
		Matcher mt = DictionaryScreen.wikiTitlePattern.matcher(text);
		// All three patterns use matches(), so each must cover the whole text. The title pattern
		// is preferred over the old-id one, and group 3 of the chosen matcher becomes the key.
		if (m.matches()) {
			if (mt.matches()) m = mt;
			else if (mo.matches()) m = mo;
			// For example, a third group of Main_Page gives the key Main Page.
			String key = m.group(3).replaceAll("_", " ");
			String here = screen.getString("link_open_here");
			String browser = screen.getString("link_open_with_browser");
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(here);
			temp.add(browser);
			String[] items = temp.toArray(new String[0]);
			screen.enqueueChooser(new SelectionMenuListener(this, items, here, key, browser), text, items);
		}
		else {
			screen.enqueueApproval(new CheckboxListener(this), screen.getString("link_open_title"), screen.getFormattedString("link_open_message", -1, text));
		}
	}
}
