package unnamed;

/**
 * The match: the two teams' colour and strength, the goals, the ball and the clock.
 */
public final class OverlayState {

    /** Non-zero while a match is on. */
    public static int active;
    /**
     * In each array, index 0 is home and 1 is away.
     */
    static int[] colour;
    static int[] strength;
    static int[] goals;
    static int ballX;
    static int ballY;
    static int minute;
    static int length;
    static long kickOff;

    public static void init() {
        colour = new int[2];
        strength = new int[2];
        goals = new int[2];
    }

    /**
     * Step 0 reads the home team, step 1 the away team: two ints a team, colour then strength.
     */
    public static void load(int step) {
        if (step < 2) {
            int team = step == 0 ? Game.homeTeam : Game.awayTeam;
            // Colour is values[team * 2] and strength values[team * 2 + 1], so team 7 reads
            // entries 14 and 15.
            colour[step] = Loader.values[team * 2];
            strength[step] = Loader.values[team * 2 + 1];
        }
    }

    static String score() {
        return new StringBuffer().append(goals[0]).append(" - ").append(goals[1]).toString();
    }

    public static void release() {
        // Only active is cleared. begin resets the goals and the ball.
        active = 0;
    }
}
