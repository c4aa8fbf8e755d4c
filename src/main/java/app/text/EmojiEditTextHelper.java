package app.text;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Helper for {@link EditText} to enable emoji rendering and ensure emoji
 * interop with keyboards.
 */
public final class EmojiEditTextHelper {

    private final HelperDelegate delegate;

    private int maxLength = Integer.MAX_VALUE;
    private int minLength = 0;

    /**
     * Wraps created InputConnections and KeyListeners of the EditText so that they work
     * well with emojis.
     *
     * @param editText  EditText to attach
     * @param enabled   indicates the default enabled state of emoji rendering
     */
    public EmojiEditTextHelper(EditText editText, boolean enabled) {
        support.Preconditions.checkNotNull(editText, "editText cannot be null");
        // The watcher and editable factory are registered right away, so each EditText should get
        // only one helper or the watcher is added twice.
        delegate = new EnabledDelegate(editText, enabled);
    }

    /**
     * Call this to wrap the KeyListener created for use in this TextView.
     *
     * @param keyListener   keyListener for the TextView
     * @return              an emoji capable KeyListener
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return delegate.wrapKeyListener(keyListener);
    }

    /**
     * Call this to wrap the InputConnection created for use in this TextView.
     *
     * @param inputConnection   InputConnection created, may be null
     * @param outAttrs          EditorInfo passed to the wrapping InputConnection
     * @return an EmojiCapable InputConnection
     */
    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        // A null connection is returned as null and never reaches the delegate.
        if (inputConnection == null) {
            return null;
        }
        return delegate.wrapInputConnection(inputConnection, outAttrs);
    }

    /**
     * Sets whether the new emoji should be rendered with the current TextView instance.
     *
     * @param enabled whether emoji rendering is enabled
     */
    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    abstract static class HelperDelegate {

        /**
         * @see EmojiEditTextHelper#wrapInputConnection(InputConnection, EditorInfo)
         */
        abstract InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo outAttrs);

        /**
         * @see EmojiEditTextHelper#wrapKeyListener(KeyListener)
         */
        abstract KeyListener wrapKeyListener(KeyListener listener);

        /** @see EmojiEditTextHelper#setEnabled(boolean) */
        abstract void setEnabled(boolean enabled);
    }

    /**
     * Default delegate used when Emoji is enabled.
     */
    private static class EnabledDelegate extends HelperDelegate {
        private final EditText editText;
        private final EmojiTextWatcher mTextWatcher;

        EnabledDelegate(EditText editText, boolean enabled) {
            this.editText = editText;
            mTextWatcher = new EmojiTextWatcher(editText, enabled);
            editText.addTextChangedListener(mTextWatcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(KeyListener listener) {
            // A listener that is already wrapped is returned as is, so repeated calls do not nest
            // wrappers.
            if (listener instanceof EmojiKeyListener) {
                return listener;
            } else if (listener == null) {
                return null;
            } else if (listener instanceof NumberKeyListener) {
                return listener;
            } else {
                return new EmojiKeyListener(listener);
            }
        }

        @Override
        InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
            // The same rule applies here: an existing EmojiInputConnection is not wrapped a second
            // time.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(editText, inputConnection, outAttrs);
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // Only the watcher is toggled; wrappers already handed out stay in place.
            mTextWatcher.setEnabled(enabled);
        }
    }
}
