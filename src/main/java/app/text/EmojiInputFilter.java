package app.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Input filter of an emoji-capable text view. Emoji spans come from EmojiCompat, which nothing
 * configures in this build, so it accepts every input as it is.
 */
final class EmojiInputFilter implements InputFilter {
    EmojiInputFilter(TextView textView) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
