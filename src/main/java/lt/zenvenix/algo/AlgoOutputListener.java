/*
 * Receives blocks of 16-bit samples produced by the algorithm stream.
 */
package lt.zenvenix.algo;

public interface AlgoOutputListener {
    void onOutput(short[] buffer);
}
