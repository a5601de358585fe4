package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads whole resources through the MIDlet that RegStarter keeps, and the big-endian ints of a
 * data file /data<n>.bin.
 */
public final class DataReader {

    private final byte[] data;
    private int position;

    public DataReader(int n) {
        // n = 3 reads "/data3.bin".
        data = read(new StringBuffer().append("/data").append(n).append(".bin").toString(), null, 0);
    }

    public final int size() {
        return data.length;
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258. The & 255 stops a byte's sign from spreading upward.
     * Each call moves on 4 bytes; reading past size() throws.
     */
    public final int readInt() {
        int value = 0;
        for (int k = 0; k < 4; k++) {
            value = (value << 8) | (data[position++] & 255);
        }
        return value;
    }

    /**
     * Gives null when the resource is missing; with a buffer, copies the bytes in at offset.
     */
    public static byte[] read(String name, byte[] buffer, int offset) {
        // RegStarter.start must have run before this.
        InputStream in = RegStarter.midlet.getClass().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[1024];
            int count;
            // Stops at the end, where read gives -1, and also on 0.
            while ((count = in.read(chunk)) > 0) {
                out.write(chunk, 0, count);
            }
            in.close();
        } catch (Exception e) {
            // A read error gives null, the same as a missing resource.
            return null;
        }
        byte[] bytes = out.toByteArray();
        if (buffer == null) {
            return bytes;
        }
        // buffer needs room for the whole resource from offset, or arraycopy throws.
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        return buffer;
    }
}
