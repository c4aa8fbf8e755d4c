/*
 * Renders a grouped StarDict article entry by entry with a StarDictFormat of the same type,
 * showing entry names for every type except x. getName rebuilds StarDictGroup- plus the type
 * character, which forName reads back at index 14.
 */
package app.dict3;

public class StarDictGroupFormat extends DictionaryFormat {
    public int type;
    public StarDictGroupFormat(int type) {
        this.type = type;
    }
    public StarDictGroupFormat(String name) {
        this.type = name.substring(14).charAt(0);
    }
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return DictionaryFormat.renderGroup(article, renderContext, new StarDictFormat(type), type != 'x');
    }
    public String getName() {
        return "StarDictGroup-" + (char) type;
    }
}
