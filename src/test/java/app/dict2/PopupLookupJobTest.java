package app.dict2;

import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The popup of a word tapped twice in an article, on a dictionary imported as the file chooser
 * hands it on in the same run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class PopupLookupJobTest
{
	/** Looks apple up, then double-taps the last word of its article: the popup shows apricot's article. */
	@Test public void popupFindsAWordOfAnImportedDictionary() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("fruit.txt", "apple\ta fruit much like an apricot\napricot\ta small orange fruit\n"));
		final Start.RecordingWebView web = Shadow.extract(engine.activity.webView);
		web.scripts.clear();
		// Enter in the search box (scripts-base.js).
		engine.send("InputSubmitapple");
		EngineHarness.idle(() -> engine.scripts().contains("linkify("), 10000);
		final Matcher word = Pattern.compile("much like an (\\w+)</div>").matcher(engine.scripts());
		assertTrue(engine.scripts(), word.find());
		web.scripts.clear();
		// A double tap on that word: showPopup (scripts.js) sends it with the time as the popup's id.
		engine.send("popup://lookup://" + System.currentTimeMillis() + "," + word.group(1));
		EngineHarness.idle(() -> engine.scripts().contains("a small orange fruit") || engine.scripts().contains("Not found"), 10000);
		assertTrue(engine.scripts(), engine.scripts().contains("a small orange fruit"));
	}
}
