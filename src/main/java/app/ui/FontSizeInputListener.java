/*
 * Validates a typed font size and, when it is accepted, stores it unquoted as the item's value.
 */
package app.ui;

import app.text2.TextHelper;

class FontSizeInputListener implements Listeners.StringCallback {
  final FontSizeChoiceListener sizeChoice;

  FontSizeInputListener(FontSizeChoiceListener sizeChoice) {
    this.sizeChoice = sizeChoice;
  }

  @Override
  public void onResult(String value) {
    if (value != null && value.length() != 0) {
      // An error appears only when acceptNameOf or the full digitsPattern match fails. A value
      // that passes both checks but fails TextHelper.isInteger is dropped with no error, and null
      // or empty input changes nothing.
      if (DictionaryScreen.acceptNameOf(sizeChoice.option.menu.screen, value) &&
          DictionaryScreen.digitsPattern.matcher(value).matches()) {
        if (TextHelper.isInteger(value)) {
          sizeChoice.item.value = value;
          DictionaryScreen.runDeferredV7(sizeChoice.option.menu.screen);
        }
      } else {
        sizeChoice.option.menu.screen.showError(sizeChoice.option.menu.screen.getString("fonts_enter_html_font_size_invalid"));
      }
    }
    // Runs on every path, so the fonts menu reopens even for empty input.
    DictionaryScreen.customizeFonts(sizeChoice.option.menu.screen);
  }
}
