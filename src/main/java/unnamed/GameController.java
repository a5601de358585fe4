/*
 * Drives the game as a state machine kept in static fields. Each frame, updateState runs the
 * current state and render draws it, while setState switches states and primes their counters.
 * State 10 prepares sound, lookup tables and the random generator, then hands over to loading
 * state 0. The loading states 0, 3 and 5 release and reload resources over several frames before
 * moving to gameplay state 1 or 4, and state 2 shows three logos before loading. Key and pointer
 * callbacks only record input, which the next updateState maps and consumes; the class also
 * supplies sound bytes for six sound ids.
 */
package unnamed;

public final class GameController implements SoundSource, GameHandler {

    private static boolean soundReleased = false;
    private static GameCanvas canvas;
    /**
     * Current state id, written only through setState.
     */
    private static int state;
    private static Picture logoImage;
    /**
     * Index of the logo on show: -1 before the first, and 3 ends the sequence.
     */
    private static int logoIndex;
    /**
     * Frame time, truncated to int, when the current logo appeared.
     */
    private static int logoTime;
    /**
     * Loading frame counter. It starts at -2 when a loading state is entered.
     */
    private static int loadStep;
    private static int loadSteps;
    private static int loadMode;
    private static int nextState;
    /**
     * Passed to Game.load and reset to -1 when loading finishes.
     */
    public static int loadArgument = -1;
    /**
     * While this is nonzero during loading, the step counter rewinds so release and loading start
     * again.
     */
    public static int loadBlocked;
    private static boolean moreGamesAvailable;
    private static int heldKeys;
    /**
     * Raw key bits from the latest key event, mapped and cleared by the next updateState.
     */
    private static int pressedKeys;
    /**
     * Position of the last pointer press, the origin for swipe distances.
     */
    private static int pointerStartX;
    private static int pointerStartY;
    private static SoundManager soundManager;
    private static boolean soundOn;
    /**
     * One flag per sound id, 0 to 5.
     */
    private static boolean[] soundLoaded = new boolean[6];
    /**
     * Set by repaint and resume requests. setState clears it, and so does the state 3 render once
     * it has redrawn its background.
     */
    public static boolean dirty;
    public static long currentTime;
    private static Panel moreGames;

    public GameController(GameCanvas gameCanvas) {
        canvas = gameCanvas;
    }

    public final void start() {
        setState(10);
    }

    public final void updateState(long currtime) {
        if (Integer.parseInt("0") > 0) {
            if (soundReleased) {
                System.gc();
                try {
                    soundLoaded[Integer.parseInt("0") - 1] = false;
                    soundManager.unload(Integer.parseInt("0") - 1);
                } catch (Exception ex) {
                }
                soundReleased = false;
            }
        }

        // Any exception is printed and dropped, so the rest of this frame's work is skipped and
        // the next frame runs the state again.
        try {

            currentTime = currtime;
            int mappedKeys = 0;

            // translate raw key bits into the game's key bits
            int keys = pressedKeys;
            // Each raw bit maps to one game bit: 1 to 4, 2 to 8, 4 to 1, 8 to 2, 16 to 16, 32 to
            // 64, 64 to 32, 128 to 256, 524288 to 512 and 1048576 to 128. For example, raw 33
            // becomes 4 plus 64, which is 68.
            if ((keys & 1) != 0) {
                mappedKeys = 4;
            }
            if ((keys & 2) != 0) {
                mappedKeys |= 8;
            }
            if ((keys & 4) != 0) {
                mappedKeys |= 1;
            }
            if ((keys & 8) != 0) {
                mappedKeys |= 2;
            }
            if ((keys & 16) != 0) {
                mappedKeys |= 16;
            }
            if ((keys & 32) != 0) {
                mappedKeys |= 64;
            }
            if ((keys & 64) != 0) {
                mappedKeys |= 32;
            }
            if ((keys & 1048576) != 0) {
                mappedKeys |= 128;
            }
            if ((keys & 524288) != 0) {
                mappedKeys |= 512;
            }
            if ((keys & 128) != 0) {
                mappedKeys |= 256;
            }

            // Cleared here so a recorded key is handed on once and not repeated on later frames.
            pressedKeys = 0;

            switch (state) {
                case 0:
                case 3:
                case 5: {
                    // Trace after setState sets loadStep to -2. The first frame reaches -1 and
                    // does nothing. The second reaches 0, releases the old resources and loads
                    // part 0. Steps 1 to 3 load parts 1 to 3, steps 4 and 5 are idle, and at 6
                    // (loadSteps + 2) the state moves to nextState, eight frames in all.
                    if (++loadStep == 0) {
                        switch (state) {
                            case 0:
                            case 3: {
                                Game.release();
                                Overlay.release();
                                OverlayState.release();
                                moreGames = null;
                            }
                            break;
                            case 5: {
                                Overlay.release();
                                OverlayState.release();
                            }
                            break;
                        }
                        // Cleared at step 0 so the release frame itself is never treated as
                        // blocked.
                        loadBlocked = 0;
                    }

                    if (loadBlocked != 0) {
                        // Rewinding to -1 makes the next frame reach 0 again and repeat the
                        // release.
                        loadStep = -1;
                    } else {
                        if (loadStep == loadSteps + 2) {
                            if (state == 5) {
                                Game.begin(Game.homeTeam, Game.awayTeam, 0, 50);
                            }
                            loadArgument = -1;
                            setState(nextState);
                        } else if (loadStep >= 0 && loadStep < loadSteps) {
                            // With four steps, loadStep >> 2 is 0 for steps 0 to 3, and loadStep &
                            // 3 is the part number passed to the loaders.
                            switch (loadStep >> 2) {
                                case 0: {
                                    switch (state) {
                                        case 0: {
                                            Game.load(loadMode, loadStep & 3, loadArgument);
                                        }
                                        break;
                                        case 3: {
                                            // The more-games panel is built once, on step 1, after
                                            // Assets are released. Its availability is cached for
                                            // isMoreGamesAvailable.
                                            if (loadStep == 1) {
                                                Assets.release();

                                                moreGames = new MoreGamesPanel();
                                                Object[] gameInfo = Game.getMoreGamesInfo();
                                                moreGames.setData(gameInfo);

                                                byte[] data = DataReader.read("/moregames", null, 0);
                                                moreGames.load(data);
                                                moreGamesAvailable = moreGames.isAvailable();
                                            }
                                            Game.load(loadMode, loadStep & 3, loadArgument);
                                        }
                                        break;
                                        case 5: {
                                            OverlayState.load(loadStep & 3);
                                            Overlay.load(loadStep & 3);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 1:
                case 4:
                case 7: {
                    // All three gameplay states share one update, which gets the mapped keys and
                    // the repaint flag.
                    Game.update(mappedKeys, dirty);

                    heldKeys = 0;
                }
                break;
                case 2: {
                    int target = -1;
                    int elapsed = (int) currtime - logoTime;
                    if (logoIndex < 0) {
                        // Runs only on the first logo frame, while logoIndex is still -1 from
                        // setState.
                        Game.prepare(1, 2);
                    }

                    // show each logo for two seconds
                    if (elapsed > 2000 || logoIndex < 0) {
                        // The first frame moves to logo 0 at once, and each later advance needs
                        // more than 2000 ms. Reaching index 3 after logo 2 ends the sequence and
                        // starts state 3 loading.
                        logoIndex++;
                        logoImage = null;
                        if (logoIndex >= 3) {
                            target = 3;
                        } else {
                            logoImage = Loader.loadImage(new StringBuffer().append("/logo").append(logoIndex).append(".png").toString());
                            if (logoIndex == 1) {
                                Loader.loadImage("/logo3.png");
                            }
                        }
                        logoTime = (int) currtime;
                    }

                    if (target >= 0) {
                        setState(3);
                    }
                }
                break;
                case 8: {
                    if (moreGames.isActive()) {
                        moreGames.update();
                    } else {
                        // When the panel closes, the device mode is set back to 2 and gameplay
                        // state 4 resumes; setState(8) set mode 4 on entry.
                        Device.setMode(2);
                        setState(4);
                    }
                }
                break;
                case 10: {
                    soundManager = SoundManager.getInstance();

                    soundManager.setSource(this);
                    soundManager.setVolume(60);

                    try {
                        DataReader reader = new DataReader(0);
                        // Reads the whole resource as 4-byte ints, with half as many pairs: a
                        // 40-byte resource gives 10 values and 5 pairs. A read failure is
                        // swallowed and setup continues.
                        int count = reader.size() >> 2;
                        Loader.pairCount = count >> 1;
                        Loader.values = new int[count];
                        for (int i = 0; i < count; i++) {
                            Loader.values[i] = reader.readInt();
                        }
                    } catch (Exception e) {
                    }

                    byte[] sinData = Loader.loadBytes("/sintab.bin");
                    int[] sinTable = null;

                    // each half walks 128 stored values up, peaks at 65536, then walks back down; the second half is negated
                    if (sinData != null) {
                        // Builds 512 entries from 128 big-endian 16-bit values (256 bytes). Each
                        // value is read unsigned, from 0 to 65535.
                        sinTable = new int[512];
                        int out = 0;
                        for (int half = 0; half < 2; half++) {
                            int step = 2;
                            int index = 0;
                            int offset = 0;
                            while (index < 256) {
                                int value;
                                // After index 127 the offset is 256. At index 128 the step flips
                                // to -2, so the offset drops to 254 and index 129 re-reads the
                                // value index 127 used. The walk continues down to index 255,
                                // which reads offset 2.
                                if (index == 128) {
                                    value = 65536;
                                    step = -step;
                                } else {
                                    value = 0;

                                    for (int k = 0; k < 2; k++) {
                                        value |= (sinData[offset + k] & 255) << ((2 - k - 1) * 8);
                                    }
                                }
                                if (half == 1) {
                                    value = -value;
                                }
                                sinTable[out++] = value;
                                index++;
                                offset += step;
                            }
                        }
                    }

                    // A missing resource leaves the table null.
                    MathUtil.sinTable = sinTable;

                    byte[] atanData = Loader.loadBytes("/atan.bin");
                    byte[] atanTable = new byte[520];
                    System.arraycopy(atanData, 24, atanTable, 512, 8);
                    // each segment of 64 values: start value and delta, the bit mask tells where the delta is added
                    int segment = 0;
                    int base = 0;
                    while (segment < 16) {
                        byte start = atanData[segment];
                        byte delta = atanData[segment + 1];
                        int value = start;
                        int maskIndex = 16;
                        int bit = 7;
                        for (int k = 0; k < 64; k++) {
                            atanTable[base + k] = (byte) value;
                            if ((atanData[maskIndex] & (1 << bit)) != 0) {
                                value += delta;
                            }
                            bit--;

                            if (bit < 0) {
                                bit = 7;
                                maskIndex++;
                            }
                        }
                        segment += 2;
                        base += 64;
                    }

                    // A fixed seed, then 0 to 65535 calls taken from the low 16 bits of the clock,
                    // so each run starts the sequence at a different point.
                    MathUtil.seed = -739132197L;

                    for (int skip = (int) System.currentTimeMillis() & 65535; skip > 0; skip--) {
                        MathUtil.next();
                    }

                    // Game, asset and overlay setup all finish before state 0 starts loading.
                    Game.init(canvas);

                    Assets.init();
                    Overlay.init();
                    OverlayState.init();

                    setState(0);
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void render(Renderer graphics) {
        // Draws into a 240 by 380 area, whose centre is 120, 190. Exceptions are dropped, so a
        // failed draw costs only that frame.
        try {

            switch (state) {
                case 10: {
                    graphics.setColor(0);

                    graphics.setClip(0, 0, 240, 380);
                    graphics.fillRect(0, 0, 240, 380);
                }
                break;
                case 2: {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 380);
                    if (logoImage != null) {
                        if (logoIndex == 1 && Game.displayMode == 1 || logoIndex != 1 || logoIndex == 1) {
                            graphics.drawImage(logoImage, 120, 190, 3);
                        }
                    }
                }
                break;
                case 3: {
                    // The white background and logo are painted only once dirty has been set after
                    // entry, for example by markDirty on resume. The loading progress is drawn
                    // every frame.
                    if (dirty) {
                        dirty = false;

                        graphics.setColor(16777215);
                        graphics.setClip(0, 0, 240, 380);
                        graphics.fillRect(0, 0, 240, 380);
                        logoImage = Loader.loadImage("/logo2.png");
                        graphics.drawImage(logoImage, 120, 190, 3);
                    }

                    Game.drawLoading(graphics, loadStep, loadSteps);
                }
                break;
                case 5: {

                    Game.draw(graphics);

                    Game.drawLoading(graphics, loadStep, loadSteps);
                }
                break;
                case 0: {
                    graphics.setColor(0);

                    graphics.setClip(0, 0, 240, 380);
                    graphics.fillRect(0, 0, 240, 380);

                    Game.drawLoading(graphics, loadStep, loadSteps);
                }
                break;
                case 8: {
                    if (moreGames.isActive()) {
                        Device.drawBackground(graphics);
                        moreGames.draw(graphics);
                    }
                }
                break;
                case 1:
                case 4:
                case 7: {
                    // When active, the overlay is drawn first, then the game.
                    if (OverlayState.active != 0) {
                        Overlay.draw(graphics);
                    }
                    Game.draw(graphics);
                }
                break;
            }
        } catch (Exception ex) {
        }
    }

    public static void setState(int state) {
        heldKeys = 0;
        dirty = false;
        GameController.state = state;

        // Each loading state starts loadStep at -2 with four load parts. State 0 loads in mode 2
        // and continues to 1; state 3 uses mode 1 and state 5 uses mode 3, and both continue to 4.
        // States 7 and 9 need no setup.
        switch (state) {
            case 2: {
                logoIndex = -1;
                logoImage = null;
            }
            break;
            case 5: {
                loadStep = -2;
                loadMode = 3;
                loadSteps = 4;
                nextState = 4;
            }
            break;
            case 7: {
            }
            break;
            case 3: {
                loadStep = -2;
                loadMode = 1;
                loadSteps = 4;
                nextState = 4;
            }
            break;
            case 0: {
                loadStep = -2;
                loadMode = 2;
                loadSteps = 4;
                nextState = 1;
            }
            break;
            case 8: {
                Device.setMode(4);
                moreGames.open("mnu");
            }
            break;
            case 9: {
            }
            break;
        }
    }

    public static boolean isMoreGamesAvailable() {
        return moreGamesAvailable;
    }

    public final void requestRepaint() {
        dirty = true;
    }

    public final void markDirty() {
        dirty = true;
    }

    public static void resetIdle() {
        heldKeys = 0;
    }

    public final void onKeyEvent(int keyflags, long time) {
        // Events with any bit of 47616 set are dropped; the rest are recorded.
        if ((keyflags & 47616) != 0) {
        } else {
            setKeyState(keyflags, time);
        }
    }

    public final void setKeyState(int keyflags, long time) {
        // The last assignment replaces pressedKeys, so only the flags of the latest event before
        // an update are mapped.
        heldKeys &= ~keyflags;
        pressedKeys |= keyflags;
        pressedKeys = keyflags;
    }

    public final void onPointerPressed(int x, int y, long time) {
        pointerStartX = x;
        pointerStartY = y;
        // Presses reach the more-games panel only while it is the current state.
        if (state == 8) {
            moreGames.pointerPressed(pointerStartX, pointerStartY);
        }
    }

    /**
     * Measured from the point of the last press.
     */
    public final void onSwipe(int x, int y, long time) {
        int direction = 0;

        // Pointer movement is ignored in state 8.
        if (state != 8) {
            int dx = x - pointerStartX;
            int dy = y - pointerStartY;

            // Example: a press at (100,100) then (90,103) gives dx -10 and dy 3, so the move is
            // horizontal and below -8, giving direction 1. A move to (104,120) gives dy 20 and
            // direction 8. Equal magnitudes use the vertical axis.
            int absX = dx;
            int absY = dy;

            if (dx < 0) {
                absX = -dx;
            }

            if (dy < 0) {
                absY = -dy;
            }

            // the dominant axis decides the swipe direction, ignoring moves of 8 pixels or less
            if (absX > absY) {
                if (dx > 8) {
                    direction = 2;
                } else if (dx < -8) {
                    direction = 1;
                }
            } else {
                if (dy > 8) {
                    direction = 8;
                } else if (dy < -8) {
                    direction = 4;
                }
            }

            // Game.pointerAt gets every position, even when the move is too short for a swipe.
            Game.pointerAt(x, y);
            if (direction != 0) {
                Game.swipe(direction);
            }
        }
    }

    public static void playSignal() {
        // The signal sounds only when sound is enabled.
        if (soundOn) {
            soundManager.signal(500);
        }
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        soundOn = soundEnabled;
    }

    public static boolean isSoundEnabled() {
        return soundOn;
    }

    /**
     * Play failures are swallowed.
     */
    public static void playSound(int soundId) {
        try {
            soundManager.play(soundId);
        } catch (Exception ex) {
        }
    }

    public final byte[] loadSound(int soundId) {
        byte[] data = null;
        // Ids 0 to 5 each map to one wav resource. Any other id, including a negative one, returns
        // null.
        if (soundId < 6) {
            switch (soundId) {
                case 0:
                    data = Loader.loadBytes("/click.wav");
                    break;
                case 1:
                    data = Loader.loadBytes("/whistle1.wav");
                    break;
                case 2:
                    data = Loader.loadBytes("/whistle2.wav");
                    break;
                case 3:
                    data = Loader.loadBytes("/crowd.wav");
                    break;
                case 4:
                    data = Loader.loadBytes("/boo.wav");
                    break;
                case 5:
                    data = Loader.loadBytes("/sms.wav");
                    break;
            }
        }
        return data;
    }

    public static void releaseSound() {
        // Both branches call stopAll on the sound manager.
        if (Integer.parseInt("0") > 0) {
            soundManager.stopAll();

            if (!soundReleased) {
                System.gc();

                soundReleased = true;

                return;
            }
        } else {
            soundManager.stopAll();
        }
    }

    public static void setSoundPaused(boolean on) {
        soundManager.setPaused(on);
    }

    public static boolean isSoundReady() {
        return soundManager.isReady();
    }
}
