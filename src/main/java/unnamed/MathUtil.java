package unnamed;

/**
 * The sine table that set-up builds, and the game's random numbers.
 */
public final class MathUtil {

    public static int[] sinTable;
    public static long seed;

    /**
     * One linear congruential step on seed; gives its top 31 bits, never negative.
     */
    public static int next() {
        // The mask keeps 48 bits. Shifting by 17 then leaves 31, so the int is never negative.
        seed = (seed * 25214903917L + 11) & 281474976710655L;
        return (int) (seed >>> 17);
    }
}
