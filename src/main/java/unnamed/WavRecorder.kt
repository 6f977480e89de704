/*
 * Collects decoded PCM chunks in one fixed in-memory buffer and, once enough audio has arrived to
 * cover the elapsed recording time, writes them to a WAV file on a background thread.
 * onAudioRecordingStarted resets the counters, storeDataChunk appends chunks and keeps the latest
 * format, and onWaitingForAudioData sets a target byte count. Once that target is reached,
 * writeWavFile starts a thread that writes the buffer and then calls stopRecording, which closes
 * the stream and sends onFinished once. The writer thread locks this instance, the same monitor
 * the synchronized methods use.
 */
package unnamed

import com.torlarel.lib.mdct.DecodedMetadata
import java.io.IOException
import java.io.OutputStream
import java.util.Date

internal class WavRecorder(private val audioDataCallbacks: AudioDataCallbacks, formatProvider: AudioFileNamer) : RecorderListener {
    private val wavWriter: AudioFileWriter = AudioFileWriter(formatProvider)
    /**
     * Fixed capacity: at the default 12000 Hz, mono, 16-bit (24000 bytes per second) it holds 260
     * seconds of audio.
     */
    private val dataBuffer: ByteArray = ByteArray(6240000)
    private var outputStream: OutputStream? = null
    private var fileWriterThread: Thread? = null
    private var recordingStartTime: Date? = null
    /**
     * Zero means no target is set, and reportProgress then counts progress as 100.
     */
    private var requiredDataLength: Int = 0
    private var waitingForData: Boolean = false
    private var dataLength: Int = 0
    /**
     * Baseline percent from the first progress report, used to rescale later reports so they start
     * near 0.
     */
    private var firstProgress: Int = 0
    private var lastProgress: Int = 0
    private var wavWritten: Boolean = false
    /**
     * Makes sure onFinished fires only once per recording.
     */
    private var finished: Boolean = false

    /**
     * These defaults are overwritten by the metadata of each stored chunk.
     */
    private var sampleRate: Int = 12000
    private var bitsPerSample: Int = 16
    private var channelCount: Int = 1

    fun onWaitingForAudioData() {
        if (recordingStartTime == null) {
            throw IllegalStateException("onAudioRecordingStarted not called before onWaitingForAudioData")
        }

        val now: Date = Date()
        val recordingTimeMs: Long = now.time - recordingStartTime!!.time
        // Whole seconds of recorded data, converted to milliseconds
        val recordedDataTimeMs: Int = dataLength / (bitsPerSample / 8) /*bytes/sample*/ / channelCount / sampleRate * 1000
        // The gap between wall-clock time and buffered audio, plus a 200 ms margin. For example,
        // 5300 ms elapsed with 96000 bytes at 12000 Hz mono 16-bit gives 4000 ms recorded, so 1500
        // ms is missing.
        val missingTimeMs: Long = recordingTimeMs - recordedDataTimeMs + 200

        // The bytes-per-millisecond factor is truncated by integer division before it is
        // multiplied. In the example it is 24, so the target is 96000 + 24 × 1500 = 132000 bytes.
        requiredDataLength = (dataLength + sampleRate * channelCount * (bitsPerSample / 8) /*bytes/sample*/ / 1000 * missingTimeMs).toInt()
        waitingForData = true
        Logger.writer.debug(TAG, "Waiting for audio data: recordingTimeMs=$recordingTimeMs, recordedDataTimeMs=$recordedDataTimeMs, missingTimeMs=$missingTimeMs, dataLength=$dataLength, requiredDataLength=$requiredDataLength")
    }

    @Synchronized
    fun writeWavFile() {
        Logger.writer.debug(TAG, "Writing WAV data to file")
        // Only one writer thread may exist at a time, and joinWriterThread is the only place that
        // clears it.
        if (fileWriterThread != null) {
            Logger.writer.warn(TAG, "fileWriterThread already exists, skipping WAV write")
            return
        }
        // The thread writes with the format captured here, even if later chunks change the fields.
        val rate: Int = sampleRate
        val bits: Int = bitsPerSample
        val channels: Int = channelCount
        fileWriterThread = Thread(
          object : Runnable {
            override fun run() {
                // When this is started from storeDataChunk, the thread blocks until that
                // synchronized call returns.
                synchronized(this@WavRecorder) {
                wavWritten = false
                outputStream = wavWriter.openOutputStream(Date())
                if (outputStream == null) {
                    Logger.writer.error(TAG, "Could not save wav - file access failed")
                    stopRecording()
                    return
                }
                (outputStream as WavOutputStream).setFormat(object : WavOutputStream.WavFormat {
                    override fun getBitsPerSample(): Int {
                        return bits
                    }

                    override fun getSampleRate(): Int {
                        return rate
                    }

                    override fun getChannelCount(): Int {
                        return channels
                    }
                })
                try {
                    if (dataLength > 0) {
                        outputStream?.write(dataBuffer, 0, dataLength)
                    }
                    wavWritten = true
                    Logger.writer.debug(TAG, "Stored total bytes received: $dataLength in WAV file")
                } catch (e: Exception) {
                    Logger.writer.debug(e, TAG, "Error while saving WAV file")
                } finally {
                    // Runs on the writer thread itself, so joinWriterThread skips the join and
                    // only clears the reference.
                    stopRecording()
                }
                }
            }
        },
          WavRecorder::class.java.simpleName
        )
        fileWriterThread!!.start()
    }

    override fun onAudioDataDiscontinuityDetected() {
        stopRecording()
    }

    @Synchronized
    fun stopRecording() {
        try {
            try {
                if (outputStream != null) {
                    outputStream!!.close()
                    outputStream = null
                }
                if (fileWriterThread != null) {
                    joinWriterThread()
                }
            } catch (e1: IOException) {
                Logger.writer.error(TAG, "Error while closing WAV file")
            }
        } finally {
            // Outcomes: a written WAV reports its path with noFile false, and an unwritten one
            // reports noFile true. If the callback throws, it is called again with false and null.
            if (!finished) try {
                finished = true
                if (wavWritten) {
                    audioDataCallbacks.onFinished(false, wavWriter.getFilePath())
                } else {
                    audioDataCallbacks.onFinished(true, null)
                }
            } catch (e: Exception) {
                audioDataCallbacks.onFinished(false, null)
            }
        }
    }

    private fun joinWriterThread() {
        try {
            // A thread waiting on itself cannot see itself end. Other callers wait at most 500 ms
            // for the writer.
            if (fileWriterThread !== Thread.currentThread()) {
                fileWriterThread?.join(500)
            }
        } catch (e: InterruptedException) {
            Logger.writer.error(e, TAG, "Error while joining file writer thread")
        }
        fileWriterThread = null
    }

    @Synchronized
    fun reportProgress() {
        if (finished) {
            return
        }
        // For example, 120000 of 132000 required bytes gives 90.
        var progress: Int = if (requiredDataLength > 0)
            (100.0 * dataLength.toDouble() / requiredDataLength.toDouble()).toInt()
        else
            100
        // A first report of 0 leaves the baseline unset, so the next call sets it again.
        if (firstProgress == 0) {
            firstProgress = progress
        }
        val total: Double = (100 - firstProgress).toDouble()
        // With a baseline of 60 and progress of 90, this gives 100 × 30 / 40 = 75.
        progress = if (total != 0.0) (100 * (progress - firstProgress) / total).toInt() else progress
        // Only a changed value is sent, so repeated chunks with the same percent stay silent.
        if (lastProgress != progress) {
            audioDataCallbacks.onProgress(progress)
            lastProgress = progress
        }
    }

    override fun onAudioRecordingStopped(wavSaved: Boolean?, message: String?) {
        notifyFinished(wavSaved, message)
    }

    private fun notifyFinished(wavSaved: Boolean?, message: String?) {
    }

    @Synchronized
    fun storeDataChunk(metadataInfo: DecodedMetadata, buffer: ByteArray) {
        try {
            sampleRate = metadataInfo.samplingRate
            bitsPerSample = metadataInfo.bitsPerSample
            channelCount = metadataInfo.channelCount

            // Because of >=, a chunk that would exactly fill the buffer is also rejected. The
            // chunk is dropped, but recording goes on.
            if (dataLength + buffer.size >= dataBuffer.size) {
                Logger.writer.warn(TAG, "Cannot store data chunk, no more place")
                return
            }
            System.arraycopy(buffer, 0, dataBuffer, dataLength, buffer.size)
            dataLength += buffer.size
            if (waitingForData) {
                // Reaching the target reports 100 directly and starts the write without rescaling.
                if (dataLength >= requiredDataLength) {
                    waitingForData = false
                    audioDataCallbacks.onProgress(100)
                    writeWavFile()
                } else {
                    reportProgress()
                    // Otherwise the write still starts if the rescaled progress has reached 100.
                    if (lastProgress >= 100) {
                        waitingForData = false
                        writeWavFile()
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, so the chunk that failed is not stored.
            Logger.writer.debug(e, TAG, "Error while storing data chunk")
        }
    }

    override fun onAudioProgress(progress: Int) {
    }

    @Synchronized
    override fun onAudioRecordingStarted() {
        recordingStartTime = Date()
        dataLength = 0
        waitingForData = false
        requiredDataLength = 0
        firstProgress = 0
        lastProgress = 0
        finished = false
    }

    override fun onAudioError(error: Throwable) {
        // Any audio error ends the recording and sends onFinished through stopRecording.
        stopRecording()
    }

    companion object {
        private val TAG: String = WavRecorder::class.java.simpleName
    }


    interface AudioDataCallbacks {
        fun onProgress(progress: Int)
        /**
         * noFile is true only when no WAV data was written.
         */
        fun onFinished(noFile: Boolean, filePath: String?)
    }
}
