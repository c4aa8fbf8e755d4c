/*
 * Describes languages by two-letter code, English name and native name, parsed from a
 * tab-separated table, and resolves three-letter codes and free text to them. loadAll parses the
 * table into fresh instances sorted by English name; findByCode, resolve and the text lookups call
 * it again each time instead of keeping a cache, so the constant arrays are the only shared state.
 * Three-letter codes go through isoCodeAliases, with legacyCodeAliases as a second step, to a
 * two-letter code and then to a table row; unmatched codes yield a placeholder Language whose
 * three fields all come from the code. Free-text lookup splits text into words, ranks each word
 * against every language's names and codes, and Candidate.indexOfBest picks the winning word.
 */
package locale;

import util.Strings;

import app.task.AbstractCallable;

import app.text2.SearchTextUtils;

import app.text2.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * A language given by its code, English name and native name, with helpers to look
 * languages up by code or by free text.
 */
public class Language {

   /**
    * Normalized by the constructor; equals and hashCode use only this field, so reassigning it on
    * an instance already held in a hash set or map loses that entry.
    */
   public String code;
   public String englishName;
   /**
    * Table rows always fill this, but the constructor accepts null, and getDisplayName and
    * getLabel then fall back to the English name or the code.
    */
   public String nativeName;
   /*
    Each entry is "code\tEnglish name\tnative name".
   */
   private static final String[] languageTable = {"aa\tAfar\tAfar", "ab\tAbkhazian\tAbkhazian", "ae\tAvestan\tAvestan",
         "af\tAfrikaans\tAfrikaans", "ak\tAkan\tAkan", "am\tAmharic\tAmharic", "an\tAragonese\tAragonese",
         "ar\tArabic\t\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "as\tAssamese\tAssamese", "av\tAvaric\tAvaric",
         "ay\tAymara\tAymara", "az\tAzerbaijani\tAzerbaijani", "ba\tBashkir\tBashkir",
         "be\tBelarusian\t\u0431\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0456",
         "bg\tBulgarian\t\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438", "bh\tBihari\tBihari",
         "bi\tBislama\tBislama", "bm\tBambara\tBambara", "bn\tBengali\tBengali", "bo\tTibetan\tTibetan",
         "br\tBreton\tBreton", "bs\tBosnian\tBosnian", "ca\tCatalan\tcatal\u00e0", "ce\tChechen\tChechen",
         "ch\tChamorro\tChamorro", "co\tCorsican\tCorsican", "cr\tCree\tCree", "cs\tCzech\t\u010de\u0161tina",
         "cu\tChurch Slavic\tChurch Slavic", "cv\tChuvash\tChuvash", "cy\tWelsh\tWelsh", "da\tDanish\tDansk",
         "de\tGerman\tDeutsch", "dv\tDivehi\tDivehi", "dz\tDzongkha\tDzongkha", "ee\tEwe\tEwe",
         "el\tGreek\t\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "en\tEnglish\tEnglish",
         "eo\tEsperanto\tEsperanto", "es\tSpanish\tespa\u00f1ol", "et\tEstonian\tEesti", "eu\tBasque\tBasque",
         "fa\tPersian\tPersian", "ff\tFulah\tFulah", "fi\tFinnish\tsuomi", "fj\tFijian\tFijian",
         "fo\tFaroese\tFaroese", "fr\tFrench\tfran\u00e7ais", "fy\tFrisian\tFrisian", "ga\tIrish\tGaeilge",
         "gd\tScottish Gaelic\tScottish Gaelic", "gl\tGallegan\tGallegan", "gn\tGuarani\tGuarani",
         "gu\tGujarati\tGujarati", "gv\tManx\tManx", "ha\tHausa\tHausa", "hi\tHindi\t\u0939\u093f\u0902\u0926\u0940",
         "ho\tHiri Motu\tHiri Motu", "hr\tCroatian\thrvatski", "ht\tHaitian\tHaitian", "hu\tHungarian\tmagyar",
         "hy\tArmenian\tArmenian", "hz\tHerero\tHerero", "ia\tInterlingua\tInterlingua",
         "in\tIndonesian\tBahasa Indonesia", "ie\tInterlingue\tInterlingue", "ig\tIgbo\tIgbo",
         "ii\tSichuan Yi\tSichuan Yi", "ik\tInupiaq\tInupiaq", "io\tIdo\tIdo", "is\tIcelandic\t\u00edslenska",
         "it\tItalian\titaliano", "iu\tInuktitut\tInuktitut", "iw\tHebrew\t\u05e2\u05d1\u05e8\u05d9\u05ea",
         "ja\tJapanese\t\u65e5\u672c\u8a9e", "ji\tYiddish\tYiddish", "jv\tJavanese\tJavanese",
         "ka\tGeorgian\tGeorgian", "kg\tKongo\tKongo", "ki\tKikuyu\tKikuyu", "kj\tKwanyama\tKwanyama",
         "kk\tKazakh\tKazakh", "kl\tGreenlandic\tGreenlandic", "km\tKhmer\tKhmer", "kn\tKannada\tKannada",
         "ko\tKorean\t\ud55c\uad6d\uc5b4", "kr\tKanuri\tKanuri", "ks\tKashmiri\tKashmiri", "ku\tKurdish\tKurdish",
         "kv\tKomi\tKomi", "kw\tCornish\tCornish", "ky\tKirghiz\tKirghiz", "la\tLatin\tLatin",
         "lb\tLuxembourgish\tLuxembourgish", "lg\tGanda\tGanda", "li\tLimburgish\tLimburgish",
         "ln\tLingala\tLingala", "lo\tLao\tLao", "lt\tLithuanian\tLietuvi\u0173", "lu\tLuba-Katanga\tLuba-Katanga",
         "lv\tLatvian\tLatvie\u0161u", "mg\tMalagasy\tMalagasy", "mh\tMarshallese\tMarshallese", "mi\tMaori\tMaori",
         "mk\tMacedonian\t\u043c\u0430\u043a\u0435\u0434\u043e\u043d\u0441\u043a\u0438", "ml\tMalayalam\tMalayalam",
         "mn\tMongolian\tMongolian", "mo\tMoldavian\tMoldavian", "mr\tMarathi\tMarathi", "ms\tMalay\tBahasa Melayu",
         "mt\tMaltese\tMalti", "my\tBurmese\tBurmese", "na\tNauru\tNauru",
         "nb\tNorwegian Bokm\u00e5l\tNorwegian Bokm\u00e5l", "nd\tNorth Ndebele\tNorth Ndebele",
         "ne\tNepali\tNepali", "ng\tNdonga\tNdonga", "nl\tDutch\tNederlands",
         "nn\tNorwegian Nynorsk\tNorwegian Nynorsk", "no\tNorwegian\tnorsk", "nr\tSouth Ndebele\tSouth Ndebele",
         "nv\tNavajo\tNavajo", "ny\tNyanja\tNyanja", "oc\tOccitan\tOccitan", "oj\tOjibwa\tOjibwa",
         "om\tOromo\tOromo", "or\tOriya\tOriya", "os\tOssetian\tOssetian", "pa\tPanjabi\tPanjabi", "pi\tPali\tPali",
         "pl\tPolish\tpolski", "ps\tPushto\tPushto", "pt\tPortuguese\tportugu\u00eas", "qu\tQuechua\tQuechua",
         "rm\tRaeto-Romance\tRaeto-Romance", "rn\tRundi\tRundi", "ro\tRomanian\trom\u00e2n\u0103",
         "ru\tRussian\t\u0440\u0443\u0441\u0441\u043a\u0438\u0439", "rw\tKinyarwanda\tKinyarwanda",
         "sa\tSanskrit\tSanskrit", "sc\tSardinian\tSardinian", "sd\tSindhi\tSindhi",
         "se\tNorthern Sami\tNorthern Sami", "sg\tSango\tSango", "si\tSinhalese\tSinhalese",
         "sk\tSlovak\tSloven\u010dina", "sl\tSlovenian\tSloven\u0161\u010dina", "sm\tSamoan\tSamoan",
         "sn\tShona\tShona", "so\tSomali\tSomali", "sq\tAlbanian\tshqip",
         "sr\tSerbian\t\u0421\u0440\u043f\u0441\u043a\u0438", "ss\tSwati\tSwati",
         "st\tSouthern Sotho\tSouthern Sotho", "su\tSundanese\tSundanese", "sv\tSwedish\tsvenska",
         "sw\tSwahili\tSwahili", "ta\tTamil\tTamil", "te\tTelugu\tTelugu", "tg\tTajik\tTajik",
         "th\tThai\t\u0e44\u0e17\u0e22", "ti\tTigrinya\tTigrinya", "tk\tTurkmen\tTurkmen", "tl\tTagalog\tTagalog",
         "tn\tTswana\tTswana", "to\tTonga\tTonga", "tr\tTurkish\tT\u00fcrk\u00e7e", "ts\tTsonga\tTsonga",
         "tt\tTatar\tTatar", "tw\tTwi\tTwi", "ty\tTahitian\tTahitian", "ug\tUighur\tUighur",
         "uk\tUkrainian\t\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430", "ur\tUrdu\tUrdu",
         "uz\tUzbek\tUzbek", "ve\tVenda\tVenda", "vi\tVietnamese\tTi\u1ebfng Vi\u1ec7t",
         "vo\tVolap\u00fck\tVolap\u00fck", "wa\tWalloon\tWalloon", "wo\tWolof\tWolof", "xh\tXhosa\tXhosa",
         "yo\tYoruba\tYoruba", "za\tZhuang\tZhuang", "zh\tChinese\t\u4e2d\u6587", "zu\tZulu\tZulu"};

   /*
   Each entry is "alias1/alias2,code": one or more three-letter codes, separated by '/',
   followed by the code they map to.
   */
   private static final String[] isoCodeAliases = {
      "abk,ab", "aar,aa", "afr,af", "alb/sqi,sq",
      "amh,am", "ara,ar", "arm/hye,hy", "asm,as",
      "aym,ay", "aze,az", "bak,ba", "baq/eus,eu",
      "ben,bn", "bih,bh", "bis,bi", "bre,br",
      "bul,bg", "bur/mya,my", "bel,be", "cat,ca",
      "chi/zho,zh",
      "cos,co", "ces/cze,cs", "dan,da", "dut/nld,nl",
      "dzo,dz", "eng,en", "epo,eo", "est,et",
      "fao,fo", "fij,fj", "fin,fi", "fra/fre,fr",
      "fry,fy", "gae/gdh,gd", "glg,gl", "geo/kat,ka",
      "deu/ger,de", "ell/gre,el",
      "kal,kl", "grn,gn", "guj,gu", "hau,ha",
      "heb,iw", "hin,hi", "hun,hu",
      "ice/isl,is", "ind,in", "ina,ia", "ine,-",
      "iku,iu", "ipk,ik", "gai/iri,ga", "ita,it",
      "jpn,ja", "jav/jaw,jv", "kan,kn", "kas,ks",
      "kaz,kk", "khm,km", "kin,rw", "kir,ky",
      "kor,ko", "kur,ku",
      "oci,oc", "lao,lo", "lat,la", "lav,lv",
      "lin,ln", "lit,lt", "mac/mkd,mk",
      "mlg,mg", "may/msa,ms", "mlt,mt",
      "mao/mri,mi", "mar,mr", "mol,mo", "mon,mn",
      "nau,na", "nep,ne", "nor,no", "ori,or",
      "orm,om", "pan,pa", "fas/per,fa", "pol,pl",
      "por,pt", "pus,ps", "que,qu", "roh,rm",
      "ron/rum,ro", "run,rn", "rus,ru", "smo,sm",
      "sag,sg", "san,sa", "scr,sh", "sna,sn", "snd,sd", "sin,si",
      "sit,-",
      "ssw,ss", "slk/slo,sk", "slv,sl",
      "som,so", "sot,st", "esl/spa,es", "sun,su", "swa,sw",
      "sve/swe,sv", "tgl,tl", "tgk,tg", "tam,ta",
      "tat,tt", "tel,te", "tha,th", "bod/tib,bo",
      "tir,ti", "ton,to",
      "tso,ts", "tsn,tn", "tur,tr", "tuk,tk",
      "twi,tw", "uig,ug", "ukr,uk",
      "urd,ur", "uzb,uz", "vie,vi", "vol,vo",
      "cym/wel,cy", "wol,wo", "xho,xh", "yid,ji",
      "yor,yo", "zha,za", "zul,zu"
   };

   /*
   Each entry maps a three-letter code to an equivalent three-letter code that is looked up in isoCodeAliases.
   */
   private static final String[] legacyCodeAliases = {
      "alb,sqi", "arm,hye", "baq,eus", "bur,mya", "chi,zho", "cze,ces", "dut,nld", "fre,fra", "geo,kat",
      "ger,deu", "gre,ell", "ice,isl", "mac,mkd", "may,msa", "mao,mri", "rum,ron", "per,fas",
      "qaa,qtz",
      "slo,slk",
      "tib,bod",
      "wel,cym"
   };

   public Language(String code, String englishName, String nativeName) {
      this.code = code;
      this.englishName = englishName;
      this.nativeName = nativeName;
      // Runs after the plain assignment, so the stored code is the normalized form, not the raw
      // argument; findByCode, indexOf and equals all compare against this stored value.
      this.code = Strings.normalize(this.code);
   }

   /**
    * Finds the language that best matches the words of the given text.
    * @param text the text whose words are matched against language codes and names.
    * @return the language with the closest match.
    */
   public static Language find(String text) {
      // The text must split into at least one word, or bestCandidate fails on an index of -1.
      return bestCandidate(text).language;
   }

   private static Candidate lookupCandidate(String word) {
      // The lookup runs inside an AbstractCallable whose compute reads the word back through
      // arg(0), the value passed to invoke; the map of names below is rebuilt from loadAll on
      // every call.
      return (Candidate) new AbstractCallable() {
         @Override
         public Object compute() {
            final Language[] languages = loadAll();
            final HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>(languages.length * 2);
            {
               // Each table code starts with a list of its English name, native name and the code
               // itself, all of which are ranked against the word below.
               for (Language lang : languages) {
                  final ArrayList<String> arr = new ArrayList<String>(8);
                  final String nativeName = lang.nativeName, englishName = lang.englishName;
                  if (englishName != null)
                     arr.add(englishName);
                  if (nativeName != null)
                     arr.add(nativeName);
                  arr.add(lang.code);
                  map.put(lang.code, arr);
               }
            }
            {
               // add every three-letter code to the names of the language it resolves to
               ArrayList<String> arr;
               // For example "ger" resolves to German, so German's list gains "ger"; "scr"
               // resolves to "sh", which has no table row, so the else branch opens a new list
               // under the placeholder's code.
               for (String str0 : allCodes()) {
                  Language lang = resolve(str0);
                  arr = map.get(lang.code);
                  if (arr != null) {
                     if (!arr.contains(str0))
                        arr.add(str0);
                  } else {
                     arr = new ArrayList<String>(8);
                     arr.add(str0);
                     map.put(lang.code, arr);
                  }
               }
            }
            {
               int compare, currentWordDist;
               // Only the word is turned into a search key; the names in the lists go to matchRank
               // as they stand.
               final String word = SearchTextUtils.toSearchKey((String) arg(0));
               String bestCode = null;
               currentWordDist = Integer.MAX_VALUE;
               // A smaller rank counts as closer; the strict comparison keeps the first code
               // reached on a tie, and HashMap iteration order is unspecified, so which of two
               // equally close codes wins is not fixed.
               for (final String code : map.keySet()) {
                  compare = Integer.MAX_VALUE;
                  for (final String auxCmd : map.get(code))
                     compare = Math.min(compare, TextHelper.matchRank(word, auxCmd));
                  if (compare < currentWordDist) {
                     bestCode = code;
                     currentWordDist = compare;
                  }
               }
               // findByCode turns the winning key back into a Language; for a placeholder key it
               // builds a fresh one with the key as all three fields.
               return new Candidate(findByCode(bestCode), currentWordDist);
            }
         }
      }.invoke(word);
   }

   private static Candidate bestCandidate(String text) {
      // Each word is ranked on its own and a single word decides the result: if two words rank 5
      // and 0, the language found for the second is returned.
      final String[] tokens = TextHelper.splitWords(text);
      final int length = tokens.length;
      int indexCandidate;
      final Candidate[] candidates = new Candidate[length];
      {
      for (indexCandidate = 0; indexCandidate < length; ++indexCandidate)
         candidates[indexCandidate] = lookupCandidate(tokens[indexCandidate]);
      }
      // With no words the array is empty, indexOfBest returns -1 and the access throws, so text
      // must contain at least one word.
      return candidates[Candidate.indexOfBest(candidates, 0)];
   }

   public static Language[] resolveWithFallback(String text) {
      final String[] tokens = TextHelper.splitWords(text);
      final int length = tokens.length;
      int indexCandidate;
      final Candidate[] candidates = new Candidate[length];
      {
         for (indexCandidate = 0; indexCandidate < length; ++indexCandidate)
            candidates[indexCandidate] = lookupCandidate(tokens[indexCandidate]);
      }
      // The second search starts after bestIndex, so only later words can supply the fallback:
      // ranks [3, 0, 2] give best 1 and second 2, while [2, 5, 0] give best 2 and second -1, hence
      // a null second entry.
      int bestIndex = Candidate.indexOfBest(candidates, 0);
      int secondIndex = Candidate.indexOfBest(candidates, bestIndex + 1);
      // The second entry is not checked against the first, so both slots can hold the same
      // language when two words match it.
      return new Language[]{candidates[bestIndex].language, secondIndex != -1 ? candidates[secondIndex].language : null};
   }

   /**
    * A null element fails at toString; -1 means no entry's code is equal.
    */
   public static int indexOf(Language[] languageArray, Object element) {
      String e;
      // A Language passed here is compared by its code and a Locale by its language code; any
      // other element by its toString text.
      e = element.toString();
      if (element instanceof Locale)
         e = ((Locale) element).getLanguage();
      e = Strings.normalize(e);
      // This check comes after normalization, so a Language is matched by its stored code, which
      // the constructor already normalized.
      if (element instanceof Language)
         e = ((Language) element).code;
      for (int i = 0; i < languageArray.length; i++)
         if (languageArray[i].code.equals(e))
            return i;
      return -1;
   }

   public static Language[] loadAll() {
      Language[] languages = new Language[languageTable.length];

      for (int i = 0; i < languages.length; i++) {
         // Every row has exactly two tabs, so the split yields code, English name and native name
         // in that order.
         String[] lineSplit = languageTable[i].split("\t");
         languages[i] = new Language(lineSplit[0], lineSplit[1], lineSplit[2]);
      }

      // String.compareTo orders by UTF-16 values, case-sensitive; for example Abkhazian ("ab")
      // sorts before Afar ("aa"), so array order is not code order.
      Arrays.sort(languages, new Comparator<Language>() {
         public int compare(Language c1, Language c2) {
            return c1.englishName.compareTo(c2.englishName);
         }
      });
      return languages;
   }

   /**
    * Returns the table's native name. The locale's language is compared unnormalized; without a
    * match, the JDK display name in the default locale is used.
    */
   public static String nativeNameOf(final Locale locs) {
      final String lang = locs.getLanguage();
      Language[] aa = Language.loadAll();
      // For a table row getDisplayName returns the native column, so a locale with language "de"
      // gives "Deutsch".
      for (Language l : aa)
         if (l.code.equals(lang))
            return l.getDisplayName();
      return locs.getDisplayLanguage();
   }

   public static Language resolve(String code) {
      String longCode;
      String normalized = Strings.normalize(code);
      // Every alias key is three letters, so a two-letter input such as "en" misses both lookups
      // and returns a placeholder Language("en", "en", "en"), not the English table row.
      longCode = toTwoLetterCode(normalized);
      if (longCode != null)
         return findByCode(longCode);
      for (String str : legacyCodeAliases) {
         // The key is three letters plus a comma, so substring(4) is the mapped code: "alb" gives
         // "sqi" and then "sq", while "qaa" gives "qtz", which has no isoCodeAliases entry, so the
         // loop continues and ends at the placeholder.
         if (str.startsWith(normalized + ",")) {
            longCode = toTwoLetterCode((str.substring(4)));
            if (longCode != null)
               return findByCode(longCode);
         }
      }
      // The placeholder's names keep the raw argument; only its code passes through normalization
      // in the constructor.
      return new Language(code, code, code);
   }

   public static String[] allCodes() {
      HashSet<String> aa = new HashSet<String>(512);
      // Only the part before the comma is split on '/', so "alb/sqi,sq" adds both "alb" and "sqi";
      // legacy keys that repeat them collapse in the set, and the returned order is unspecified.
      for (final String auxCmd : isoCodeAliases)
         Collections.addAll(aa, auxCmd.split(",")[0].split("/"));
      for (final String auxCmd : legacyCodeAliases)
         aa.add(auxCmd.substring(0, 3));
      return aa.toArray(new String[0]);
   }

   private static String toTwoLetterCode(String code) {
      // The input is lowercased and the first entry with a matching alias wins; the mapped value
      // may be "-" (for "ine" and "sit") or "sh", neither of which has a row in languageTable.
      String code_low = code.toLowerCase();
      for (String str : isoCodeAliases) {
         String[] aliases = str.split(",");
         // Check if any of the aliases match the input code
         for (String alias : aliases[0].split("/"))
            if (alias.equals(code_low))
               return aliases[1];
      }
      // If no match is found, return null
      return null;
   }

   public static Language findByCode(String code) {
      Language[] languages = loadAll();
      // equalsIgnoreCase lets "DE" find German; each call parses and sorts the whole table again.
      for (Language language : languages)
         if (language.code.equalsIgnoreCase(code))
            return language;

      // An unknown code gets a placeholder whose names equal the code, so its label reads "xx
      // (xx)" for code "xx".
      return new Language(code, code, code);
   }

   public static String[] toDisplayNames(Language[] languageArray) {
      String[] r = new String[languageArray.length];
      for (int i = 0; i < r.length; i++)
         r[i] = languageArray[i].getLabel();
      return r;
   }

   public Locale toLocale() {
      return new Locale(code);
   }

   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      Language language = (Language) o;
      // Names are ignored: a Language("de", "x", "y") built elsewhere equals the German table row.
      return code.equals(language.code);
   }

   public int hashCode() {
      return code.hashCode();
   }

   public String getEnglishName() {
      return englishName;
   }

   public String getDisplayName() {
      String c2;

      if ((c2 = nativeName) != null)
         return c2;

      if ((c2 = englishName) != null)
         return c2;

      return code;
   }

   public String getLabel() {
      String c2;

      // Native name first with the English name in parentheses: "de" gives "Deutsch (German)" and
      // "aa" gives "Afar (Afar)"; a null English name yields the code even when a native name is
      // present.
      return (c2 = englishName) != null ? ((c2 = nativeName) != null ? c2 + " (" + englishName + ")" : englishName) : code;
   }

   public String toString() {
      // String conversion shows the label, not the code, so indexOf on a plain label string does
      // not match any code.
      return getLabel();
   }

   private static class Candidate {

      public Language language;
      /**
       * The rank matchRank gave the word's closest name; indexOfBest treats 0 as an exact match.
       */
      public int distance;

      public Candidate(Language language, int distance) {
         this.language = language;
         this.distance = distance;
      }

      // Index of the first exact match from start on, else of the smallest distance, or -1.
      public static int indexOfBest(Candidate[] candidates, int start) {
         int distance;
         int bestDistance = Integer.MAX_VALUE;
         int bestIndex = -1;

         // Ranks [4, 2, 2] from start 0 give index 1, since ties keep the earlier entry; a start
         // at or past the end gives -1.
         for (int i = start; i < candidates.length; ++i) {
            if ((distance = candidates[i].distance) == 0) {
               return i;
            } else if (distance < bestDistance) {
               bestIndex = i;
               bestDistance = distance;
            }
         }
         return bestIndex;
      }
   }

   /** The name other files call nativeNameOf by. */
   public static String displayName(final Locale locs) { return nativeNameOf(locs); }
}
