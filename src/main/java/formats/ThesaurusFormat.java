package formats;

import java.io.File;

import app.dictionary.formats.DictionaryFormat;

/**
 * Thesaurus files (a .dat file of synonyms with its .idx index beside it, as in th_en_US.dat),
 * whose entries and synonyms are in one language.
 */
public class ThesaurusFormat {
	public boolean matches(File file) {
		return DictionaryFormat.hasSuffix(file, new String[]{".dat"}) && DictionaryFormat.hasSiblingWithSuffix(file, new String[]{".idx"});
	}
}
