package app.files;

import util.Strings;

import com.cyrezo.fora.kernel.FDLibrary;

import java.util.Random;

public abstract class ChecksumUtil {

    /** Global instance of the random number generator */
    public static final Random random = FDLibrary.getRandom();

    /**
     * Returns {@code true} if the absolute XOR of the first and third hex fields
     * of the normalized string equals its second hex field, otherwise {@code false}.
     *
     * @param md5 the string to check
     * @return {@code true} if the checksum is valid, otherwise {@code false}.
     */
    public static boolean isValidChecksum(String md5) {
        try {
            String normalizedMd5 = Strings.normalize(md5);
            // The split is on any non-word character. Fewer than three fields throws, which the
            // catch turns into false.
            String[] parts = normalizedMd5.split("\\W");
            // For example, "a-3-9" is valid because 0xa ^ 0x9 = 3. A field that is not hex or is
            // wider than 63 bits fails parsing and is logged.
            long part1 = Math.abs(Long.parseLong(parts[0], 16) ^ Long.parseLong(parts[2], 16));
            long part2 = Long.parseLong(parts[1], 16);
            return part1 == part2;
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
            return false;
        }
    }
}
