/*
 * Carries a profile name, its article and enabled counts, and per-dictionary arrays (ids, names,
 * descriptions, locales, counts, sizes) plus Hunspell names, languages and sizes, all in public
 * fields set once by the constructor.
 */
package app.dict2;

import java.util.Locale;

/**
 * No checks happen here: null arrays and arrays of differing lengths are accepted as given.
 */
public class LanguageInfo {

    public long[] sizes;
    public long[] ids;
    public String[] names;
    public String[] descriptions;
    public int[] volumeCounts;
    public String[] hunspellNames;
    public boolean[] withoutFullText;
    public Locale[] sourceLocales;
    public Locale[] targetLocales;
    public String[] hunspellLanguages;
    public int[] articleCounts;
    public long[] hunspellSizes;
    public String profileName;
    public int articleCount;
    public int enabledCount;

    /**
     * The parameter order differs from the field declaration order, for example ids comes before
     * sizes. Check argument positions at every call site.
     */
    public LanguageInfo(final String profileName, final int articleCount, final int enabledCount, final long[] ids, final String[] names, final String[] descriptions,
            final Locale[] sourceLocales, final Locale[] targetLocales, final boolean[] withoutFullText, final int[] volumeCounts, final int[] articleCounts, final long[] sizes, final String[] hunspellNames,
            final String[] hunspellLanguages, final long[] hunspellSizes) {
        // Each array is stored by reference, so the caller and this object share it, and later
        // changes by either side show through the fields.
        this.profileName = profileName;
        this.articleCount = articleCount;
        this.enabledCount = enabledCount;
        this.ids = ids;
        this.names = names;
        this.descriptions = descriptions;
        this.sourceLocales = sourceLocales;
        this.targetLocales = targetLocales;
        this.withoutFullText = withoutFullText;
        this.volumeCounts = volumeCounts;
        this.articleCounts = articleCounts;
        this.sizes = sizes;
        this.hunspellNames = hunspellNames;
        this.hunspellLanguages = hunspellLanguages;
        this.hunspellSizes = hunspellSizes;
    }
}
