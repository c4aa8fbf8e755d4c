/*
 * Suggestion pairs a term with an edit distance. rank fills each distance with the Levenshtein
 * distance to the query and sorts by suggestionOrder. candidateOrder applies the same
 * distance-then-alphabetical ordering to Candidate objects and is what Candidate.offer sorts with.
 */
package app.dict2;

import app.text2.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class Suggestion {
	public String term;
	public int    distance;

	public Suggestion(String term, int distance) {
		this.term     = term;
		this.distance = distance;
	}

	/**
	 * Distances are overwritten and the list is sorted in place; for "cat" with "dog", "cart" and
	 * "bat", distances 3, 1, 1 sort to bat, cart, dog.
	 */
	static String[] rank(ArrayList list, String word) {
		for (Object o: list) {
			Suggestion sug = (Suggestion) o;
			sug.distance   = TextHelper.levenshteinDistance(word, sug.term);
		}
		Collections.sort(list, suggestionOrder);
		return toTerms(list);
	}

	public static final Comparator candidateOrder = new Comparator() {
		public int compareCandidates(Candidate a1, Candidate a2) {
			// Sort by distance, then alphabetically.
			int d1 = a1.distance;
			int d2 = a2.distance;
			if (d1 != d2) return Integer.compare(d1, d2);
			else return a1.word.compareTo(a2.word);
		}

		@Override public int compare(Object o1, Object o2) {
			return compareCandidates((Candidate)o1, (Candidate)o2);
		}
	};

	public static Comparator suggestionOrder = new Comparator() {
		public int compareSuggestions(Suggestion c1, Suggestion c2) {
			// Sort by distance, then alphabetically.
			int d1 = c1.distance;
			int d2 = c2.distance;
			if (d1 != d2) return Integer.compare(d1, d2);
			else return c1.term.compareTo(c2.term);
		}

		@Override public int compare(Object o1, Object o2) {
			return compareSuggestions((Suggestion)o1, (Suggestion)o2);
		}
	};

	public static String[] toTerms(ArrayList sugs) {
		String[] terms = new String[sugs.size()];
		for (int i=0; i < sugs.size(); i++) {
			terms[i] = ((Suggestion)sugs.get(i)).term;
		}
		return terms;
	}

	/**
	 * Equality and hash use only the term, so list lookups treat the same term with different
	 * distances as one entry.
	 */
	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Suggestion that = (Suggestion)o;
		return Objects.equals(term, that.term);
	}

	@Override public int hashCode() {
		int result = term != null ? term.hashCode() : 0;
		return result;
	}
}
