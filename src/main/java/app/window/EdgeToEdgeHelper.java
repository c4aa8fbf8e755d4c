/*
 * Turns on edge-to-edge drawing for an activity window: enableEdgeToEdgeOptions stops the decor
 * from fitting system windows, sets cutout and bar-swipe behavior, then installs an insets
 * listener on the content view. Each time insets arrive, that listener pads the content view by
 * the system bar and cutout insets, plus IME insets when asked, and shrinks a non-transparent
 * background by the same amounts. The first background seen is kept in a view tag, so later passes
 * re-inset that original instead of an already inset drawable.
 */
package app.window;

import compat.InsetsListener;
import compat.ViewCompat;
import compat.ViewTreeHelper;
import compat.WindowCompat;
import compat.WindowInsetsCompat;

import graphics.Insets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * Helper for enabling edge-to-edge display in an activity.
 */
public abstract class EdgeToEdgeHelper {

    static void applyInsets(View view, Insets insets) {
        insetBackground(view, insets);
    }

    /**
     * Reading the tag first means repeated passes wrap the original each time; insets of 0,48,0,96
     * followed by 0,48,0,0 leave one InsetDrawable around the original, not two nested ones.
     */
    private static void insetBackground(View view, Insets insets) {
        // Get the original background drawable
        final Drawable background;
        if (view.getTag(0xDEADBEEF) == null) {
            background = view.getBackground();
        } else {
            background = (Drawable) view.getTag(0xDEADBEEF);
        }

        // Store the original background in a tag
        if (view.getTag(0xDEADBEEF) == null) {
            view.setTag(0xDEADBEEF, background);
        }

        // Apply the insets to the background
        if (background != null) {
            // Backgrounds judged transparent by isTransparent keep their full size; only the
            // others are wrapped.
            if (!isTransparent(background)) {
                view.setBackground(new InsetDrawable(background, insets.left, insets.top, insets.right, insets.bottom));
            }
        }
    }

    /**
     * The withIme choice is captured by the listener and stays fixed for as long as it is
     * installed.
     */
    private static void setupInsetsListener(View view, boolean withIme) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int typeMask = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
                if (withIme) {
                    typeMask |= WindowInsetsCompat.Type.ime();
                }
                Insets sysInsets = insets.getInsets(typeMask);

                applyInsets(v, sysInsets);
                // This replaces any earlier padding of the view with the combined insets, while
                // the background is inset separately above.
                v.setPadding(sysInsets.left, sysInsets.top, sysInsets.right, sysInsets.bottom);

                // Above Q the insets are consumed, so children receive none; on Q and below the
                // same insets are passed on.
                return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                    ? WindowInsetsCompat.CONSUMED
                    : insets;
            }
        });
    }

    private static void setCutoutAlwaysMode(Window window) {
        // Cutout mode exists only from API 28; older windows are left unchanged.
        if (Build.VERSION.SDK_INT >= 28) { // Build.VERSION_CODES.P
            final WindowManager.LayoutParams attrs = window.getAttributes();
            // The attributes are changed and then passed back through setAttributes so the window
            // applies the new cutout mode.
            CutoutHelper.setCutoutMode(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(attrs);
        }
    }

    private static void setTransientBarsBehavior(Window window) {
        if (Build.VERSION.SDK_INT >= 30) { // Build.VERSION_CODES.R
            WindowInsetsController controller = window.getInsetsController();
            // getInsetsController can return null, so the behavior is set only when a controller
            // exists.
            if (controller != null) {
                controller.setSystemBarsBehavior(2); // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    public static void enableEdgeToEdge(Activity activity) {
        enableEdgeToEdgeOptions(activity, false);
    }

    /**
     * Enables edge-to-edge display for the given activity.
     *
     * @param activity The activity to enable edge-to-edge on
     * @param imeVisible whether the IME insets are applied as well
     */
    public static void enableEdgeToEdgeOptions(Activity activity, boolean imeVisible) {
        final Window window = activity.getWindow();
        if (window == null) return;

        // Enable edge-to-edge using WindowCompat
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Set cutout mode
        setCutoutAlwaysMode(window);

        // Set transient bars behavior
        setTransientBarsBehavior(window);

        // Configure the content view
        View contentView = activity.findViewById(android.R.id.content);
        // Returning here keeps the window settings already applied but installs no insets
        // listener.
        if (contentView == null) return;

        // Only ViewGroups have clip-to-padding, so the call is skipped for plain views.
        if (contentView instanceof ViewGroup) {
            ViewTreeHelper.disableClipToPadding(contentView);
        }

        setupInsetsListener(contentView, imeVisible);
    }

    /**
     * Decides by type: a ColorDrawable counts only at alpha 0, a BitmapDrawable whenever its
     * bitmap has an alpha channel, an InsetDrawable by its inner drawable, and any other type as
     * opaque.
     */
    private static boolean isTransparent(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return Color.alpha(((ColorDrawable) drawable).getColor()) == 0;
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap != null && bitmap.hasAlpha();
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            // One opaque layer is enough to return false, so a clear ColorDrawable over an opaque
            // layer is opaque, while a LayerDrawable with no layers counts as transparent.
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                Drawable layer = layers.getDrawable(i);
                if (layer != null && !isTransparent(layer)) {
                    return false;
                }
            }
            return true;
        } else if (drawable instanceof InsetDrawable) {
            Drawable inner = ((InsetDrawable) drawable).getDrawable();
            return inner != null && isTransparent(inner);
        }
        return false;
    }
}
