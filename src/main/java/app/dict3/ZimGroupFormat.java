/*
 * Splits a grouped article with renderGroup and renders each entry as ZIM without entry names.
 */
package app.dict3;

public class ZimGroupFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return DictionaryFormat.renderGroup(article, renderContext, new ZimFormat(), false);
    }

    public String getName() {
        return "ZIMGroup";
    }
}
