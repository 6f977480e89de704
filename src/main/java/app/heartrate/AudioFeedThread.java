/*
 * Runs a worker thread that feeds queued byte blocks through SignalDecoder and ScpAlgoTool to a
 * stethoscope listener and a heart-rate detector. The decoder calls back onRawData, whose shorts
 * go to the listener and the algorithm; filtered output returns through onOutput to the listener
 * and detector. A running flag, set in start and cleared in interrupt, gates the loop and
 * onRawData.
 */
package app.heartrate;

import java.util.LinkedList;

import lt.zenvenix.algo.AlgoOutputListener;
import lt.zenvenix.algo.ScpAlgoTool;
import lt.zenvenix.obj.ByteConverter;
import lt.zenvenix.stethoscope.OnStethoscopeDataListener;

public final class AudioFeedThread extends Thread implements SignalDecoder.Listener, AlgoOutputListener {
    private final Object lock = new Object();
    private final HeartRateDetector detector;
    private final LinkedList<byte[]> queue = new LinkedList<>();
    private final OnStethoscopeDataListener listener;
    /**
     * Volatile because the caller's thread writes it and the worker thread reads it.
     */
    private volatile boolean running;
    private final int echoMode;
    private ScpAlgoTool algoTool;

    public AudioFeedThread(int echoMode, HeartRateDetector detector, OnStethoscopeDataListener listener) {
        this.echoMode = echoMode;
        this.detector = detector;
        this.listener = listener;
    }

    public void enqueue(byte[] data) {
        synchronized (lock) {
            queue.add(data);
            // Wakes run if it is blocked waiting on an empty queue.
            lock.notify();
        }
    }

    @Override
    public void onRawData(byte[] data, int len) {
        if(!running) return;
        short[] inputData = ByteConverter.toShortArray(data);
        if(listener!=null) listener.onRawAudioData(inputData);
        if(algoTool!=null) algoTool.inputBuffer(inputData);
    }
    @Override
    public void onOutput(short[] data) {
        if(listener!=null) listener.onFilteredAudioData(data);
        if(detector!=null) detector.appendSamples(data);
    }

    @Override
    public void interrupt(){
        // Clearing the flag before interrupting makes run leave its wait by InterruptedException
        // and stop.
        running = false;
        super.interrupt();
    }

    @Override
    public void run() {
        super.run();
        try {
            SignalDecoder decoder = new SignalDecoder();
            decoder.setListener(this);
            // Assigned on the worker thread, so onRawData skips the algorithm until run reaches
            // this point.
            algoTool = ScpAlgoTool.getInstance();
            algoTool.setOutputListener(this);
            int checkNum = ScpAlgoTool.checkNum(echoMode);
            algoTool.initAlgo(checkNum);
            while (running) {
                synchronized (lock) {
                    while(queue.isEmpty()) lock.wait();
                    // Decodes a copy of the head and removes it only afterwards; the lock is held
                    // throughout, so enqueue waits until the block is decoded.
                    decoder.decode(queue.getFirst().clone());
                    queue.removeFirst();
                }
            }
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void start() {
        // Set before the thread begins so the loop in run does not exit at once.
        running = true;
        super.start();
    }
}
