/*
 * Pairs decoded left-channel and right-channel frames into stereo chunks and passes them to the
 * storeSamples callback. A channel is emitted alone when no partner arrives in the expected order.
 * pushFrame() takes frames one at a time. Every emission goes through emitSamples(), which drops
 * the very first one.
 */
package unnamed

import com.torlarel.lib.mdct.DecodedMetadata

class StereoFrameBuffer(private val storeSamples: (
    leftSamples: ShortArray?,
    rightSamples: ShortArray?,
    metadata: DecodedMetadata
) -> Unit) {

    private var leftFrame: MdctDecoder.DecodedFrame? = null
    private var rightFrame: MdctDecoder.DecodedFrame? = null

    /**
     * Becomes true after the first emission is discarded. For example, frames L, R, L, R produce
     * one callback with the second pair only.
     */
    private var skippedFirst = false

    fun pushFrame(newFrame: MdctDecoder.DecodedFrame) {
        // Channel 0 counts as left; any other channel number counts as right.
        val side = if (newFrame.metadata.channel == 0) Side.LEFT else Side.RIGHT
        if (side == Side.LEFT) {
            // A second left frame before any right frame leaves the held left frame without a
            // partner. Those samples go out tagged with the new frame's metadata, not their own.
            leftFrame?.let {
                // emit any previous left samples on their own
                emitSamples(it.samples, null, newFrame.metadata, storeSamples)
            }
            leftFrame = newFrame
        } else if (side == Side.RIGHT) {
            if (leftFrame == null && rightFrame != null) {
                // emit the previous right samples and keep the new ones
                emitSamples(null, rightFrame!!.samples, newFrame.metadata, storeSamples)
                rightFrame = newFrame
            } else if (leftFrame == null && rightFrame == null) {
                // emit single right samples
                emitSamples(null, newFrame.samples, newFrame.metadata, storeSamples)
            } else { // leftFrame != null
                // A left frame is waiting, so this right frame completes the pair, which is
                // emitted just below.
                rightFrame = newFrame
            }
        }

        // if we have both left and right samples, emit them
        if (leftFrame != null && rightFrame != null) {
            // The metadata sent is the newest frame's, which is the right frame here. Clearing
            // both slots makes the next left frame start a new pair.
            emitSamples(leftFrame!!.samples, rightFrame!!.samples, newFrame.metadata, storeSamples)
            leftFrame = null
            rightFrame = null
        }
    }

    private fun emitSamples(
        leftSamples: ShortArray?,
        rightSamples: ShortArray?,
        metadata: DecodedMetadata,
        function: (leftSamples: ShortArray?, rightSamples: ShortArray?, metadata: DecodedMetadata) -> Unit
    ) {
        if (skippedFirst) {
            function(leftSamples, rightSamples, metadata)
        } else {
            skippedFirst = true
        }
    }
}
