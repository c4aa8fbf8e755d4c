/*
 * Renders an article with renderPlainText, escaping it unless it already contains tags.
 */
package app.dict3;

public class TextFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return DictionaryFormat.renderPlainText(article);
    }
    public String getName() {
        return "Text";
    }
}
