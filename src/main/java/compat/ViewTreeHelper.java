package compat;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for view groups.
 */
public final class ViewTreeHelper {
    private ViewTreeHelper() {
    }

    /**
     * Lets the children of the view group draw into its padding.
     */
    public static void disableClipToPadding(View viewGroup) {
        ((ViewGroup) viewGroup).setClipToPadding(false);
    }
}
