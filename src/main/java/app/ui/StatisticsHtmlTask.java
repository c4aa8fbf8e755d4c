/*
 * Builds the statistics page as one HTML string and shows it in a message dialog. It first
 * computes an article total and a size total, then writes a dictionary table with one row per ids
 * entry, an optional table for Hunspell files, and a summary block. The LanguageInfo arrays are
 * read by a shared index. Every per-dictionary array must therefore be at least as long as ids,
 * and hunspellLanguages and hunspellSizes at least as long as hunspellNames.
 */
package app.ui;

import app.dict2.LanguageInfo;
import app.text2.TextHelper;
import com.cyrezo.fora.kernel.FDLibrary;
import locale.Language;
import util.Strings;
import wiki.markup.HtmlEscaper;

import java.text.NumberFormat;
import java.util.Locale;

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
        // The article total sums articleCounts, the same values shown per row in the articles column.
        int totalArticles = 0;
        for (int i = 0; i < info.articleCounts.length; i++) {
            totalArticles += info.articleCounts[i];
        }
        // The size total spans dictionary sizes and hunspellSizes, so percentages in
        // both tables share one base. With sizes {300, 100} and hunspellSizes {100}, the base
        // is 500 and the first row is 300 of 500.
        long totalSize = 0L;
        for (int i = 0; i < info.sizes.length; i++) {
            totalSize += info.sizes[i];
        }
        for (int i = 0; i < info.hunspellSizes.length; i++) {
            totalSize += info.hunspellSizes[i];
        }
        page = new StringBuilder();
        // The header cells must follow the same column order as the cells written in the row loop:
        // name, description, source, target, full text, volumes, articles, size and percent. Each
        // label is a localized string passed through HtmlEscaper.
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
        // The row count follows ids.length, and each array is read at the same i.
        for (int i = 0; i < info.ids.length; ++i) {
            page.append("<tr>");
            page.append("<td class=\"stats_cell border_light\">");
            // The displayed name is truncated to 16 before escaping, while the button below
            // carries the full name.
            page.append(HtmlEscaper.escape(TextHelper.truncate(info.names[i], 16, false)));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append("<center><button onclick=\"send('msg://");
            page.append(Strings.encode64(info.names[i]));
            page.append(",");
            page.append(Strings.encode64(info.descriptions[i]));
            page.append("');\">");
            page.append(HtmlEscaper.escape(this.owner.listener.screen.getString("option_statistics_view")));
            page.append("</button></center>");
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append(HtmlEscaper.escape(Language.nativeNameOf(info.sourceLocales[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // A null target locale is shown as "-"; the source locale gets no such check and is
            // always looked up.
            page.append(HtmlEscaper.escape(
                    info.targetLocales[i] != null ? Language.nativeNameOf(info.targetLocales[i]) : "-"));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // The checkbox is checked when withoutFullText is false for this row; its name
            // attribute is empty.
            page.append("<center><input type='checkbox' name=''");
            page.append(!info.withoutFullText[i] ? " checked='checked'" : "");
            page.append("/></center>");
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // NumberFormat.getInstance() formats counts with the default locale's grouping, so
            // 12345 may appear as 12,345 or 12.345.
            page.append(HtmlEscaper.escape(NumberFormat.getInstance().format(info.volumeCounts[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append(HtmlEscaper.escape(NumberFormat.getInstance().format(info.articleCounts[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            page.append(HtmlEscaper.escape(FDLibrary.formatSize(info.sizes[i])));
            page.append("</td>");
            page.append("<td class=\"stats_cell border_light\">");
            // The share is taken against totalSize, which includes Hunspell sizes, so the
            // dictionary rows alone add up to less than the whole whenever any Hunspell size is
            // non-zero.
            page.append(HtmlEscaper.escape(FDLibrary.percentage(info.sizes[i], totalSize)));
            page.append("</td>");
            page.append("</tr>");
        }
        // A line break follows each table to separate it from the next block.
        page.append("</table>");
        page.append("<br>");
        // The Hunspell table appears only when hunspellNames is non-empty. Its rows read
        // hunspellLanguages and hunspellSizes at the name's index.
        if (info.hunspellNames.length != 0) {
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
            for (int i = 0; i < info.hunspellNames.length; ++i) {
                page.append("<tr>");
                page.append("<td class=\"stats_cell border_light\">");
                page.append(HtmlEscaper.escape(info.hunspellNames[i]));
                page.append("</td>");
                page.append("<td class=\"stats_cell border_light\">");
                // Each Hunspell language string is wrapped in a new Locale before the native-name
                // lookup, whereas dictionary locales are passed as they are held.
                page.append(HtmlEscaper.escape(Language.nativeNameOf(new Locale(info.hunspellLanguages[i]))));
                page.append("</td>");
                page.append("<td class=\"stats_cell border_light\">");
                page.append(HtmlEscaper.escape(FDLibrary.formatSize(info.hunspellSizes[i])));
                page.append("</td>");
                page.append("<td class=\"stats_cell border_light\">");
                // The same totalSize base as the dictionary table, so shares in both tables add up
                // together.
                page.append(HtmlEscaper.escape(FDLibrary.percentage(info.hunspellSizes[i], totalSize)));
                page.append("</td>");
                page.append("</tr>");
            }
            page.append("</table>");
            page.append("<br>");
        }
        page.append("<div>");
        // The dictionary count is ids.length and does not include Hunspell entries, while the
        // total size below does include them.
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getFormattedString(
                "option_statistics_dictionaries", -1, info.ids.length)));
        page.append("<br>");
        page.append(HtmlEscaper.escape(this.owner.listener.screen.getFormattedString(
                "option_statistics_total_articles", -1, NumberFormat.getInstance().format(totalArticles))));
        page.append("<br>");
        // Total size uses the same FDLibrary.formatSize as the size cells, so rows and total read
        // in the same units.
        String formattedTotal = FDLibrary.formatSize(totalSize);
        page.append(HtmlEscaper.escape(
            this.owner.listener.screen.getFormattedString("option_statistics_total_size", -1, formattedTotal)));
        page.append("</div>");
        // Labels, names and counts are escaped while the table tags are written literally, so only
        // this method's own markup shapes the page.
        this.owner.listener.screen.showMessage(DictionaryScreen.optionStatistics,
                page.toString(), DictionaryScreen.dialogOk, "Message", "hideMessage");
    }
}
