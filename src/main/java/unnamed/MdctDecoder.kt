/*
 * Turns a byte stream of MDCT-coded frames into interleaved 16-bit little-endian PCM, which it
 * hands to a callback. decode walks the input and asks the native processor to decode one frame at
 * each offset. It publishes each accepted frame to a subject, whose subscriber pushes the frame
 * into a StereoFrameBuffer. That buffer calls storeSamples, which packs one or both channels into
 * bytes. Once any right-channel frame appears, every later frame is packed as stereo.
 */
package unnamed

import com.torlarel.lib.AudioProcessorJni
import com.torlarel.lib.mdct.DecodedMetadata
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlin.experimental.and

class MdctDecoder(private val callback: DecodeCallback, stereo: Boolean = false) {
  val audioProcessor by lazy { AudioProcessorJni() }

  private var dataParserSubject: PublishSubject<DecodedFrame> = SubjectUtils.renewSubject(PublishSubject.create<DecodedFrame>())

  interface DecodeCallback {
    fun onPcmData(metadata: DecodedMetadata, data: ByteArray)
    fun onError(e: Exception)
  }

  // Once a right-channel frame has been seen, output stays stereo.
  private var forceStereo: Boolean

  init {
    this.audioProcessor.init()
    forceStereo = false
    val stereoFrameBuffer = StereoFrameBuffer(this::storeSamples)
    // Trampoline keeps the frame handling on the thread calling decode. An exception from
    // pushFrame is logged and reported to the callback, and later frames are still delivered.
    dataParserSubject
      .subscribeOn(Schedulers.trampoline())
      .observeOn(Schedulers.trampoline())
      .subscribeBy(
        onError = { e -> Logger.errors.log(e, MdctDecoder.TAG, "Error while decoding MDCT frame") },
        onNext = {
          try {
            stereoFrameBuffer.pushFrame(it)
          } catch (e: Exception) {
            Logger.errors.log(e, MdctDecoder.TAG, "Error while decoding MDCT frame")
            callback.onError(e)
          }
        }
      )
  }

  data class DecodedFrame(val metadata: DecodedMetadata, val samples: ShortArray)

  fun decode(rawData: ByteArray) {
    try {
      var offset = 0
      val length = rawData.size
      var frameNo = -1
      // rc is the number of bytes consumed. A positive rc means a frame was decoded, a negative rc
      // means abs(rc) bytes were skipped with nothing emitted, and zero stops decoding with an
      // error.
      while (length - offset > 0) {
        // Each frame gets a fresh 256-sample buffer (16 by 16), because the DecodedFrame keeps a
        // reference to this array rather than a copy.
        val pcmDataSlice = ShortArray(blockWidth * blockHeight)
        val dmd = DecodedMetadata()
        val rc = audioProcessor.decodeMdcte(rawData, offset, pcmDataSlice, dmd)

        if (rc == 0) {
          callback.onError(Exception("Unable to decompress data, rc=0"))
          return
        }
        if (rc > 0) {
          // frameNo starts at -1, so the first decoded frame counts whatever its channel, and
          // after that only left-channel frames advance it.
          if (dmd.channel == 0) {
            ++frameNo
          } else if (frameNo < 0) {
            ++frameNo
          }

          if (frameNo >= 0) {
            if (dmd.channel == 1) {
              forceStereo = true
            }
            dmd.channelCount = if (forceStereo) 2 else 1
            // A frame flagged as discontinuous is reported to the callback and dropped rather than
            // forwarded.
            if (dmd.discontinuityDetected) {
              callback.onError(DiscontinuityException())
            } else {
              dataParserSubject.onNext(DecodedFrame(dmd, pcmDataSlice))
            }
          }
        }
        offset += Math.abs(rc)
        if (length < offset) {
          callback.onError(Exception("MDCT input size < offset"))
          return
        }
      }
    } catch (e: Exception) {
      Logger.errors.log(e, TAG, "Error while decoding audio")
      callback.onError(e)
    }
  }

  private fun storeSamples(leftSamples: ShortArray?, rightSamples: ShortArray?, dmd: DecodedMetadata) {
    if (dmd.channelCount == 1) {
      if (leftSamples == null) {
        Logger.debug.log(MdctDecoder.TAG, "Left samples are null")
        return
      }
      val totalSize = leftSamples.size
      // Two bytes are written per sample, low byte first, so 256 mono samples at 16 bits give 512
      // bytes.
      val data = ByteArray(dmd.channelCount * totalSize * (dmd.bitsPerSample / 8))
      var cursor = 0
      (0 until totalSize).forEach { i ->
        val sample = leftSamples[i]
        data[cursor++] = (sample and 0x00FF).toByte()
        data[cursor++] = (sample shr 8 and 0x00FF).toByte()
      }
      callback.onPcmData(dmd, data)
    } else {
      // A missing channel is filled with zeros, so a lone left frame of 256 samples still gives
      // 1024 bytes of stereo output with a silent right side.
      val leftSamplesOrSilence = leftSamples ?: silence
      val rightSamplesOrSilence = rightSamples ?: silence
      val totalSize = leftSamplesOrSilence.size
      val data = ByteArray(dmd.channelCount * totalSize * (dmd.bitsPerSample / 8))
      var cursor = 0
      (0 until totalSize).forEach { i ->
        val leftSample = leftSamplesOrSilence[i]
        data[cursor++] = (leftSample and 0x00FF).toByte()
        data[cursor++] = (leftSample ushr 8 and 0x00FF).toByte()

        val rightSample = rightSamplesOrSilence[i]
        data[cursor++] = (rightSample and 0x00FF).toByte()
        data[cursor++] = (rightSample ushr 8 and 0x00FF).toByte()
      }
      callback.onPcmData(dmd, data)
    }
  }

  /**
   * Lets a Short be shifted by a Byte literal, as in sample shr 8, by widening it to Int and
   * narrowing the result back to Short.
   */
  infix fun Short.shr(bits: Byte): Short = (this.toInt() shr bits.toInt()).toShort()

  infix fun Short.ushr(bits: Byte): Short = (this.toInt() ushr bits.toInt()).toShort()

  companion object {
    var blockWidth = 0x10
    var blockHeight = 0x10
    // Sized once from blockWidth and blockHeight when the companion object is initialized.
    private val silence: ShortArray = ShortArray(blockWidth * blockHeight)

    val TAG: String = MdctDecoder::class.simpleName!!
  }


}
