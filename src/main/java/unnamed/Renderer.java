/*
 * Wraps a Graphics so the game draws on the screen and into off-screen images through the same
 * calls, each passed straight through. drawImage unwraps a Picture, so it needs a non-null
 * picture.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The drawing calls of the game, on the canvas's Graphics or on an image's.
 */
public final class Renderer {

    private final Graphics graphics;

    public Renderer(Graphics graphics) {
        this.graphics = graphics;
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public final void drawString(String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    public final void drawImage(Picture picture, int x, int y, int anchor) {
        graphics.drawImage(picture.image, x, y, anchor);
    }
}
