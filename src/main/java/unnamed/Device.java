package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The phone's display and the screen mode: 2 for the game, 4 while the more-games panel has the
 * screen.
 */
public final class Device {

    private static Display display;
    private static int mode = 2;

    public static void init(MIDlet midlet) {
        display = Display.getDisplay(midlet);
    }

    public static void setMode(int screenMode) {
        mode = screenMode;
    }

    public static void drawBackground(Renderer g) {
        // Only mode 4 asks the display, for the phone's theme background, so init must have run
        // before it.
        g.setColor(mode == 4 ? display.getColor(Display.COLOR_BACKGROUND) : 0);
        g.setClip(0, 0, 240, 380);
        g.fillRect(0, 0, 240, 380);
    }
}
