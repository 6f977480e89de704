package lt.zenvenix.algo;

public class ScpAlgoTool {
    static {
        System.loadLibrary("scp-algo");
    }

    private final static ScpAlgoTool instance = new ScpAlgoTool();

    public static ScpAlgoTool getInstance() {
        return instance;
    }

    public static native int nativeHeartRate(short[] data, boolean legacy);

    public static native int checkNum(int num);

    static native void init(int sampleRate);

    native static void nativeInputBufferStream(short[] buffer);

    // Forwards processed samples to the registered listener.
    static void outputBufferStream(short[] buffer) {
        // Reads the field once, so the null check and the call use the same listener.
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
        // Null or empty buffers never reach native code.
        if (buffer != null && buffer.length != 0) {
            nativeInputBufferStream(buffer);
        }
    }
}
