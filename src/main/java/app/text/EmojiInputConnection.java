package app.text;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

/**
 * Input connection of an emoji-capable text view: it passes every call to the keyboard's
 * connection, since without a configured EmojiCompat the text holds no emoji spans.
 */
final class EmojiInputConnection extends InputConnectionWrapper {

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo outAttrs) {
        super(inputConnection, false);
    }
}
