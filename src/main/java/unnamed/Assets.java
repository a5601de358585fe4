package unnamed;

import java.util.Hashtable;

/**
 * The cache of loaded pictures by resource name.
 */
public final class Assets {

    /**
     * Must be filled by init before the first Loader.loadImage, which reads and writes it.
     */
    static Hashtable pictures;

    public static void init() {
        pictures = new Hashtable();
    }

    /**
     * After release, each picture is read and decoded again on its next Loader.loadImage.
     */
    public static void release() {
        pictures.clear();
    }
}
