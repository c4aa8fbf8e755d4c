/*
 * Wraps an int bit mask and tests the single bits 1, 2, 4, 8, 16, 32 and 64, one at a time or in
 * groups.
 */
package app.dict2;

public class WordFlags {

    public int flags;

    public WordFlags(final int flags) {
        this.flags = flags;
    }

    /**
     * Bit 1 is not counted, so flags = 1 gives false here while isEmpty() is also false.
     */
    public boolean isAnyFlagSet() {
        return hasAnyKnownFlag() || hasFlag64();
    }

    public boolean hasFlag1() {
        return (flags & 1) != 0;
    }

    public boolean hasFlag8() {
        return (flags & 8) != 0;
    }

    public boolean hasFlag4() {
        return (flags & 4) != 0;
    }

    /**
     * Covers bits 2 through 32; bits 1 and 64 are left out.
     */
    public boolean hasAnyKnownFlag() {
        return hasFlag2() || hasFlag4() || hasFlag8() || hasFlag16() || hasFlag32();
    }

    public boolean hasFlag16() {
        return (flags & 16) != 0;
    }

    public boolean isEmpty() {
        return flags == 0;
    }

    public boolean hasFlag32() {
        return (flags & 32) != 0;
    }

    public boolean hasFlag2() {
        return (flags & 2) != 0;
    }

    public boolean hasFlag64() {
        return (flags & 64) != 0;
    }
}
