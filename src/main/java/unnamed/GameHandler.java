package unnamed;

/**
 * What the canvas and the MIDlet call on the game: one frame's update and paint, and the input
 * that came since the last frame.
 */
public interface GameHandler {

    void beginFrame();

    void updateState(long time);

    void render(Renderer jgp);

    void requestRepaint();

    void markDirty();

    void onKeyEvent(int keyCode, long time);

    void setKeyState(int keyCode, long time);

    void onPointerDragged(int x, int y, long time);

    void onSwipe(int x, int y, long time);
}
