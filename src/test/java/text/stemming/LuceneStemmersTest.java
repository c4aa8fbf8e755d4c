/*
 * LuceneStemmers.of wraps both a Snowball stemmer object and a method reference to a Lucene light
 * stemmer behind one stem call. The other cases pin each stemmer's own output, for instance "hau"
 * against "haus" for "häuser".
 */
package text.stemming;

import static org.junit.Assert.*;

import org.apache.lucene.analysis.de.GermanLightStemmer;
import org.junit.Test;
import org.tartarus.snowball.ext.EnglishStemmer;

public class LuceneStemmersTest {
	@Test
	public void everyKindOfLuceneStemmerServesAsAStemmer() {
		assertEquals("run", LuceneStemmers.of(new EnglishStemmer()).stem("running"));
		assertEquals("haus", LuceneStemmers.of(new GermanLightStemmer()::stem).stem("häuser"));
		assertEquals("hau", new LuceneStemmers.CaumannsGerman().stem("häuser"));
		assertEquals("cas", new LuceneStemmers.Brazilian().stem("casas"));
		assertEquals("knih", app.dict2.Stemmers.createStemmers("cs_CZ")[0].stem("knihy"));
	}
}
