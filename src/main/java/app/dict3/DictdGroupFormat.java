package app.dict3;

/**
 * Format for rendering group data from DICTD articles.
 */
public class DictdGroupFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String text, RenderContext context) {
        return renderGroup(text, context, new DictdFormat(), false);
    }

    public String getName() {
        return "DICTDGroup";
    }
}
