/*
 * Holds a named list of dictionary ids with a parallel array of enabled flags, both indexed the
 * same way, plus a creation time. load and save map these onto XmlDict keys "dict-i" and
 * "enabled-i", bounded by "dictCount". add and remove rebuild both arrays together so their
 * lengths stay equal, which enabledDictIds and setEnabled rely on when they index one array by the
 * other.
 */
package app.dict2;

import app.disk.XmlDict;

public class Profile {
	public String     name;
	public long          id;
	public long[]    dictIds;
	public boolean[] enabled;
	public long createdOn;

	public Profile() {
	}

	/**
	 * createdOn is stamped with the current time here, while load replaces it with the stored
	 * value or -1.
	 */
	public Profile(long id, String name, long[] dictIds, boolean[] enabled) {
		this.id      = id;
		this.name    = name;
		this.dictIds = dictIds;
		this.enabled = enabled;
		this.createdOn = System.currentTimeMillis();
	}

	// Load / Save
	//
	//

	public void load(XmlDict props) {
		this.id       = Long.parseLong(props.getStringOrDefault("id", "-1"));
		this.name     = props.getStringOrDefault("name", "A Profile");
		// A missing "dictCount" gives zero, so both arrays are empty; a missing "dict-i" becomes
		// -1 and any "enabled-i" other than "yes" becomes false.
		int dictCount = Integer.parseInt(props.getStringOrDefault("dictCount", "0"));

		this.dictIds  = new long[dictCount];
		this.enabled  = new boolean[dictCount];

		for (int i=0; i < dictIds.length; i++) {
			dictIds[i] = Long.parseLong(props.getStringOrDefault("dict-"+i, "-1"));
			enabled[i] = props.getStringOrDefault("enabled-"+i, "no").equals("yes");
		}
		this.createdOn = Long.parseLong(props.getStringOrDefault("createdOn", "-1"));
	}

	public void save(XmlDict props) {
		props.putStringValue("id", String.valueOf(id));
		props.putStringValue("name", name);

		// Only indices below the current length are written; keys with higher indices from an
		// earlier, longer save stay in props but load skips them because it stops at "dictCount".
		for (int i=0; i < dictIds.length; i++) {
			props.putStringValue("dict-"+i, String.valueOf(dictIds[i]));
			props.putStringValue("enabled-"+i, enabled[i] ? "yes" : "no");
		}
		props.putStringValue("dictCount", String.valueOf(dictIds.length));
		props.putStringValue("createdOn", String.valueOf(createdOn));
	}

	// Add / Remove Dictionaries to the Profile
	//
	//
	
	public void add(long dictId, boolean enabled) {
		// Appends to the end of both arrays with no duplicate check, e.g. ids [5,7] plus 9 become
		// [5,7,9].
		long[]    newDicts = new long[dictIds.length+1];
		System.arraycopy(dictIds, 0, newDicts, 0, dictIds.length);
		newDicts[newDicts.length-1] = dictId;
		this.dictIds = newDicts;

		boolean[] newArray = new boolean[this.enabled.length+1];
		System.arraycopy(this.enabled, 0, newArray, 0, this.enabled.length);
		newArray[newArray.length-1] = enabled;
		this.enabled = newArray;
	}

	public void remove(long dictId) {
		// Each pass removes only the first match, and the loop ends on the first pass that removes
		// nothing, so every copy goes: [3,4,3] minus 3 becomes [4,3], then [4], then returns.
		while (true) {
			int count = dictIds.length;
			int where = -1;
			for (int i=0; i < dictIds.length; i++) {
				if (dictIds[i] == dictId) {
					where = i;
					break;
				}
			}
			if (where != -1) {
				// The new dictIds array will be smaller by 1.
				long[]    newDicts = new long[dictIds.length - 1];
				System.arraycopy(dictIds, 0, newDicts, 0, where);
				System.arraycopy(dictIds, where+1, newDicts, where, this.dictIds.length - (where + 1));
				this.dictIds = newDicts;

				boolean[] newArray = new boolean[this.enabled.length - 1];
				System.arraycopy(this.enabled, 0, newArray, 0, where);
				System.arraycopy(this.enabled, where+1, newArray, where, this.enabled.length - (where + 1));
				this.enabled = newArray;
			}
			if (count == this.dictIds.length) return;
		}
	}

	public void setEnabled(long dictId, boolean enabled) {
		// Every entry with this id is updated; an absent id changes nothing.
		for (int i=0; i < dictIds.length; i++) {
			if (this.dictIds[i] == dictId) {
				this.enabled[i] = enabled;
			}
		}
	}

	// Utility
	//
	//

	public boolean contains(long dictId) {
		for (long curId: this.dictIds) {
			if (curId == dictId) return true; 
		}
		return false;
	}

	public long[] enabledDictIds() {
		// Counting first sizes the result exactly; ids keep their order in dictIds.
		int enabledCount = 0;
		for (boolean anEnabled : this.enabled) {
			if (anEnabled) enabledCount += 1;
		}
		long[] ids = new long[enabledCount];

		int pos = 0;
		for (int i=0; i < this.dictIds.length; i++) {
			if (this.enabled[i]) {
				ids[pos] = this.dictIds[i];
				pos += 1;
			}
		}
		return ids;
	}

	public static int defaultIndex(Profile[] profiles) {
		// Only a strictly larger count moves the choice, so ties keep the earlier profile, and
		// when no profile has enabled dictionaries, or the array is empty, 0 is returned.
		int most      =  0;
		int mostIndex =  0;
		for (int i=0; i < profiles.length; i++) {
			Profile profile = profiles[i];
			int enabledCount = profile.enabledDictIds().length;
			if (enabledCount > most) {
				most      = enabledCount;
				mostIndex = i;
			}
		}
		return mostIndex;
	}

	public static int indexOf(Profile[] profiles, long id) {
			for (int i=0; i < profiles.length; i++) {
				if (profiles[i].id == id) return i;
			}
			return -1;
	}
}
