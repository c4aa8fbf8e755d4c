/*
 * Keeps the dictionaries found under the working directory, the profiles that pick and order them,
 * and a single looper thread that runs queued work one task at a time. Most public methods wrap
 * their work in a Task, put it on taskQueue and return at once. SerialLooper picks the next task,
 * runs it unless it was cancelled, and only then drops it from the queue. Profiles load lazily
 * from Profiles.props or from a copy in the host settings, whichever matches this directory and is
 * newer, and they are written back to both. Hunspell lookups, resource extraction from zip files
 * and volume imports run on their own SerialWorker threads. Static helpers build the extra
 * headword and full-text indexes of a volume.
 */
package app.dict2;

import com.cyrezo.fora.kernel.FDLibrary;

import app.config.options.ExtractionOptions;
import app.config.options.FilterOptions;
import app.config.options.ScoreOptions;
import app.config.options.SearchOptions;
import app.config.options.TimedOptions;
import app.dict.DictionaryIndex;
import app.dict.IndexWriter;
import app.dict.SearchResult;
import app.dict3.DictionaryFormat;
import app.dict3.RenderContext;
import app.dict3.StarDictFormat;
import app.dict3.TextFormat;
import app.dictionary.formats.DictionaryFormats;
import app.disk.SerialWorker;
import app.disk.XmlDict;
import app.engine.callbacks.ArrayCallback;
import app.engine.callbacks.EngineEventListener;
import app.engine.callbacks.ErrorCallback;
import app.engine.callbacks.FileCallback;
import app.engine.callbacks.NativeCallback;
import app.engine.callbacks.QueueCallback;
import app.engine.callbacks.ResultCallback;
import app.engine.callbacks.StringCallback;
import app.engine.callbacks.TaskCallback;
import app.files.ProgressTask;
import app.files2.FileUtils;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import records.PairRecord;
import records.TripleRecord;
import app.task.AbstractCallable;
import app.tasks.BackgroundTask;
import tasks.VoidTask;
import app.text2.SearchTextUtils;
import app.text2.TextHelper;
import app.ui.DictionaryScreen;
import app.ui.Settings;
import app.zip.ZipArchive;
import app.zip.ZipMatch;
import archive.ArchiveFormats;
import locale.Language;
import phonetic.ColognePhonetic2;
import phonetic.DoubleMetaphoneEncoder;
import phonetic.Encoder;
import util.DeleteCounter;
import util.Importer;
import util.SearchRequest;
import util.StopFlag;
import util.Strings;
import util.TaskRunner;
import wiki.markup.HtmlEscaper;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Many static methods named like somethingOf take a manager and forward to one of its private
 * members, so the anonymous Runnables below reach those members through them.
 */
public class DictionaryManager implements Importer {
   /**
    * Guards indexingZips; every read and write of that list in this class happens while holding
    * this lock.
    */
   private static final Object zipLock = new Object();
   /**
    * Holds the zip files whose background indexing thread is still running. findResourceAsync adds
    * an entry, and the indexing thread removes it when it ends.
    */
   private static final ArrayList indexingZips = new ArrayList(8);
   /**
    * Runs the findResourceAsync jobs one after another, separately from the task queue, so
    * resource requests never wait behind searches.
    */
   private static final SerialWorker resourceWorker = new SerialWorker("ResourceWorker");
   /**
    * Guards resourceCacheTimes.
    */
   private static final Object resourceLock = new Object();
   /**
    * Maps each res_cache directory to the millisecond time it was last trimmed, and is shared by
    * every manager.
    */
   private static final HashMap resourceCacheTimes = new HashMap(16);
   /**
    * Runs the ImportTask jobs posted by queueVolumeImport one at a time.
    */
   private static final SerialWorker importWorker = new SerialWorker("ImportWorker");
   public static final long sessionId = FDLibrary.newId();
   /**
    * Every use of hunspellFiles and every hunspell call in this class is posted to this one
    * worker, so those steps never overlap each other.
    */
   public static SerialWorker hunspellWorker = new SerialWorker("HunspellWorker");
   /**
    * Maps the two-letter lowercase prefix from languageOf to the ArrayList of absolute paths
    * loaded for that language. Only rescanHunspellFiles changes it.
    */
   public static HashMap hunspellFiles = new HashMap();
   /**
    * Matches the word hunspell, with an optional hyphen directly before or after it.
    */
   public static final Pattern hunspellPattern = Pattern.compile("(\\-)?hunspell(\\-)?", 98);
   /**
    * Guards profileCache and the reading and writing of the profile text.
    */
   private static final Object profileLock = new Object();
   /**
    * Holds the last profile text under the keys FileContents and SettingContents. It is static, so
    * a manager with a basePath reuses what the default-path manager read or wrote.
    */
   private static final HashMap profileCache = new HashMap();
   /**
    * Supplies the working directory, the host settings, error display and localized strings.
    */
   private DictionaryScreen settings;
   /**
    * Null marks the default-path manager, the only one that rereads profile text fresh and writes
    * profiles, hunspell state and resource caches.
    */
   private String basePath;
   /**
    * The only state that equals and hashCode compare.
    */
   private long instanceId;
   private final Object enabledLock;
   /**
    * The looper keeps running while this is true. Only the disposer task posted by disposeAsync
    * clears it.
    */
   private boolean enabled;
   /**
    * Serves both as the pending list and as the monitor the looper waits on. A task stays in it
    * while it runs, so cancelTasks can still reach the running task.
    */
   private final Vector taskQueue;
   /**
    * Guards dictFiles.
    */
   private final Object cacheLock;
   /**
    * Maps each dictionary id to its directory. loadDictionaries rebuilds it on every scan, and
    * findResourceAsync reads it.
    */
   private HashMap dictFiles;
   /**
    * Source of the random ids for tasks and profiles.
    */
   private final Random random;
   /**
    * Null until getProfiles first loads it. Adding and deleting a profile replace the whole array
    * instead of changing it in place.
    */
   private Profile[] profiles;
   /**
    * Index into profiles, and -1 until getProfiles has run once.
    */
   private int currentProfile;
   /**
    * Position in the current profile's dictIds that swapDictionaryOrder moves. selectProfileAt
    * resets it to -1.
    */
   private int selectedIndex;

   /**
    * The constructor starts the looper thread before it returns, so a task queued right after
    * construction is picked up. With basePath "x" the thread is named "Lookup Server/x"; with null
    * it is just "Lookup Server".
    */
   public DictionaryManager(DictionaryScreen settings, String basePath) {
      this.enabledLock = new Object();
      this.enabled = true;
      this.taskQueue = new Vector(8);
      this.cacheLock = new Object();
      this.dictFiles = new HashMap();
      this.random = FDLibrary.getRandom();
      this.currentProfile = -1;
      this.selectedIndex = -1;
      this.settings = settings;
      this.basePath = basePath;
      this.instanceId = FDLibrary.newId();
      TaskRunner.startThread(new DictionaryManager.SerialLooper(), "Lookup Server" + (basePath != null ? "/" + basePath : ""));
   }

   /**
    * Called by the looper after a task has run or was skipped as cancelled.
    */
   static void dropTask(DictionaryManager manager, DictionaryManager.Task task) {
      manager.removeTask(task);
   }

   /**
    * The default-path manager reads the file and the host setting fresh and caches both texts.
    * Other managers use the cached texts and read the source again only when a cached text is
    * null, without storing what they read. A missing file gives null contents, which is handed to
    * XmlDict.parse as it is.
    */
   private XmlDict loadProfileSettings() {
      XmlDict fileProps;
      XmlDict storedProps;
      synchronized(profileLock) {
         if (this.usesDefaultPath()) {
            String fileContents;
            if (this.profileFile().isFile()) {
               fileContents = FileUtils.readString(this.profileFile());
            } else {
               fileContents = null;
            }

            // Caching the raw text lets managers with a basePath see the same profiles without
            // touching the disk.
            profileCache.put("FileContents", fileContents);
            fileProps = XmlDict.parse(fileContents);
            String settingContents = this.getSettings().host.resolveUrl("Profiles", null);
            profileCache.put("SettingContents", settingContents);
            storedProps = XmlDict.parse(settingContents);
         } else {
            // A manager with a basePath prefers the cached copy, since its own path never writes
            // the cache.
            String fileContents = (String)profileCache.get("FileContents");
            if (fileContents == null) {
               if (this.profileFile().isFile()) {
                  fileContents = FileUtils.readString(this.profileFile());
               } else {
                  fileContents = null;
               }
            }

            fileProps = XmlDict.parse(fileContents);
            String settingContents = (String)profileCache.get("SettingContents");
            storedProps = XmlDict.parse(settingContents == null ? this.getSettings().host.resolveUrl("Profiles", null) : settingContents);
         }
      }

      // The copy kept in the settings wins when it belongs to this working directory and is newer.
      if (Strings.hash(this.getSettings().getWorkingDirectoryPath()).equals(storedProps.getString("PathHash", "")) && Long.parseLong(fileProps.getString("SaveTime", "0")) < Long.parseLong(storedProps.getString("SaveTime", "0"))) {
         // Example: the stored copy has SaveTime 200 and the file has 100, and the PathHash
         // matches, so the stored copy wins. A missing SaveTime reads as 0, and with a different
         // PathHash the file wins whatever the times are.
         return storedProps;
      }

      return fileProps;
   }

   /**
    * Sets currentProfile for the selectProfileAsync task.
    */
   static void selectProfileOf(DictionaryManager manager, int index) {
      manager.selectProfileAt(index);
   }

   /**
    * Builds a DictionaryProfile from the current profile and hands it to onStateSnapshot, which is
    * empty in this class. Nothing is written to disk here.
    */
   private void persistState() {
      this.onStateSnapshot(this.buildState());
   }

   static void saveProfilesOf(DictionaryManager manager) {
      manager.saveProfiles();
   }

   static Object getResourceLock() {
      return resourceLock;
   }

   /**
    * With allProfiles set, the id is taken out of every profile, as removeDictionary does before
    * deleting files. Otherwise only the current profile loses it.
    */
   private void removeDictionaryFromProfiles(long dictId, boolean allProfiles) {
      if (allProfiles) {
         Profile[] allProfilesArray = this.getProfiles();

         for (Profile profile : allProfilesArray) {
            profile.remove(dictId);
         }
      } else {
         this.currentProfileObject().remove(dictId);
      }

   }

   static HashMap getResourceCacheTimes() {
      return resourceCacheTimes;
   }

   /**
    * Profile.indexOf only checks that the id exists; the loop then finds the actual index. After
    * removal the profile before the removed one is selected. Example: removing index 2 of 4
    * selects index 1, and removing index 0 gives -1, which is clamped to 0.
    */
   private void deleteProfileById(long profileId) {
      int found = Profile.indexOf(this.getProfiles(), profileId);
      int index = -1;
      if (found != -1) {
         Profile[] current = this.getProfiles();

         for(int i = 0; i < current.length; ++i) {
            if (current[i].id == profileId) {
               index = i;
               break;
            }
         }

         // The two arraycopy calls copy the entries before the removed index and the entries after
         // it, closing the gap.
         Profile[] remaining = new Profile[current.length - 1];
         System.arraycopy(current, 0, remaining, 0, index);
         System.arraycopy(current, index + 1, remaining, index, current.length - index - 1);
         this.profiles = remaining;
         this.renumberProfiles();
         // When the last profile was removed, this getProfiles call finds an empty array and adds
         // a Default profile. The clamp below then selects index 0 of that one-element array.
         Profile[] updated = this.getProfiles();
         index--;
         this.selectProfileAt(Math.max(0, Math.min(index, updated.length - 1)));
      }
   }

   static ArrayList getIndexingZips() {
      return indexingZips;
   }

   /**
    * Vector.remove relies on Task.equals, so any queued task with the same id is removed.
    */
   private void removeTask(DictionaryManager.Task task) {
      synchronized(this.taskQueue) {
         this.taskQueue.remove(task);
      }
   }

   static Object getZipLock() {
      return zipLock;
   }

   /**
    * Lets the anonymous task in getProfileStatusAsync name a hunspell file's language.
    */
   static String languageOfPath(String path) {
      return languageOf(path);
   }

   /**
    * Forwards so the hunspell Runnables can sort suggestions by edit distance.
    */
   static void sortSuggestions(ArrayList words, String word) {
      sortBySimilarity(words, word);
   }

   /**
    * Forwards to the headword variant indexer for one volume, returning null on success or the
    * caught exception.
    */
   static Throwable runDictIndex(File mainFile, int volume, int volumes, ProgressTask progress) {
      return buildDictIndex(mainFile, volume, volumes, progress);
   }

   /**
    * Forwards to the full-text indexer; verifyChecksumsAsync calls it once per volume without a
    * Text.props marker.
    */
   static Throwable runTextIndex(File mainFile, int volume, int volumes, ProgressTask progress) {
      return buildTextIndex(mainFile, volume, volumes, progress);
   }

   /**
    * Both branches end with the id enabled: an id already in the profile is switched on, and a new
    * one is appended as enabled.
    */
   private void toggleDictionary(long dictId) {
      if (this.currentProfileObject().contains(dictId)) {
         this.currentProfileObject().setEnabled(dictId, true);
      } else {
         this.currentProfileObject().add(dictId, true);
      }

   }

   /**
    * The new profile gets a random id and empty lists, is appended, and is then selected. It reads
    * this.profiles directly, so profiles must already be non-null; getProfiles calls it only in
    * that state.
    */
   private void addProfile(String name) {
      Profile profile = new Profile(this.nextTaskId(), name, new long[0], new boolean[0]);
      Profile[] current = this.profiles;
      int length = current.length;
      Profile[] extended = new Profile[length + 1];
      System.arraycopy(current, 0, extended, 0, current.length);
      extended[length] = profile;
      this.profiles = extended;
      // Renumbering before selection keeps createdOn equal to the array position, which is the
      // order getProfiles restores on the next load.
      this.renumberProfiles();
      this.selectProfileAt(Profile.indexOf(this.getProfiles(), profile.id));
   }

   /**
    * Adding and notifying under the queue's own monitor wakes a looper that is blocked in wait on
    * that same monitor.
    */
   private void enqueueTask(DictionaryManager.Task task) {
      synchronized(this.taskQueue) {
         this.taskQueue.add(task);

         try {
            this.taskQueue.notifyAll();
         } catch (Exception e) {
            FDLibrary.logException(e);
         }

      }
   }

   /**
    * Plain posted work becomes a type 4 task with a fresh id and no onFinish. cancelTasks never
    * marks type 4 tasks, but disposeAsync and cancelTasksById can.
    */
   private void postTask(Runnable runnable) {
      this.enqueueTask(new DictionaryManager.Task(this.nextTaskId(), 4, runnable, null));
   }

   /**
    * createdOn holds the profile's position; getProfiles sorts by it on load, which keeps the
    * saved order.
    */
   private void renumberProfiles() {
      for(int i = 0; i < this.profiles.length; ++i) {
         this.profiles[i].createdOn = i;
      }

   }

   /**
    * A directory whose Dictionary.open throws is skipped, so only res_cache folders of directories
    * that open as dictionaries are deleted.
    */
   private void clearResourceCaches() {
      for (File directory : this.listDictionaryDirs()) {
         try {
            Dictionary.open(directory.getAbsolutePath());
         } catch (Exception e) {
            continue;
         }

         File cacheDir = new File(directory, "res_cache");
         if (cacheDir.isDirectory()) {
            FileUtils.delete(cacheDir);
         }
      }

   }

   /**
    * Primary arrays list the current profile's dictionaries in profile order, skipping ids whose
    * directory no longer opens. Secondary arrays list every other dictionary, sorted by
    * Dictionary.comparator(true, false).
    */
   private DictionaryProfile buildState() {
      DictionaryProfile state = new DictionaryProfile();
      Profile profile = this.currentProfileObject();
      Dictionary[] dictionaries = this.loadDictionaries();
      ArrayList selected = new ArrayList();

      for (long dictId : profile.dictIds) {
         Dictionary dictionary = Dictionary.find(dictionaries, dictId);
         if (dictionary != null) {
            selected.add(dictionary);
         }
      }

      int size = selected.size();
      state.names = new String[size];
      state.primaryIds = new long[size];
      state.primaryEnabled = new boolean[size];
      state.primaryDefaultFlags = new boolean[size];
      state.primaryActiveFlags = new boolean[size];
      state.labels = new String[size];
      state.sortOrder = new int[size];

      for(int i = 0; i < size; ++i) {
         Dictionary dictionary = (Dictionary)selected.get(i);
         state.names[i] = dictionary.getName();
         state.primaryIds[i] = dictionary.getId();
         // The enabled flag is looked up by the id's position in dictIds, because skipped ids
         // shift i. Example: dictIds A, B, C with B missing gives selected A, C, so C is at i 1
         // but takes enabled[2].
         state.primaryEnabled[i] = profile.enabled[DictionaryProfile.indexOf(profile.dictIds, dictionary.getId())];
         // The default flag is true when the dictionary lacks full text. The active flag is true
         // when it still has uncompressed files.
         state.primaryDefaultFlags[i] = !dictionary.hasFullText();
         state.primaryActiveFlags[i] = dictionary.getUncompressedFiles().length != 0;
         state.labels[i] = dictionary.getLanguagePair();
         // sortOrder holds each dictionary's article count.
         state.sortOrder[i] = dictionary.getArticleCount();
      }

      // The state's selectedIndex takes the current profile index, while primaryIndex takes the
      // selected position within that profile.
      state.selectedIndex = this.getCurrentIndex();
      ArrayList others = new ArrayList();

      for (Dictionary dictionary : dictionaries) {
         if (!profile.contains(dictionary.getId())) {
            others.add(dictionary);
         }
      }

      Collections.sort(others, Dictionary.comparator(true, false));
      int otherCount = others.size();
      state.secondaryNames = new String[otherCount];
      state.secondaryIds = new long[otherCount];
      state.secondaryDefaultFlags = new boolean[otherCount];
      state.secondaryActiveFlags = new boolean[otherCount];

      for(int i = 0; i < otherCount; ++i) {
         Dictionary dictionary = (Dictionary)others.get(i);
         state.secondaryNames[i] = dictionary.getName();
         state.secondaryIds[i] = dictionary.getId();
         state.secondaryDefaultFlags[i] = !dictionary.hasFullText();
         state.secondaryActiveFlags[i] = dictionary.getUncompressedFiles().length != 0;
      }

      Profile[] allProfiles = this.getProfiles();
      int profileCount = allProfiles.length;
      String[] profileNames = new String[profileCount];
      // cachedIds holds the profile ids, parallel to the names passed to setProfileNames.
      state.cachedIds = new long[profileCount];

      for(int i = 0; i < profileCount; ++i) {
         profileNames[i] = allProfiles[i].name;
         state.cachedIds[i] = allProfiles[i].id;
      }

      state.setProfileNames(profileNames);
      state.primaryIndex = this.getSelectedIndex();
      // timestamp carries the current profile's id.
      state.timestamp = profile.id;
      state.dictionaryFiles = this.listHunspellFiles();
      return state;
   }

   private Profile currentProfileObject() {
      // getProfiles runs first, so the first call loads the profiles and sets currentProfile
      // before it is used as an index.
      return this.getProfiles()[this.currentProfile];
   }

   /**
    * Returns the enabled dictionaries of the current profile in profile order, leaving out ids
    * whose directory no longer opens.
    */
   private Dictionary[] currentDictionaries() {
      ArrayList result = new ArrayList();
      Dictionary[] dictionaries = this.loadDictionaries();
      long[] enabledIds = this.currentProfileObject().enabledDictIds();

      for (long dictId : enabledIds) {
         Dictionary dictionary = Dictionary.find(dictionaries, dictId);
         if (dictionary != null) {
            result.add(dictionary);
         }
      }

      return (Dictionary[])result.toArray(new Dictionary[0]);
   }

   private int getSelectedIndex() {
      return this.selectedIndex;
   }

   static HashMap getDictFiles(DictionaryManager manager) {
      return manager.dictFiles;
   }

   /**
    * Returns the first two characters of the file name, lowercased, so "en_US.aff" gives "en". A
    * name shorter than two characters makes substring throw StringIndexOutOfBoundsException.
    */
   private static String languageOf(String path) {
      return Strings.toLowerCase((new File(path)).getName().substring(0, 2));
   }

   static Object getCacheLock(DictionaryManager manager) {
      return manager.cacheLock;
   }

   /**
    * Read under enabledLock; disposeAsync writes the flag while holding that same lock.
    */
   private boolean isEnabled() {
      synchronized(this.enabledLock) {
         return this.enabled;
      }
   }

   static Object getEnabledLock(DictionaryManager manager) {
      return manager.enabledLock;
   }

   /**
    * The same random longs serve as task ids and, through addProfile, as profile ids.
    */
   private long nextTaskId() {
      return this.random.nextLong();
   }

   static Vector getTaskQueue(DictionaryManager manager) {
      return manager.taskQueue;
   }

   /**
    * Three states: a non-empty array is returned as it is; an empty array gets a Default profile
    * and the method recurses; null triggers loading from loadProfileSettings. After loading,
    * ProfileId picks the current profile. Profile.defaultIndex picks it when ProfileId is absent
    * or no longer found.
    */
   private Profile[] getProfiles() {
      Profile[] current = this.profiles;
      if (current != null) {
         if (current.length != 0) {
            return current;
         } else {
            this.addProfile("Default");
            return this.getProfiles();
         }
      } else {
         XmlDict props = this.loadProfileSettings();
         XmlDict data = props.getChild("ProfilesData");
         if (data != null) {
            // A missing profileCount reads as 0, which yields an empty array and then the Default
            // profile.
            int count = Integer.parseInt(data.getProperty("profileCount", "0"));
            Profile[] loaded = new Profile[count];

            for(int i = 0; i < count; ++i) {
               loaded[i] = new Profile();
               loaded[i].load(data.getChild("profile-" + i));
            }

            // Sorting by createdOn restores the order that renumberProfiles wrote before saving.
            Arrays.sort(loaded, new Comparator() {
               public int compareProfiles(Profile first, Profile second) {
                  return Long.compare(first.createdOn, second.createdOn);
               }

               @Override
               public int compare(Object first, Object second) {
                  return this.compareProfiles((Profile)first, (Profile)second);
               }
            });
            this.profiles = loaded;
         } else {
            this.profiles = new Profile[0];
         }

         // This recursive call turns an empty array into one Default profile before currentProfile
         // is chosen below. The selection made inside addProfile is then overwritten.
         Profile[] result = this.getProfiles();
         String profileId = props.getString("ProfileId", null);
         if (profileId != null) {
            int index = Profile.indexOf(result, Long.parseLong(profileId));
            this.currentProfile = index == -1 ? Profile.defaultIndex(result) : index;
            return result;
         } else {
            this.currentProfile = Profile.defaultIndex(result);
            return result;
         }
      }
   }

   static void setProfiles(DictionaryManager manager, Profile[] profiles) {
      manager.profiles = profiles;
   }

   private File profileFile() {
      return new File(this.getSettings().getWorkingDirectoryPath(), "Profiles.props");
   }

   /**
    * Writes without taking the lock; its one caller, disposeAsync, already holds enabledLock.
    */
   static void setEnabled(DictionaryManager manager, boolean enabled) {
      manager.enabled = enabled;
   }

   private int getCurrentIndex() {
      return this.currentProfile;
   }

   /**
    * Rejects files with the .aaf extension and files DictionaryFormats recognizes as hunspell.
    */
   public static boolean isDictionaryFile(File file) {
      return !FileUtils.hasExtension(file, new String[]{".aaf"}) && !DictionaryFormats.isHunspell(file);
   }

   static void toggleDictionaryOf(DictionaryManager manager, long dictId) {
      manager.toggleDictionary(dictId);
   }

   /**
    * Goes through the DictionaryScreen singleton, so getInstance must already return a live
    * screen, including on worker threads.
    */
   public static String localize(String key) {
      return DictionaryScreen.getInstance().getString(key);
   }

   private void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   static void addProfileOf(DictionaryManager manager, String name) {
      manager.addProfile(name);
   }

   /**
    * Every caller in this class passes -1 as count and puts the numbers into args.
    */
   public static String localizeFormat(String key, int count, Object... args) {
      return DictionaryScreen.getInstance().formatString(key, count, args);
   }

   /**
    * An index outside 0 to length - 1 is ignored without notice. A valid index also clears
    * selectedIndex, since a position in the old profile means nothing in the new one.
    */
   private void selectProfileAt(int index) {
      if (index >= 0 && index <= this.getProfiles().length - 1) {
         this.currentProfile = index;
         this.setSelectedIndex(-1);
      }
   }

   static void postTaskOf(DictionaryManager manager, Runnable runnable) {
      manager.postTask(runnable);
   }

   /**
    * Returns the first queued task whose type is not 5. Only when every queued task has type 5
    * does it return the oldest of them, and it returns null on an empty queue. Example: types 5,
    * 5, 3 give the type 3 task, and 5, 5 give the first. The task stays queued until dropTask
    * removes it.
    */
   private DictionaryManager.Task nextTask() {
      synchronized(this.taskQueue) {
         for(int i = 0; i < this.taskQueue.size(); ++i) {
            DictionaryManager.Task task = (DictionaryManager.Task)this.taskQueue.elementAt(i);
            if (task.getType() != 5) {
               return task;
            }
         }

         if (this.taskQueue.size() != 0) {
            return (DictionaryManager.Task)this.taskQueue.get(0);
         } else {
            return null;
         }
      }
   }

   static void clearResourceCachesOf(DictionaryManager manager) {
      manager.clearResourceCaches();
   }

   /**
    * Returns the formatted headword followed by "<br>" for a TextFormat, or for a StarDictFormat
    * whose type field is not 120. Any other format gets an empty prefix.
    */
   public static String formatResultLine(DictionaryFormat format, RenderContext context, String term) {
      boolean showHeadword = false;
      if (format instanceof StarDictFormat && ((StarDictFormat)format).type != 120) {
         showHeadword = true;
      }

      if (format instanceof TextFormat || showHeadword) {
         StringBuilder builder = new StringBuilder();
         builder.append(context.formatHeadword(term)).append("<br>");
         return builder.toString();
      } else {
         return "";
      }
   }

   /**
    * Sorts in place by TextHelper.levenshteinDistance to word, smallest first.
    */
   private static void sortBySimilarity(ArrayList words, final String word) {
      // Distances are recomputed for each comparison. Collections.sort is stable, so words at
      // equal distance keep their order. Example: for "cat", "cap" at distance 1 sorts before
      // "dog" at 3.
      Collections.sort(words, new Comparator() {
         public int compareWords(String first, String second) {
            return TextHelper.levenshteinDistance(word, first) - TextHelper.levenshteinDistance(word, second);
         }

         @Override
         public int compare(Object first, Object second) {
            return this.compareWords((String)first, (String)second);
         }
      });
   }

   static Profile currentProfileOf(DictionaryManager manager) {
      return manager.currentProfileObject();
   }

   /**
    * Imports go to importWorker, outside the task queue, so two imports run one after the other
    * and never beside each other.
    */
   public static void queueVolumeImport(File file, File[] files, XmlDict props, ProgressTask progress, File targetDir, File sourceFile) {
      importWorker.post(new ImportTask(progress, props, file, sourceFile, targetDir, files));
   }

   /**
    * Blocks the caller in TaskRunner.runAndWait while the lookup runs on hunspellWorker, and
    * setResult hands the array back. Only files registered under exactly this language key are
    * used; an unknown key gives an empty array. Results from several files are concatenated,
    * duplicates included, then sorted by edit distance.
    */
   public static String[] lookupWords(final String language, final String word) {
      return (String[])TaskRunner.runAndWait(new BackgroundTask() {
         @Override
         public void execute() {
            DictionaryManager.hunspellWorker.post(new Runnable() {
               @Override
               public void run() {
                  ArrayList results = new ArrayList();

                  try {
                     if (DictionaryManager.hunspellFiles.containsKey(language)) {
                        ArrayList paths = (ArrayList)DictionaryManager.hunspellFiles.get(language);

                        for (Object item : paths) {
                           String path = (String)item;
                           Collections.addAll(results, DictionaryScreen.hunspell.lookup(FileUtils.toFile(path), word));
                        }
                     }

                     DictionaryManager.sortSuggestions(results, word);
                  } catch (Exception e) {
                     FDLibrary.logException(e);
                  }

                  setResult(results.toArray(new String[0]));
               }
            });
         }
      });
   }

   static Dictionary[] currentDictionariesOf(DictionaryManager manager) {
      return manager.currentDictionaries();
   }

   /**
    * Checks the word against every loaded file of every language. Only files that reject the word
    * add suggestions, which are lowercased, stripped of blanks and deduplicated in a HashSet, then
    * sorted by edit distance. A word every file accepts yields an empty array. The callback runs
    * on the hunspellWorker thread.
    */
   public static void collectWords(final String word, final DictionaryManager.Callback callback) {
      hunspellWorker.post(new Runnable() {
         @Override
         public void run() {
            ArrayList results = new ArrayList();

            try {
               HashSet found = new HashSet();

               for (String language : (Set<String>)DictionaryManager.hunspellFiles.keySet()) {
                  ArrayList paths = (ArrayList)DictionaryManager.hunspellFiles.get(language);

                  for (Object item : paths) {
                     String path = (String)item;
                     if (!DictionaryScreen.hunspell.isCorrect(FileUtils.toFile(path), word)) {
                        for (String suggestion : DictionaryScreen.hunspell.suggest(FileUtils.toFile(path), word)) {
                           if (suggestion.trim().length() != 0) {
                              found.add(Strings.toLowerCase(suggestion));
                           }
                        }
                     }
                  }
               }

               results.addAll(found);
               DictionaryManager.sortSuggestions(results, word);
            } catch (Exception e) {
               FDLibrary.logException(e);
            }

            callback.onResult((String[])results.toArray(new String[0]));
         }
      });
   }

   static boolean isEnabledOf(DictionaryManager manager) {
      return manager.isEnabled();
   }

   static Profile[] profilesOf(DictionaryManager manager) {
      return manager.getProfiles();
   }

   /**
    * Returns the cancelled flag of the queued task with this id, and false when no queued task has
    * it. A task still queued and not cancelled also gives false. searchDictionaries polls it to
    * stop early.
    */
   private boolean isTaskPending(long taskId) {
      synchronized(this.taskQueue) {
         for(int i = 0; i < this.taskQueue.size(); ++i) {
            DictionaryManager.Task task = (DictionaryManager.Task)this.taskQueue.elementAt(i);
            if (task.getId() == taskId) {
               return task.isCancelled();
            }
         }

         return false;
      }
   }

   /**
    * Reads Vol-N/dict.index line by line and adds extra lookup keys for each headword to ext.index
    * and ext.data. Each value is a TripleRecord of the line's byte offset, a kind tag and a
    * weight. The keys are sorted at the end. Returns null on success, or the exception after the
    * writer is discarded.
    */
   private static Throwable buildDictIndex(File mainFile, int volume, int volumes, final ProgressTask progress) {
      IndexWriter writer = null;
      BufferedInputStream stream = null;

      try {
         File indexFile = new File(new File(mainFile.getParentFile(), "Vol-" + volume), "dict.index");
         final DeleteCounter lineCount = new DeleteCounter();
         final SearchRequest bytesRead = new SearchRequest();
         // The progress total is at least 1. A missing or empty index file would otherwise give a
         // total of 0.
         final long total = Math.max(1L, indexFile.length());
         writer = new IndexWriter(mainFile.getParentFile(), "ext.index", "ext.data", true, false, Long.MAX_VALUE, volume);
         progress.setMessage(localize("option_import_upgrade_starting"));
         progress.setProgress(0L, 100L);
         if (!writer.open()) {
            throw new IOException(localize("option_import_indexer_init_error"));
         }

         // The size is capped at Integer.MAX_VALUE because end and the offsets are compared as
         // int.
         if (indexFile.length() > 2147483647L) {
            throw new IOException(localize("option_import_indexer_too_big_error"));
         }

         stream = new BufferedInputStream(new FileInputStream(indexFile));
         if (volumes == 1) {
            progress.setMessage(localize("option_import_upgrade_indexing_single_volume"));
         } else {
            progress.setMessage(localizeFormat("option_import_upgrade_indexing", -1, volume, volumes));
         }

         final DeleteCounter offset = new DeleteCounter();
         // Each line, newline included, must fit in these 65536 bytes.
         final byte[] buffer = new byte[65536];
         // The loop runs while the offset is before the last byte. An empty file gives end -1 and
         // indexes nothing, though the sort below still runs.
         int end = (int)indexFile.length() - 1;
         final StopFlag endReached = new StopFlag();

         // Each iteration handles exactly one line inside a VoidTask invoked with the writer and
         // the stream.
         while(offset.get() < end) {
            (new VoidTask() {
               @Override
               public void perform() throws IOException {
                  IndexWriter indexWriter = (IndexWriter)this.arg(0);
                  BufferedInputStream input = (BufferedInputStream)this.arg(1);
                  // Reads one newline-terminated line of the headword index.
                  int length = 0;
                  int read;
                  while(true) {
                     read = input.read();
                     if (read == -1) {
                        break;
                     }

                     buffer[length++] = (byte)read;
                     if (read == 10) {
                        break;
                     }
                  }

                  // Reaching the end of the stream stops the whole loop. A last line with no
                  // newline is therefore not indexed, even when bytes were read for it.
                  if (read == -1) {
                     endReached.set(true);
                     return;
                  }

                  // length - 1 drops the newline. The SortEntry's term is the headword that every
                  // key below refers to.
                  String term = (new IndexWriter.SortEntry(new String(buffer, 0, length - 1, Importer.ENCODING))).term;
                  String normalized = SearchTextUtils.transliterate(term);
                  // The transliterated headword gets tag 2, but only when it differs from the
                  // term.
                  if (!term.equals(normalized)) {
                     indexWriter.add(normalized, (new TripleRecord(offset.get(), 2, 255)).toBytes());
                  }

                  // For multi-word headwords, each token's weight is its position among the
                  // tokens.
                  if (SearchTextUtils.hasWordAndSeparator(term)) {
                     ArrayList words = SearchTextUtils.tokenize(term);
                     if (words.size() != 0) {
                        ArrayList weights = new ArrayList(words.size() * 2);
                        int wordCount = words.size();

                        for(int i = 0; i < wordCount; ++i) {
                           weights.add(Integer.valueOf(i));
                        }

                        ArrayList tails = new ArrayList(words.size());

                        // Each token found after position 0 adds the rest of the term from there,
                        // with weight 255, unless that tail is itself a token. Example: if
                        // tokenize gives ice, cream, cone for "ice cream cone", the tails are
                        // "cream cone" and "cone", and "cone" is dropped as already a token.
                        for(int i = 0; i < words.size(); ++i) {
                           // indexOf finds the first occurrence, so a repeated token takes the
                           // tail from where it first appears.
                           int position = term.indexOf((String)words.get(i));
                           if (position > 0) {
                              String tail = term.substring(position);
                              if (!words.contains(tail)) {
                                 tails.add(tail);
                              }
                           }
                        }

                        if (tails.size() != 0) {
                           for (Object tail : tails) {
                              words.add((String)tail);
                              weights.add(Integer.valueOf(255));
                           }
                        }

                        wordCount = words.size();

                        for(int i = 0; i < wordCount; ++i) {
                           String word = (String)words.get(i);
                           // Tokens and tails get tag 5. Their transliterated forms get tag 6 when
                           // different, with the same weight.
                           indexWriter.add(word, (new TripleRecord(offset.get(), 5, ((Integer)weights.get(i)).intValue())).toBytes());
                           String normalizedWord = SearchTextUtils.transliterate(word);
                           if (!word.equals(normalizedWord)) {
                              indexWriter.add(normalizedWord, (new TripleRecord(offset.get(), 6, ((Integer)weights.get(i)).intValue())).toBytes());
                           }
                        }

                        // The simplified term gets tag 3. The simplified transliteration gets tag
                        // 4 only when it differs from that and is non-empty.
                        String simplified = SearchTextUtils.simplify(term);
                        if (simplified.length() != 0) {
                           indexWriter.add(simplified, (new TripleRecord(offset.get(), 3, 255)).toBytes());
                        }

                        String simplifiedNormalized = SearchTextUtils.simplify(normalized);
                        if (simplifiedNormalized.length() != 0 && !simplified.equals(simplifiedNormalized)) {
                           indexWriter.add(simplifiedNormalized, (new TripleRecord(offset.get(), 4, 255)).toBytes());
                        }
                     }
                  }

                  // Phonetic keys: the double metaphone primary and alternate codes both get tag
                  // 7, Cologne tag 8 and Encoder tag 9. Each is added only when non-empty.
                  String[] metaphone = (new DoubleMetaphoneEncoder()).encode(term);
                  if (metaphone != null) {
                     String primary = metaphone[0];
                     if (primary.length() != 0) {
                        indexWriter.add(primary, (new TripleRecord(offset.get(), 7, 255)).toBytes());
                     }

                     String alternate = metaphone[1];
                     if (alternate != null && alternate.length() != 0) {
                        indexWriter.add(alternate, (new TripleRecord(offset.get(), 7, 255)).toBytes());
                     }
                  }

                  String[] cologne = (new ColognePhonetic2()).encode(term);
                  if (cologne != null) {
                     String code = cologne[0];
                     if (code.length() != 0) {
                        indexWriter.add(code, (new TripleRecord(offset.get(), 8, 255)).toBytes());
                     }
                  }

                  String[] encoded = (new Encoder()).encode(term);
                  if (encoded != null) {
                     String code = encoded[0];
                     if (code.length() != 0) {
                        indexWriter.add(code, (new TripleRecord(offset.get(), 9, 255)).toBytes());
                     }
                  }

                  // bytesRead and offset both advance by the line length including its newline, so
                  // offset is the start of the next line. Progress is pushed every 32 lines.
                  bytesRead.add(length);
                  lineCount.increment();
                  if (lineCount.get() % 32 == 0) {
                     progress.setProgress(bytesRead.get(), total);
                     progress.refresh();
                  }

                  offset.add(length);
               }
            }).invoke(writer, stream);
            // The flag is set inside the VoidTask, since that task has no other way to end the
            // outer loop.
            if (endReached.isSet()) {
               break;
            }
         }

         progress.setMessage(localize("option_import_upgrade_sorting_indexes"));
         progress.setProgress(0L, 100L);
         // Keys are written in file order, so the sort runs only after every line is in.
         writer.sort(progress);
         progress.setMessage(localize("option_import_upgrade_finalizing"));
         progress.setProgress(100L, 100L);
         return null;
      } catch (Exception e) {
         if (writer != null) {
            // Discarding on failure leaves no half-written ext index behind.
            writer.discard();
         }

         FDLibrary.logException(e);
         return e;
      } finally {
         // The stream is closed whether the build succeeded or failed, and close errors are
         // ignored.
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
            }
         }

      }
   }

   static int getWrapCount(DictionaryManager manager) {
      return manager.getCurrentIndex();
   }

   /**
    * A directory holds hunspell files when it contains an hs.props file.
    */
   public static boolean isHunspellDir(File directory) {
      return (new File(directory, "hs.props")).isFile();
   }

   /**
    * Canonical paths resolve ".." and links. Appending the separator keeps "/a/res_cache2" from
    * passing as inside "/a/res_cache". A name like "../x" resolves outside and returns false, as
    * does any canonicalization failure.
    */
   private static boolean isInsideDirectory(File directory, File file) {
      try {
         String base = directory.getCanonicalPath();
         String path = file.getCanonicalPath();
         return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Builds the full-text index text.index and text.data for one volume. Each headword's article
    * is rendered with a TitleFormatter, reduced to plain text and tokenized. Each lowercased word
    * is keyed to a PairRecord of the line offset and the word's position. A null rendering adds
    * nothing, but the offset still advances. Returns null or the caught exception.
    */
   private static Throwable buildTextIndex(File mainFile, int volume, int volumes, final ProgressTask progress) {
      IndexWriter writer = null;
      BufferedInputStream stream = null;
      Dictionary dictionary = null;

      try {
         progress.setMessage(localize("option_import_upgrade_text_starting"));
         progress.setProgress(0L, 100L);
         File volumeDir = new File(mainFile.getParentFile(), "Vol-" + volume);
         File indexFile = new File(volumeDir, "dict.index");
         if (indexFile.length() > 2147483647L) {
            throw new IOException(localize("option_import_indexer_too_big_error"));
         }

         stream = new BufferedInputStream(new FileInputStream(indexFile));
         // The dictionary is opened over its main file, and an invalid one aborts with the
         // initializer error.
         dictionary = new Dictionary(mainFile, true);
         if (!dictionary.isValid()) {
            throw new IOException(localize("option_import_indexer_init_error"));
         }

         final RenderContext context = new DictionaryScreen.TitleFormatter();
         final DeleteCounter lineCount = new DeleteCounter();
         final SearchRequest bytesRead = new SearchRequest();
         final long total = Math.max(1L, indexFile.length());
         writer = new IndexWriter(mainFile.getParentFile(), "text.index", "text.data", false, true, Long.MAX_VALUE, volume);
         if (!writer.open()) {
            throw new IOException(localize("option_import_indexer_init_error"));
         }

         if (volumes != 1) {
            progress.setMessage(localizeFormat("option_import_upgrade_text_indexing", -1, volume, volumes));
         } else {
            progress.setMessage(localize("option_import_upgrade_text_indexing_single_volume"));
         }

         final DeleteCounter offset = new DeleteCounter();
         final byte[] buffer = new byte[65536];
         int end = (int)indexFile.length() - 1;
         final StopFlag endReached = new StopFlag();

         while(offset.get() < end) {
            (new VoidTask() {
               @Override
               public void perform() throws IOException {
                  BufferedInputStream input = (BufferedInputStream)this.arg(0);
                  Dictionary source = (Dictionary)this.arg(1);
                  IndexWriter indexWriter = (IndexWriter)this.arg(2);
                  // Reads one newline-terminated line of the headword index.
                  int length = 0;
                  int read;
                  while(true) {
                     read = input.read();
                     if (read == -1) {
                        break;
                     }

                     buffer[length++] = (byte)read;
                     if (read == 10) {
                        break;
                     }
                  }

                  if (read == -1) {
                     endReached.set(true);
                     return;
                  }

                  String text = DictionaryScreen.toPlainText(Dictionary.renderText(source, (new IndexWriter.SortEntry(new String(buffer, 0, length - 1, Importer.ENCODING))).term, context));
                  if (text != null) {
                     ArrayList words = SearchTextUtils.tokenize(text);
                     int size = words.size();

                     for(int position = 0; position < size; ++position) {
                        String word = Strings.toLowerCase((String)words.get(position));
                        String normalized = SearchTextUtils.transliterate(word);
                        byte[] record = (new PairRecord(offset.get(), position)).toBytes();
                        if (word.equals(normalized)) {
                           indexWriter.add(word, record);
                        } else {
                           // When transliteration changes the word, both spellings go in under the
                           // same record in one addAll call.
                           indexWriter.addAll(new String[]{word, normalized}, record);
                        }
                     }
                  }

                  bytesRead.add(length);
                  lineCount.increment();
                  if (lineCount.get() % 32 == 0) {
                     progress.setProgress(bytesRead.get(), total);
                     progress.refresh();
                  }

                  offset.add(length);
               }
            }).invoke(stream, dictionary, writer);
            if (endReached.isSet()) {
               break;
            }
         }

         progress.setMessage(localize("option_import_upgrade_text_sorting_indexes"));
         progress.setProgress(0L, 100L);
         writer.sort(progress);
         progress.setMessage(localize("option_import_upgrade_text_finalizing"));
         progress.setProgress(100L, 100L);
         return null;
      } catch (Exception e) {
         if (writer != null) {
            writer.discard();
         }

         FDLibrary.logException(e);
         return e;
      } finally {
         // Both the dictionary and the stream are closed on every exit.
         StreamUtils.closeQuietly(dictionary);
         StreamUtils.closeQuietly(stream);
      }
   }

   static DictionaryManager.Task getPendingTaskOf(DictionaryManager manager) {
      return manager.nextTask();
   }

   public static boolean isHunspellPath(String path) {
      return isHunspellDir(new File(path));
   }

   /**
    * Serializes every profile as profile-i children, along with the current profile's id, the path
    * hash and the save time. Only the default-path manager writes, to Profiles.props and to the
    * host setting. It refreshes profileCache so later loads see the same text; other managers
    * build the text and discard it.
    */
   private void saveProfiles() {
      Profile[] allProfiles = this.getProfiles();
      XmlDict data = new XmlDict();
      data.setString("profileCount", String.valueOf(allProfiles.length));

      for(int i = 0; i < allProfiles.length; ++i) {
         XmlDict profileProps = new XmlDict();
         allProfiles[i].save(profileProps);
         data.setChild("profile-" + i, profileProps);
      }

      XmlDict props = new XmlDict();
      props.setChild("ProfilesData", data);
      props.setString("ProfileId", String.valueOf(this.currentProfileObject().id));
      props.setString("PathHash", Strings.hash(this.getSettings().getWorkingDirectoryPath()));
      // loadProfileSettings compares this time with the host copy's time to pick the newer one.
      props.setString("SaveTime", String.valueOf(System.currentTimeMillis()));
      synchronized(profileLock) {
         if (this.usesDefaultPath()) {
            String contents = props.serialize();
            FileUtils.writeString(contents, this.profileFile());
            profileCache.put("FileContents", contents);
            this.getSettings().host.setProperty("Profiles", contents);
            profileCache.put("SettingContents", contents);
         }

      }
   }

   static boolean isTaskPendingOf(DictionaryManager manager, long taskId) {
      return manager.isTaskPending(taskId);
   }

   private boolean usesDefaultPath() {
      return this.basePath == null;
   }

   static boolean usesDefaultPathOf(DictionaryManager manager) {
      return manager.usesDefaultPath();
   }

   static Dictionary[] dictionariesOf(DictionaryManager manager) {
      return manager.loadDictionaries();
   }

   /**
    * Opens each candidate directory and skips any that throw. It then rebuilds dictFiles under
    * cacheLock, so findResourceAsync resolves ids from the latest scan. Each call reopens every
    * directory.
    */
   private Dictionary[] loadDictionaries() {
      ArrayList result = new ArrayList();

      for (File directory : this.listDictionaryDirs()) {
         try {
            result.add(Dictionary.open(directory.getAbsolutePath()));
         } catch (Exception e) {
         }
      }

      synchronized(this.cacheLock) {
         this.dictFiles.clear();

         for (Object item : result) {
            Dictionary dictionary = (Dictionary)item;
            this.dictFiles.put(dictionary.getId(), dictionary.getDirectory());
         }
      }

      return (Dictionary[])result.toArray(new Dictionary[0]);
   }

   static File[] hunspellDirsOf(DictionaryManager manager) {
      return manager.listHunspellFiles();
   }

   private File[] listDictionaryDirs() {
      // Lists the working directory's entries through FileUtils.createFilter; callers treat each
      // one as a possible dictionary directory.
      return (new File(this.getSettings().getWorkingDirectoryPath())).listFiles(FileUtils.createFilter(null, null, false, true));
   }

   static void moveDictionaryOf(DictionaryManager manager, long dictId, int offset) {
      manager.moveDictionary(dictId, offset);
   }

   /**
    * Collects the hunspell files inside directories marked with hs.props and sorts them by parent
    * directory name. Files within one directory keep the order listFiles returned.
    */
   private File[] listHunspellFiles() {
      ArrayList result = new ArrayList();

      for (File directory : this.listDictionaryDirs()) {
         if (isHunspellDir(directory)) {
            File[] files = directory.listFiles(new FileFilter() {
               @Override
               public boolean accept(File file) {
                  return DictionaryFormats.isHunspell(file);
               }
            });
            if (files != null && files.length != 0) {
               Collections.addAll(result, files);
            }
         }
      }

      Collections.sort(result, new Comparator() {
         public int compareParents(File first, File second) {
            return first.getParentFile().getName().compareTo(second.getParentFile().getName());
         }

         @Override
         public int compare(Object first, Object second) {
            return this.compareParents((File)first, (File)second);
         }
      });
      return (File[])result.toArray(new File[0]);
   }

   static int searchOf(DictionaryManager manager, EngineEventListener listener, ExtractionOptions options, long taskId, Dictionary[] dictionaries, String query, int maxDictionaries) {
      return manager.searchDictionaries(listener, options, taskId, dictionaries, query, maxDictionaries);
   }

   /**
    * Swaps the entry at selectedIndex with the one offset places earlier, moving both the id and
    * its enabled flag, and the selection follows. Example: selectedIndex 3 and offset 1 swap
    * positions 3 and 2, leaving selectedIndex 2; offset -1 moves the entry down. A target out of
    * range changes nothing.
    */
   private void swapDictionaryOrder(int offset) {
      Profile profile = this.currentProfileObject();
      int target = this.selectedIndex - offset;
      if (target >= 0 && target < profile.dictIds.length) {
         long dictId = profile.dictIds[this.selectedIndex - offset];
         profile.dictIds[this.selectedIndex - offset] = profile.dictIds[this.selectedIndex];
         profile.dictIds[this.selectedIndex] = dictId;
         boolean dictEnabled = profile.enabled[this.selectedIndex - offset];
         profile.enabled[this.selectedIndex - offset] = profile.enabled[this.selectedIndex];
         profile.enabled[this.selectedIndex] = dictEnabled;
         this.selectedIndex -= offset;
      }

   }

   static FieldEntry buildResultOf(DictionaryManager manager, ExtractionOptions options, Dictionary dictionary, DictionaryIndex index, String word) {
      return manager.buildResult(options, dictionary, index, word);
   }

   /**
    * An id not in the current profile changes nothing. A found id is moved, then the state
    * snapshot is pushed and the profiles are saved.
    */
   private void moveDictionary(long dictId, int offset) {
      Profile profile = this.currentProfileObject();
      int index = -1;

      for(int i = 0; i < profile.dictIds.length; ++i) {
         if (profile.dictIds[i] == dictId) {
            index = i;
            break;
         }
      }

      if (index != -1) {
         this.setSelectedIndex(index);
         this.swapDictionaryOrder(offset);
         this.persistState();
         this.saveProfiles();
      }

   }

   static void saveStateOf(DictionaryManager manager) {
      manager.persistState();
   }

   /**
    * A new dictionary starts with the localized no_name title, an empty description, en for both
    * languages and the importer's encoding.
    */
   public static XmlDict newDictionaryProps() {
      XmlDict props = new XmlDict();
      props.setProperty("Name", localize("no_name"));
      props.setProperty("Description", "");
      props.setProperty("SourceLanguage", "en");
      props.setProperty("TargetLanguage", "en");
      props.setProperty("Encoding", Importer.ENCODING);
      return props;
   }

   static void removeDictionaryOf(DictionaryManager manager, long dictId, boolean allProfiles) {
      manager.removeDictionaryFromProfiles(dictId, allProfiles);
   }

   /**
    * Walks the dictionaries in order, keeping only those whose ids are in options.ranges. It tries
    * the query forms against each volume and reports each hit to the listener. It stops early on
    * cancellation, or once maxDictionaries distinct dictionaries have matched, and returns the
    * number of hits.
    */
   private int searchDictionaries(EngineEventListener listener, final ExtractionOptions options, long taskId, Dictionary[] dictionaries, String query, int maxDictionaries) {
      HashSet matchedDictionaries = new HashSet();
      HashMap formsByLanguage = new HashMap();
      int count = 0;

      for(int dictIndex = 0; dictIndex < dictionaries.length; ++dictIndex) {
         final Dictionary dictionary = dictionaries[dictIndex];
         listener.onProgress(dictIndex, dictionaries.length);
         long[] dictionaryIds = options.ranges;
         // options.ranges (the dictionary ids) must be sorted ascending for binarySearch; null means every
         // dictionary.
         if (dictionaryIds == null || Arrays.binarySearch(dictionaryIds, dictionary.getId()) >= 0) {
            String language = dictionary.sourceLocale.getLanguage();
            ArrayList forms;
            // Forms are cached per source language, so the stemmers run once per language in a
            // search.
            if (formsByLanguage.containsKey(language)) {
               forms = (ArrayList)formsByLanguage.get(language);
            } else {
               forms = new ArrayList(8);
               // The first form is the Strings.toLowerCase result. The second is the language's
               // own lowercase when it differs; with Turkish, "I" lowercases to dotless "ı".
               forms.add(Strings.toLowerCase(query));
               String lower = query.toLowerCase(new Locale(language));
               if (!forms.contains(lower)) {
                  forms.add(lower);
               }

               // Stem variants follow in the order buildVariants returns them, with duplicates
               // skipped.
               Stemmers.WordGroup[] groups = Stemmers.buildVariants(language, lower);

               for (Stemmers.WordGroup group : groups) {
                  for (String form : group.words) {
                     if (!forms.contains(form)) {
                        forms.add(form);
                     }
                  }
               }

               formsByLanguage.put(language, forms);
            }

            HashSet headwords = new HashSet();

            // options.maxLength caps how many forms are tried, counting the lowercase forms before
            // the stems.
            for(int formIndex = 0; formIndex < Math.min(forms.size(), options.maxLength); ++formIndex) {
               final String form = (String)forms.get(formIndex);

               for (final DictionaryIndex index : dictionary.getVolumes()) {
                  // Checked before each volume lookup, so a cancel takes effect between lookups
                  // and the hits so far are counted. A maxDictionaries of 0 or less returns 0 at
                  // the first dictionary that passes the filter.
                  if (this.isTaskPending(taskId) || maxDictionaries <= matchedDictionaries.size()) {
                     return count;
                  }

                  FieldEntry entry = (FieldEntry)(new AbstractCallable() {
                     @Override
                     public Object call() {
                        return DictionaryManager.buildResultOf(DictionaryManager.this, options, dictionary, index, form);
                     }
                  }).invoke();
                  if (entry != null) {
                     listener.onResult(entry);
                     matchedDictionaries.add(dictionary.getId());
                     // Hits are counted by search key, so two spellings of one key count once
                     // toward options.threshold.
                     headwords.add(SearchTextUtils.toSearchKey(entry.word));
                     ++count;
                  }
               }

               // Once options.threshold distinct headword keys are found in this dictionary, the
               // remaining forms are skipped.
               if (options.threshold <= headwords.size()) {
                  break;
               }
            }

            // A dictionary that passes the filter reports progress before and after its lookups.
            // One filtered out reports only the first.
            listener.onProgress(dictIndex + 1, dictionaries.length);
         }
      }

      return count;
   }

   static void deleteProfileOf(DictionaryManager manager, long profileId) {
      manager.deleteProfileById(profileId);
   }

   /**
    * Renders one index hit as an HTML block, or returns null when nothing matches or the article
    * renders blank. With options.altFlag each result gets a fresh dictId attribute instead of the
    * dictionary's id.
    */
   private FieldEntry buildResult(ExtractionOptions options, Dictionary dictionary, DictionaryIndex index, String word) {
      // extraFlag switches off folding on view, a Settings built from options.settings, and view
      // is the only object changed here.
      Settings view = new Settings(options.settings);
      if (options.extraFlag) {
         view.foldableArticles = false;
         view.foldedArticles = false;
      }

      // A single-word array is searched at options.level. No result, or a result with null data,
      // gives null.
      SearchResult result = index.search(new String[]{word}, options.level);
      if (result != null && result.data != null) {
         // One random elementId names the wrapper div and the FH, FIC and FR parts, so
         // toggleFolding can find them.
         String elementId = FDLibrary.randomString();
         long dictId = options.altFlag ? FDLibrary.newId() : dictionary.getId();
         String term = result.term;
         DictionaryFormat format = dictionary.getStorage();
         String article = format.render(term, result.data, options.handler);
         // A null or blank rendering yields null, so the article gets no entry.
         if (article != null && article.trim().length() != 0) {
            StringBuilder html = new StringBuilder();
            StringBuilder content = new StringBuilder();
            content.append(formatResultLine(format, options.handler, term));
            content.append(article);
            StringBuilder source = new StringBuilder();
            source.append("<div class=\"result_source\"> ").append(HtmlEscaper.escape(dictionary.getTitle(false))).append(" </div>");
            // Three layouts exist. A foldable full view (auxFlag) starts with the content hidden.
            // A foldable popup view shows the source above the content. A non-foldable view puts
            // the source below the content and centers it when auxFlag is off.
            if (view.foldableArticles) {
               if (options.auxFlag) {
                  StringBuilder iconData = new StringBuilder();
                  String[] attributes = new String[]{"col-img-data", "exp-img-data"};
                  String[] icons = new String[]{"ui_collapsed_foldable.svg", "ui_expanded_foldable.svg"};

                  for(int i = 0; i < 2; ++i) {
                     // The two attributes hold encoded icon markup for the collapsed and expanded
                     // states, for the folding script to swap between.
                     iconData.append(" ").append(attributes[i]).append("=\"").append(Strings.encodeAttribute(DictionaryScreen.getIcon(icons[i], null, null, options.outputFile))).append("\"");
                  }

                  // isFolded starts as yes, with the content div hidden by display none.
                  // startFolded passes foldedArticles to the script.
                  html.append("<div id=\"").append(elementId).append("\" dictId=\"").append(dictId).append("\" class=\"foldable\" isFolded=\"yes\" startFolded=\"").append(view.foldedArticles ? "yes" : "no").append("\">").append("<div class=\"result ").append(DictionaryScreen.getResultClass(false)).append("\">").append("<table id=\"FH").append(elementId).append("\" class=\"result_header no_linkify\" linkifyComplete=\"no\">").append("<tr>").append("<td id=\"FIC").append(elementId).append("\" class=\"result_icon\" onclick=\"toggleFolding('").append(elementId).append("');\"").append(iconData).append(">").append(DictionaryScreen.getIcon("ui_collapsed_foldable.svg", null, null, options.outputFile)).append("</td>").append("<td onclick=\"toggleFolding('").append(elementId).append("');\">").append("<center>").append(source).append("</center>").append("</td>").append("<td class=\"result_icon\" onclick=\"toggleFoldingAll('").append(elementId).append("');\">").append(DictionaryScreen.getIcon("ui_toggle_foldable.svg", null, null, options.outputFile)).append("</td>").append("</tr>").append("</table>").append("<div id=\"FR").append(elementId).append("\" class=\"result_content\" style=\"display: none;\">");
                  html.append(content);
                  html.append("</div>");
                  html.append("</div>");
                  html.append("</div>");
               } else {
                  html.append("<div id=\"").append(elementId).append("\" dictId=\"").append(dictId).append("\">").append("<div class=\"result result_center ").append(DictionaryScreen.getResultClass(true)).append("\">").append("<div class=\"result_source_popup\">").append(source).append("</div>").append("<div class=\"result_content_popup separator\">");
                  html.append(content);
                  html.append("</div>");
                  html.append("</div>");
                  html.append("</div>");
               }
            } else {
               // Without auxFlag the block gets the result_center class and getResultClass(true).
               boolean centered = !options.auxFlag;
               String resultClass = "result " + (centered ? "result_center " : "") + DictionaryScreen.getResultClass(centered);
               html.append("<div id=\"").append(elementId).append("\" dictId=\"").append(dictId).append("\">").append("<div class=\"").append(resultClass).append("\">").append("<div>").append(content).append("</div>").append("<div>");
               html.append(source);
               html.append("</div>");
               html.append("</div>");
               html.append("</div>");
            }

            FieldEntry entry = new FieldEntry(term, elementId, html.toString(), dictId, dictionary.getName());
            // Curly braces in the rendered article mark hyperlinks.
            StringBuilder linked = new StringBuilder();
            // entry.category holds the HTML built above, so the brace replacement below covers the
            // whole block, source title and attributes included.
            String entryHtml = entry.category;
            int length = entryHtml.length();

            // Each brace is replaced on its own, so "see {cat}" becomes "see
            // <hyperlink>cat</hyperlink>" and an unmatched brace still turns into a single tag.
            for(int i = 0; i < length; ++i) {
               if (entryHtml.charAt(i) == '{') {
                  linked.append("<hyperlink>");
               } else if (entryHtml.charAt(i) == '}') {
                  linked.append("</hyperlink>");
               } else {
                  linked.append(entryHtml.charAt(i));
               }
            }

            entry.category = linked.toString();
            return entry;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Receives each state snapshot; it is empty in this class.
    */
   public void onStateSnapshot(DictionaryProfile state) {
   }

   /**
    * Runs on the looper and only enables the dictionary in the current profile. It neither saves
    * profiles nor pushes a snapshot, and the callback runs on the looper thread.
    */
   public void toggleDictionaryAsync(final long dictId, final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            DictionaryManager.toggleDictionaryOf(DictionaryManager.this, dictId);
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * A directory without Main.props, or whose Dictionary.open fails, is deleted entirely before
    * onFailure runs. A dictionary that opens is enabled in the current profile. Either way a state
    * snapshot follows, but profiles are not saved here.
    */
   public void importDictionaryDir(final String path, final Runnable onSuccess, final Runnable onFailure) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            if ((new File(path, "Main.props")).isFile()) {
               Dictionary dictionary = null;

               try {
                  dictionary = Dictionary.open(path);
               } catch (Exception e) {
                  FDLibrary.logException(e);
               }

               if (dictionary != null) {
                  DictionaryManager.toggleDictionaryOf(DictionaryManager.this, dictionary.getId());
                  if (onSuccess != null) {
                     onSuccess.run();
                  }
               } else {
                  FileUtils.delete(new File(path));
                  if (onFailure != null) {
                     onFailure.run();
                  }
               }
            } else {
               FileUtils.delete(new File(path));
               if (onFailure != null) {
                  onFailure.run();
               }
            }

            DictionaryManager.saveStateOf(DictionaryManager.this);
         }
      });
   }

   /**
    * The new profile becomes current and a snapshot is pushed, but saveProfiles is not called
    * here.
    */
   public void addProfileAsync(final String name, final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            DictionaryManager.addProfileOf(DictionaryManager.this, name);
            DictionaryManager.saveStateOf(DictionaryManager.this);
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * getWrapCount returns the current profile index. Nothing happens, and the callback is not
    * called, when the id is unknown or already current.
    */
   public void selectProfileAsync(final long profileId, final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            int index = Profile.indexOf(DictionaryManager.profilesOf(DictionaryManager.this), profileId);
            if (index != -1 && DictionaryManager.getWrapCount(DictionaryManager.this) != index) {
               DictionaryManager.selectProfileOf(DictionaryManager.this, index);
               DictionaryManager.saveStateOf(DictionaryManager.this);
               if (callback != null) {
                  callback.run();
               }

            }
         }
      });
   }

   public void clearResourceCachesAsync(final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            DictionaryManager.clearResourceCachesOf(DictionaryManager.this);
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * Compresses each uncompressed file to the same name plus ".dz" with DICTZIP. The original is
    * deleted only after its own compression succeeds. The first failure stops the loop, and finish
    * receives whether every file succeeded. A dictionary without a main file gets the "Invalid
    * dictionary." message.
    */
   public void compressDictionary(final long dictId, final ProgressTask progress) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(DictionaryManager.this), dictId);
            if (dictionary != null) {
               if (dictionary.getMainFile() != null) {
                  progress.start();
                  progress.setMessage(DictionaryManager.localize("option_import_indexer_compressing"));
                  File[] files = dictionary.getUncompressedFiles();
                  int length = files.length;
                  boolean completed = true;

                  for(int i = 0; i < length; ++i) {
                     File file = files[i];
                     progress.resetProgress();
                     progress.setFile(file);
                     progress.show();
                     progress.setMessage(DictionaryManager.localizeFormat("option_import_indexer_compressing_item", -1, i + 1, length));
                     File target = FileUtils.appendExtension(file, ".dz");
                     if (!ArchiveFormats.DICTZIP.compress(null, file, target, progress)) {
                        completed = false;
                        break;
                     }

                     FileUtils.delete(file);
                  }

                  progress.finish(completed);
               } else {
                  DictionaryManager.this.showMessage("Invalid dictionary.");
               }
            } else {
               DictionaryManager.this.showMessage("Dictionary not found.");
            }
         }
      });
   }

   /**
    * The finish callback receives whether the search was cancelled. Of the options, name is the
    * query, settings the display settings, handler the RenderContext and outputFile the folder of
    * the icons; enabled cancels earlier searches, maxSize caps the dictionaries with hits, maxLength
    * the forms tried, threshold the headwords per dictionary, level the lookup flags and ranges the
    * dictionary ids (null for all); extraFlag turns folding off, altFlag gives each result a fresh
    * id, auxFlag selects the full view and spareFlag reloads the profiles first.
    */
   public void searchAsync(final EngineEventListener listener, ExtractionOptions options) {
      // Pending suggestion tasks (type 2) are always cancelled, and earlier searches (type 3) too
      // when options.enabled is set, before this search is queued.
      this.cancelTasks(options.enabled);
      String query = options.name.trim();
      final long id = this.nextTaskId();
      this.enqueueTask(new DictionaryManager.Task(id, 3, new SearchTask(this, listener, id, options, query), new Runnable() {
         @Override
         public void run() {
            // In the looper shown here, onFinish runs only when the task throws an Exception, and
            // it then reports whether this id was cancelled.
            listener.onCompleted(id, DictionaryManager.isTaskPendingOf(DictionaryManager.this, id));
         }
      }));
   }

   /**
    * The id is taken out of every profile before the files are deleted. Profiles are not saved
    * here.
    */
   public void removeDictionary(final long dictId, final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(DictionaryManager.this), dictId);
            if (dictionary != null) {
               DictionaryManager.removeDictionaryOf(DictionaryManager.this, dictionary.getId(), true);
               dictionary.delete();
               if (callback != null) {
                  callback.run();
               }

            } else {
               DictionaryManager.this.showMessage("Dictionary not found.");
            }
         }
      });
   }

   public void clearDictionaryAsync(long dictId, Runnable onComplete) {
      this.postTask(new OpenDictionaryTask(this, dictId, onComplete));
   }

   /**
    * The change applies only if profileId is still current when the task runs, so a profile
    * switched in between is left alone. Both a snapshot and a save follow.
    */
   public void setDictionaryEnabledAsync(final long profileId, final long dictId, final boolean value) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            if (DictionaryManager.currentProfileOf(DictionaryManager.this).id == profileId) {
               DictionaryManager.currentProfileOf(DictionaryManager.this).setEnabled(dictId, value);
               DictionaryManager.saveStateOf(DictionaryManager.this);
               DictionaryManager.saveProfilesOf(DictionaryManager.this);
            }

         }
      });
   }

   /**
    * Only marks tasks; they stay queued, and the looper drops each unrun when it reaches it. The
    * running task is still in the queue, so its flag is set too, and searchDictionaries sees it
    * through isTaskPending.
    */
   public void cancelTasks(boolean includeSearches) {
      synchronized(this.taskQueue) {
         for(int i = 0; i < this.taskQueue.size(); ++i) {
            DictionaryManager.Task task = (DictionaryManager.Task)this.taskQueue.elementAt(i);
            if (task.getType() == 2 || includeSearches && task.getType() == 3) {
               task.cancel();
            }
         }

      }
   }

   /**
    * taskId is used as a dictionary id in dictFiles. A cached file is returned at once. Otherwise
    * the cache is trimmed, and every requested name not yet cached is extracted from indexed zip
    * files in the dictionary directory. Only names[index] decides what the callback gets; the
    * other names are fetched ahead.
    */
   public void findResourceAsync(final FileCallback callback, final long taskId, final String[] names, final int index) {
      resourceWorker.post(new Runnable() {
         @Override
         public void run() {
            File directory;
            synchronized(DictionaryManager.getCacheLock(DictionaryManager.this)) {
               // dictFiles is filled by loadDictionaries, so an id is found only after some scan
               // has seen that dictionary.
               directory = (File)DictionaryManager.getDictFiles(DictionaryManager.this).get(taskId);
            }

            if (directory != null) {
               File cacheDir = new File(directory, "res_cache");
               // A cache folder that neither exists nor can be created yields null.
               if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                  callback.onFile(null);
               } else {
                  File target = new File(cacheDir, names[index]);
                  // A name that resolves outside res_cache yields null without reading any zip.
                  if (!DictionaryManager.isInsideDirectory(cacheDir, target)) {
                     callback.onFile(null);
                     return;
                  }

                  if (target.isFile()) {
                     // Each cache hit gets its modification time refreshed.
                     target.setLastModified(System.currentTimeMillis());
                     callback.onFile(target);
                  } else {
                     long lastTrim;
                     synchronized(DictionaryManager.getResourceLock()) {
                        Long time = (Long)DictionaryManager.getResourceCacheTimes().get(cacheDir);
                        lastTrim = time != null ? time.longValue() : 0L;
                     }

                     // The cache directory is trimmed at most once every ten minutes.
                     if (System.currentTimeMillis() - lastTrim > 600000L) {
                        FileUtils.trimDirectory(cacheDir, 1024);
                        synchronized(DictionaryManager.getResourceLock()) {
                           DictionaryManager.getResourceCacheTimes().put(cacheDir, System.currentTimeMillis());
                        }
                     }

                     // Every requested name inside res_cache that is not yet a file, with
                     // duplicates removed.
                     ArrayList missing = new ArrayList(names.length);

                     for (String name : names) {
                        File file = new File(cacheDir, name);
                        if (DictionaryManager.isInsideDirectory(cacheDir, file) && !file.isFile() && !missing.contains(file)) {
                           missing.add(file);
                        }
                     }

                     File[] zips = directory.listFiles(ZipArchive.ZIP_FILTER);
                     if (zips != null && zips.length != 0) {
                        ArrayList queue = new ArrayList(zips.length);
                        queue.addAll(Arrays.asList(zips));

                        // Zip files are tried in listFiles order until none are left or every
                        // missing file has been extracted.
                        do {
                           final File zipFile = (File)queue.get(0);
                           queue.remove(0);
                           ZipArchive zip = null;

                           try {
                              zip = new ZipArchive(zipFile);
                              if (zip.hasIndex()) {
                                 if (zip.open(true, false)) {
                                    for (Object item : missing) {
                                       File file = (File)item;
                                       ZipMatch[] matches = zip.find(file.getName(), false);
                                       if (matches != null && matches.length != 0) {
                                          // With several matches the first is used, and the
                                          // duplicates are reported on the error stream.
                                          if (matches.length != 1) {
                                             FDLibrary.printErr("Multiple files for: " + file.getName() + " in zip-file: " + zipFile.getAbsolutePath());
                                          }

                                          RangeInputStream input = zip.openEntry(matches[0]);
                                          if (input != null) {
                                             StreamUtils.copyToFile(input, file);
                                          }
                                       }
                                    }

                                    // Removal runs backwards so the indexes still to visit stay
                                    // valid.
                                    for(int i = missing.size() - 1; i >= 0; --i) {
                                       if (((File)missing.get(i)).isFile()) {
                                          missing.remove(i);
                                       }
                                    }
                                 }
                              } else {
                                 // Without an index the archive is indexed in the background once.
                                 synchronized(DictionaryManager.getZipLock()) {
                                    // indexingZips holds the archives being indexed, so a second
                                    // request during indexing starts no second thread and continues
                                    // without this archive. The request that starts the indexing is
                                    // looked up again when the index is written.
                                    if (!DictionaryManager.getIndexingZips().contains(zipFile)) {
                                       DictionaryManager.getIndexingZips().add(zipFile);
                                       TaskRunner.startThread(new Runnable() {
                                          @Override
                                          public void run() {
                                             ZipArchive indexer = null;

                                             try {
                                                indexer = new ZipArchive(zipFile);
                                                indexer.open(true, true);
                                                // After the index is written, the whole request runs
                                                // again on resourceWorker, where this zip file now
                                                // has an index.
                                                DictionaryManager.this.findResourceAsync(callback, taskId, names, index);
                                             } catch (Exception e) {
                                                FDLibrary.logException(e);
                                                // If indexing fails, the callback gets null from the
                                                // indexing thread.
                                                callback.onFile(null);
                                             } finally {
                                                StreamUtils.closeQuietly(indexer);
                                             }

                                             synchronized(DictionaryManager.getZipLock()) {
                                                DictionaryManager.getIndexingZips().remove(zipFile);
                                             }
                                          }
                                       }, "Zip Indexer");
                                       // The request returns without calling the callback, which
                                       // comes later from the rerun above.
                                       DictionaryManager.this.showMessage(DictionaryManager.localizeFormat("creating_resource_index", -1, FileUtils.displayName(zipFile, true)));
                                       return;
                                    }
                                 }
                              }
                           } catch (Exception e) {
                              FDLibrary.logException(e);
                           } finally {
                              StreamUtils.closeQuietly(zip);
                           }
                        } while(queue.size() != 0 && missing.size() != 0);
                     }

                     // The callback depends only on whether names[index] now exists. Other names
                     // may or may not have been extracted.
                     callback.onFile(target.isFile() ? target : null);
                  }
               }
            } else {
               // An unknown dictionary id yields null.
               callback.onFile(null);
            }
         }
      });
   }

   /**
    * Marks every queued task with this id; the looper then drops them unrun.
    */
   public void cancelTasksById(long taskId) {
      synchronized(this.taskQueue) {
         for(int i = 0; i < this.taskQueue.size(); ++i) {
            DictionaryManager.Task task = (DictionaryManager.Task)this.taskQueue.elementAt(i);
            if (task.getId() == taskId) {
               task.cancel();
            }
         }

      }
   }

   /**
    * Cancels pending suggestions and searches first. The ProgressTask shares the task id and is
    * handed to the callback before the type 3 task is queued, so a later searchAsync with
    * options.enabled can cancel it.
    */
   public void importDictionaryAsync(NativeCallback callback, SearchOptions options) {
      this.cancelTasks(true);
      long id = this.nextTaskId();
      ProgressTask progress = new ProgressTask(id);
      callback.postDelayed(id, progress);
      this.enqueueTask(new DictionaryManager.Task(id, 3, new FullTextSearchTask(this, options, callback, progress, id), null));
   }

   /**
    * Type 4 tasks are never marked by cancelTasks, so this prefix search survives later searches.
    */
   public void loadDictionaryAsync(StringCallback callback, ScoreOptions options) {
      this.cancelTasks(true);
      long id = this.nextTaskId();
      this.enqueueTask(new DictionaryManager.Task(id, 4, new PrefixSearchTask(this, options, callback, id), null));
   }

   /**
    * Deletes the parent of dir, not dir itself. It runs on hunspellWorker, after any hunspell work
    * already posted there.
    */
   public void deleteDirectoryAsync(final File dir, final Runnable callback) {
      hunspellWorker.post(new Runnable() {
         @Override
         public void run() {
            FileUtils.delete(dir.getParentFile());
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * Builds a multi-line description and delivers it through the callback's onError. locales[0] is
    * always shown, later null locales are skipped, and a blank description is left out.
    */
   public void getDictionaryInfoAsync(final long dictId, final ErrorCallback callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(DictionaryManager.this), dictId);
            if (dictionary != null) {
               StringBuilder builder = new StringBuilder();
               builder.append(DictionaryManager.localize("dict_info_name")).append(" ").append(dictionary.getName()).append("\n");
               builder.append(DictionaryManager.localize("dict_info_languages")).append(" ");
               Locale[] locales = dictionary.getLocales();
               builder.append(Language.displayName(locales[0]));

               for(int i = 1; i < locales.length; ++i) {
                  Locale locale = locales[i];
                  if (locale != null) {
                     builder.append(", ").append(Language.displayName(locale));
                  }
               }

               builder.append("\n");
               builder.append(DictionaryManager.localize("dict_info_volumes")).append(" ").append(dictionary.getVolumeCount()).append("\n");
               builder.append(DictionaryManager.localize("dict_info_articles")).append(" ").append(NumberFormat.getInstance().format(dictionary.getArticleCount())).append("\n");
               builder.append(DictionaryManager.localize("dict_info_size")).append(" ").append(FDLibrary.formatSize(FileUtils.sizeOf(dictionary.getDirectory()))).append("\n");
               builder.append(DictionaryManager.localize("dict_info_location")).append(" ").append(DictionaryScreen.displayPath(dictionary.getDirectory())).append("\n");
               builder.append(DictionaryManager.localize("dict_info_full_text_search")).append(" ").append(DictionaryManager.localize(dictionary.hasFullText() ? "dialog_yes" : "dialog_no")).append("\n");
               String description = dictionary.getDescription();
               if (description != null && description.trim().length() != 0) {
                  builder.append("\n").append(description.trim());
               }

               callback.onError(builder.toString().trim());
            } else {
               DictionaryManager.this.showMessage("Dictionary not found.");
            }
         }
      });
   }

   /**
    * Cancels everything already queued, then queues a disposer at the end. The cancelled tasks
    * ahead of it are dropped unrun, the disposer clears enabled, and the looper leaves its loop.
    * Tasks queued after that never run, and the callback runs on the looper thread.
    */
   public void disposeAsync(final Runnable callback) {
      synchronized(this.taskQueue) {
         for(int i = 0; i < this.taskQueue.size(); ++i) {
            ((DictionaryManager.Task)this.taskQueue.elementAt(i)).cancel();
         }
      }

      this.postTask(new Runnable() {
         @Override
         public void run() {
            try {
               synchronized(DictionaryManager.getEnabledLock(DictionaryManager.this)) {
                  DictionaryManager.setEnabled(DictionaryManager.this, false);
               }
            } catch (Exception e) {
               FDLibrary.log("DictionaryManager.Disposer: " + e);
               e.printStackTrace();
               FDLibrary.logException(e);
            }

            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * position is the offset given to swapDictionaryOrder, so a positive value moves the dictionary
    * toward the start. The move is skipped if the profile changed since the call.
    */
   public void moveDictionaryAsync(final long profileId, final long dictId, final int position) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            if (DictionaryManager.currentProfileOf(DictionaryManager.this).id == profileId) {
               DictionaryManager.moveDictionaryOf(DictionaryManager.this, dictId, position);
            }

         }
      });
   }

   /**
    * Ids and directories come back in request order with unknown ids left out, and copyOf trims
    * both arrays to the found count. Example: A, X, B with X unknown gives A, B.
    */
   public void getDictionaryFilesAsync(final ArrayCallback callback, final long[] dictIds) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            Dictionary[] dictionaries = DictionaryManager.dictionariesOf(DictionaryManager.this);
            long[] foundIds = new long[dictIds.length];
            File[] directories = new File[dictIds.length];
            int count = 0;

            for (long dictId : dictIds) {
               Dictionary dictionary = Dictionary.find(dictionaries, dictId);
               if (dictionary != null) {
                  foundIds[count] = dictionary.getId();
                  directories[count] = dictionary.getDirectory();
                  ++count;
               }
            }

            callback.onFiles(Arrays.copyOf(foundIds, count), Arrays.copyOf(directories, count));
         }
      });
   }

   public DictionaryScreen getSettings() {
      return this.settings;
   }

   /**
    * Queues a snapshot with no callback instead of building one on the calling thread.
    */
   public void saveState() {
      this.saveStateAsync(null);
   }

   public void saveStateAsync(final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            DictionaryManager.saveStateOf(DictionaryManager.this);
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * Cancels pending suggestions and searches, then queues a regex search as type 4.
    */
   public void enableDictionaryAsync(TaskCallback callback, TimedOptions options) {
      this.cancelTasks(true);
      long id = this.nextTaskId();
      this.enqueueTask(new DictionaryManager.Task(id, 4, new RegexSearchTask(this, options, callback, id), null));
   }

   /**
    * Removes the dictionary from the current profile only, without deleting files or saving
    * profiles, and only while profileId is still current.
    */
   public void lookupAsync(final long profileId, final long dictId, final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            if (DictionaryManager.currentProfileOf(DictionaryManager.this).id == profileId) {
               Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(DictionaryManager.this), dictId);
               if (dictionary != null) {
                  DictionaryManager.removeDictionaryOf(DictionaryManager.this, dictionary.getId(), false);
                  if (callback != null) {
                     callback.run();
                  }

               } else {
                  DictionaryManager.this.showMessage("Dictionary not found.");
               }
            }
         }
      });
   }

   /**
    * A snapshot follows the deletion, but profiles are not saved here.
    */
   public void deleteProfileAsync(final long profileId, final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            DictionaryManager.deleteProfileOf(DictionaryManager.this, profileId);
            DictionaryManager.saveStateOf(DictionaryManager.this);
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   public void saveProfilesAsync(final Runnable callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            DictionaryManager.saveProfilesOf(DictionaryManager.this);
            if (callback != null) {
               callback.run();
            }

         }
      });
   }

   /**
    * Counts only dictionaries that exist and are enabled. The arrays list the profile's
    * dictionaries in profile order, then the rest in the same order as buildState. getLocales must
    * return at least two entries, since index 1 is read. Hunspell rows are named after their
    * parent folder, with languages from languageOfPath.
    */
   public void getProfileStatusAsync(final ResultCallback callback) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            Dictionary[] dictionaries = DictionaryManager.dictionariesOf(DictionaryManager.this);
            Profile profile = DictionaryManager.currentProfileOf(DictionaryManager.this);
            int length = profile.dictIds.length;
            int articleCount = 0;
            int enabledCount = 0;

            for(int i = 0; i < length; ++i) {
               Dictionary dictionary = Dictionary.find(dictionaries, profile.dictIds[i]);
               if (dictionary != null && profile.enabled[i]) {
                  ++enabledCount;
                  // Article counts are summed into an int.
                  articleCount += dictionary.getArticleCount();
               }
            }

            ArrayList selected = new ArrayList();

            for (long dictId : profile.dictIds) {
               Dictionary dictionary = Dictionary.find(dictionaries, dictId);
               if (dictionary != null) {
                  selected.add(dictionary);
               }
            }

            ArrayList others = new ArrayList();

            for (Dictionary dictionary : dictionaries) {
               if (!profile.contains(dictionary.getId())) {
                  others.add(dictionary);
               }
            }

            Collections.sort(others, Dictionary.comparator(true, false));
            int total = selected.size() + others.size();
            long[] ids = new long[total];
            String[] names = new String[total];
            String[] descriptions = new String[total];
            Locale[] sourceLocales = new Locale[total];
            Locale[] targetLocales = new Locale[total];
            boolean[] withoutFullText = new boolean[total];
            int[] volumeCounts = new int[total];
            int[] articleCounts = new int[total];
            long[] sizes = new long[total];

            for(int i = 0; i < total; ++i) {
               Dictionary dictionary = (Dictionary)(i < selected.size() ? selected.get(i) : others.get(i - selected.size()));
               ids[i] = dictionary.getId();
               names[i] = dictionary.getName();
               descriptions[i] = dictionary.getDescription();
               sourceLocales[i] = dictionary.getLocales()[0];
               targetLocales[i] = dictionary.getLocales()[1];
               withoutFullText[i] = !dictionary.hasFullText();
               volumeCounts[i] = dictionary.getVolumeCount();
               articleCounts[i] = dictionary.getArticleCount();
               sizes[i] = FileUtils.sizeOf(dictionary.getDirectory());
            }

            File[] hunspellDirs = DictionaryManager.hunspellDirsOf(DictionaryManager.this);
            int hunspellCount = hunspellDirs.length;
            String[] hunspellNames = new String[hunspellCount];
            String[] hunspellLanguages = new String[hunspellCount];
            long[] hunspellSizes = new long[hunspellCount];

            for(int i = 0; i < hunspellCount; ++i) {
               File file = hunspellDirs[i];
               File parent = file.getParentFile();
               hunspellNames[i] = "Hunspell: " + parent.getName();
               hunspellLanguages[i] = DictionaryManager.languageOfPath(file.getAbsolutePath());
               hunspellSizes[i] = FileUtils.sizeOf(parent);
            }

            callback.onResult(new LanguageInfo(DictionaryManager.currentProfileOf(DictionaryManager.this).name, articleCount, enabledCount, ids, names, descriptions, sourceLocales, targetLocales, withoutFullText, volumeCounts, articleCounts, sizes, hunspellNames, hunspellLanguages, hunspellSizes));
         }
      });
   }

   /**
    * Suggestions are type 2, so the next cancelTasks call of any kind marks this one. The onFinish
    * cancels the callback's pending id.
    */
   public void searchSuggestionsAsync(final QueueCallback callback, FilterOptions options) {
      this.cancelTasks(options.enabled);
      final long id = this.nextTaskId();
      this.enqueueTask(new DictionaryManager.Task(id, 2, new SuggestionsTask(this, callback, id, options), new Runnable() {
         @Override
         public void run() {
            callback.cancel(id);
         }
      }));
   }

   /**
    * Walks the volumes from 1 up. Each volume without Vol-N/Text.props gets its full-text index,
    * and an empty marker is written once that succeeds. The first error stops the walk and fails
    * the progress. Volumes already marked are skipped, so a rerun resumes where it stopped.
    */
   public void verifyChecksumsAsync(final long dictId, final ProgressTask progress) {
      this.postTask(new Runnable() {
         @Override
         public void run() {
            Dictionary dictionary = Dictionary.find(DictionaryManager.dictionariesOf(DictionaryManager.this), dictId);
            if (dictionary != null) {
               File mainFile = dictionary.getMainFile();
               if (mainFile != null) {
                  progress.start();
                  progress.setMessage(DictionaryManager.localize("option_import_upgrade_text_verifying_checksums"));
                  int volumes = dictionary.getVolumeCount();
                  Throwable error = null;

                  for(int i = 0; i < volumes; ++i) {
                     int volume = i + 1;
                     File volumeDir = new File(mainFile.getParentFile(), "Vol-" + volume);
                     File marker = new File(volumeDir, "Text.props");
                     if (!marker.isFile()) {
                        error = DictionaryManager.runTextIndex(mainFile, volume, volumes, progress);
                        if (error != null) {
                           break;
                        }

                        XmlDict.save(marker, new XmlDict());
                     }
                  }

                  if (error == null) {
                     progress.complete(null);
                  } else {
                     progress.fail(error);
                  }

               } else {
                  DictionaryManager.this.showMessage("Invalid dictionary.");
               }
            } else {
               DictionaryManager.this.showMessage("Dictionary not found.");
            }
         }
      });
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         DictionaryManager manager = (DictionaryManager)other;
         // Equality depends only on instanceId, so two managers over the same directory are still
         // different.
         return this.instanceId == manager.instanceId;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Folds the high 32 bits into the low ones, the same way Long.hashCode does.
      return (int)(this.instanceId ^ this.instanceId >>> 32);
   }

   public void showMessage(String message) {
      // Every task message in this class reaches onError, so a subclass overriding it sees them
      // all.
      this.onError(message);
   }

   /**
    * The hook that reports messages of the tasks and of showMessage; it does nothing by default.
    */
   public void onError(String message) {
   }

   /**
    * Queued as type 1. It runs before, prunes dictionaries whose directories no longer open from
    * every profile, and saves only if something was pruned. The default-path manager then rescans
    * hunspell files and clears resource caches, and after runs last. An exception is logged and
    * skips the later steps, after included.
    */
   public void initialize(final Runnable before, final Runnable after) {
      this.enqueueTask(new DictionaryManager.Task(this.nextTaskId(), 1, new Runnable() {
         @Override
         public void run() {
            try {
               if (before != null) {
                  before.run();
               }

               Dictionary[] dictionaries = DictionaryManager.dictionariesOf(DictionaryManager.this);
               Profile[] allProfiles = DictionaryManager.profilesOf(DictionaryManager.this);
               int removed = 0;

               // Drops dictionaries that no longer exist from every profile.
               for (Profile profile : allProfiles) {
                  ArrayList missing = new ArrayList();

                  for (long dictId : profile.dictIds) {
                     // dictionaries comes from one scan, so a directory that failed to open in
                     // that scan is pruned as well.
                     if (Dictionary.find(dictionaries, dictId) == null) {
                        missing.add(Long.valueOf(dictId));
                     }
                  }

                  for (Object item : missing) {
                     profile.remove((Long)item);
                     ++removed;
                  }
               }

               if (removed != 0) {
                  DictionaryManager.saveProfilesOf(DictionaryManager.this);
               }

               if (DictionaryManager.usesDefaultPathOf(DictionaryManager.this)) {
                  DictionaryManager.this.rescanHunspellFiles();
                  DictionaryManager.clearResourceCachesOf(DictionaryManager.this);
               }

               if (after != null) {
                  after.run();
               }
            } catch (Exception e) {
               FDLibrary.log("DictionaryManager.Initializer: " + e);
               e.printStackTrace();
               FDLibrary.logException(e);
            }

         }
      }, null));
   }

   public boolean hasTasks() {
      // Counts cancelled tasks not yet dropped and the task that is running.
      synchronized(this.taskQueue) {
         return this.taskQueue.size() != 0;
      }
   }

   /**
    * Posted to hunspellWorker so the rescan never overlaps a lookup. It compares the files found
    * on disk with the paths loaded in hunspellFiles, unloads the ones that vanished and loads the
    * new ones.
    */
   public void rescanHunspellFiles() {
      hunspellWorker.post(new Runnable() {
         @Override
         public void run() {
            try {
               ArrayList currentPaths = new ArrayList();
               File[] files = DictionaryManager.hunspellDirsOf(DictionaryManager.this);

               for (File file : files) {
                  currentPaths.add(file.getAbsolutePath());
               }

               ArrayList loadedPaths = new ArrayList();

               for (String language : (Set<String>)DictionaryManager.hunspellFiles.keySet()) {
                  loadedPaths.addAll((Collection)DictionaryManager.hunspellFiles.get(language));
               }

               // Unloads dictionaries whose files are gone.
               ArrayList removedPaths = new ArrayList(loadedPaths);

               for (Object item : currentPaths) {
                  removedPaths.remove((String)item);
               }

               for (Object item : removedPaths) {
                  String path = (String)item;
                  DictionaryScreen.hunspell.unload(FileUtils.toFile(path));
                  String language = DictionaryManager.languageOfPath(path);
                  ArrayList paths = (ArrayList)DictionaryManager.hunspellFiles.get(language);
                  paths.remove(path);
                  // A language whose last path was removed loses its key, so lookupWords finds
                  // nothing for it.
                  if (paths.size() == 0) {
                     DictionaryManager.hunspellFiles.remove(language);
                  }
               }

               // Loads dictionaries that are new.
               ArrayList addedPaths = new ArrayList();

               for (Object item : currentPaths) {
                  String path = (String)item;
                  if (!loadedPaths.contains(path)) {
                     addedPaths.add(path);
                  }
               }

               for (Object item : addedPaths) {
                  String path = (String)item;
                  // Each affix file is loaded with the .dic file of the same base name.
                  DictionaryScreen.hunspell.load(FileUtils.toFile(path), FileUtils.toFile(FileUtils.replaceExtension(path, ".dic")));
                  String language = DictionaryManager.languageOfPath(path);
                  ArrayList paths = (ArrayList)DictionaryManager.hunspellFiles.get(language);
                  if (paths == null) {
                     paths = new ArrayList();
                  }

                  paths.add(path);
                  DictionaryManager.hunspellFiles.put(language, paths);
               }
            } catch (Exception e) {
               FDLibrary.logException(e);
            }

         }
      });
   }

   public boolean hasSearchTask() {
      // Cancelled search tasks not yet dropped still count.
      synchronized(this.taskQueue) {
         for(int i = 0; i < this.taskQueue.size(); ++i) {
            if (((DictionaryManager.Task)this.taskQueue.elementAt(i)).getType() == 3) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * The loop picks a task, runs it unless cancelled, then drops it, and waits when the queue is
    * empty. An Exception is logged and the task's onFinish runs. An Error is logged and shown
    * through showError, without onFinish. Either way the task is dropped and the loop goes on.
    */
   private class SerialLooper implements Runnable {
      private SerialLooper() {
      }

      @Override
      public void run() {
         while(DictionaryManager.isEnabledOf(DictionaryManager.this)) {
            final DictionaryManager.Task task = DictionaryManager.getPendingTaskOf(DictionaryManager.this);
            if (task != null) {
               if (!task.isCancelled()) {
                  try {
                     (new VoidTask() {
                        @Override
                        public void perform() {
                           DictionaryManager.Task.getTask(task).run();
                        }
                     }).invoke();
                  } catch (Exception e) {
                     FDLibrary.log("DictionaryManager.Looper: " + e);
                     e.printStackTrace();
                     FDLibrary.logException(e);
                     if (DictionaryManager.Task.getOnFinish(task) != null) {
                        DictionaryManager.Task.getOnFinish(task).run();
                     }
                  } catch (Error e) {
                     FDLibrary.log("DictionaryManager.Looper: " + e);
                     e.printStackTrace();
                     FDLibrary.logException(e);
                     DictionaryManager.this.getSettings().showError("DictionaryManager.Looper: " + FDLibrary.getStackTrace(e));
                  }
               }

               DictionaryManager.dropTask(DictionaryManager.this, task);
            }

            // Size and enabled are checked under the queue monitor. An enqueueTask notify can't
            // fall between the check and wait, since it needs the same monitor.
            synchronized(DictionaryManager.getTaskQueue(DictionaryManager.this)) {
               try {
                  if (DictionaryManager.getTaskQueue(DictionaryManager.this).size() == 0 && DictionaryManager.isEnabledOf(DictionaryManager.this)) {
                     DictionaryManager.getTaskQueue(DictionaryManager.this).wait();
                  }
               } catch (Exception e) {
                  FDLibrary.log("DictionaryManager.Looper: " + e);
                  e.printStackTrace();
                  FDLibrary.logException(e);
               }
            }
         }

      }
   }

   /**
    * type is the number callers pick: 1 initialize, 2 suggestions, 3 searches and imports, 4
    * posted work and other searches. cancelled is guarded by cancelLock, since the looper reads it
    * while other threads set it. Equality uses only the id.
    */
   private static class Task {
      private final long id;
      private final int type;
      private final Runnable task;
      private final Object cancelLock = new Object();
      private boolean cancelled = false;
      private final Runnable onFinish;

      public Task(long id, int type, Runnable task, Runnable onFinish) {
         this.id = id;
         this.type = type;
         this.task = task;
         this.onFinish = onFinish;
      }

      static Runnable getOnFinish(DictionaryManager.Task task) {
         return task.onFinish;
      }

      static Runnable getTask(DictionaryManager.Task task) {
         return task.task;
      }

      public void cancel() {
         synchronized(this.cancelLock) {
            this.cancelled = true;
         }
      }

      public long getId() {
         return this.id;
      }

      public int getType() {
         return this.type;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (other != null && this.getClass() == other.getClass()) {
            DictionaryManager.Task task = (DictionaryManager.Task)other;
            return this.id == task.id;
         } else {
            return false;
         }
      }

      public boolean isCancelled() {
         synchronized(this.cancelLock) {
            return this.cancelled;
         }
      }

      @Override
      public int hashCode() {
         return (int)(this.id ^ this.id >>> 32);
      }
   }

   /**
    * Two lists are equal when their arrays hold equal words in the same order, and a null array
    * hashes to 0.
    */
   public static class WordList {
      public String[] words;

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (other != null && this.getClass() == other.getClass()) {
            DictionaryManager.WordList list = (DictionaryManager.WordList)other;
            return Arrays.equals(this.words, list.words);
         } else {
            return false;
         }
      }

      @Override
      public int hashCode() {
         return this.words != null ? Arrays.hashCode(this.words) : 0;
      }

      WordList(String[] words) {
         this.words = words;
      }
   }

   /**
    * collectWords calls onResult on the hunspellWorker thread, with suggestions sorted by edit
    * distance.
    */
   public interface Callback {
      void onResult(String[] words);
   }
}
