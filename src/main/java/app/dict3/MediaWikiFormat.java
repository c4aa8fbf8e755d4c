/*
 * Uses the HTML that XmlDumpImporter.extractHtml pulls from the article, and renders the article
 * as wiki markup only when that returns null.
 */
package app.dict3;

import app.dict.importer.XmlDumpImporter;
import wiki.markup.WikiMarkup;

public class MediaWikiFormat extends DictionaryFormat {
    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        String html = XmlDumpImporter.extractHtml(article);
        return (html != null) ? html : WikiMarkup.renderArticle(article, renderContext);
    }
    public String getName() {
        return "MediaWiki";
    }
}
