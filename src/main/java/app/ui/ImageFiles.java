/*
 * Detects WebP file names from their normalized form and gives them a JPG suffix.
 */
package app.ui;

import util.Strings;

/**
 * WebP file name helpers.
 */
public abstract class ImageFiles {

    public static boolean isWebp(String name) {
        String normalized = Strings.normalize(name);
        return normalized.endsWith(".webp");
    }

    /**
     * A matching name keeps its own extension, and ".jpg" is added after it.
     */
    public static String withJpgExtension(String name) {
        return isWebp(name) ? name + ".jpg" : name;
    }
}
