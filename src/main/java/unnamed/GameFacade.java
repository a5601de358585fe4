/*
 * Each method forwards its call unchanged to a GameController built from the canvas, so callers
 * reach the controller only through this handler. Only the canvas constructor creates that
 * controller. An instance from the no-argument constructor has no controller to forward to.
 */
package unnamed;

public final class GameFacade implements GameHandler {

    private GameController engine;

    public GameFacade() {

    }

    public GameFacade(GameCanvas gameCanvas) {
        engine = new GameController(gameCanvas);
    }

    public final void start() {
        engine.start();
    }

    public final void updateState(long time) {
        engine.updateState(time);
    }

    public final void render(Renderer graphics) {
        engine.render(graphics);
    }

    public final void requestRepaint() {
        engine.requestRepaint();
    }

    public final void markDirty() {
        engine.markDirty();
    }

    public final void onKeyEvent(int keyflags, long time) {
        engine.onKeyEvent(keyflags, time);
    }

    public final void setKeyState(int keyflags, long time) {
        engine.setKeyState(keyflags, time);
    }

    public final void onPointerPressed(int x, int y, long time) {
        engine.onPointerPressed(x, y, time);
    }

    public final void onSwipe(int x, int y, long time) {
        engine.onSwipe(x, y, time);
    }
}
