/*
 * Turns raw bytes into little-endian 16-bit samples, or returns null for null input.
 */
package lt.zenvenix.obj;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ByteConverter {

    // Reads the bytes as little-endian 16-bit values
    public static short[] toShortArray(byte[] data) {
        if (null == data) {
            return null;
        }
        ShortBuffer sb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Integer division drops an odd trailing byte: 5 bytes yield 2 shorts.
        short[] shorts = new short[data.length / 2];
        sb.get(shorts);
        return shorts;
    }

}
