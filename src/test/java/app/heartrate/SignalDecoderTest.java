package app.heartrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import lt.zenvenix.obj.ByteConverter;

import org.junit.Test;

public class SignalDecoderTest {

    @Test
    public void decodesEachFrameFromItsHeaderToLittleEndianSamples() {
        List<short[]> frames = new ArrayList<>();
        SignalDecoder decoder = new SignalDecoder();
        decoder.setListener((data, len) -> {
            assertEquals(data.length, len);
            frames.add(ByteConverter.toShortArray(data));
        });
        // Predictor 0, step index 0; codes 4, 4, 0, 12 (low nibble first).
        decoder.decode(new byte[]{0, 0, 0, 0x44, (byte) 0xC0});
        // A new header starts over: predictor -2 at the top step, so both codes clip.
        decoder.decode(new byte[]{(byte) 0xFE, (byte) 0xFF, 88, (byte) 0xF7});
        // A bare header carries no samples.
        decoder.decode(new byte[]{1, 0, 0});

        assertEquals(2, frames.size());
        assertArrayEquals(new short[]{7, 17, 18, 7}, frames.get(0));
        assertArrayEquals(new short[]{32767, -28669}, frames.get(1));
    }
}
