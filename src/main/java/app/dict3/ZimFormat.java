/*
 * Makes sure a ZIM article shows its headword as an h1 title, then passes the result through
 * sanitize and renderPlainText.
 */
package app.dict3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wiki.markup.HtmlEscaper;

public class ZimFormat extends DictionaryFormat {

    @Override
    public String render(String headword, String article, RenderContext renderContext) {
        StringBuilder result = new StringBuilder();
        String openTag = "<h1>";
        String closeTag = "</h1>";
        // The headword is quoted literally and matched case-insensitively anywhere inside an
        // existing h1, so an article titled Apple Pie keeps its own title for the headword apple.
        String namePattern = "<h1[^<>]*?>" + "(.*?)" + Pattern.quote(headword) + "(.*?)" + closeTag;
        Matcher matcher = Pattern.compile(namePattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(article);
        if (matcher.find()) {
            result.append(article);
        }
        else {
            String header = openTag + headword + closeTag;
            String mOpenTag = "<div class=\"zim_content\">";
            // Otherwise the new h1 goes right after the opening tag of the first zim_content div,
            // or at the very front when there is none.
            int insertionPoint = article.indexOf(mOpenTag);
            if (insertionPoint != -1) {
                int cursor = insertionPoint + mOpenTag.length();
                result.append(article, 0, cursor);
                result.append(header);
                result.append(article.substring(cursor));
            }
            else {
                result.append(header);
                result.append(article);
            }
        }
        return DictionaryFormat.renderPlainText(HtmlEscaper.sanitize(result.toString()));
    }

    public String getName() {
        return "ZIM";
    }
}
