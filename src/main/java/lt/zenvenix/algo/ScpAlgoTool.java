/*
 * Singleton facade over ScpAlgoLibrary for heart-rate and streaming sample processing. Callers set
 * a sample rate with initAlgo, push blocks through inputBuffer, and get results through the
 * listener that outputBufferStream reads from the shared instance.
 */
package lt.zenvenix.algo;

public class ScpAlgoTool {
    // The native library scp-algo is not shipped: ScpAlgoLibrary does the native methods' work.

    private final static ScpAlgoTool instance = new ScpAlgoTool();

    public static ScpAlgoTool getInstance() {
        return instance;
    }

    /**
     * firstBlock marks the first block of a measurement.
     */
    public static int nativeHeartRate(short[] data, boolean firstBlock) {
        return ScpAlgoLibrary.heartRate(data, firstBlock);
    }

    public static int checkNum(int num) {
        return ScpAlgoLibrary.checkNum(num);
    }

    static void init(int sampleRate) {
        ScpAlgoLibrary.init(sampleRate);
    }

    static void nativeInputBufferStream(short[] buffer) {
        ScpAlgoLibrary.inputBufferStream(buffer);
    }

    // Forwards processed samples to the registered listener.
    static void outputBufferStream(short[] buffer) {
        // A null listener discards the output.
        AlgoOutputListener listener = instance.outputListener;
        if (listener != null) {
            listener.onOutput(buffer);
        }
    }

    private AlgoOutputListener outputListener;

    private ScpAlgoTool() {
    }

    public void initAlgo(int sampleRate) {
        init(sampleRate);
    }

    public void setOutputListener(AlgoOutputListener listener) {
        this.outputListener = listener;
    }

    public void inputBuffer(short[] buffer) {
        // Null or empty buffers never reach the library.
        if (buffer != null && buffer.length != 0) {
            nativeInputBufferStream(buffer);
        }
    }
}
