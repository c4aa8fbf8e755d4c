/*
 * Splits a grouped article with renderGroup and renders each entry as XDXF without showing entry
 * names.
 */
package app.dict3;

public class XdxfGroupFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return DictionaryFormat.renderGroup(article, renderContext, new XdxfFormat(), false);
    }
    public String getName() {
        return "XDXFGroup";
    }
}
