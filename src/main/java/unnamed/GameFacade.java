package unnamed;

/**
 * Delegates every GameHandler call to one GameController. The no-argument constructor leaves
 * engine null, so any call on that instance throws NullPointerException.
 */
public final class GameFacade implements GameHandler {

    private GameController engine;

    public GameFacade() {

    }

    public GameFacade(GameCanvas gameCanvas) {
        // GameController keeps the canvas in a static field, so a second facade replaces the
        // canvas for all instances.
        engine = new GameController(gameCanvas);
    }

    public final void beginFrame() {
        engine.beginFrame();
    }

    public final void updateState(long time) {
        engine.updateState(time);
    }

    public final void render(Renderer jgp) {
        engine.render(jgp);
    }

    public final void requestRepaint() {
        engine.requestRepaint();
    }

    public final void markDirty() {
        engine.markDirty();
    }

    public final void onKeyEvent(int keyCode, long time) {
        engine.onKeyEvent(keyCode, time);
    }

    public final void setKeyState(int keyCode, long time) {
        engine.setKeyState(keyCode, time);
    }

    public final void onPointerDragged(int x, int y, long time) {
        engine.onPointerDragged(x, y, time);
    }

    public final void onSwipe(int x, int y, long time) {
        engine.onSwipe(x, y, time);
    }
}
