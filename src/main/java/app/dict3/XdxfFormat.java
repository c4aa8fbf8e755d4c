/*
 * Renders an XDXF article by running a new XdxfRenderTask over it; the static renderArticle also
 * serves StarDictFormat for its x and n types.
 */
package app.dict3;

public class XdxfFormat extends DictionaryFormat {
    public static String renderArticle(String article, RenderContext renderContext) {
        return (new XdxfRenderTask(article, renderContext)).execute();
    }
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        return renderArticle(article, renderContext);
    }
    public String getName() {
        return "XDXF";
    }
}
