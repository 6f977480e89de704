package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.IOException;

/**
 * Audio is buffered in memory until close, because the header needs the total data length first.
 */
public class WavOutputStream extends ByteArrayOutputStream {

    public final DataOutputStream output;
    public interface WavFormat {
        int getSampleRate();
        int getChannelCount();
        int getBitsPerSample();
    }

    public WavFormat format;

    public WavOutputStream(OutputStream fos) {
        this.output = new DataOutputStream(new BufferedOutputStream(fos));
    }

    /**
     * Must be called before close, or writeWavHeader dereferences a null format.
     */
    public void setFormat(WavFormat format) {
        this.format = format;
    }

    @Override
    public void close() throws IOException {
        writeOut();
        super.close();
    }

    public final void writeOut() throws IOException {
        byte[] data = toByteArray();
        try {
            writeWavHeader(output, format, data);
            output.write(data, 0, data.length);
        } finally {
            // Closing also closes the wrapped FileOutputStream, so writeOut can run only once.
            output.close();
        }
    }

    public static void writeWavHeader(DataOutputStream out,  WavFormat format, byte[] data) throws IOException {

        int totalAudioLen = data.length;
        // The header is 44 bytes, and RIFF size excludes its first 8, so 1000 data bytes gives
        // 1036.
        int totalDataLen = totalAudioLen + 36; // 36 = size of header - 8 bytes skip for first 2 chunks
        int sampleRate = format.getSampleRate();
        int channels = format.getChannelCount();
        // Example: 44100 Hz, 2 channels, 16 bits gives 44100*2*16/8 = 176400 bytes per second.
        long byteRate = sampleRate * channels * format.getBitsPerSample() / 8;
        // Example: 2 channels of 16 bits give 4 bytes per sample frame.
        int blockAlign = channels * format.getBitsPerSample() / 8;

        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian, while WAV fields are little-endian, hence
        // reverseBytes.
        out.writeInt(Integer.reverseBytes(totalDataLen));
        out.writeBytes("WAVE");
        out.writeBytes("fmt "); // the extra space is needed

        // Subchunk size. This is the size of the rest of the Subchunk which follows this number (without ChunkId & Subchunk size)
        out.writeInt(Integer.reverseBytes(16));
        // Audio format (1: PCM integer, 3: IEEE 754 float)
        out.writeShort(Short.reverseBytes((short) 1));

        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes((int) byteRate));
        // Block align (data block size)
        out.writeShort(Short.reverseBytes((short) blockAlign));
        // Bits per sample
        out.writeShort(Short.reverseBytes((short) (format.getBitsPerSample()) ));

        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(totalAudioLen));
    }
}
