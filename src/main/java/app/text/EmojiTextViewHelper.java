package app.text;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Helper for {@link android.widget.TextView} to enable emoji compatibility
 * for keyboards.
 *
 * <p>When created disabled, the emoji wrappers are skipped while
 * {@code EmojiCompat} is not configured.
 */
public final class EmojiTextViewHelper {

    private final FilterDelegate delegate;

    /**
     * {@link android.widget.TextView} wrapper that loads appropriate behavior for showing emoji.
     *
     * @param textView the textView to attach
     * @param defaultEnabled the default state for the InputFilter
     */
    public EmojiTextViewHelper(TextView textView, boolean defaultEnabled) {
        support.Preconditions.checkNotNull(textView, "textView cannot be null");
        // When disabled by default, this delegate forwards to an inner EnabledDelegate only once
        // EmojiCompat is configured.
        if (!defaultEnabled) {
            delegate = new DisabledDelegate(textView);
        } else {
            delegate = new EnabledDelegate(textView);
        }
    }

    /**
     * Wrap the filters, adding EmojiInputFilter if appropriate.
     *
     * @param filters list of filters to be wrapped
     * @return the wrapped original filters
     */
    public InputFilter[] filter(InputFilter[] filters) {
        return delegate.filter(filters);
    }

    /**
     * @return true if EmojiFilter is enabled for the TextView
     */
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    /**
     * Re-wraps the transformation method of the TextView when {@code enabled} is true.
     *
     * @param enabled whether to refresh the transformation method
     */
    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    /**
     * Sets whether the filter is enabled and updates the transformation method
     * and the filters of the TextView.
     *
     * @param enabled true when enable filter
     */
    public void setEnabledAndRefresh(boolean enabled) {
        delegate.setEnabledAndRefresh(enabled);
    }

    /**
     * Wraps provided transformation method with {@link EmojiTransformationMethod}.
     *
     * <p>A {@link PasswordTransformationMethod} is not wrapped.</p>
     *
     * @param transformationMethod  TransformationMethod set to be wrapped
     * @return  the wrapped transformation method if EmojiFilter is enabled;
     *          the unwrapped transformation method otherwise
     */
    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return delegate.wrapTransformationMethod(transformationMethod);
    }

    /**
     * Interface for overridable behaviors in this class.
     */
    abstract static class FilterDelegate {
        /**
         * @see EmojiTextViewHelper#filter(InputFilter[])
         */
        abstract InputFilter[] filter(InputFilter[] filters);

        /**
         * @see EmojiTextViewHelper#isEnabled()
         */
        public abstract boolean isEnabled();

        /**
         * @see EmojiTextViewHelper#setEnabledAndRefresh(boolean)
         */
        abstract void setEnabledAndRefresh(boolean enabled);

        /**
         * @see EmojiTextViewHelper#setEnabled(boolean)
         */
        abstract void setEnabled(boolean enabled);

        /**
         * @see EmojiTextViewHelper#wrapTransformationMethod(TransformationMethod)
         */
        abstract TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod);
    }

    /**
     * Helper that is used when emojis are disabled.
     */
    private static class DisabledDelegate extends FilterDelegate {
        private final EnabledDelegate enabledDelegate;

        DisabledDelegate(TextView textView) {
            // The inner delegate starts with enabled true, so isEnabled reports true until
            // setEnabledAndRefresh(false) is called.
            enabledDelegate = new EnabledDelegate(textView);
        }

        private boolean isEmojiUnsupported() {
            // This is checked on every call, so behavior switches as soon as EmojiCompat becomes
            // configured, without recreating the helper.
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filter(InputFilter[] filters) {
            if (isEmojiUnsupported()) {
                return filters;
            }
            return enabledDelegate.filter(filters);
        }

        @Override
        public boolean isEnabled() {
            return enabledDelegate.isEnabled();
        }

        @Override
        void setEnabled(boolean enabled) {
            if (isEmojiUnsupported()) {
                return;
            }
            enabledDelegate.setEnabled(enabled);
        }

        @Override
        void setEnabledAndRefresh(boolean enabled) {
            if (isEmojiUnsupported()) {
                // While EmojiCompat is not configured only the flag is stored and the TextView is
                // left untouched; calls made after configuration use the stored flag.
                enabledDelegate.setEnabledFlag(enabled);
            } else {
                enabledDelegate.setEnabledAndRefresh(enabled);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (isEmojiUnsupported()) {
                return transformationMethod;
            }
            return enabledDelegate.wrapTransformationMethod(transformationMethod);
        }
    }

    /**
     * Helper that is used when emojis are enabled.
     */
    private static class EnabledDelegate extends FilterDelegate {
        private final TextView textView;
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;

        EnabledDelegate(TextView textView) {
            this.textView = textView;
            enabled = true;
            emojiFilter = new EmojiInputFilter(textView);
        }

        private InputFilter[] addFilter(InputFilter[] filters) {
            final int length = filters.length;
            for (int i = 0; i < length; i++) {
                final InputFilter filter = filters[i];
                // The match is by identity, so only this helper's own filter instance counts. If
                // it is present, the same array is returned.
                if (filter == emojiFilter) {
                    // no need to go through, filter is present
                    return filters;
                }
            }

            // The input array is never modified. For example, [a, b] becomes [a, b, emojiFilter],
            // with the emoji filter always last.
            final InputFilter[] newArray = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newArray, 0, length);
            newArray[length] = emojiFilter;
            return newArray;
        }

        private SparseArray<InputFilter> collectEmojiFilters(InputFilter[] filters) {
            final SparseArray<InputFilter> inputFilters = new SparseArray<>(1);
            for (int index = 0; index < filters.length; index++) {
                final InputFilter filter = filters[index];
                // Removal matches any EmojiInputFilter by type, not only this helper's instance.
                if (filter instanceof EmojiInputFilter) {
                    inputFilters.put(index, filter);
                }
            }
            return inputFilters;
        }

        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            final SparseArray<InputFilter> emojiInputFilters = collectEmojiFilters(filters);
            // With no emoji filters, the original array is returned, not a copy.
            if (emojiInputFilters.size() == 0) {
                // no filter has found, continue
                return filters;
            }
            final int length = filters.length;
            // Order is preserved. For example, [f0, emoji, f2] becomes a two-element array [f0,
            // f2].
            final InputFilter[] newArray = new InputFilter[filters.length - emojiInputFilters.size()];
            int newIndex = 0;
            for (int index = 0; index < length; index++) {
                if (emojiInputFilters.indexOfKey(index) < 0) {
                    newArray[newIndex++] = filters[index];
                }
            }
            return newArray;
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // Only one layer of wrapping is removed.
                return ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod();
            } else {
                return transformationMethod;
            }
        }

        private void updateFilters() {
            final InputFilter[] filters = textView.getFilters();
            // The result follows the current enabled flag: the filter is added when enabled and
            // removed when disabled.
            final InputFilter[] newArray = filter(filters);
            textView.setFilters(newArray);
        }

        private TransformationMethod addTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            } else if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            } else {
                return new EmojiTransformationMethod(transformationMethod);
            }
        }

        @Override
        InputFilter[] filter(InputFilter[] filters) {
            if (!enabled) {
                return removeEmojiFilters(filters);
            } else {
                return addFilter(filters);
            }
        }

        /**
         * @return state of filter
         */
        @Override
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @param enabled whether to refresh the transformation method
         */
        @Override
        void setEnabled(boolean enabled) {
            // setEnabled(false) does nothing and the flag is not stored; only setEnabledAndRefresh
            // and setEnabledFlag change it.
            if (enabled) {
                updateTransformationMethod();
            }
        }

        /**
         * @param enabled state of filter
         */
        @Override
        void setEnabledAndRefresh(boolean enabled) {
            // The flag is set first because both update methods read it.
            this.enabled = enabled;
            updateTransformationMethod();
            updateFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (enabled) {
                return addTransformation(transformationMethod);
            } else {
                return unwrapTransformationMethod(transformationMethod);
            }
        }

        /**
         * This sets the flag without touching the TextView, and is used while EmojiCompat is not
         * configured.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformationMethod() {
            final TransformationMethod currentMethod = textView.getTransformationMethod();
            final TransformationMethod newMethod = wrapTransformationMethod(currentMethod);
            textView.setTransformationMethod(newMethod);
        }
    }
}
