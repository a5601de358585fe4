/*
 * Runs the game's screens from one set of shared static fields. displayMode picks the sound
 * question, the team menu, the match or the result, and choice is the highlighted answer or item.
 * Each update merges that frame's key bits with the tap stored by pointerAt and the direction bits
 * gathered by swipe, then clears them, so each input counts once. During a match it writes the
 * ball, goals and clock into OverlayState and asks GameController for sounds and state changes.
 * draw paints the non-match screens from the same fields.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * The screens of the game: the sound question, the menu, the match and its result.
 */
public final class Game {

    public static int homeTeam;
    public static int awayTeam;
    /** 0 sound question, 1 menu, 2 match, 3 result. */
    public static int displayMode;
    /** The highlighted answer (0 yes, 1 no) or menu item. */
    static int choice;
    /**
     * -1 means no tap is waiting; update resets it to -1 after reading it.
     */
    private static int tapX = -1;
    private static int tapY;
    /**
     * Direction bits gathered from swipes since the last update; update ORs them into the keys and
     * clears them.
     */
    static int swipeKeys;
    /**
     * GameController time at which the away side takes its next shot.
     */
    private static long nextAttack;
    private static Picture title;
    private static final String[] ITEMS = { "Home: Team ", "Away: Team ", "Play", "More games", "Sound: ", "Exit" };

    public static void init(GameCanvas gameCanvas) {
        homeTeam = 0;
        awayTeam = 1;
    }

    public static void prepare(int screen, int item) {
        displayMode = screen;
        choice = item;
    }

    /**
     * Mode 2 leads to the sound question; mode 1 to the menu that prepare chose, with its title.
     */
    public static void load(int mode, int step, int arg) {
        // Screen mode 2 opens on the sound question with Yes highlighted. Any other mode keeps
        // what prepare set and loads the title at step 3. Loader.loadImage gives null for a
        // missing picture, which draw allows for.
        if (mode == 2) {
            displayMode = 0;
            choice = 0;
        } else if (step == 3) {
            title = Loader.loadImage("/logo2.png");
        }
    }

    public static void release() {
        title = null;
    }

    /**
     * The running game's name, which MoreGamesPanel.setData takes so the panel leaves that game
     * out of its list.
     */
    public static Object[] getMoreGamesInfo() {
        return new Object[] { SDKMIDlet.readAppProperty("MIDlet-Name") };
    }

    public static void pointerAt(int x, int y) {
        tapX = x;
        tapY = y;
    }

    public static void swipe(int direction) {
        swipeKeys |= direction;
    }

    /**
     * Keys: 1 left, 2 right, 4 up, 8 down, 16 fire; a swipe counts as its direction, not as a tap.
     */
    public static void update(int keys, boolean dirty) {
        // A swipe in the same frame cancels the tap, so a swipe moves the ball or the menu but
        // never confirms.
        int x = swipeKeys != 0 ? -1 : tapX;
        int y = tapY;
        keys |= swipeKeys;
        swipeKeys = 0;
        tapX = -1;
        switch (displayMode) {
            case 0: {
                if ((keys & 15) != 0) {
                    // Any direction flips between Yes (0) and No (1).
                    choice ^= 1;
                }
                // The band matches the buttons' 34-pixel height from y 200. Either half of the
                // screen counts, left for Yes, and the tap also confirms.
                if (x >= 0 && y >= 200 && y < 234) {
                    choice = x < 120 ? 0 : 1;
                    keys = 16;
                }
                if ((keys & 16) != 0) {
                    GameController.setSoundEnabled(choice == 0);
                    GameController.setState(2);
                }
            }
            break;
            case 1: {
                if ((keys & 4) != 0) {
                    move(-1);
                }
                if ((keys & 8) != 0) {
                    move(1);
                }
                // Menu rows are 40 pixels tall from y 120. While More games is hidden, every row
                // from the fourth on is drawn one slot higher, so the index is bumped. A tap at y
                // 260 gives (260-120)/40 = 3, which becomes 4, the Sound row.
                int row = x < 0 || y < 120 ? -1 : (y - 120) / 40;
                if (row >= 3 && !GameController.isMoreGamesAvailable()) {
                    row++;
                }
                if (row >= 0 && row < 6) {
                    choice = row;
                    keys = 16;
                }
                // Right or fire steps the team forward. Left adds pairCount-1, which steps back
                // while keeping the modulo non-negative: with 8 teams, team 0 and left give
                // (0+7)%8 = 7. Fire on a team row therefore both advances the team and confirms.
                int step = (keys & 18) != 0 ? 1 : (keys & 1) != 0 ? Loader.pairCount - 1 : 0;
                if (choice == 0) {
                    homeTeam = (homeTeam + step) % Loader.pairCount;
                } else if (choice == 1) {
                    awayTeam = (awayTeam + step) % Loader.pairCount;
                }
                if ((keys & 16) != 0) {
                    switch (choice) {
                        case 2:
                            GameController.setState(5);
                            break;
                        case 3:
                            GameController.setState(8);
                            break;
                        case 4:
                            GameController.setSoundEnabled(!GameController.isSoundEnabled());
                            break;
                        case 5:
                            SDKMIDlet.stopGameLoop();
                            break;
                    }
                    // The click comes after the action, so toggling sound off is silent and
                    // toggling it on clicks.
                    sound(0);
                }
            }
            break;
            case 2: {
                if ((keys & 1) != 0) {
                    OverlayState.ballX -= 20;
                }
                if ((keys & 2) != 0) {
                    OverlayState.ballX += 20;
                }
                if ((keys & 4) != 0) {
                    OverlayState.ballY -= 20;
                }
                if ((keys & 8) != 0) {
                    OverlayState.ballY += 20;
                }
                // Keeps the ball inside x 20..220 and y 50..360 after each 20-pixel move.
                OverlayState.ballX = Math.max(20, Math.min(220, OverlayState.ballX));
                OverlayState.ballY = Math.max(50, Math.min(360, OverlayState.ballY));
                // A fire or a plain tap shoots from the distance to (120, 40); from the centre
                // spot (120, 205) that distance is 165.
                if ((keys & 16) != 0 || x >= 0) {
                    int dx = OverlayState.ballX - 120;
                    int dy = OverlayState.ballY - 40;
                    shot(0, (int) Math.sqrt(dx * dx + dy * dy));
                }
                long now = GameController.currentTime;
                if (now >= nextAttack) {
                    // The away side shoots from 100 to 299 pixels and then waits 4000 to 8999 ms.
                    // next() is never negative, so both remainders are non-negative too.
                    shot(1, 100 + MathUtil.next() % 200);
                    nextAttack = now + 4000 + MathUtil.next() % 5000;
                }
                // One match minute passes per second since kickOff, capped at length when full
                // time comes.
                OverlayState.minute = (int) ((now - OverlayState.kickOff) / 1000);
                if (OverlayState.minute >= OverlayState.length) {
                    OverlayState.minute = OverlayState.length;
                    displayMode = 3;
                    sound(2);
                }
            }
            break;
            case 3: {
                if ((keys & 16) != 0 || x >= 0) {
                    OverlayState.release();
                    displayMode = 1;
                }
            }
            break;
        }
    }

    /**
     * The next menu item up or down; More games is passed over while nothing is loaded for it.
     */
    private static void move(int step) {
        // Wraps in both directions: (0 - 1 + 6) % 6 = 5. At most one item is skipped, so the loop
        // runs at most twice.
        do {
            choice = (choice + step + 6) % 6;
        } while (choice == 3 && !GameController.isMoreGamesAvailable());
    }

    /**
     * A shot from distance pixels: the chance in percent falls with the distance and follows the
     * shooting side's share of the two strengths; the ball goes back to the centre.
     */
    static boolean shot(int side, int distance) {
        // Integer maths that multiplies before it divides. Equal strengths at distance 30 give
        // 270*2*50/100/3 = 90 percent, and at 270 they give 10. A distance of 300 or more gives
        // zero or less, so no goal.
        int chance = (300 - distance) * 2 * OverlayState.strength[side] / (OverlayState.strength[0] + OverlayState.strength[1]) / 3;
        // next() % 100 lies in 0..99, so a chance of 100 or more always scores.
        boolean goal = MathUtil.next() % 100 < chance;
        if (goal) {
            OverlayState.goals[side]++;
            sound(side == 0 ? 3 : 4);
        }
        // 205 is the halfway line that Overlay draws.
        OverlayState.ballX = 120;
        OverlayState.ballY = 205;
        return goal;
    }

    public static void begin(int home, int away, int minute, int length) {
        OverlayState.goals[0] = 0;
        OverlayState.goals[1] = 0;
        OverlayState.ballX = 120;
        OverlayState.ballY = 205;
        OverlayState.minute = minute;
        OverlayState.length = length;
        // Sets kickOff back by the starting minute, so the clock in update continues from that
        // minute instead of from zero.
        OverlayState.kickOff = GameController.currentTime - minute * 1000L;
        nextAttack = GameController.currentTime + 4000;
        OverlayState.active = 1;
        displayMode = 2;
        sound(1);
    }

    private static void sound(int soundId) {
        if (GameController.isSoundEnabled()) {
            GameController.playSound(soundId);
        }
    }

    public static void draw(Renderer g) {
        // Mode 2 paints nothing here, and mode 3 draws only its two buttons, with no background.
        switch (displayMode) {
            case 0: {
                g.setColor(0);
                g.setClip(0, 0, 240, 380);
                g.fillRect(0, 0, 240, 380);
                g.setColor(16777215);
                g.drawString("Enable sound?", 120, 160, 17);
                button(g, "Yes", 20, 200, 90, choice == 0);
                button(g, "No", 130, 200, 90, choice == 1);
            }
            break;
            case 1: {
                g.setColor(1056816);
                g.setClip(0, 0, 240, 380);
                g.fillRect(0, 0, 240, 380);
                if (title != null) {
                    g.drawImage(title, 120, 10, 17);
                }
                int y = 120;
                for (int item = 0; item < 6; item++) {
                    // A skipped item takes no row, so the rows below move up; the tap mapping in
                    // update depends on this layout.
                    if (item == 3 && !GameController.isMoreGamesAvailable()) {
                        continue;
                    }
                    StringBuffer text = new StringBuffer().append(ITEMS[item]);
                    if (item < 2) {
                        int team = item == 0 ? homeTeam : awayTeam;
                        text.append(team + 1);
                        // Draws a 12-pixel swatch beside the row in the team's colour, the even
                        // entry of its pair in Loader.values. Team numbers are shown 1-based.
                        g.setColor(Loader.values[team * 2]);
                        g.fillRect(4, y + 11, 12, 12);
                    } else if (item == 4) {
                        text.append(GameController.isSoundEnabled() ? "On" : "Off");
                    }
                    button(g, text.toString(), 20, y, 200, choice == item);
                    y += 40;
                }
            }
            break;
            case 3: {
                button(g, "Full time", 20, 150, 200, true);
                button(g, OverlayState.score(), 20, 190, 200, false);
            }
            break;
        }
    }

    /**
     * Buttons are 34 pixels tall, and anchor 17 (Graphics.HCENTER | Graphics.TOP) centres the text
     * across the width.
     */
    static void button(Renderer g, String text, int x, int y, int width, boolean selected) {
        g.setColor(selected ? 4243520 : 2113664);
        g.fillRect(x, y, width, 34);
        g.setColor(16777215);
        g.drawString(text, x + width / 2, y + 9, 17);
    }

    public static void drawLoading(Renderer g, int step, int steps) {
        // Clamps the step to 0..steps, so the bar fills 200*done/steps pixels: step 3 of 8 gives
        // 75. The frame sits one pixel outside the fill.
        int done = Math.max(0, Math.min(steps, step));
        g.setClip(0, 0, 240, 380);
        g.setColor(8421504);
        g.drawRect(19, 363, 201, 11);
        g.setColor(4243520);
        g.fillRect(20, 364, 200 * done / steps, 10);
    }
}
