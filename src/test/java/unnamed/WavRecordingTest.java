/*
 * Drives a WavRecorder with two chunks of generated bytes, one before and one after a wait, then
 * reads the finished file back and checks its header field by field and its payload byte for byte.
 * The path comes from the recorder's onFinished callback, which the test waits for on a latch
 * before opening the file.
 */
package unnamed;

import com.torlarel.lib.mdct.DecodedMetadata;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A recording's decoded audio saved by the WAV recorder: the 44-byte header with its format and
 * lengths, then every byte received.
 */
@RunWith(RobolectricTestRunner.class)
public class WavRecordingTest {
    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards, so a point.wav
     * from an earlier run cannot be read by mistake.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills each byte with i times seed cut to a byte, so chunks built with different seeds differ
     * and a dropped or swapped chunk shows in the comparisons; with seed 3, index 86 gives 258,
     * which wraps to 2.
     */
    private static byte[] pcm(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) (i * seed);
        return data;
    }

    @Test
    public void recordingIsSavedAsWavWithItsHeaderAndLengths() throws Exception {
        File dir = folder.getRoot();
        CountDownLatch finished = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the path while the local variable
        // stays effectively final.
        String[] path = new String[1];
        WavRecorder recorder = new WavRecorder(new WavRecorder.AudioDataCallbacks() {
            public void onProgress(int progress) {}

            // Only the path is kept and noFile is not checked; if this never runs, the await below
            // returns false and the test fails.
            public void onFinished(boolean noFile, String filePath) {
                path[0] = filePath;
                finished.countDown();
            }
        }, new AudioFileNamer() {
            public File getDirectory(Date time) { return dir; }

            public String getFileName(Date time) { return "point.wav"; }
        });
        // Built with no arguments; the header asserts below require the recorder to write 12000
        // Hz, one channel and 16 bits for it.
        DecodedMetadata mono12k = new DecodedMetadata();
        byte[] first = pcm(512, 3);
        byte[] rest = pcm(48000, 7);

        // The second chunk follows onWaitingForAudioData, and the test expects both chunks in one
        // file, so data stored after a wait must be appended rather than start a new recording.
        recorder.onAudioRecordingStarted();
        recorder.storeDataChunk(mono12k, first);
        recorder.onWaitingForAudioData();
        recorder.storeDataChunk(mono12k, rest);

        // No explicit stop is called here; the await gives up after five seconds, so a recorder
        // that never finishes fails the test instead of hanging it.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(new File(dir, "point.wav").getAbsolutePath(), path[0]);
        byte[] wav = Files.readAllBytes(new File(path[0]).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // 512 + 48000 = 48512 data bytes, so the file must be 48556 bytes long.
        int dataLength = first.length + rest.length;
        assertEquals(44 + dataLength, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own first 8 bytes: the other 36 header bytes
        // plus the data, here 48548.
        assertEquals(36 + dataLength, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        // A fmt chunk body of 16 bytes is the plain PCM form, with no extension fields.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));       // PCM
        assertEquals(1, header.getShort(22));       // channels
        assertEquals(12000, header.getInt(24));     // sample rate
        // 12000 samples per second times 1 channel times 2 bytes per sample gives 24000; the block
        // align of 2 is one channel of 2 bytes.
        assertEquals(24000, header.getInt(28));     // bytes per second
        assertEquals(2, header.getShort(32));       // block align
        assertEquals(16, header.getShort(34));      // bits per sample
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(dataLength, header.getInt(40));
        // The chunks must appear right after the 44-byte header in the order they were stored,
        // with nothing between them.
        assertArrayEquals(first, Arrays.copyOfRange(wav, 44, 44 + first.length));
        assertArrayEquals(rest, Arrays.copyOfRange(wav, 44 + first.length, wav.length));
    }
}
