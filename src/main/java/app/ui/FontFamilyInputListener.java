/*
 * Validates a typed font family and, when it is accepted, stores it in the chosen item quoted with
 * TextHelper.quote.
 */
package app.ui;

import app.text2.TextHelper;

class FontFamilyInputListener implements Listeners.StringCallback {
  final FontFamilyChoiceListener choice;

  FontFamilyInputListener(FontFamilyChoiceListener choice) {
    this.choice = choice;
  }

  @Override
  public void onResult(String value) {
    if (value != null && value.length() != 0) {
      // Both checks must pass: acceptNameOf, and lineBreakPattern matching the whole value, since
      // matches() needs a full-string match. A null or empty value skips validation and shows no
      // error.
      if (DictionaryScreen.acceptNameOf(choice.option.menu.screen, value) &&
          DictionaryScreen.lineBreakPattern.matcher(value).matches()) {
        choice.item.value = TextHelper.quote(value);
        DictionaryScreen.runDeferredV7(choice.option.menu.screen);
      } else {
        choice.option.menu.screen.showError(choice.option.menu.screen.getString("fonts_enter_html_font_family_invalid"));
      }
    }
    // Runs on every path, including empty or invalid input, so the fonts menu always reopens.
    DictionaryScreen.customizeFonts(choice.option.menu.screen);
  }
}
