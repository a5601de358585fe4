package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: collects keys and touches as they come and hands them to the handler once a
 * frame, from the game thread.
 */
public final class GameCanvas extends Canvas {

    public GameHandler handler;
    private static int keys;
    private static int pressX = -1;
    private static int pressY;
    private static int releaseX = -1;
    private static int releaseY;

    public final void init() {
        // paint draws nothing until this handler exists.
        handler = new GameFacade(this);
        handler.start();
    }

    protected final void paint(Graphics g) {
        if (handler != null) {
            handler.render(new Renderer(g));
        }
    }

    protected final void keyPressed(int keyCode) {
        // Bits: 1 up, 2 down, 4 left, 8 right, 16 fire. Other keys add nothing.
        int bits = 0;
        switch (getGameAction(keyCode)) {
            case UP:
                bits = 1;
                break;
            case DOWN:
                bits = 2;
                break;
            case LEFT:
                bits = 4;
                break;
            case RIGHT:
                bits = 8;
                break;
            case FIRE:
                bits = 16;
                break;
        }
        // Events come on the UI thread while tick reads them on the game thread, so both share
        // this lock.
        synchronized (GameCanvas.class) {
            // ORed, so repeated presses of one key in a frame arrive as one.
            keys |= bits;
        }
    }

    protected final void pointerPressed(int x, int y) {
        synchronized (GameCanvas.class) {
            pressX = x;
            pressY = y;
        }
    }

    protected final void pointerReleased(int x, int y) {
        synchronized (GameCanvas.class) {
            releaseX = x;
            releaseY = y;
        }
    }

    /**
     * Once a frame: keys, then a press (the touch start), then a release (the swipe's end).
     */
    public final void tick() {
        long time = System.currentTimeMillis();
        int k, px, py, rx, ry;
        synchronized (GameCanvas.class) {
            k = keys;
            px = pressX;
            py = pressY;
            rx = releaseX;
            ry = releaseY;
            // Cleared under the same lock as the read, so no event lands between the two and gets
            // lost. Each event is handed on once.
            onResume();
        }
        if (k != 0) {
            handler.onKeyEvent(k, time);
        }
        if (px >= 0) {
            // The press goes before the release, as the touch's start and end.
            handler.onPointerPressed(px, py, time);
        }
        if (rx >= 0) {
            handler.onSwipe(rx, ry, time);
        }
    }

    /**
     * Drops the input that came while the game was paused.
     */
    public static synchronized void onResume() {
        keys = 0;
        pressX = -1;
        releaseX = -1;
    }
}
