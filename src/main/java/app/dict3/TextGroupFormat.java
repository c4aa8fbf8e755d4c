/*
 * Splits a grouped article with renderGroup and renders each entry as plain text under its
 * formatted name.
 */
package app.dict3;

public class TextGroupFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return DictionaryFormat.renderGroup(article, renderContext, new TextFormat(), true);
    }
    public String getName() {
        return "TextGroup";
    }
}
