package app.dict;

import records.PairRecord;
import records.Record;
import records.TripleRecord;
import app.dict2.DictionaryManager;
import app.dict2.WordFlags;
import app.files.ProgressTask;
import app.files2.FileSource;
import app.files2.FileUtils;
import app.files2.StreamUtils;
import app.text2.SearchTextUtils;
import app.text2.TextHelper;
import phonetic.ColognePhonetic2;
import phonetic.DoubleMetaphoneEncoder;
import phonetic.Encoder;

import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DictionaryIndex
{
  public static final String[] dictFileNames = { "dict.index", "dict.data", "dict.data.dz" };
  public static final String[] extFileNames = { "ext.index", "ext.data", "ext.data.dz" };
  public static final String[] textFileNames = { "text.index", "text.data", "text.data.dz" };

  private DictionaryReader dictIndex;        // dictionary index
  private DictionaryReader extIndex = null;  // extended (or optional) index
  private DictionaryReader textIndex = null; // text index

  protected File dir;                        // index location
  private boolean writable;


  /** Creates a new instance of DictionaryIndex */
  public DictionaryIndex(final String dir, final boolean readOnly)
  {
    this.dir = new File(dir);
    writable = !readOnly;
    this.dictIndex = new DictionaryReader(this.dir, dictFileNames);
  }


  /**
   * A writable index is opened before every query and closed after it; a read-only one is opened
   * once by isUsable() and stays open.
   */
  private void flushIfWritable()
  {
    if (writable)
      dictIndex.open();
  }

  private void closeIfWritable()
  {
    if (writable)
      close();
  }


  /**
   * The array order index, data, compressed data matches the order in the file name tables above.
   */
  public static File[] resolveFiles(final String dir, final String[] fileNames)
  {
    return new File[]{
        new File(dir, fileNames[0]), // index
        new File(dir, fileNames[1]), // data
        new File(dir, fileNames[2])  // data, compressed (optional)
    };
  }

  /**
   * The index file is required; either the plain or the compressed data file suffices.
   */
  public static boolean filesExist(final String dir, final String[] fileNames)
  {
    final File[] files = resolveFiles(dir, fileNames);
    return
        files[0].isFile() &&        // index
        (files[1].isFile() || files[2].isFile()); // data or data, compressed (optional)
  }

  /**
   * Besides existing, the index file must be non-empty and at least one of data and compressed
   * data must be a non-empty file.
   */
  public static boolean isIndexPresent(final String dir, final String[] fileNames)
  {
    final File[] files = resolveFiles(dir, fileNames);
    return
        filesExist(dir, fileNames) &&
        files[0].length() != 0 && // index length != 0
        (files[1].isFile() && files[1].length() != 0 ||
         files[2].isFile() && files[2].length() != 0); // data or data, compressed (optional); file length != 0
  }


  /** Returns the dictionary index file. */
  public File getDictIndexFile()
  {
    return new File(dir, "dict.index");
  }

  /**
   * Indicates if the index is usable or not.
   */
  public boolean isUsable()
  {
    return writable || dictIndex.open();
  }


  /**
   * Looks for a dictionary word and its definition.
   */
  public SearchResult lookup(final String[] words, final int flags)
  {
    flushIfWritable();
    final SearchResult found = findResult(words, flags);
    closeIfWritable();
    return found;
  }

  /**
   * Looks for dictionary terms in the text index.
   */
  public TermRecord[] searchText(final ArrayList<String> words, final boolean matchInSequence,
                                 final ArrayList<DictionaryManager.WordList> wordsFound,
                                 final int minOccurrences, final ProgressTask task, final long maxHeapSize,
                                 final File spillFile)
  {
    flushIfWritable();
    final TermRecord[] found = searchCandidates(words, matchInSequence, wordsFound, minOccurrences, task,
                                                maxHeapSize, spillFile);
    closeIfWritable();
    return found;
  }

  /* the names other files call lookup and searchText by */
  public SearchResult search(final String[] words, final int flags)
  {
    return lookup(words, flags);
  }

  public TermRecord[] findCandidates(final ArrayList<String> words, final boolean matchInSequence,
                                     final ArrayList<DictionaryManager.WordList> wordsFound,
                                     final int minOccurrences, final ProgressTask task, final long maxHeapSize,
                                     final File spillFile)
  {
    return searchText(words, matchInSequence, wordsFound, minOccurrences, task, maxHeapSize, spillFile);
  }

  /**
   * Collects suggestions for the given text.
   */
  public void suggest(final ArrayList<Suggestion> result, final String origin,
                      final int flags, final int maxRecords)
  {
    flushIfWritable();
    collectSuggestions(result, origin, flags, maxRecords);
    closeIfWritable();
  }

  /**
   * Looking for an exact term and its definition.
   * @param words    tokenized phrase
   * @param flags    search options
   * @return <code>SearchResult</code> object, or null if nothing was found
   */
  private SearchResult findResult(final String[] words, final int flags)
  {
    if (words == null || words.length == 0)
      return null;

    final WordFlags sf = new WordFlags(flags);
    if (sf.isEmpty())
      return null;

    try
    {
      // Level 0: Exact search

      for (final String word : words)
      {
        if (word == null || word.length() == 0) // ignore it
          continue;

        String definition = sf.hasFlag1() ? dictIndex.getDefinition(word) : null;
        if (definition != null) // exact match
          return new SearchResult(word, definition);

        else // loading extended index, if necessary
        {
          // The extended index is opened lazily, only when a feature that may need it is enabled.
          if (sf.isAnyFlagSet())
            openSubIndex(false);
        }

        // check if word has a language [accent] mark, replace it with a normalized version
        if (extIndex != null && sf.hasFlag4())
        {
          final String normalized = SearchTextUtils.transliterate(word);
          if (!word.equals(normalized))
            definition = dictIndex.getDefinition(normalized);

          if (definition != null) // exact match
            return new SearchResult(normalized, definition);

          final ArrayList<TripleRecord> found = TripleRecord.readAll(extIndex.getEntry(normalized, true));
          String eKey = SearchTextUtils.collapseRepeats(normalized);
          if (eKey.length() != 0 && !normalized.equals(eKey))
            found.addAll(TripleRecord.readAll(extIndex.getEntry(eKey, true)));

          String term;
          // Group 1 records point to the term directly. Group 2 records are checked again, since
          // the key may be the collapsed-repeat form, which distinct terms can share.
          for (final TripleRecord dr : found) // level 1 (exact match in extended index)
          {
            if (dr.group == 1)                          // level 0 match (exact match)
            {
              term = dictIndex.readWordAt(dr.value);
              return new SearchResult(term, dictIndex.getDefinition(term));
            }
            else
            if (dr.group == 2)                          // level 1 match (transliteration match)
            {
              term = dictIndex.readWordAt(dr.value);
              if (SearchTextUtils.transliterate(term).equals(normalized))
                return new SearchResult(term, dictIndex.getDefinition(term));
            }
          }
        }
      } // for level 0 (exact search)

      if (sf.isAnyFlagSet()) // loading extended index, if necessary
        openSubIndex(false);

      // Level 1: Linguistic Search

      for (final String origin : words)
      {
        if (origin == null || origin.length() == 0) // ignore it
          continue;

        final String normalized = SearchTextUtils.transliterate(origin);
        final String alphaNum = SearchTextUtils.keepLettersAndDigits(origin);
        final String alphaNumN = SearchTextUtils.keepLettersAndDigits(normalized);

        if (extIndex != null && sf.hasFlag8() &&
            (alphaNum.length() != 0 || alphaNumN.length() != 0)) // match without non-alphanumeric chars
        {
          final String[] aalphaNum = { !origin.equals(alphaNum)? alphaNum : null,
              !origin.equals(alphaNumN) && !alphaNum.equals(alphaNumN)? alphaNumN : null };

          for (final String word : aalphaNum)
          {
            if (word == null) // ignore it
              continue;

            final String definition = dictIndex.getDefinition(word);
            if (definition != null) // exact match
              return new SearchResult(word, definition);
          }
        }

        if (extIndex != null && sf.hasFlag8() &&
            (alphaNum.length() != 0 || alphaNumN.length() != 0)) // match w/o non-alphanumeric chars in extended index
        {
          final ArrayList<ArrayList<TripleRecord>> found = new ArrayList<ArrayList<TripleRecord>>(8);

          if (alphaNum.length() != 0)
            found.add(TripleRecord.readAll(extIndex.getEntry(alphaNum, true)));

          if (alphaNumN.length() != 0 && !alphaNum.equals(alphaNumN))
            found.add(TripleRecord.readAll(extIndex.getEntry(alphaNumN, true)));

          final String eKey = SearchTextUtils.collapseRepeats(alphaNumN);
          if (eKey.length() != 0 && !alphaNumN.equals(eKey))
            found.add(TripleRecord.readAll(extIndex.getEntry(eKey, true)));

          String term;
          // The first verified match in the order alphaNum, alphaNumN, collapsed key wins. Groups
          // 2, 3 and 4 are accepted only if recomputing the same key from the stored term gives
          // the searched key.
          for (final ArrayList<TripleRecord> records : found)
            for (final TripleRecord dr : records) // level 1 (match w/o non-alphanumeric chars in extended index)
            {
              if (dr.group == 1)                          // level 0 match (exact match)
              {
                term = dictIndex.readWordAt(dr.value);
                return new SearchResult(term, dictIndex.getDefinition(term));
              }
              else
              if (dr.group == 3)                          // level 1 match (non-alphanumeric match)
              {
                term = dictIndex.readWordAt(dr.value);
                if (SearchTextUtils.keepLettersAndDigits(term).equals(alphaNum)) // data verification (if search keys are identical they are the same terms)
                  return new SearchResult(term, dictIndex.getDefinition(term));
              }

              // level 1 match (transliteration match)
              if (dr.group == 2)
              {
                term = dictIndex.readWordAt(dr.value);
                if (SearchTextUtils.transliterate(term).equals(normalized)) // data verification (if search keys are identical they are the same terms)
                  return new SearchResult(term, dictIndex.getDefinition(term));
              }
              // level 1 match (non-alphanumeric transliteration match)
              if (dr.group == 4)
              {
                term = dictIndex.readWordAt(dr.value);
                if (SearchTextUtils.keepLettersAndDigits(SearchTextUtils.transliterate(term)).equals(alphaNumN))
                  return new SearchResult(term, dictIndex.getDefinition(term));
              }
            }
        } // level 1 match (w/o non-alphanumeric chars in extended index)

        if (extIndex != null && sf.hasFlag64()) // pattern-based match
        {
          // ... level 1 match (pattern in extended index)
          int wordsCount = SearchTextUtils.tokenize(origin).size();
          final Record[] found = findEntries(origin);

          String term;
          final ArrayList<Record> tmp = new ArrayList<Record>(found.length);
          final ArrayList<String> results = new ArrayList<String>(found.length); 

          // filter out results with other word count
          for (Record record : found)
          {
            term = dictIndex.readWordAt(record.value);
            final int c = SearchTextUtils.tokenize(term).size();
            if (c == wordsCount)   
            {
              tmp.add(record);
              results.add(term);
            }
          }

          int pos = 0;
          if (tmp.size() != 0)
          {
            term = results.get(0);

            if (tmp.size() != 1)
            {
              final int[] dist = new int[tmp.size()];
              for (int i = 0; i < tmp.size(); i++)
                dist[i] = TextHelper.levenshteinDistance(origin, results.get(i));

              int minDist = Integer.MAX_VALUE;

              // pick the closest term
              for (int i = pos; i < tmp.size(); i++)
                if (dist[i] < minDist)
                {
                  minDist = dist[i];
                  term = results.get(i);
                }
            }

            return new SearchResult(term, dictIndex.getDefinition(term));
          }
        } // level 1 match

      } // for level 1 (transliterated search)

    } // try
    catch (final Exception e)
    {
      FDLibrary.logThrowable(e);
    }
    return null;
  }


  /**
   * Every token of origin must have an extended index entry, directly or after transliteration; if
   * any token has none, the result is empty.
   */
  private TripleRecord[] findEntries(final String origin) throws IOException
  {
    final ArrayList<String> words = SearchTextUtils.tokenize(origin);

    if (words.size() != 0)
    {
      final DataChunk[] found = new DataChunk[words.size()];

      String normalized;
      int pos = 0;
      for (final CharSequence sc : words) // prechecking
      {
        final String word = sc.toString();
        DataChunk dc = extIndex.getEntry(word, false);
        if (dc == null)
        {
          normalized = SearchTextUtils.transliterate(word);
          if (normalized.equals(word)) // no other variant to try
            return new TripleRecord[0];

          dc = extIndex.getEntry(normalized, false);
          if (dc != null)
            found[pos++] = dc;
          else
            return new TripleRecord[0];
        } // if
        else
          found[pos++] = dc;
      } // for

      // Passes no heap limit and no spill file, unlike the text search.
      DataChunk.spillToFile(found, Long.MAX_VALUE, null);

      // Keeps only 6-byte records common to all token entries, i.e. terms that contain every
      // token.
      final DataChunk sd = Record.retainCommon(found, 6);

      final int count = sd.getLength() / 6;

      // prevent duplication of definition entries
      final HashSet<TripleRecord> set = new HashSet<TripleRecord>(count);
      final TripleRecord[] list;

      for (int i = 0; i < count; i++)
      {
        final TripleRecord sr = new TripleRecord(sd, 6 * i);
        // Records with value -1 are blank; the HashSet removes duplicate records.
        if (sr.value != -1) // validation: ignore blank values
          set.add(sr);
      }
      list = set.toArray(new TripleRecord[0]);
      return list;
    }
    return new TripleRecord[0];
  }


  /**
   * Auxiliary function for text search-based suggestion engine.
   * @param result       list receiving the suggestions
   * @param origin       text to find suggestions for
   * @param flags        search options
   * @param maxRecords   maximum records to return
   */
  private void collectSuggestions(final ArrayList<Suggestion> result, final String origin,
                                  final int flags, int maxRecords)
  {
    if (origin == null || origin.length() == 0)
      return;

    final WordFlags sf = new WordFlags(flags);
    if (sf.isEmpty()) // no feature ?
      return;

    if (sf.isAnyFlagSet()) // loading extended index, if necessary
      openSubIndex(false);

    try
    {
      String normalized = SearchTextUtils.transliterate(origin); // remove [accent] marks
      final boolean normalizedEqOrigin = origin.equals(normalized);

      // prepare alphanumeric strings

      final String alphaNum = SearchTextUtils.keepLettersAndDigits(origin);
      final boolean alphaNumEqOrigin = origin.equals(alphaNum);
      final String alphaNumN = SearchTextUtils.keepLettersAndDigits(normalized);
      final boolean alphaNumNEqNormalized = normalized.equals(alphaNumN);

      // init suggestions

      int osc = 0;
      if (sf.hasFlag1())
        osc++; // +1 option if exact search is enabled
      if (!normalizedEqOrigin && sf.hasFlag4())
        osc++; // +1 option if normalized search is enabled
      if (extIndex != null && sf.hasAnyKnownFlag())
        osc++; // +1 option if extended index search is enabled

      // maximum suggestions
      if (osc == 0)
        osc++;  // avoid divider equal to 0
      // With maxRecords 10, three sources and a text of four or more characters, maxRecords
      // becomes 15 and each source may give 15 / 3 = 5 suggestions.
      if (origin.length() >= 4 && osc > 1)
        maxRecords = maxRecords * 3 / 2; // increase in 1.5 times

      if (sf.hasFlag1()) // exact suggestions
        Suggestion.addEntries(result, dictIndex.getSuggestions(origin, maxRecords / osc), 0);

      if (sf.hasFlag4() && !normalizedEqOrigin) // transliterated suggestions
        Suggestion.addEntries(result, dictIndex.getSuggestions(normalized, maxRecords / osc), 1);

      if (sf.hasFlag8())
      {
        // alpha-numeric suggestions
        if (!alphaNumEqOrigin)
          Suggestion.addEntries(result, dictIndex.getSuggestions(alphaNum, maxRecords / osc), 2);

        // alpha-numeric transliterated suggestions
        if (!alphaNumNEqNormalized)
          Suggestion.addEntries(result, dictIndex.getSuggestions(alphaNumN, maxRecords / osc), 3);
      }

      if (extIndex != null)
      {
        // prepare variants
        final String[] variants_0 = sf.hasAnyKnownFlag()? extIndex.getSuggestions(origin, maxRecords / osc) : null;
        final String[] variants_1 = sf.hasFlag4() && !normalizedEqOrigin? extIndex.getSuggestions(normalized, maxRecords / osc) : null;
        final String[] variants_2 = sf.hasFlag8() && alphaNum.length() != 0? extIndex.getSuggestions(alphaNum, maxRecords / osc) : null;
        final String[] variants_3 = sf.hasFlag8() && alphaNumN.length() != 0 && !alphaNum.equals(alphaNumN)? extIndex.getSuggestions(alphaNumN, maxRecords / osc) : null;
        final String eKey_3 = SearchTextUtils.collapseRepeats(alphaNumN);
        final String[] variants_4 = eKey_3.length() != 0 && !alphaNumN.equals(eKey_3)? extIndex.getSuggestions(eKey_3, maxRecords / osc) : null;
        final String[] variants_5 = sf.hasFlag32()? new DoubleMetaphoneEncoder().encode(origin) : null;
        final String[] variants_6 = variants_5 != null && variants_5[0].length() != 0? new String[] { variants_5[0] } : null;
        final String[] variants_7 = variants_5 != null && variants_5[1] != null && variants_5[1].length() != 0? new String[] { variants_5[1] } : null;
        final String[] variants_8 = sf.hasFlag32()? new ColognePhonetic2().encode(origin) : null;
        final String[] variants_9 = variants_8 != null && variants_8[0].length() != 0? new String[] { variants_8[0] } : null;
        final String[] variants_10 = sf.hasFlag32()? new Encoder().encode(origin) : null;
        final String[] variants_11 = variants_10 != null && variants_10[0].length() != 0? new String[] { variants_10[0] } : null;

        final String[][] variants = {
            variants_0, variants_1, variants_2, variants_3, variants_4,
            variants_6, variants_7, variants_9, variants_11
        };

        final boolean f2 = sf.hasFlag2(), f4 = sf.hasFlag4(), f8 = sf.hasFlag8(), f16 = sf.hasFlag16(), f32 = sf.hasFlag32(); // precache flags

        int levenshtein_max = 50;

        // j rises once per variant list, not per suggestion, so at most maxRecords lists are
        // visited. From the fifth list on (collapsed-repeat key and phonetic codes) the edit
        // distance limit drops from 50 to 20.
        for (int i = 0, j = 0; i < variants.length && j < maxRecords; i++)
        {
          if (++j > 0 && i >= 4)
            levenshtein_max = 20;

          // Variant lists are null when their flag is off or the derived key is empty or equal to
          // one already tried.
          if (variants[i] == null || variants[i].length == 0)
            continue;

          for (final String var : variants[i])
          {
            if (j >= maxRecords)
              break;

            final DataChunk dc = extIndex.getEntry(var, true);
            if (dc == null)
              continue; // try next record

            final int count = dc.getLength() / 6;

            for (int k = 0; k < count; k++)
            {
              final TripleRecord dr = new TripleRecord(dc, k * 6);

              final String word = dictIndex.readWordAt(dr.value);

              // The record group says how the extended index key was derived from the term; the
              // second Suggestion argument is the level passed with it, and group 1 is passed
              // level 6.
              switch (dr.group)
              {
                case 1: // level 0 (exact suggestions from extended index)
                  if (f2) // exact suggestion
                    Suggestion.addSuggestion(result, new Suggestion(word, 0 + 6));
                  break;

                // level 1 (extended index)
                case 2: // transliteration match
                  if (f4)
                    Suggestion.addSuggestion(result, new Suggestion(word, 1));
                  break;

                // level 1 (extended index)
                case 3: // non-alphanumeric match
                  if (f8)
                    Suggestion.addSuggestion(result, new Suggestion(word, 2));
                  break;

                // level 1 (extended index)
                case 4: // non-alphanumeric transliteration match
                  if (f8)
                    Suggestion.addSuggestion(result, new Suggestion(word, 3));
                  break;

                case 5:
                  // Group 5 gets level 4 only when found through the first variant list, the
                  // original text, and level 5 otherwise.
                  if (f16)
                    Suggestion.addSuggestion(result, new Suggestion(word, i == 0? 4 : 5));
                  break;

                case 6:
                  if (f4 && f16)
                    Suggestion.addSuggestion(result, new Suggestion(word, 5));
                  break;

                case 7:
                  // Phonetic groups are filtered by edit distance to the original text, because
                  // many unrelated words share a phonetic code.
                  if (f32 && TextHelper.levenshteinDistance(word, origin) <= levenshtein_max)
                    Suggestion.addSuggestion(result, new Suggestion(word, 7));
                  break;

                case 8:
                  if (f32 && TextHelper.levenshteinDistance(word, origin) <= levenshtein_max)
                    Suggestion.addSuggestion(result, new Suggestion(word, 8));
                  break;

                case 9:
                  if (f32 && TextHelper.levenshteinDistance(word, origin) <= levenshtein_max)
                    Suggestion.addSuggestion(result, new Suggestion(word, 9));
                  break;

              } // switch
            } // for
          } // for
        } // for

      } // if

      // pattern-based match in extended index
      if (extIndex != null && sf.hasFlag64()) // pattern-based match
      {
        final ArrayList<Suggestion> suggestionSet = new ArrayList<Suggestion>(32);
        final Record[] found = findEntries(origin);
        for (final Record sr : found)
        {
          // The pattern match adds at most maxRecords distinct suggestions, all at level 4.
          if (suggestionSet.size() >= maxRecords)
            break;

          final Suggestion suggestion = new Suggestion(dictIndex.readWordAt(sr.value), 4);
          if (!suggestionSet.contains(suggestion))
            suggestionSet.add(suggestion);
        }

        Suggestion.addSuggestions(result, suggestionSet);
      }

    } // try

    catch (final Exception e)
    {
      FDLibrary.logThrowable(e);
    }
  } // collectSuggestions


  /** Closes the main, extended and text indexes. */
  public void close()
  {
    if (dictIndex.isOpen())
      dictIndex.closeFiles();

    // Sub indexes are reset to null so the next search reopens them.
    if (extIndex != null)
    {
      extIndex.closeFiles();
      extIndex = null;
    }

    if (textIndex != null)
    {
      textIndex.closeFiles();
      textIndex = null;
    }
  }

  /** Closes and destroys the entire index. */
  public void destroy()
  {
    close();
    FileUtils.deleteRecursively(dir);
  }



  private static void closeAndDelete(final RandomAccessFile raf, final File spillFile)
  {
    if (raf != null)
      StreamUtils.close(raf);

    if (spillFile != null && spillFile.isFile())
      FileUtils.deleteRecursively(spillFile);
  }


// Text Index Support

  private void openSubIndex(final boolean textFlag)
  {
    if (textFlag)
    {
      if (textIndex == null)
        {
        if (isIndexPresent(dir.getAbsolutePath(), DictionaryIndex.textFileNames))
          textIndex = new DictionaryReader(new FileSource(dir, textFileNames[0]),
                                           new FileSource(dir, textFileNames[1], true));
  
        if (textIndex != null && !textIndex.open())
          textIndex = null;
      }
    }
    else
    {
      if (extIndex == null)
      {
        if (isIndexPresent(dir.getAbsolutePath(), DictionaryIndex.extFileNames))
          extIndex = new DictionaryReader(new FileSource(dir, extFileNames[0]),
                                          new FileSource(dir, extFileNames[1], true));

        if (extIndex != null && !extIndex.open())
          extIndex = null;
      }
    }

  } // openSubIndex




  /**
   * Returns the dictionary terms whose text index entries contain the words
   * of the candidate word lists.
   */
  private TermRecord[] searchCandidates(final ArrayList<String> words, final boolean matchInSequence,
                            final ArrayList<DictionaryManager.WordList> wordsFound,
                            int minOccurrences, final ProgressTask task, long maxHeapSize, File spillFile)
  {
    openSubIndex(true);

    final ArrayList<TermRecord> result = new ArrayList<TermRecord>(16);
    RandomAccessFile output = null;

    try
    {
      // Thrown and caught below; a missing text index or empty word list is only logged and yields
      // an empty array.
      if (textIndex == null)
        throw new IllegalAccessException("Not supported.");

      int wordsCount = words.size();
      if (wordsCount == 0)
        throw new IllegalArgumentException("Empty text.");

      int wordsFoundCount = wordsFound.size();
      int TRIES = 0;

      search:
      for (int i = 0; i < wordsFoundCount; i++)
      {
        if (task.isCancelled())
          break;

        final String[] wordsFoundInText = wordsFound.get(i).words; // list of candidate words from vocabulary (index dictionary)

        DataChunk[] foundData = new DataChunk[wordsCount];
        String[] foundWords = new String[wordsCount];

        for (int pos = 0; pos < wordsCount; pos++)
        {
          foundData[pos] = null;
          foundWords[pos] = null;
        }

        for (int pos = 0; pos < wordsFoundInText.length; pos++) // for each found word in vocabulary
        {
          String word = wordsFoundInText[pos];
          DataChunk data = null;

          if ((data = textIndex.getEntry(word, false)) == null) // look for a word from the dictionary in the virtual text
          {
            word = SearchTextUtils.transliterate(word);
            if (word.equals(wordsFoundInText[pos])) // no other variant to try
              continue;
            else
            if ((data = textIndex.getEntry(word, false)) == null) // no transliteration match
              word = null;
          }

          if (data != null)
          {
            foundData[pos] = data;
            foundWords[pos] = word;
          }
        } // for

        if (!DataChunk.allPresent(foundData))
          continue; // avoid data spilling, go to next level

        // release the previous spill file before spilling the current chunks
        closeAndDelete(output, spillFile);
        output = DataChunk.spillToFile(foundData, maxHeapSize, spillFile);

        final DataChunk intersectedData = Record.retainCommon(foundData, 6);

        if (Record.countValid(intersectedData, 6) == 0)
          continue;

        final int count = intersectedData.getLength() / 6;
        final HashMap<Integer, PairRecord> list_0 = new HashMap<Integer, PairRecord>(count);

        for (int j = 0; j < count; j++)
        {
          // TRIES is shared by every loop below, so cancellation is polled on every tenth step
          // rather than on each record.
          if (TRIES++ % 10 == 0 && task.isCancelled())
            break search;

          final PairRecord pr = new PairRecord(intersectedData, j * 6);

          // at first stage grouping is implemented regards term location, then regards word location
          // group 0
          if (pr.value != -1)
            list_0.put(pr.value, pr); // ignore blank values

          // current generation (group) is filled
          if (list_0.size() > minOccurrences)
            break;
        }

        final HashMap<Integer, PositionGroup> dt[] = new HashMap[wordsCount];

        for (int pos = 0; pos < wordsCount; pos++) // for each word, scan eligible position for words from the dictionary and matches
        {
          dt[pos] = new HashMap<Integer, PositionGroup>(list_0.size()); // PositionGroup values for specified word
          final DataChunk data = foundData[pos];

          int elements = data.getLength() / 6;

          for (int j = 0; j < elements; j++) // for each word in index
          {
            if (TRIES++ % 10 == 0 && task.isCancelled())
              break search;

            final PairRecord pr = new PairRecord(data, j * 6);

            if (list_0.containsKey(pr.value)) // take only known terms
            {
              PositionGroup positions = dt[pos].get(pr.value);
              if (positions != null)
                positions.positions.add(pr.rank);
              else
              {
                positions = new PositionGroup(pr.value);
                positions.positions.add(pr.rank);
                dt[pos].put(pr.value, positions);
              }
            }
          } // for
        } // for

        // shift word positions by the word index
        for (int pos = 0; pos < wordsCount; pos++) // for each word, adjust positions
        {
          for (final PositionGroup pg : dt[pos].values())
          {
            if (TRIES++ % 10 == 0 && task.isCancelled())
              break search;

            final int size = pg.positions.size();
            pg.adjustedPositions = new ArrayList<Integer>(size);
            for (int k = 0; k < size; k++)
              pg.adjustedPositions.add(pg.positions.get(k) - (pos - 0));
          }
        } // for

        // fix positions sequence
        for (Iterator<Integer> it = list_0.keySet().iterator(); it.hasNext(); ) // for each unique word
        {
          final Integer key = it.next();

          for (int pos1 = 0; pos1 < wordsCount; pos1++) // adjustedPositions ~ dr.positions
          {
            for (int pos2 = 0; pos2 < wordsCount; pos2++)
            {
              if (TRIES++ % 10 == 0 && task.isCancelled())
                break search;

              if (pos1 != pos2)
              {
                final ArrayList<Integer> adjustedPositions1 = dt[pos1 - 0].get(key).adjustedPositions;
                final ArrayList<Integer> adjustedPositions2 = dt[pos2 - 0].get(key).adjustedPositions;
                adjustedPositions1.retainAll(adjustedPositions2);
              }
            }
          }

        } // for (keys())

        // The positions of the word chosen by referenceIndex decide which terms are reported.
        final HashMap<Integer, PositionGroup> details = dt[Record.indexOfShortest(foundData)];

        for (final Integer key : details.keySet()) // for each unique word
        {
          if (TRIES++ % 10 == 0 && task.isCancelled())
            break search;

          final PositionGroup positionGroup = details.get(key);

          if (matchInSequence && positionGroup.adjustedPositions.size() == 0)
            continue; // failed, go to next word

          // get minimum occurrences count
          int minElements = Integer.MAX_VALUE;
          for(HashMap<Integer, PositionGroup> posSet : dt)
          {
            PositionGroup otherSet = posSet.get(key);
            minElements = Math.min(minElements, otherSet.positions.size());
          }

          // add to the result, sorted by term
          
          String term = dictIndex.readWordAt(key);
          final TermRecord fr = new TermRecord(term, foundWords, i, minElements);
          
          final int idx = Collections.binarySearch(result, fr, new Comparator<TermRecord>()
          {
            public int compareTerms(final TermRecord fr1, final TermRecord fr2)
            {
              return fr1.name.compareTo(fr2.name);
            }

            @Override
            public int compare(final TermRecord fr1, final TermRecord fr2)
            {
              return compareTerms(fr1, fr2);
            }
          });
          
          if (idx >= 0)
          {
            final TermRecord td = result.get(idx);
            // The same term met again with a different minLevel has its maxLevel increased by the
            // new record's maxLevel instead of being added twice.
            if (td.minLevel != fr.minLevel) // found for another word list
              td.maxLevel += fr.maxLevel;
          }
          else
            result.add(-(idx + 1), fr);

        } // for (keySet)
      } // for
    } // try

    catch (final Exception e)
    {
      FDLibrary.logThrowable(e);
    }
    finally
    {
      // Runs on success, cancellation and exceptions alike, so the spill file never outlives the
      // search.
      closeAndDelete(output, spillFile);
    }

    return result.toArray(new TermRecord[0]);
  }

  /**
   * Equality and hash use only key, so two groups for the same term are equal whatever their
   * positions.
   */
  private static class PositionGroup // group positions by position record
  {
    public ArrayList<Integer> positions, adjustedPositions;
    public int key;

    public PositionGroup(final int key)
    {
      this.key = key;
      // positions holds raw word positions; adjustedPositions is filled later with positions
      // shifted by the word's index.
      positions = new ArrayList<Integer>(16);
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;

      if (obj == null || getClass() != obj.getClass())
        return false;

      PositionGroup other = (PositionGroup)obj;

      if (key == other.key)
        return true;
      else
        return false;
    }

    @Override
    public int hashCode()
    {
      return key;
    }
  } // PositionGroup

}
