package app.dict3;

import static org.junit.Assert.*;

import org.junit.Test;

import app.dict2.TextBlock;

public class DictionaryFormatTest {
	private static final RenderContext CONTEXT = new RenderContext() {
		@Override public String formatHeadword(String headword) { return "<b>" + headword + "</b>"; }
		@Override public String getOpenMarkup() { return "<i>"; }
		@Override public String getCloseMarkup() { return "</i>"; }
	};

	@Test
	public void articlesRenderToHtmlByTheirContentFormat() {
		assertEquals("<div><b>cat</b><br>feline</div>",
				DictionaryFormat.forName("TextGroup").render("cat", TextBlock.serialize("cat", "feline"), CONTEXT));
		String dsl = DictionaryFormat.forName("DSLGroup").render("house",
				TextBlock.serialize("house", "house\n\t[m1][trn]\u0434\u043e\u043c[/trn] <<home>>[/m]\n"), CONTEXT);
		assertTrue(dsl, dsl.startsWith("<div><div><i>house</i><br>"));
		assertTrue(dsl, dsl.endsWith("<span class='article_translation'>\u0434\u043e\u043c</span> <a href=\"word://home\">home</a></div></div>"));
		assertEquals("<div><div><div><i>apple</i></div> <span class='article_transcription'>'\u00e6pl</span> <div class='article_example'>an apple a day</div></div></div>",
				DictionaryFormat.forName("XDXFGroup").render("apple",
						TextBlock.serialize("apple", "<ar><k>apple</k> <tr>'\u00e6pl</tr> <ex>an apple a day</ex></ar>"), CONTEXT));
		assertTrue(DictionaryFormat.forName("NoSuchFormat") instanceof TextFormat);
	}
}
