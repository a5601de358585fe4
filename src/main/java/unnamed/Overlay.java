/*
 * Draws the match screen from OverlayState. load(0) paints the pitch once into an off-screen
 * image, and draw copies that image each frame before adding the players, ball, score and clock.
 * draw uses the pitch without a check, so load(0) must run after any release and before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The match layer: the pitch painted once, the players in their team colours, the ball, the score
 * and the clock.
 */
public final class Overlay {

    private static Picture pitch;
    private static int[] formation;

    public static void init() {
        // x and y of the home side's four players; the away side stands mirrored.
        formation = new int[] { 60, 300, 180, 300, 90, 240, 150, 240 };
    }

    public static void load(int step) {
        if (step == 0) {
            Image image = Image.createImage(240, 380);
            Renderer g = new Renderer(image.getGraphics());
            g.setColor(0);
            g.fillRect(0, 0, 240, 30);
            // Stripes 35 pixels tall alternate colour from y 30: y 30 and 100 take the first
            // colour, y 65 the second.
            for (int y = 30; y < 380; y += 35) {
                g.setColor(y % 70 == 30 ? 3050286 : 3379003);
                g.fillRect(0, y, 240, 35);
            }
            g.setColor(16777215);
            g.drawRect(10, 40, 220, 330);
            g.fillRect(10, 205, 220, 1);
            g.drawRect(60, 40, 120, 50);
            g.drawRect(60, 320, 120, 50);
            g.fillRect(90, 36, 60, 4);
            g.fillRect(90, 370, 60, 4);
            pitch = new Picture(image);
        }
    }

    public static void draw(Renderer g) {
        g.setClip(0, 0, 240, 380);
        g.drawImage(pitch, 0, 0, 20);
        // Every player slides sideways by a quarter of the ball's offset from centre, so ballX 220
        // shifts them 25 pixels.
        int shift = (OverlayState.ballX - 120) / 4;
        for (int i = 0; i < formation.length; i += 2) {
            player(g, OverlayState.colour[0], formation[i] + shift, formation[i + 1]);
            // Away players mirror the home ones across y 205: 410 - 300 = 110.
            player(g, OverlayState.colour[1], formation[i] + shift, 410 - formation[i + 1]);
        }
        g.setColor(16777215);
        g.fillRect(OverlayState.ballX - 3, OverlayState.ballY - 3, 6, 6);
        player(g, OverlayState.colour[0], 80, 15);
        player(g, OverlayState.colour[1], 160, 15);
        g.setColor(16777215);
        g.drawString(OverlayState.score(), 120, 6, 17);
        // Anchor 24 (Graphics.RIGHT | Graphics.TOP) sets the minute flush against x 234.
        g.drawString(new StringBuffer().append(OverlayState.minute).append('\'').toString(), 234, 6, 24);
    }

    private static void player(Renderer g, int colour, int x, int y) {
        g.setColor(colour);
        g.fillRect(x - 6, y - 6, 12, 12);
        g.setColor(0);
        g.drawRect(x - 6, y - 6, 12, 12);
    }

    public static void release() {
        pitch = null;
    }
}
