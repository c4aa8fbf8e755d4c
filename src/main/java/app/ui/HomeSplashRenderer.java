/*
 * Builds the home splash page in the display and then hands off to HomeFinishRunner. It adds label
 * entries to the frame, passes localized strings to the page script as base64 text and nests
 * containers. It then inserts a header with the app name, version, and dictionary and article
 * counts from the LanguageInfo, plus a free-edition notice when saving is unsupported. Finally it
 * starts search, applies the theme, posts ClearHistoryRunnable, compares the last URL with the
 * current path, and runs the finish step at once or one second later when paused.
 */
package app.ui;

import util.Strings;
import wiki.markup.HtmlEscaper;

import java.text.NumberFormat;

class HomeSplashRenderer implements Runnable {

    final HomeRefreshRunner refresh;

    /** Constructor. */
    HomeSplashRenderer(HomeRefreshRunner refresh) {
        this.refresh = refresh;
    }

    public void run() {
        DictionaryScreen screen = refresh.load.state.screen;
        // Indices 1 to 5 inclusive are added, so the labels array needs at least six entries;
        // index 0 is not added here.
        for (int i = 1; i <= 5; i++) {
            screen.addElement2(DictionaryScreen.getFrameId(screen), DictionaryScreen.getLabelsA(screen)[i]);
        }
        // Each string is base64-encoded before being placed inside single-quoted script text. The
        // base64 alphabet has no quotes or line breaks, so the localized text cannot end the
        // literal early; decode64 on the page turns it back into text.
        screen.runDisplayScript(screen, "STRING_STOP = decode64('" + Strings.encode64(DictionaryScreen.buttonStop) + "');");
        DictionaryScreen.runDisplayScript(screen, "STRING_STOPPING = decode64('" + Strings.encode64(DictionaryScreen.stoppingLabel) + "');");
        DictionaryScreen.runDisplayScript(screen, "STRING_NOT_FOUND = decode64('" + Strings.encode64(DictionaryScreen.notFoundMessage) + "');");
        DictionaryScreen.runDisplayScript(screen, "STRING_SELECT_ONE_OR_NONE = decode64('" + Strings.encode64(DictionaryScreen.selectOneOrNone) + "');");
        DictionaryScreen.runDisplayScript(screen, "document.body.setAttribute('popup-data','" + Strings.encode64(DictionaryScreen.getLabelsA(screen)[5]) + "');");
        screen.hideList2();
        // The frame token and instance containers go into the frame first, because the header
        // below is added to the instance container and the bridge container follows it.
        screen.addContainer(DictionaryScreen.getFrameId(screen), DictionaryScreen.getFrameToken(screen));
        screen.addContainer(DictionaryScreen.getFrameId(screen), DictionaryScreen.getInstanceId(screen));
        StringBuilder div = new StringBuilder();
        div.append("<div class=\"header ").append(DictionaryScreen.getBorderStyle(false)).append("\">");
        div.append("<center style=\"padding: 3px;\">");
        div.append("<div style=\"font-size: 1.1em; padding: 1px;\"><b>").append("Alpus").append("</b></div>");
        div.append("<div>").append(HtmlEscaper.escape(screen.getFormattedString("ui_version", -1, AppVersion.formatVersion(true)))).append("</div>");
        div.append("</center>");
        StringBuilder div2 = new StringBuilder();
        div2.append("<center>");
        // Each count is passed twice: as the second argument, where most other calls pass -1, and
        // as the value shown. The article count is also formatted with the default locale's
        // grouping; for example, 1234567 becomes 1,234,567 in an English locale.
        div2.append("<div>").append(screen.getFormattedString("splash_info_dicts", refresh.load.info.enabledCount, refresh.load.info.enabledCount)).append("</div>");
        div2.append("<div>").append(screen.getFormattedString("splash_info_articles", refresh.load.info.articleCount, NumberFormat.getInstance().format(refresh.load.info.articleCount))).append("</div>");
        div2.append("</center>");
        div.append(div2);
        if (!screen.hasSaveSupport()) {
            StringBuilder div3 = new StringBuilder();
            div3.append("<center style=\"padding-top: 5px;\">");
            div3.append("<div><b>").append(HtmlEscaper.escape(screen.getString("free_edition_title"))).append("</b></div>");
            div3.append("<div>").append(HtmlEscaper.escape(screen.getFormattedString("free_edition_message", -1,5))).append("</div>");
            div3.append("<div><button onclick=\"send('nav://licensing');\">").append(HtmlEscaper.escape(screen.getString("free_edition_button_text"))).append("</button></div>");
            div3.append("</center>");
            div.append(div3);
        }
        // div4 is the same builder as div, so this closes the header div opened at the start,
        // after the optional free-edition block.
        StringBuilder div4 = div;
        div4.append("</div>");
        screen.addElement2(DictionaryScreen.getInstanceId(screen), div.toString());
        screen.addContainer(DictionaryScreen.getInstanceId(screen), DictionaryScreen.getBridgeId(screen));
        DictionaryScreen.initSearch(screen);
        // Night mode is on only when the settings ask for it and the host can apply it.
        DictionaryScreen.setReloadNeeded(screen, screen.host.applyTheme(DictionaryScreen.getResultCache(screen).nightMode) && DictionaryScreen.getResultCache(screen).nightMode);
        screen.runOnUi(new ClearHistoryRunnable(this));
        // On the first visit the current path is stored as the last URL. On later visits, if the
        // current path still equals it, navigation runs with an empty target.
        if (DictionaryScreen.getLastUrl(screen) != null) {
            if (DictionaryScreen.getCurrentPath(screen).equals(DictionaryScreen.getLastUrl(screen))) {
                DictionaryScreen.runNavigation(screen, "");
            }
        }
        else {
            DictionaryScreen.setLastUrl(screen, DictionaryScreen.getCurrentPath(screen));
        }
        Runnable finish = new HomeFinishRunner(this);
        // When paused, wrapping is turned off, the history-cleared notice is shown and the finish
        // step waits 1000 ms; otherwise it runs directly within this call.
        if (DictionaryScreen.isPaused(screen)) {
            DictionaryScreen.setWrapEnabled(screen, false);
            screen.showError(screen.getString("browse_history_cleared"));
            screen.runDelayed(finish, 1000L);
        }
        else {
            finish.run();
        }
    }

}
