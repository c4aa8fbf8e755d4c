package app.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;

import org.apache.lucene.analysis.hunspell.Dictionary;
import org.apache.lucene.analysis.hunspell.SortingStrategy;

/**
 * Spell checking, suggestions and stems from Hunspell dictionaries, done by Lucene's hunspell
 * package. A dictionary is loaded from its .aff and .dic files and is named by its .aff file in
 * every later call; calls on a file that is not loaded find nothing.
 */
public class Hunspell {
	private final HashMap<File, org.apache.lucene.analysis.hunspell.Hunspell> loaded = new HashMap<File, org.apache.lucene.analysis.hunspell.Hunspell>();

	public synchronized void load(File affixFile, File dicFile) throws IOException, ParseException {
		try (InputStream affix = new FileInputStream(affixFile); InputStream words = new FileInputStream(dicFile)) {
			Dictionary dictionary = new Dictionary(affix, Collections.singletonList(words), false, SortingStrategy.inMemory());
			loaded.put(affixFile, new org.apache.lucene.analysis.hunspell.Hunspell(dictionary));
		}
	}

	public synchronized void unload(File affixFile) {
		loaded.remove(affixFile);
	}

	public synchronized boolean isCorrect(File affixFile, String word) {
		org.apache.lucene.analysis.hunspell.Hunspell speller = loaded.get(affixFile);
		return speller != null && speller.spell(word);
	}

	public synchronized String[] suggest(File affixFile, String word) {
		org.apache.lucene.analysis.hunspell.Hunspell speller = loaded.get(affixFile);
		return speller == null ? new String[0] : speller.suggest(word).toArray(new String[0]);
	}

	/**
	 * Returns the dictionary forms (stems) of the word.
	 */
	public synchronized String[] lookup(File affixFile, String word) {
		org.apache.lucene.analysis.hunspell.Hunspell speller = loaded.get(affixFile);
		return speller == null ? new String[0] : speller.getRoots(word).toArray(new String[0]);
	}
}
