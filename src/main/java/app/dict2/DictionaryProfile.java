/*
 * Holds a dictionary profile as parallel arrays. In the primary list, ids, names, enabled, default
 * and active flags share one index per entry; the secondary list does the same with ids, names,
 * default and active flags. Combined views put primary entries before secondary ones, and the
 * getAll methods then append one entry per dictionary file. Callers fill the public arrays
 * directly, so each array must be at least as long as any array a method loops over alongside it.
 */
package app.dict2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.DictionaryScreen;
import org.apache.commons.lang3.ArrayUtils;
import util.Constants;
import util.Importer;

public class DictionaryProfile implements Importer {

    /**
     * Display names of the profiles, set only through setProfileNames and read by
     * getLocalizedNames; the passed array reference is kept, not copied.
     */
    private String[] profileNames = Constants.EMPTY_STRINGS;
    public File[] dictionaryFiles = new File[0];
    public String[] names = Constants.EMPTY_STRINGS;
    public long[] primaryIds = Constants.EMPTY_LONGS;
    public boolean[] primaryEnabled = Constants.EMPTY_BOOLEANS;
    public boolean[] primaryDefaultFlags = Constants.EMPTY_BOOLEANS;
    public boolean[] primaryActiveFlags = Constants.EMPTY_BOOLEANS;
    public String[] labels = Constants.EMPTY_STRINGS;
    public int[] sortOrder = Constants.EMPTY_INTS;
    public String[] secondaryNames = Constants.EMPTY_STRINGS;
    public long[] secondaryIds = Constants.EMPTY_LONGS;
    public boolean[] secondaryDefaultFlags = Constants.EMPTY_BOOLEANS;
    public boolean[] secondaryActiveFlags = Constants.EMPTY_BOOLEANS;
    public long[] cachedIds = Constants.EMPTY_LONGS;
    public int selectedIndex;
    public int primaryIndex;
    public long timestamp;

    /**
     * Linear scan returning the first position holding id, or -1 when ids is null or lacks it;
     * with duplicates the lowest index wins.
     */
    public static int indexOf(long[] ids, long id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int indexOfPrimary(final long id) {
        return indexOf(primaryIds, id);
    }

    public long[] getAllIds() {
        // Every dictionary file gets the same DictionaryManager.sessionId, so with two files the
        // result ends with that id twice after the getIds() entries.
        long[] fakeIds = new long[dictionaryFiles.length];
        Arrays.fill(fakeIds, DictionaryManager.sessionId);

        return ArrayUtils.addAll(getIds(), fakeIds);
    }

    public String[] getAllNames() {
        String[] realWordNames = new String[dictionaryFiles.length];

        for (int i = 0; i < realWordNames.length; ++i) {
            realWordNames[i] = "Hunspell: " + dictionaryFiles[i].getParentFile().getName();
        }

        return ArrayUtils.addAll(getNames(), realWordNames);
    }

    public long[] getActiveIds(final boolean currentSession) {
        // Sized for the case where every entry is active, then trimmed to count. Example:
        // primaryIds {10,11,12} with flags {true,false,true} and secondaryIds {20} with flags
        // {false} yields {10,12}.
        final long[] result = new long[primaryIds.length + secondaryIds.length];
        // currentSession picks the active flags; otherwise the default flags are used, and the
        // same choice applies to both lists.
        final boolean[] activeFlags = currentSession ? primaryActiveFlags : primaryDefaultFlags;
        int count = 0;

        for (int i = 0; i < activeFlags.length; ++i) {
            if (activeFlags[i]) {
                result[count++] = primaryIds[i];
            }
        }

        final boolean[] secondaryActiveFlags = currentSession ? this.secondaryActiveFlags : this.secondaryDefaultFlags;

        for (int i = 0; i < secondaryActiveFlags.length; ++i) {
            if (secondaryActiveFlags[i]) {
                result[count++] = secondaryIds[i];
            }
        }

        return Arrays.copyOf(result, count);
    }

    public String[] getActiveNames(final boolean currentSession) {
        final long[] ids = getActiveIds(currentSession);
        final String[] result = new String[ids.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = getName3(ids[i]);
        }

        return result;
    }

    public int count() {
        return getIds().length;
    }

    public String[] getSelectedNames() {
        final String[] profileNames = getLocalizedNames(true);
        // Marks the entry at selectedIndex with a leading '#'. The array is a fresh one from
        // getLocalizedNames, so profileNames itself is not changed, but selectedIndex must lie
        // within its range.
        profileNames[selectedIndex] = '#' + profileNames[selectedIndex];

        return profileNames;
    }

    public long[] getEnabledPrimaryIds() {
        final ArrayList<Long> idList = new ArrayList<>(primaryIds.length);

        for (int i = 0; i < primaryIds.length; ++i) {
            if (primaryEnabled[i]) {
                idList.add(primaryIds[i]);
            }
        }

        final long[] result = new long[idList.size()];

        for (int i = 0; i < idList.size(); ++i) {
            result[i] = idList.get(i);
        }

        return result;
    }

    public String[] getEnabledPrimaryNames() {
        final ArrayList<String> nameList = new ArrayList<>(names.length);

        for (int i = 0; i < names.length; ++i) {
            // primaryEnabled is indexed by the position in names, so the two arrays must line up.
            if (primaryEnabled[i]) {
                nameList.add(names[i]);
            }
        }

        return nameList.toArray(new String[0]);
    }

    public long[] getIds() {
        return ArrayUtils.addAll(primaryIds, secondaryIds);
    }

    public String getName3(final long id) {
        final int indexPrimary = indexOf(primaryIds, id);
        final int indexSecondary = indexOf(secondaryIds, id);

        // Primary entries take precedence when an id is in both lists. The id must be present in
        // at least one list, since otherwise the secondary lookup reads index -1.
        return indexPrimary != -1 ? names[indexPrimary] : secondaryNames[indexSecondary];
    }

    public String[] getNames() {
        return ArrayUtils.addAll(names, secondaryNames);
    }

    public String[] getLocalizedNames(final boolean invalidLocales) {
        final String[] names = new String[profileNames.length];

        for (int i = 0; i < profileNames.length; ++i) {
            // With invalidLocales true, only the exact entry "Default" is swapped for the
            // translated text from DictionaryScreen; with false every name passes through
            // unchanged.
            names[i] = !invalidLocales || !"Default".equals(profileNames[i])
                    ? profileNames[i]
                    : DictionaryScreen.getInstance().translate("dict_list_default_profile_name");
        }

        return names;
    }

    public void setProfileNames(final String[] profileNames) {
        this.profileNames = profileNames;
    }
}
