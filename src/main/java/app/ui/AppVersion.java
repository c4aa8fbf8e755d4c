/*
 * Builds the shown version name from a fixed three-part number, joining the parts with dots and
 * optionally dropping the last part.
 */
package app.ui;

/**
 * Application version name.
 */
public abstract class AppVersion {
    public static final int[] VERSION_PARTS = {11, 2, 8};

    public static String getVersionName() {
        return "Alpus v" + formatVersion(false);
    }

    public static String formatVersion(boolean compact) {
        StringBuilder value = new StringBuilder();
        // Compact mode leaves out the third part, so {11, 2, 8} gives "11.2" instead of "11.2.8".
        value.append(VERSION_PARTS[0]).append(".").append(VERSION_PARTS[1]).append(compact ? "" : "." + VERSION_PARTS[2]).append("");
        return value.toString();
    }
}
