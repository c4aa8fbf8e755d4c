package compat;

import android.view.View;

/**
 * View helpers over the platform API.
 */
public final class ViewCompat {
    private ViewCompat() {
    }

    /**
     * Sets the listener that handles the window insets dispatched to the view; null removes it.
     */
    public static void setOnApplyWindowInsetsListener(View view, InsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets());
    }
}
