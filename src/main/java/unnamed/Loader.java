package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The team table that set-up reads, and resources by name; pictures go through the Assets cache.
 */
public final class Loader {

    public static int pairCount;
    /**
     * Two ints a team, colour then strength. pairCount is the number of teams.
     */
    public static int[] values;

    public static byte[] loadBytes(String name) {
        return DataReader.read(name, null, 0);
    }

    public static Picture loadImage(String name) {
        Picture picture = (Picture) Assets.pictures.get(name);
        if (picture == null) {
            byte[] data = loadBytes(name);
            if (data != null) {
                // Only decoded pictures are cached. A missing resource gives null and is read
                // again on the next call.
                picture = new Picture(Image.createImage(data, 0, data.length));
                Assets.pictures.put(name, picture);
            }
        }
        return picture;
    }
}
