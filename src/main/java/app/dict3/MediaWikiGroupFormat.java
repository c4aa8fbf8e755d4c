/*
 * Splits a grouped article with renderGroup and renders each entry as MediaWiki without showing
 * entry names.
 */
package app.dict3;

public class MediaWikiGroupFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return DictionaryFormat.renderGroup(article, renderContext, new MediaWikiFormat(), false);
    }
    public String getName() {
        return "MediaWikiGroup";
    }
}
