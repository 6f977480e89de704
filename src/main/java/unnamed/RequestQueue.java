/*
 * Runs GATT requests one at a time. The head of requestQueue is the running request, and it stays
 * in the list until finishRequest removes it. GATT callbacks are forwarded to currentRequest,
 * whose complete() calls back onRequestComplete, and finishRequest then starts the next head. A
 * TimeoutTimer armed for each request forces the same advance if no result arrives within
 * getTimeoutMs().
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestQueue implements TimeoutTimer.TimeoutListener, GattRequest.RequestListener2 {
    public static final String TAG = "i0";
    public final List<GattRequest> requestQueue = Collections.synchronizedList(new ArrayList<GattRequest>());
    public GattRequest currentRequest;
    public TimeoutTimer timeoutWatchdog = new TimeoutTimer(this);


    public synchronized void onDescriptorWrite(BluetoothGattDescriptor descriptor, boolean success) {
        if (currentRequest != null) currentRequest.onDescriptorWrite(descriptor, success);
    }

    public synchronized void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean success) {
        if (currentRequest != null) currentRequest.onCharacteristicWrite(characteristic, success);
    }

    public synchronized void onReliableWriteCompleted(BluetoothGattCharacteristic characteristic, boolean success) {
        if (currentRequest != null) currentRequest.onReliableWriteCompleted(characteristic, success);
    }

    public synchronized void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, boolean success) {
        if (currentRequest != null) currentRequest.onCharacteristicChanged(characteristic, success);
    }

    /**
     * Cancels the timer and empties the list but leaves currentRequest set, so callbacks still
     * reach it. The next enqueue sees size 1 and starts at once.
     */
    public synchronized void clear() {
        timeoutWatchdog.cancel();
        requestQueue.clear();
    }

    /**
     * Only the call that brings the list to size 1 starts work. Example: enqueue A on an empty
     * queue runs A and arms 3000 ms; enqueue B then waits at index 1 until A is removed.
     */
    public synchronized void enqueue(GattRequest request) {
        requestQueue.add(request);

        if (requestQueue.size() == 1) {
            startNext(true);
        }
    }

    /**
     * Exact class comparison, so a subclass instance does not match its parent's Class.
     */
    public final synchronized boolean isCurrentOfType(Class<?> clazz) {
        return currentRequest != null && currentRequest.getClass() == clazz;
    }


    public synchronized void completeIfCurrent(Class<?> clazz) {
        if (isCurrentOfType(clazz)) {
            finishRequest(false, true);
        }
    }

    /**
     * Not synchronized itself; the callers here hold the lock. An empty list sets currentRequest
     * to null, which also stops callback forwarding.
     */
    public final void startNext(boolean scheduleTimeout) {
        if (requestQueue.isEmpty()) {
            currentRequest = null;
            return;
        }

        currentRequest = requestQueue.get(0);
        currentRequest.execute();

        if (scheduleTimeout) {
            timeoutWatchdog.schedule(currentRequest.getTimeoutMs());
        }
    }

    /**
     * A failure without force re-executes the head when shouldRetry is true or nothing is current;
     * the running timer is neither cancelled nor re-armed. Every other case cancels the timer,
     * drops the head and starts the next one, so with the default shouldRetry a failed request is
     * discarded just like a successful one.
     */
    public final synchronized void finishRequest(boolean result, boolean force) {
        if (!result && !force && (currentRequest == null || currentRequest.shouldRetry())) {
            startNext(false);
            return;
        }

        timeoutWatchdog.cancel();

        if (!requestQueue.isEmpty()) {
            requestQueue.remove(0);
        }

        startNext(true);
    }

    @Override
    public void onRequestComplete(boolean result) {
        finishRequest(result, false);
    }

    /**
     * Relies on List.contains and GattRequest's inherited equals, so only the same object counts
     * as already pending.
     */
    @Override
    public boolean canEnqueue(GattRequest request) {
        return currentRequest != request && !requestQueue.contains(request);
    }

    /**
     * Forced finish: the head is removed even if shouldRetry would allow a retry.
     */
    @Override
    public synchronized void onTimeout() {
        Logger.instance.warn(TAG, "Max time to process request " + currentRequest.toString() + " exceeded, forcing next request.");
        finishRequest(false, true);
    }
}
