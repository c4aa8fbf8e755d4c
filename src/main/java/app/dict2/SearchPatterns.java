/*
 * Holds precompiled case-insensitive patterns: one matches an HTML element with its matching
 * closing tag, two match whole strings by URL scheme.
 */
package app.dict2;

import java.util.regex.Pattern;

public abstract class SearchPatterns {
    public static final Pattern htmlTagPattern  = Pattern.compile("<([a-z][a-z0-9]*)[^>]*>(.*?)</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * This one also accepts file schemes; each scheme may end in "s".
     */
    public static final Pattern urlPattern      = Pattern.compile("^(http|ftp|file)[s]?://(.+?)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static final Pattern httpUrlPattern  = Pattern.compile("^(http|ftp)[s]?://(.+?)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
}
