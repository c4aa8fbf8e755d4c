/*
 * Generates ranked candidate stems for one word by applying suffix and prefix rules over three
 * passes. computeCandidates seeds the first pass with the input, runs applyRules for each word of
 * a pass, and feeds that pass's candidates into the next. applyRules reads the word and pass
 * fields and reports through replaceSuffix, which appends to the shared stems list, so one
 * instance stems one word at a time. Both public methods read the score-sorted result.
 */
package text.stemming.porter;

import text.stemming.ArrayStemmer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * Produces candidate stems for an English word by stripping common suffixes
 * and prefixes over several passes, ranked by score.
 */
public class PorterStemmer implements ArrayStemmer {
	private static class Candidate {
		/**
		 * Sorts by descending score; scores stay between 1 and 4, so the subtraction cannot
		 * overflow.
		 */
		public static final Comparator<Candidate> BY_SCORE = new Comparator<Candidate>() {
			@Override
			public int compare(Candidate a, Candidate b) {
				return b.score - a.score;
			}
		};
		public String word;
		public int score;
		
		public Candidate(String w, int score) {
			word = w;
			this.score = score;
		}
		public static String[] toWords(Candidate[] arr) {
			String[] newArr = new String[arr.length];
			for(var i=0;i<arr.length;i++) {
				newArr[i] = arr[i].word;
			}
			return newArr;
		}
		
		@Override
		public boolean equals(Object o) {
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;
			Candidate candidate = (Candidate) o;
			return Objects.equals(word, candidate.word);
		}
		
		@Override
		public int hashCode() {
			return word != null ? word.hashCode() : 0;
		}
	}
	private int pass;
	private String word;

	@SuppressWarnings("rawtypes")
	private ArrayList stems = new ArrayList(8);
	// A negative len removes that many characters from the start instead of the end.
	private void replaceSuffix(int minLengthOfWord, int len, String replaceStr, int score) {
		// A minLengthOfWord of -1 skips the length check; otherwise shorter words produce no
		// candidate.
		if ((minLengthOfWord == -1) || (word.length() >= minLengthOfWord)) {
			String actualStem;
			if(len > 0)
				actualStem = word.substring(0, word.length() - len);
			else
				actualStem = word.substring(-len);
			if(replaceStr != null)
				actualStem = actualStem + replaceStr;
			// The score drops by one per pass with a floor of 1: a score-2 prefix rule gives 2, 1,
			// 1 on passes 0, 1, 2.
			stems.add(new Candidate(actualStem, Math.max(1, score - pass)));
		}
	}
	private Candidate[] computeCandidates(String w) {
		var list = new ArrayList<Candidate>(16);
		@SuppressWarnings("rawtypes")
		ArrayList words = new ArrayList(8);
		words.add(w);
		// A pass that yields nothing empties words, so later passes add nothing; an empty input
		// returns an empty array, and a null input throws NullPointerException at the first
		// endsWith.
		for(var i=0;i<3;i++) {
			stems.clear();
			pass = i;
			for (Object w_obj : words) {
				word = (String) w_obj;
				applyRules();
			}
			list.addAll(stems);
			words.clear();
			for(Object o : stems)
				words.add(((Candidate)o).word);
		}
		// Collections.sort is stable, so equal scores keep the order rules added them in; no
		// duplicates are removed.
		Collections.sort(list, Candidate.BY_SCORE);
		return list.toArray(new Candidate[0]);
	}
	
	/**
	 * end counts from the last character at 0: in "stopped", ends 2 and 3 are both 'p'.
	 */
	private static char charFromEnd(String word, int end) {
		return word.charAt((word.length() - end) - 1);
	}

	/**
	 * Each if block is independent apart from the else-if chains, so one word can yield many
	 * candidates, with no check that any is a real word.
	 */
	private void applyRules() {
		if (word.endsWith("sses")) {
			replaceSuffix(5, 2, null, 4);
		} else if (word.endsWith("ies")) {
			// For "ponies" this gives "poni" and "pony".
			replaceSuffix(5, 2, null, 4);
			replaceSuffix(5, 3, "y", 4);
		} else {
			if (word.endsWith("s")) {
				if(word.endsWith("'s")) {
					replaceSuffix(4, 2, null, 4);
				}
				else {
					replaceSuffix(3, 1, null, 4);
				}
			}
			if (word.endsWith("es")) {
				replaceSuffix(4, 2, null, 4);
			}
			if (word.endsWith("ves")) {
				replaceSuffix(5, 3, "f", 4);
			}
		}
		if (word.endsWith("eed")) {
			replaceSuffix(5, 1, null, 4);
		} else if (word.endsWith("ied")) {
			replaceSuffix(5, 3, "y", 4);
		} else {
			if (word.endsWith("ed")) {
				replaceSuffix(4, 1, null, 4);
				replaceSuffix(4, 2, null, 4);
			}
			// Doubled letter before ed: "stopped" also yields "stop".
			if((word.length() > 5) && (charFromEnd(word, 2) == charFromEnd(word, 3)) && (word.endsWith("ed"))) {
				replaceSuffix(5, 3, null, 4);
			}
		}
		if ((word.length() > 6) && (charFromEnd(word, 3) == charFromEnd(word, 4)) && (word.endsWith("ing"))) {
			replaceSuffix(6, 3, null, 4);
			replaceSuffix(6, 4, null, 4);
		} else if (word.endsWith("ying")) {
			// "dying" gives "dy" and "die".
			replaceSuffix(5, 3, null, 4);
			replaceSuffix(5, 4, "ie", 4);
		} else if (word.endsWith("ing")) {
			replaceSuffix(5, 3, null, 4);
			replaceSuffix(5, 3, "e", 4);
		}
		// Replaces the last three letters with y: "happily" becomes "happy".
		if (word.endsWith("ily") || word.endsWith("ity")) {
			replaceSuffix(5, 3, "y", 4);
		} else if (word.endsWith("ly") || word.endsWith("ty")) {
			replaceSuffix(4, 2, null, 4);
			replaceSuffix(4, 1, null, 4);
		}
		// Most derivational rules from here score 3, below the inflectional 4, so their results
		// sort after those of the same pass.
		if (word.endsWith("ational")) {
			replaceSuffix(8, 5, "e", 3);
		}
		if (word.endsWith("tional")) {
			replaceSuffix(7, 2, null, 3);
		}
		if (word.endsWith("ntion")) {
			replaceSuffix(7, 4, "e", 3);
		}
		if (word.endsWith("ption")) {
			replaceSuffix(7, 5, "be", 3);
		}
		if (word.endsWith("izer")) {
			replaceSuffix(5, 1, null, 3);
		}
		if (word.endsWith("ization")) {
			replaceSuffix(8, 5, "e", 3);
		}
		if (word.endsWith("ation")) {
			replaceSuffix(7, 3, "e", 3);
		}
		if (word.endsWith("ator")) {
			replaceSuffix(6, 2, "e", 3);
		}
		if (word.endsWith("alism")) {
			replaceSuffix(6, 3, null, 3);
		}
		if (word.endsWith("iveness") || word.endsWith("fulness") || word.endsWith("ousness")) {
			replaceSuffix(9, 4, null, 3);
		}
		if (word.endsWith("ality")) {
			replaceSuffix(6, 3, null, 3);
		}
		if (word.endsWith("ivity")) {
			replaceSuffix(6, 3, "e", 3);
		}
		if (word.endsWith("bility")) {
			replaceSuffix(8, 5, "le", 3);
		}
		if (word.endsWith("ology")) {
			replaceSuffix(7, 5, null, 3);
			replaceSuffix(7, 4, null, 3);
		}
		if (word.endsWith("icate")) {
			replaceSuffix(7, 3, null, 3);
		}
		if (word.endsWith("ative")) {
			replaceSuffix(8, 5, null, 3);
		}
		// Together with the block above, "creative" gives both "cre" and "create".
		if (word.endsWith("ative")) {
			replaceSuffix(8, 3, "e", 3);
		}
		if (word.endsWith("alize")) {
			replaceSuffix(7, 3, null, 3);
		}
		if (word.endsWith("icity")) {
			replaceSuffix(8, 3, null, 3);
		}
		if (word.endsWith("ical")) {
			replaceSuffix(5, 2, null, 3);
		}
		if (word.endsWith("ful")) {
			replaceSuffix(5, 3, null, 4);
		}
		if (word.endsWith("ness")) {
			replaceSuffix(6, 4, null, 4);
		}
		if (word.endsWith("al")) {
			replaceSuffix(4, 2, null, 4);
		}
		if (word.endsWith("ance") || word.endsWith("ence") || word.endsWith("ency") ||
				word.endsWith("able") || word.endsWith("ible") || word.endsWith("ment")) {
			replaceSuffix(6, 4, null, 3);
			replaceSuffix(6, 4, "e", 3);
		}
		if (word.endsWith("ic")) {
			replaceSuffix(4, 2, null, 3);
		}
		if (word.endsWith("ant") || word.endsWith("ent")) {
			replaceSuffix(5, 3, null, 3);
		}
		if (word.endsWith("ement")) {
			replaceSuffix(8, 5, null, 3);
		}
		if (word.endsWith("sion") || word.endsWith("tion")) {
			replaceSuffix(7, 4, null, 3);
			replaceSuffix(7, 4, "d", 3);
		}
		if (word.endsWith("ism") || word.endsWith("ate") || word.endsWith("ous") ||
				word.endsWith("ive") || word.endsWith("ize")) {
			replaceSuffix(5, 3, null, 3);
		}
		if (word.endsWith("ish")) {
			replaceSuffix(5, 3, null, 4);
			replaceSuffix(5, 3, "e", 4);
		}
		if (word.endsWith("er")) {
			replaceSuffix(4, 1, null, 3);
			replaceSuffix(4, 2, null, 3);
		}
		// Doubled letter before er: "bigger" also yields "big".
		if (word.length() > 5 && charFromEnd(word, 2) == charFromEnd(word, 3)
				&& word.endsWith("er")) {
			replaceSuffix(5, 3, null, 4);
		}
		if (word.endsWith("ier")) {
			replaceSuffix(5, 3, "y", 4);
		}
		if (word.endsWith("est")) {
			replaceSuffix(5, 2, null, 4);
			replaceSuffix(5, 3, null, 4);
		}
		// Same check for est: "biggest" also yields "big".
		if ((word.length() > 6) && (charFromEnd(word, 3) == charFromEnd(word, 4))
				&& (word.endsWith("est"))) {
			replaceSuffix(6, 4, null, 4);
		}
		if (word.endsWith("iest")) {
			replaceSuffix(6, 4, "y", 4);
		}
		// Prefix rules score 2, the lowest; a hyphenated prefix matches both tests, so "re-enter"
		// gives "enter" and "-enter".
		for (String prefix : new String[]{"re", "de", "un", "kilo", "micro", "milli", "intra", "ultra", "mega", "nano", "pico", "pseudo"}) {
			if(word.startsWith(prefix + "-")) {
				replaceSuffix(6, -(prefix.length() + 1), null, 2);
			}
			if(word.startsWith(prefix)) {
				replaceSuffix(6, -prefix.length(), null, 2);
			}
		}
	}

	@Override
	public String[] stemAll(String w) {
		return Candidate.toWords(computeCandidates(w));
	}

	@Override
	public String stem(String w) {
		Candidate[] candidates = computeCandidates(w);
		return (candidates.length > 0 ? candidates[0].word : w);
	}
}
