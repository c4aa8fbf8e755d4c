/*
 * Holds a named term with its aliases and a level range, with equality, hashing and the BY_NAME
 * ordering all based on the name alone.
 */
package app.dict;

import java.util.Comparator;
import java.util.Objects;

public class TermRecord {
    public String name;
    public String[] aliases;
    public int minLevel;
    public int maxLevel;
    /**
     * Orders records by name with String.compareTo, so a null name throws NullPointerException.
     */
    public static final Comparator<TermRecord> BY_NAME = new Comparator<TermRecord>() {
        public int compare(TermRecord o1, TermRecord o2) {
            return o1.name.compareTo(o2.name);
        }
    };

    public TermRecord(String name, String[] aliases, int minLevel, int maxLevel) {
        this.name = name;
        this.aliases = aliases;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    /**
     * Aliases and levels are ignored, so two records with the same name are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TermRecord that = (TermRecord) o;
        return Objects.equals(name, that.name);
    }

    public int hashCode() {
        return (name != null) ? name.hashCode() : 0;
    }

}
