package app.heartrate;

/**
 * Decodes the stethoscope's audio notifications (characteristic 6e400003) to 16-bit mono PCM.
 * <p/>
 * A packet is one frame: a 3-byte header, the predictor as a little-endian int16 and then the step
 * index, followed by 4-bit IMA ADPCM codes, low nibble first. A full frame is 131 bytes: 128 code
 * bytes give 256 samples. The header seeds the decoder state for its frame; a packet no longer than
 * the header carries no samples and is dropped.
 */
public class SignalDecoder {

    public interface Listener {
        /**
         * @param data decoded samples as little-endian int16 bytes, exactly len long
         */
        void onRawData(byte[] data, int len);
    }

    private static final int HEADER_SIZE = 3;

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};

    public static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279,
            307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282,
            1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871,
            5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
            18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private Listener listener;
    private int predictor;
    private int stepIndex;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void decode(byte[] packet) {
        if (packet == null || packet.length <= HEADER_SIZE) return;
        predictor = (short) ((packet[0] & 0xFF) | (packet[1] << 8));
        stepIndex = clamp(packet[2] & 0xFF, 0, STEP_TABLE.length - 1);
        byte[] pcm = new byte[(packet.length - HEADER_SIZE) * 4];
        int out = 0;
        for (int i = HEADER_SIZE; i < packet.length; i++) {
            for (int shift = 0; shift <= 4; shift += 4) {
                int sample = nextSample((packet[i] >> shift) & 0x0F);
                pcm[out++] = (byte) sample;
                pcm[out++] = (byte) (sample >> 8);
            }
        }
        if (listener != null) listener.onRawData(pcm, pcm.length);
    }

    private int nextSample(int code) {
        int step = STEP_TABLE[stepIndex];
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        predictor = clamp((code & 8) != 0 ? predictor - diff : predictor + diff,
                Short.MIN_VALUE, Short.MAX_VALUE);
        stepIndex = clamp(stepIndex + INDEX_TABLE[code & 7], 0, STEP_TABLE.length - 1);
        return predictor;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
