/*
 * Collects filtered samples into fixed-size blocks and estimates heart rate on one background
 * thread. appendSamples fills frameBuffer and queues a copy when full. The loop task started by
 * startDetection takes queued blocks, runs ScpAlgoTool.nativeHeartRate, smooths nonzero results
 * with a running median and reports them. stopDetection clears processing, ending the loop.
 */
package app.heartrate;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lt.zenvenix.algo.ScpAlgoTool;
import lt.zenvenix.stethoscope.OnStethoscopeDataListener;

public class HeartRateDetector {

    /**
     * 录音队列
     */
    private final LinkedList<short[]> blockQueue;

    /**
     * Number of chunks copied into frameBuffer since the last queued block.
     */
    private int count = 0;
    private final short[] frameBuffer;

    private final ExecutorService executor;
    private final LinkedList<Integer> recentRates;

    /**
     * Volatile because startDetection and stopDetection run on the caller's thread while the loop
     * reads it on the executor thread.
     */
    private volatile boolean processing;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            // Polls instead of waiting, yielding while the queue is empty; null entries are
            // dropped.
            while(processing){
                synchronized (blockQueue) {
                    if(blockQueue.size()>0){
                        short[] dataBlock = blockQueue.getFirst();
                        if(dataBlock==null) {
                            blockQueue.removeFirst();
                            continue;
                        }
                        // Runs while holding the queue lock, so appendSamples waits to queue a
                        // block until this finishes.
                        processDataNative(dataBlock);
                        blockQueue.removeFirst();
                    } else {
                        Thread.yield();
                    }
                }
            }
        }
    };

    private boolean firstFrame;

    private OnStethoscopeDataListener listener;

    public HeartRateDetector(OnStethoscopeDataListener listener) {
        this.recentRates = new LinkedList<>();
        this.frameBuffer = new short[160 * 160];
        this.blockQueue = new LinkedList<>();
        this.executor = Executors.newSingleThreadExecutor();
        this.processing = false;
        this.listener = listener;
    }

    private void processDataNative(short[] dataBlock) {
        // firstFrame is true only for the first block after startDetection.
        int heartRate = ScpAlgoTool.nativeHeartRate(dataBlock,firstFrame);
        if(firstFrame){
            firstFrame = false;
        }
        if(heartRate!=0){
            recentRates.add(heartRate);
            int count = recentRates.size();
            if(count>2){
                Collections.sort(recentRates,Integer::compareTo);
                // For rates 70, 90, 80: sorted 70, 80, 90, count/2 = 1 gives 80.
                heartRate = recentRates.get(count/2);
            }
            if(count>5){
                recentRates.removeFirst();
                // The list is sorted here, so this drops the lowest and highest, keeping four or
                // five entries.
                recentRates.removeLast();
            }
            if(listener !=null) listener.onResult(heartRate);
        }
    }

    public void appendSamples(short[] samples) {
        // frameBuffer holds 25600 samples, 25600 / 256 = 100, so 256-sample chunks queue a block
        // every 100 calls; longer chunks overrun the array.
        System.arraycopy(samples, 0, frameBuffer,
                samples.length * count, samples.length);
        count++;

        if (count == frameBuffer.length / 256) {
            synchronized (blockQueue) {
                blockQueue.add(frameBuffer.clone());
            }
            count = 0;
        }
    }

    public void startDetection() {
        firstFrame = true;
        processing = true;
        // Drops blocks left from an earlier run.
        this.blockQueue.clear();
        executor.submit(loopTask);
    }

    public void stopDetection() {
        // The loop ends after its current block; the executor itself stays alive.
        processing = false;
    }
}
