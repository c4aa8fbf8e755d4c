package compat;

import android.os.Build;
import android.view.WindowInsets;

import graphics.Insets;

/**
 * Window insets that also work below API 30, where the platform has no inset types.
 */
public final class WindowInsetsCompat {
    /**
     * Insets that leave nothing for the children (used from API 30 on).
     */
    public static final WindowInsetsCompat CONSUMED =
            new WindowInsetsCompat(Build.VERSION.SDK_INT >= 30 ? WindowInsets.CONSUMED : null);

    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /**
     * The insets of the given types (a mask of {@link Type} values). Below API 30 the platform
     * gives only the system window insets, which cover the bars and the keyboard together.
     */
    public Insets getInsets(int typeMask) {
        if (Build.VERSION.SDK_INT >= 30) {
            int mask = 0;
            if ((typeMask & Type.SYSTEM_BARS) != 0) {
                mask |= WindowInsets.Type.systemBars();
            }
            if ((typeMask & Type.DISPLAY_CUTOUT) != 0) {
                mask |= WindowInsets.Type.displayCutout();
            }
            if ((typeMask & Type.IME) != 0) {
                mask |= WindowInsets.Type.ime();
            }
            android.graphics.Insets typed = insets.getInsets(mask);
            return new Insets(typed.left, typed.top, typed.right, typed.bottom);
        }
        return new Insets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /**
     * The inset types, as bits of a mask.
     */
    public static final class Type {
        static final int SYSTEM_BARS = 1;
        static final int DISPLAY_CUTOUT = 1 << 1;
        static final int IME = 1 << 2;

        private Type() {
        }

        public static int systemBars() {
            return SYSTEM_BARS;
        }

        public static int displayCutout() {
            return DISPLAY_CUTOUT;
        }

        public static int ime() {
            return IME;
        }
    }
}
