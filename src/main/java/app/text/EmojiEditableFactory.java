package app.text;

import android.text.Editable;

/**
 * The editable factory that emoji-capable text views share; its editables are the platform's.
 */
final class EmojiEditableFactory extends Editable.Factory {
    private static final EmojiEditableFactory INSTANCE = new EmojiEditableFactory();

    private EmojiEditableFactory() {
    }

    public static Editable.Factory getInstance() {
        return INSTANCE;
    }
}
