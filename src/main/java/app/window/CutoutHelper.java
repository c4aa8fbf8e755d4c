package app.window;

import android.view.WindowManager;

/**
 * Sets the display cutout mode of window attributes (API 28 and later).
 */
abstract class CutoutHelper {

    static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
