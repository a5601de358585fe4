package unnamed;

/**
 * What the canvas and the MIDlet call on the game: one frame's update and paint, and the input
 * that came since the last frame.
 */
public interface GameHandler {

    void start();

    void updateState(long time);

    void render(Renderer graphics);

    void requestRepaint();

    void markDirty();

    /**
     * Called at most once a frame by GameCanvas.tick, with the bits gathered since the last frame.
     */
    void onKeyEvent(int keyflags, long time);

    void setKeyState(int keyflags, long time);

    void onPointerPressed(int x, int y, long time);

    void onSwipe(int x, int y, long time);
}
