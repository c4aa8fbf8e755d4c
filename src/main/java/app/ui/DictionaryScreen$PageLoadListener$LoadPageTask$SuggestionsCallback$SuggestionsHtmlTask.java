/*
 * Builds an HTML block of spelling suggestions and adds it to the screen's instance element, then
 * stores the owner's id on the screen. A null list adds no HTML. An empty list adds a centered
 * no-suggestions note.
 */
package app.ui;

import util.Strings;
import wiki.markup.HtmlEscaper;

class SuggestionsHtmlTask implements Runnable {
    final SuggestionsCallback owner;
    final String[] items;

    SuggestionsHtmlTask(SuggestionsCallback owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        if (items != null) {
            StringBuilder html = new StringBuilder();
            html.append("<br>");
            if (items.length != 0) {
                html.append("<div style='text-align: center;'>");
                html.append(HtmlEscaper.escape(owner.loadTask.listener.screen.getString("hunspell_spelling_suggestions")));
                html.append("</div>");
                // Each suggestion becomes a centered link whose href is a random fragment and
                // whose click handler calls fora_click with the word, then returns false.
                for (String item : items) {
                    html.append("<div style='text-align: center;'>");
                    html.append("<a href=\"#");
                    html.append(owner.loadTask.listener.screen.getRandom().nextInt(Integer.MAX_VALUE));
                    html.append("\" onclick=\"fora_click(event,'");
                    // Each context gets its own escaping: JavaScript escaping for the quoted
                    // onclick argument, HTML escaping for the visible link text.
                    html.append(Strings.escapeJs(item));
                    html.append("'); return false;\">");
                    html.append(HtmlEscaper.escape(item));
                    html.append("</a>");
                    html.append("</div>");
                }
            } else {
                html.append("<div style='text-align: center;'>");
                html.append(HtmlEscaper.escape(owner.loadTask.listener.screen.getString("hunspell_no_spelling_suggestions")));
                html.append("</div>");
            }
                owner.loadTask.listener.screen.addElement2(
                    owner.loadTask.listener.screen.getInstanceId(),
                    html.toString()
                );
        }
        // Runs even when the list is null.
        DictionaryScreen.setDictId(owner.loadTask.listener.screen, owner.id);
    }
}
