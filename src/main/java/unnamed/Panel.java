package unnamed;

/**
 * A full-screen panel that GameController opens over the game and drives until it closes.
 */
public interface Panel {

    void setData(Object[] data);

    void load(byte[] data);

    boolean isAvailable();

    void open(String page);

    /**
     * Once this turns false, the panel has closed itself, as MoreGamesPanel does on Back.
     */
    boolean isActive();

    void update();

    void draw(Renderer g);

    void pointerPressed(int x, int y);
}
