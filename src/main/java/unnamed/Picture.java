package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image that the game draws through Renderer.
 */
public final class Picture {

    /**
     * Keeps the lcdui Image behind a game type, drawn through Renderer.
     */
    public final Image image;

    public Picture(Image image) {
        this.image = image;
    }
}
