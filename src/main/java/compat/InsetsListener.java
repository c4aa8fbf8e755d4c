package compat;

import android.view.View;

/**
 * Receives the window insets dispatched to a view and returns the insets left for its children.
 */
public interface InsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
