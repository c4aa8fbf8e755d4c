package app.dict3;

/**
 * Format for rendering group data from DSL articles.
 */
public class DslGroupFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String text, RenderContext context) {
        return renderGroup(text, context, new DslFormat(), false);
    }

    public String getName() {
        return "DSLGroup";
    }
}
