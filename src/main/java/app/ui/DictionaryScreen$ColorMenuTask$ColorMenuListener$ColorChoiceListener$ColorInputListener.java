/*
 * Takes typed color text and removes all whitespace (" a b" becomes "ab"). If the screen accepts
 * the result, it is stored on the chosen button and the change is signalled; otherwise an
 * invalid-color error is shown.
 */
package app.ui;

class ColorInputListener implements Listeners.StringCallback {
    final ColorChoiceListener choice;

    ColorInputListener(ColorChoiceListener choice) {
        this.choice = choice;
    }

    @Override
    public void onResult(String res) {
        final DictionaryScreen screen = choice.menu.task.screen;
        if (res != null && res.length() != 0) {
            String normalized = res.replaceAll("\\s+", "");
            if (screen.isValidQuery(normalized)) {
                choice.button.value = normalized;
                screen.onColorsChanged();
            } else {
                screen.showError(screen.getString("colors_enter_html_color_invalid"));
            }
        }
        // Reached on every path, including null or empty input.
        screen.operationFailureTitle();
    }
}
