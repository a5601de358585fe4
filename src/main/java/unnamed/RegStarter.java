package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Keeps the MIDlet through which DataReader opens the resources.
 */
public final class RegStarter {

    public static MIDlet midlet;

    /**
     * Must run before any DataReader.read, which opens resources through this MIDlet.
     */
    public static void start(MIDlet m) {
        midlet = m;
    }
}
