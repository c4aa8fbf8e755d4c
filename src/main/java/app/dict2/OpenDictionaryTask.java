/*
 * Edits the properties of one dictionary. Its name, description and languages, with its Main.props
 * file, go to a settings loader on a separate thread. A non-null result is applied back to the
 * dictionary through the manager's postTaskOf, saved to the same file, and followed by the done
 * callback.
 */
package app.dict2;

import app.disk.XmlDict;
import util.TaskRunner;

import java.io.File;
import java.util.Locale;

class OpenDictionaryTask implements Runnable {
	final DictionaryManager manager;
	final long dictId;
	final Runnable done;

	OpenDictionaryTask(DictionaryManager manager, long dictId, Runnable done) {
		this.manager = manager;
		this.dictId = dictId;
		this.done = done;
	}

	@Override
	public void run() {
		Dictionary dict = Dictionary.find(DictionaryManager.dictionariesOf(manager), dictId);

		if (dict != null) {
			// Values are captured before the background runnable starts, so the loader receives
			// the dictionary's state at this moment.
			final File file = new File(dict.getDirectory(), "Main.props");
			final String name = dict.name;
			final String description = dict.description;
			final String sourceLanguage = dict.sourceLocale.getLanguage();
			final String targetLanguage = dict.targetLocale.getLanguage();

			TaskRunner.start(new Runnable() {
				@Override
				public void run() {
					final XmlDict xml = manager.getSettings().loadDictionary(file, false, name, description, sourceLanguage, targetLanguage, true);
					// A null result leaves the dictionary untouched and done is never run.
					if (xml != null) {
						DictionaryManager.postTaskOf(manager, new Runnable() {
							@Override
							public void run() {
								dict.name = xml.getStringOrDefault("Name", null);
								dict.description = xml.getStringOrDefault("Description", null);
								dict.sourceLocale = new Locale(xml.getStringOrDefault("SourceLanguage", null));
								dict.targetLocale = new Locale(xml.getStringOrDefault("TargetLanguage", null));
								XmlDict.save(file, dict.toProperties());

								if (done != null) {
									done.run();
								}
							}
						});
					}
				}
			}, "Properties Editor");
		} else {
			manager.onError("Dictionary not found.");
		}
	}
}
