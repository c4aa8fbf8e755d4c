/*
 * Holds the user preferences and maps them to and from an XmlDict. load reads each key with a
 * fallback default, and save writes all twelve back as text. Booleans are stored as yes or no, and
 * numbers as decimal strings, so a save followed by a load keeps every value.
 */
package app.ui;

import app.disk.XmlDict;
import com.cyrezo.fora.kernel.FDLibrary;

import java.util.Locale;

public class Settings {
	public String language;
	public boolean suggest;
	public boolean wideLayout;
	public int wideLayoutSplit;
	public int fontSize;
	public int popupSize;
	public boolean foldableArticles;
	public boolean foldedArticles;
	public boolean loadImages;
	public boolean gestures;
	public boolean nightMode;
	public boolean persistentHistory;

	public Settings (XmlDict xml) {
		// Construction is just a load, so every field comes from xml or its default, apart from
		// numbers that fail to parse.
		load(xml);
	}

	public void load (XmlDict xml) {
		// A missing Language falls back to the default locale's language code, such as en.
		language = xml.getStringOrDefault("Language", Locale.getDefault().getLanguage());
		// Only the exact text yes reads as true, so Yes, true or 1 all read as false.
		suggest = "yes".equals(xml.getStringOrDefault("Suggest", "yes"));
		// WideLayout's default depends on DictionaryScreen.isOfflineMode at load time.
		wideLayout = "yes".equals(xml.getStringOrDefault("WideLayout", DictionaryScreen.isOfflineMode() ? "yes" : "no"));
		// A value that isn't a decimal int, such as 80px, makes parseInt throw. The error is only
		// logged, and the field keeps its previous value, which is 0 on the first load.
		try {
			wideLayoutSplit = Integer.parseInt(xml.getStringOrDefault("WideLayoutSplit", String.valueOf(80)));
		}
		catch (Exception e) {
			FDLibrary.logThrowable(e);
		}
		try {
			fontSize = Integer.parseInt(xml.getStringOrDefault("FontSize", String.valueOf(14)));
		}
		catch (Exception e) {
			FDLibrary.logThrowable(e);
		}
		try {
			popupSize = Integer.parseInt(xml.getStringOrDefault("PopupSize", String.valueOf(2)));
		}
		catch (Exception e) {
			FDLibrary.logThrowable(e);
		}
		foldableArticles = "yes".equals(xml.getStringOrDefault("FoldableArticles", "yes"));
		// Unlike FoldableArticles, this one defaults to no, so articles start unfolded unless
		// stored otherwise.
		foldedArticles = "yes".equals(xml.getStringOrDefault("FoldedArticles", "no"));
		loadImages = "yes".equals(xml.getStringOrDefault("LoadImages", "yes"));
		gestures = "yes".equals(xml.getStringOrDefault("Gestures", "yes"));
		nightMode = "yes".equals(xml.getStringOrDefault("NightMode", "no"));
		persistentHistory = "yes".equals(xml.getStringOrDefault("PersistentHistory", "no"));
	}

	/**
	 * Every field is written on each save, so a number that failed to parse is stored as the value
	 * it kept.
	 */
	public void save (XmlDict xml) {
		xml.putStringValue("Language", language);
		xml.putStringValue("Suggest", suggest ? "yes" : "no");
		xml.putStringValue("WideLayout", wideLayout ? "yes" : "no");
		xml.putStringValue("WideLayoutSplit", String.valueOf(wideLayoutSplit));
		xml.putStringValue("FontSize", String.valueOf(fontSize));
		xml.putStringValue("PopupSize", String.valueOf(popupSize));
		xml.putStringValue("FoldableArticles", foldableArticles ? "yes" : "no");
		xml.putStringValue("FoldedArticles", foldedArticles ? "yes" : "no");
		xml.putStringValue("LoadImages", loadImages ? "yes" : "no");
		xml.putStringValue("Gestures", gestures ? "yes" : "no");
		xml.putStringValue("NightMode", nightMode ? "yes" : "no");
		xml.putStringValue("PersistentHistory", persistentHistory ? "yes" : "no");
	}
}
