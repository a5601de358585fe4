package unnamed;

import java.util.Vector;

import com.ea.sdk.SDKMIDlet;

/**
 * Lists other games from the /moregames data, one "name|url" a line, leaving out the running game;
 * a tap on an entry asks the phone to open its URL, a tap on Back closes the panel.
 */
public final class MoreGamesPanel implements Panel {

    private String gameName;
    private final Vector names = new Vector();
    private final Vector urls = new Vector();
    private boolean active;
    /** The row tapped since the last update; the row after the entries is Back. */
    private int tapped = -1;

    public final void setData(Object[] data) {
        gameName = (String) data[0];
    }

    /**
     * Each call appends. null leaves the lists as they are.
     */
    public final void load(byte[] data) {
        if (data == null) {
            return;
        }
        // Bytes are decoded in the platform's default charset.
        String text = new String(data);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim drops the \r of CRLF lines and any surrounding spaces.
            String line = text.substring(start, end).trim();
            int bar = line.indexOf('|');
            // Skips lines with no bar or an empty name, and the running game's own entry. The URL
            // is everything after the first bar.
            if (bar > 0 && !line.substring(0, bar).equals(gameName)) {
                names.addElement(line.substring(0, bar));
                urls.addElement(line.substring(bar + 1));
            }
            start = end + 1;
        }
    }

    public final boolean isAvailable() {
        return names.size() > 0;
    }

    public final void open(String page) {
        active = true;
        tapped = -1;
    }

    public final boolean isActive() {
        return active;
    }

    public final void update() {
        // Back closes the panel. An entry opens its URL and leaves the panel open.
        if (tapped == names.size()) {
            active = false;
        } else if (tapped >= 0) {
            try {
                SDKMIDlet.instance.platformRequest((String) urls.elementAt(tapped));
            } catch (Exception e) {
            }
        }
        tapped = -1;
    }

    public final void draw(Renderer g) {
        g.setColor(8421504);
        g.drawString("More games", 120, 20, 17);
        for (int i = 0; i < names.size(); i++) {
            Game.button(g, (String) names.elementAt(i), 20, 60 + i * 40, 200, false);
        }
        Game.button(g, "Back", 20, 330, 200, true);
    }

    public final void pointerPressed(int x, int y) {
        // Back covers y 330 and below. Entries are rows of 40 from y 60, and any x counts.
        if (y >= 330) {
            tapped = names.size();
        } else if (y >= 60 && (y - 60) / 40 < names.size()) {
            tapped = (y - 60) / 40;
        }
    }
}
