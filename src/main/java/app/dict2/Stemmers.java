/*
 * Builds the search variants of a word for a language. createStemmers maps a normalized language
 * code to a fixed list of Lucene and Snowball stemmers wrapped as Stemmer. buildVariants combines
 * dictionary lookups, repeated stemming, the normalized word and, for multi-word input, recombined
 * pairs of token variants into WordGroup lists. A final pass drops any word already seen in an
 * earlier group, so each word is kept only in the group where it first appeared.
 */
package app.dict2;

import com.cyrezo.fora.kernel.FDLibrary;

import java.util.ArrayList;
import java.util.HashSet;

import app.text2.SearchTextUtils;
import org.apache.lucene.analysis.ar.ArabicStemmer;
import org.apache.lucene.analysis.bg.BulgarianStemmer;
import org.apache.lucene.analysis.ckb.SoraniStemmer;
import org.apache.lucene.analysis.cz.CzechStemmer;
import org.apache.lucene.analysis.de.GermanLightStemmer;
import org.apache.lucene.analysis.de.GermanMinimalStemmer;
import org.apache.lucene.analysis.el.GreekStemmer;
import org.apache.lucene.analysis.es.SpanishLightStemmer;
import org.apache.lucene.analysis.fi.FinnishLightStemmer;
import org.apache.lucene.analysis.fr.FrenchLightStemmer;
import org.apache.lucene.analysis.fr.FrenchMinimalStemmer;
import org.apache.lucene.analysis.hi.HindiStemmer;
import org.apache.lucene.analysis.hu.HungarianLightStemmer;
import org.apache.lucene.analysis.id.IndonesianStemmer;
import org.apache.lucene.analysis.it.ItalianLightStemmer;
import org.apache.lucene.analysis.lv.LatvianStemmer;
import org.apache.lucene.analysis.no.NorwegianLightStemmer;
import org.apache.lucene.analysis.no.NorwegianMinimalStemmer;
import org.apache.lucene.analysis.pt.PortugueseLightStemmer;
import org.apache.lucene.analysis.ru.RussianLightStemmer;
import org.apache.lucene.analysis.sv.SwedishLightStemmer;
import org.tartarus.snowball.ext.ArmenianStemmer;
import org.tartarus.snowball.ext.BasqueStemmer;
import org.tartarus.snowball.ext.CatalanStemmer;
import org.tartarus.snowball.ext.DanishStemmer;
import org.tartarus.snowball.ext.DutchStemmer;
import org.tartarus.snowball.ext.EnglishStemmer;
import org.tartarus.snowball.ext.FinnishStemmer;
import org.tartarus.snowball.ext.FrenchStemmer;
import org.tartarus.snowball.ext.German2Stemmer;
import org.tartarus.snowball.ext.HungarianStemmer;
import org.tartarus.snowball.ext.IrishStemmer;
import org.tartarus.snowball.ext.ItalianStemmer;
import org.tartarus.snowball.ext.KpStemmer;
import org.tartarus.snowball.ext.LovinsStemmer;
import org.tartarus.snowball.ext.NorwegianStemmer;
import org.tartarus.snowball.ext.PortugueseStemmer;
import org.tartarus.snowball.ext.RomanianStemmer;
import org.tartarus.snowball.ext.RussianStemmer;
import org.tartarus.snowball.ext.SpanishStemmer;
import org.tartarus.snowball.ext.SwedishStemmer;
import org.tartarus.snowball.ext.TurkishStemmer;
import text.stemming.ArrayStemmer;
import text.stemming.LuceneStemmers;
import text.stemming.Stemmer;
import text.stemming.porter.PorterStemmer;
import util.Strings;

/**
 * Abstract only to hold static helpers; it declares no instance members.
 */
public abstract class Stemmers {

    /**
     * Each call builds new stemmer objects, so callers get their own instances; the order within
     * each array is the order in which buildVariants applies them.
     */
    public static Stemmer[] createStemmers(String languageCode) {
        // Normalized first so the checks below compare against short codes such as "en" or "de".
        languageCode = Strings.toLanguageCode(languageCode);

        if ("ar".equals(languageCode)) {
            // Lucene stemmers are handed to LuceneStemmers.of as method references to their stem
            // method, Snowball stemmers as whole objects.
            return new Stemmer[] { LuceneStemmers.of(new ArabicStemmer()::stem) };
        }

        if ("hy".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new ArmenianStemmer()) };
        }

        if ("eu".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new BasqueStemmer()) };
        }

        if ("br".equals(languageCode)) {
            return new Stemmer[] { new LuceneStemmers.Brazilian() };
        }

        if ("bg".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new BulgarianStemmer()::stem) };
        }

        if ("ca".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new CatalanStemmer()) };
        }

        if ("cs".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new CzechStemmer()::stem) };
        }

        if ("da".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new DanishStemmer()) };
        }

        if ("nl".equals(languageCode)) {
            // When a language has several stemmers, each one contributes its own group of variants
            // in buildVariants.
            return new Stemmer[] { LuceneStemmers.of(new KpStemmer()), LuceneStemmers.of(new DutchStemmer()) };
        }

        if ("en".equals(languageCode)) {
            return new Stemmer[] {
                    new PorterStemmer(), LuceneStemmers.of(new LovinsStemmer()), LuceneStemmers.of(new org.tartarus.snowball.ext.PorterStemmer()), LuceneStemmers.of(new EnglishStemmer())
            };
        }

        if ("fi".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new FinnishLightStemmer()::stem), LuceneStemmers.of(new FinnishStemmer()) };
        }

        if ("fr".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new FrenchLightStemmer()::stem), LuceneStemmers.of(new FrenchMinimalStemmer()::stem), LuceneStemmers.of(new FrenchStemmer()) };
        }

        if ("de".equals(languageCode)) {
            return new Stemmer[] {
                    new LuceneStemmers.CaumannsGerman(), LuceneStemmers.of(new GermanLightStemmer()::stem), LuceneStemmers.of(new GermanMinimalStemmer()::stem), LuceneStemmers.of(new org.tartarus.snowball.ext.GermanStemmer()), LuceneStemmers.of(new German2Stemmer())
            };
        }

        if ("el".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new GreekStemmer()::stem) };
        }

        if ("hi".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new HindiStemmer()::stem) };
        }

        if ("hu".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new HungarianLightStemmer()::stem), LuceneStemmers.of(new HungarianStemmer()) };
        }

        if ("id".equals(languageCode)) {
            // The lambda creates a new IndonesianStemmer on every call and passes true as the
            // third argument of stem.
            return new Stemmer[] { LuceneStemmers.of((w, n) -> new IndonesianStemmer().stem(w, n, true)) };
        }

        if ("ga".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new IrishStemmer()) };
        }

        if ("it".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new ItalianLightStemmer()::stem), LuceneStemmers.of(new ItalianStemmer()) };
        }

        if ("ku".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new SoraniStemmer()::stem) };
        }

        if ("lv".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new LatvianStemmer()::stem) };
        }

        if ("no".equals(languageCode)) {
            // The Norwegian light and minimal stemmers are both built with the BOKMAAL constant.
            return new Stemmer[] { LuceneStemmers.of(new NorwegianLightStemmer(NorwegianLightStemmer.BOKMAAL)::stem), LuceneStemmers.of(new NorwegianMinimalStemmer(NorwegianLightStemmer.BOKMAAL)::stem), LuceneStemmers.of(new NorwegianStemmer()) };
        }

        if ("pt".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new PortugueseLightStemmer()::stem), LuceneStemmers.of(new PortugueseStemmer()) };
        }

        if ("ro".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new RomanianStemmer()) };
        }

        if ("ru".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new RussianLightStemmer()::stem), LuceneStemmers.of(new RussianStemmer()) };
        }

        if ("es".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new SpanishLightStemmer()::stem), LuceneStemmers.of(new SpanishStemmer()) };
        }

        if ("sv".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new SwedishLightStemmer()::stem), LuceneStemmers.of(new SwedishStemmer()) };
        }

        if ("tr".equals(languageCode)) {
            return new Stemmer[] { LuceneStemmers.of(new TurkishStemmer()) };
        }

        // Languages not listed get an empty array rather than null, so buildVariants skips
        // stemming and goes on with the normalized word.
        return new Stemmer[0];
    }

    /**
     * Groups come in this order: dictionary forms, one group per stemmer, the normalized word,
     * then one group per recombined word pair. Words are then deduplicated across groups.
     */
    public static WordGroup[] buildVariants(String languageCode, final String word) {
        languageCode = Strings.toLanguageCode(languageCode);
        final ArrayList<WordGroup> result = new ArrayList<>(8);
        String[] variants = DictionaryManager.lookupWords(languageCode, word);

        // A null or empty lookup adds no group.
        if (variants != null && variants.length != 0) {
            result.add(new WordGroup(variants, false));
        }

        final Stemmer[] stemmers = createStemmers(languageCode);

        if (stemmers.length != 0) {
            for (final Stemmer stemmer : stemmers) {
                // ArrayStemmer results are taken as one batch and marked fromRules. The group is
                // added even when empty, and the final pass then removes it.
                if (stemmer instanceof ArrayStemmer) {
                    final String[] variantWords = ((ArrayStemmer) stemmer).stemAll(word);
                    result.add(new WordGroup(variantWords, true));
                } else {
                    final HashSet<String> variantWords = new HashSet<>(8);
                    // Other stemmers are applied repeatedly to their own output until they return
                    // null or the word stops changing. Example: a stemmer mapping A to B and B to
                    // B adds B on the first pass, then sees B unchanged on the second and stops,
                    // leaving {B}.
                    String currentWord = word;

                    try {
                        String variantWord;

                        while ((variantWord = stemmer.stem(currentWord)) != null) {
                            if (!variantWord.equals(currentWord)) {
                                variantWords.add(variantWord);
                            }

                            if (currentWord.equals(variantWord)) {
                                break;
                            }

                            currentWord = variantWord;
                        }
                    } catch (final Exception e) {
                        FDLibrary.printErr(e, stemmer.toString());
                        e.printStackTrace();
                        FDLibrary.logThrowable(e);
                    }

                    if (variantWords.size() != 0) {
                        result.add(new WordGroup(variantWords.toArray(new String[0]), false));
                    }
                }
            }
        }

        // The normalized form is added as its own group; the final pass drops it if an earlier
        // group already holds the same string.
        result.add(new WordGroup(new String[] { SearchTextUtils.normalizeAndCollapse(word) }, false));

        if (SearchTextUtils.hasWordAndSeparator(word)) {
            // Combine the variants of word pairs (first/last, and neighbours for three tokens)
            final ArrayList<String> tokens = SearchTextUtils.tokenize(word);
            final ArrayList<String[]> algoWords = new ArrayList<>(3);
            // The first and last tokens are always paired, and middle tokens are used only when
            // there are exactly three. Example: "a b c" gives pairs (a,c), (a,b), (b,c), while a
            // four-token input gives only its first and last tokens.
            algoWords.add(new String[] {
                    tokens.get(0), tokens.get(tokens.size() - 1)
            });

            if (tokens.size() == 3) {
                algoWords.add(new String[] {
                        tokens.get(0), tokens.get(1)
                });
                algoWords.add(new String[] {
                        tokens.get(1), tokens.get(2)
                });
            }

            for (final String[] algoWord2 : algoWords) {
                final ArrayList<String[]> groups = new ArrayList<>();

                for (final String algoWord : algoWord2) {
                    // Each token's variants come from a recursive buildVariants call on that token
                    // alone, with the token itself placed first by mergeUnique.
                    groups.add(WordGroup.mergeUnique(new String[] { algoWord }, buildVariants(languageCode, algoWord)));
                }

                // Builds every combination of the two variant lists, each phrase as a single-word
                // group. Example: 2 variants for the first token and 3 for the second give 6
                // phrases.
                for (int i1 = 0; i1 < groups.get(0).length; ++i1) {
                    for (int i2 = 0; i2 < groups.get(1).length; ++i2) {
                        final String finalWord = groups.get(0)[i1] + ' ' + groups.get(1)[i2];
                        result.add(new WordGroup(new String[] { finalWord }, false));
                    }
                }
            }
        }

        final ArrayList<WordGroup> finalResult = new ArrayList<>(result.size());

        // Groups are visited in order, so a word kept in an earlier group wins. Each word is
        // checked only against finished groups, so duplicates inside one group survive. A group
        // left with no words is dropped; otherwise it keeps its fromRules flag.
        for (final WordGroup group : result) {
            final ArrayList<String> variernates = new ArrayList<>(group.words.length);

            for (final String word2 : group.words) {
                if (!WordGroup.containsInAny(finalResult, word2)) {
                    variernates.add(word2);
                }
            }

            if (variernates.size() != 0) {
                finalResult.add(new WordGroup(variernates.toArray(new String[0]), group.fromRules));
            }
        }

        return finalResult.toArray(new WordGroup[0]);
    }

    /**
     * A list of variant words plus fromRules, which buildVariants sets to true only for groups
     * produced by an ArrayStemmer.
     */
    public static class WordGroup {

        public String[] words;
        public boolean fromRules;

        public WordGroup(final String[] words, final boolean fromRules) {
            this.words = words;
            this.fromRules = fromRules;
        }

        /**
         * Keeps first-seen order: target values first, then the words of each group in turn,
         * skipping repeats. List.contains makes this quadratic in the number of words.
         */
        public static String[] mergeUnique(final String[] target, final WordGroup[] arrays) {
            final ArrayList<String> mergedResult = new ArrayList<>(target.length + arrays.length);

            for (final String value : target) {
                if (!mergedResult.contains(value)) {
                    mergedResult.add(value);
                }
            }

            for (final WordGroup array : arrays) {
                for (final String anArray : array.words) {
                    if (!mergedResult.contains(anArray)) {
                        mergedResult.add(anArray);
                    }
                }
            }

            return mergedResult.toArray(new String[0]);
        }

        /**
         * Compares with equals, so every element of set.words must be non-null.
         */
        public static boolean containsWord(final WordGroup set, final String word) {
            for (int i = 0; i < set.words.length; ++i) {
                if (set.words[i].equals(word)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns true as soon as any group holds the word, and false for an empty list.
         */
        public static boolean containsInAny(final ArrayList<WordGroup> sets, final String word) {
            for (final WordGroup set : sets) {
                if (containsWord(set, word)) {
                    return true;
                }
            }

            return false;
        }
    }
}
