package app.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher of an emoji-capable {@link EditText}. Emoji spans come from EmojiCompat, which nothing
 * configures in this build, so typed text needs no processing: the watcher keeps only its state.
 */
final class EmojiTextWatcher implements TextWatcher {
    private boolean enabled;

    EmojiTextWatcher(EditText editText, boolean enabled) {
        this.enabled = enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
