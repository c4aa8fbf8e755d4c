/*
 * Writes a tiny affix file with one suffix rule S that adds "s", plus a dictionary of two words
 * carrying that flag, and loads both into Hunspell. Spelling, suggestions and stems are then asked
 * by passing the same .aff file as the key. After unload, those calls answer false and an empty
 * array.
 */
package app.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HunspellTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void spellsSuggestsAndStemsFromAffAndDic() throws Exception {
		File aff = folder.newFile("en_XX.aff");
		File dic = folder.newFile("en_XX.dic");
		// "SFX S Y 1" declares one suffix rule for flag S. The rule strips nothing (0) and adds s
		// in any context (.), so cat/S also accepts cats.
		Files.write(aff.toPath(), "SET UTF-8\nTRY aeioucdgst\n\nSFX S Y 1\nSFX S 0 s .\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dic.toPath(), "2\ncat/S\ndog/S\n".getBytes(StandardCharsets.UTF_8));

		Hunspell hunspell = new Hunspell();
		hunspell.load(aff, dic);
		assertTrue(hunspell.isCorrect(aff, "cats"));
		assertFalse(hunspell.isCorrect(aff, "cta"));
		assertTrue(Arrays.asList(hunspell.suggest(aff, "cta")).contains("cat"));
		// lookup gives the stem: "dogs" reduces to "dog" through the S suffix.
		assertEquals(Arrays.asList("dog"), Arrays.asList(hunspell.lookup(aff, "dogs")));

		hunspell.unload(aff);
		assertFalse(hunspell.isCorrect(aff, "cats"));
		assertEquals(0, hunspell.suggest(aff, "cta").length);
	}
}
