package app.dict2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Equality and hash use the word only, so contains and indexOf ignore distance and flags.
 */
public class Candidate {
	public String word;
	public int    distance;

	// Flags, or-ed together when lists are merged.
	public int    flags;

	public Candidate(String word, int distance, int flags) {
		this.word     = word;
		this.distance = distance;
		this.flags    = flags;
	}

	/**
	 * Keeps sugs sorted by candidateOrder with at most limit entries. This relies on sugs already
	 * being sorted, so the last entry is the worst.
	 */
	public static void offer(ArrayList sugs, int limit, String word, int distance, int flags) {
		if (sugs.size() >= limit) {
			Candidate sug = (Candidate) sugs.get(sugs.size()-1);
			// When the list is full, only a strictly closer word gets in. A tie with the last
			// entry is ignored.
			if (distance < sug.distance) {
				sug = new Candidate(word, distance, flags);
				// A word already in the list is never added again, even at a smaller distance.
				if (!sugs.contains(sug)) {
					sugs.add(sug);
					Collections.sort(sugs, Suggestion.candidateOrder);
					// Add, sort and drop the last one keep the size at limit.
					sugs.remove(sugs.size()-1);
				}
			}
		} else {
			Candidate sug = new Candidate(word, distance, flags);
			if (!sugs.contains(sug)) {
				sugs.add(sug);
				Collections.sort(sugs, Suggestion.candidateOrder);
			}
		}
	}

	/**
	 * The first occurrence of a word wins and keeps its distance. Flags of later copies are or-ed
	 * into it: 1 and 2 give 3. This changes the Candidate objects of the input lists.
	 */
	public static ArrayList merge(ArrayList lists) {
		// Sum up the sizes of all the lists that
		// were submitted, and create a new list
		// with this capacity.
		int listSize = 0;
		for (Object i: lists) {
			ArrayList subList = (ArrayList) i;
			listSize += subList.size();
		}
		ArrayList joined = new ArrayList(listSize);

		// For each list, and each list item 
		// in it, add the item to the joined
		// list. Even if the same item is in two
		// sub-lists, it will be added only once,
		// with the flags of both.
		for (Object i1: lists) {
			ArrayList subList = (ArrayList) i1;
			for (Object i2: subList) {
				Candidate sug = (Candidate) i2;
				if (!joined.contains(sug)) {
					joined.add(sug);  
				} else {
					Candidate added = (Candidate) joined.get(joined.indexOf(sug));
					added.flags    |= sug.flags;
				}
			}
		}
		return joined;
	}

	/**
	 * Words are separated by "\n" with no trailing newline. An empty list gives "".
	 */
	public static String join(ArrayList sugs) {
		StringBuilder code = new StringBuilder(sugs.size() * 16);
		for (int i=0; i < sugs.size(); i++) {
			String word = ((Candidate) sugs.get(i)).word;
			code.append(word);
			if (i != sugs.size()-1) code.append("\n");
		}
		return code.toString();
	}

	public static String[] toWords(Candidate[] sugs) {
		int      count = sugs.length;
		String[] words = new String[count];
		for (int i = 0; i < count; i++) {
			words[i] = sugs[i].word;
		}
		return words;
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Candidate that = (Candidate)o;
		return Objects.equals(word, that.word);
	}

	@Override public int hashCode() {
		int result = word != null ? word.hashCode() : 0;
		return result;
	}
}
