package compat;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Window helpers over the platform API.
 */
public final class WindowCompat {
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private WindowCompat() {
    }

    /**
     * With false, the window's content is laid out behind the system bars (edge to edge); with
     * true, it is fitted inside them.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(decorFitsSystemWindows
                ? visibility & ~LAYOUT_FLAGS : visibility | LAYOUT_FLAGS);
    }
}
