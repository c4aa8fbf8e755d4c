package app.dict2;

import java.util.Locale;

/**
 * Plain holder of the values passed in. The arrays are stored as given and are not copied.
 */
public class LanguageInfo {

    public long[] positions;
    public long[] sizes;
    public String[] shortNames;
    public String[] longNames;
    public int[] orders;
    public String[] tags;
    public boolean[] enabledFlags;
    public Locale[] locales;
    public Locale[] fallbackLocales;
    public String[] aliases;
    public int[] ranks;
    public long[] extraPositions;
    public String languageCode;
    public int majorVersion;
    public int minorVersion;

    /**
     * The parameter order differs from the field declaration order, for example sizes comes before
     * positions. Check argument positions at every call site.
     */
    public LanguageInfo(final String languageCode, final int majorVersion, final int minorVersion, final long[] sizes, final String[] shortNames, final String[] longNames,
            final Locale[] locales, final Locale[] fallbackLocales, final boolean[] enabledFlags, final int[] orders, final int[] ranks, final long[] positions, final String[] tags,
            final String[] aliases, final long[] extraPositions) {
        this.languageCode = languageCode;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.sizes = sizes;
        this.shortNames = shortNames;
        this.longNames = longNames;
        this.locales = locales;
        this.fallbackLocales = fallbackLocales;
        this.enabledFlags = enabledFlags;
        this.orders = orders;
        this.ranks = ranks;
        this.positions = positions;
        this.tags = tags;
        this.aliases = aliases;
        this.extraPositions = extraPositions;
    }
}
