package app.ui;

import app.dict2.LanguageInfo;
import app.text2.TextHelper;
import com.cyrezo.fora.kernel.FDLibrary;
import locale.Language;
import util.Strings;
import wiki.markup.HtmlEscaper;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Builds the statistics page as HTML from a LanguageInfo and shows it in a message dialog.
 */
class StatisticsHtmlTask implements Runnable {

    final StatisticsCallback owner;

    final LanguageInfo info;

    StatisticsHtmlTask(StatisticsCallback owner, LanguageInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        StringBuilder page;
        // The article total sums ranks, the same values shown per row in the articles column.
        int totalArticles = 0;
        for (int i = 0; i < info.ranks.length; i++) {
            totalArticles += info.ranks[i];
        }
        // The size total spans dictionary positions and Hunspell extraPositions, so percentages in
        // both tables share one base. With positions {300, 100} and extraPositions {100}, the base
        // is 500 and the first row is 300 of 500.
        long totalSize = 0L;
        for (int i = 0; i < info.positions.length; i++) {
            totalSize += info.positions[i];
        }
        for (int i = 0; i < info.extraPositions.length; i++) {
            totalSize += info.extraPositions[i];
        }
        page = new StringBuilder();
        // Text placed in cells goes through HtmlEscaper.escape; only the literal markup is left
        // unescaped.
        page.append("<table class=\"stats border_light result_center\">");
        page.append("<tr>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_name")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_description")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_source")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_target")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_full_text_search")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_volumes")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_articles")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_size")));
        page.append("</td>");
        page.append("<td class=\"stats_head_cell border\">");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_percent_size")));
        page.append("</td>");
        page.append("</tr>");
        // One row per entry of sizes. The other per-dictionary arrays are read at the same index,
        // so none may be shorter than sizes.
        for (int i = 0; i < info.sizes.length; ++i) {
            page.append("<tr>");
            page.append("<td class=\"stats_cell border_light\">");
            // The cell shows a shortened name (TextHelper.truncate with limit 16); the button
            // below carries the full short name.
            page.append(HtmlEscaper.escape(TextHelper.truncate(info.shortNames[i], 16, false)));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append("<center><button onclick=\"send('msg://");
            page.append(Strings.encode64(info.shortNames[i]));
            page.append(",");
            page.append(Strings.encode64(info.longNames[i]));
            page.append("');\">");
            page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_view")));
            page.append("</button></center>");
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append(HtmlEscaper.escape(Language.nativeNameOf(info.locales[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // A dictionary without a fallback locale shows "-".
            page.append(HtmlEscaper.escape(
                    info.fallbackLocales[i] != null ? Language.nativeNameOf(info.fallbackLocales[i]) : "-"));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append("<center><input type='checkbox' name=''");
            page.append(!info.enabledFlags[i] ? " checked='checked'" : "");
            page.append("/></center>");
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // NumberFormat.getInstance() formats counts with the default locale's digit grouping.
            page.append(HtmlEscaper.escape(NumberFormat.getInstance().format(info.orders[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append(HtmlEscaper.escape(NumberFormat.getInstance().format(info.ranks[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append(HtmlEscaper.escape(FDLibrary.formatSize(info.positions[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // Percentages use the combined total, not the dictionaries' own sum.
            page.append(HtmlEscaper.escape(FDLibrary.percentage(info.positions[i], totalSize)));
            page.append("</td>");
            page.append("</tr>");
        }
        page.append("</table>");
        page.append("<br>");
        // The Hunspell table appears only when tags is non-empty. Its rows read aliases and
        // extraPositions at the tag's index.
        if (info.tags.length != 0) {
            page.append("<table class=\"border_light result_center\">");
            page.append("<tr>");
            page.append("<td class=\"stats_head_cell border\">");
            page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_name")));
            page.append("</td>");
            page.append("<td class=\"stats_head_cell border\">");
            page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_hunspell_language")));
            page.append("</td>");
            page.append("<td class=\"stats_head_cell border\">");
            page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_size")));
            page.append("</td>");
            page.append("<td class=\"stats_head_cell border\">");
            page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_percent_size")));
            page.append("</td>");
            page.append("</tr>");
            for (int i = 0; i < info.tags.length; ++i) {
                page.append("<tr>");
                page.append("<td class=\"stats_cell border_light\">");
                page.append(HtmlEscaper.escape(info.tags[i]));
                page.append("</td>");
                page.append("<td class=\"stats_cell border_light\">");
                // Each alias is used as a language code for a Locale, which supplies the native
                // name.
                page.append(HtmlEscaper.escape(Language.nativeNameOf(new Locale(info.aliases[i]))));
                page.append("</td>");
                page.append("<td class=\"stats_cell border_light\">");
                page.append(HtmlEscaper.escape(FDLibrary.formatSize(info.extraPositions[i])));
                page.append("</td>");
                page.append("<td class=\"stats_cell border_light\">");
                page.append(HtmlEscaper.escape(FDLibrary.percentage(info.extraPositions[i], totalSize)));
                page.append("</td>");
                page.append("</tr>");
            }
            page.append("</table>");
            page.append("<br>");
        }
        page.append("<div>");
        // The dictionary count is sizes.length; both totals are formatted as in the rows.
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getFormattedString(
                "option_statistics_dictionaries", -1, info.sizes.length)));
        page.append("<br>");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getFormattedString(
                "option_statistics_total_articles", -1, NumberFormat.getInstance().format(totalArticles))));
        page.append("<br>");
        String formattedTotal = FDLibrary.formatSize(totalSize);
        page.append(HtmlEscaper.escape(
            this.owner.listener.screen.getFormattedString("option_statistics_total_size", -1, formattedTotal)));
        page.append("</div>");
        this.owner.listener.screen.showMessage(DictionaryScreen.optionStatistics,
                page.toString(), DictionaryScreen.dialogOk, "Message", "hideMessage");
    }
}
