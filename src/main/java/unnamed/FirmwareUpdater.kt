/*
 * Runs a bootloader firmware upload as a chain of command and response steps over one GATT
 * characteristic. Each command is written, a finished write triggers a read, and the response
 * reaches handleResponse, which checks the echoed command code and status and calls the PageWriter
 * for the next step. The order is an info request, then for each page a page select, data chunks
 * and a CRC flush, and finally an exit command whose answer completes the request.
 * pendingOperation records the last command sent and steers page retries.
 */
package unnamed

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import io.reactivex.subjects.PublishSubject
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Updates the firmware of the stethoscope by writing commands and firmware pages to the command characteristic.
 * Upload progress is reported through the progress subject.
 */

class FirmwareUpdater(gatt: BluetoothGatt,
                      private val firmware: ByteArray,
                      chunkSize: Int,
                      private val progressSubject : PublishSubject<AudioChunk>?,
                      callbacks: GattRequest.RequestListener2
) : GattRequest(gatt, callbacks), TimeoutTimer.TimeoutListener {

    companion object {
        private val TAG = FirmwareUpdater::class.simpleName!!

        // command codes; a response carries its command code plus 0x80
        private const val CMD_INFO: Byte = 1
        private const val CMD_PGSEL: Byte = 2
        private const val CMD_DATA: Byte = 3
        private const val CMD_PGFLUSH: Byte = 4
        private const val CMD_EXIT: Byte = 5
    }

    /**
     * Counts empty or unrecognised responses across the whole update; the empty-response branch
     * fails the update once 100 have been counted.
     */
    private var retryCount = 0
    private var deviceInfo: BootloaderHeader? = null
    private var pageWriter: PageWriter? = null
    /**
     * Command code of the last write; retryPage uses it to tell whether a flush was the
     * outstanding command.
     */
    private var pendingOperation: Byte = 0
    /**
     * Starting chunk size handed to the PageWriter; later halvings change only the PageWriter's
     * own chunkSize.
     */
    private var updaterChunkSize: Int = 16
    override fun getTimeoutMs(): Int = timeoutMillis

    private var watchdog : TimeoutTimer? = null
    init {
        // Every page and chunk offset is taken from the image, so an empty image is rejected when
        // the object is built.
        if (firmware.isEmpty()) {
            throw IllegalArgumentException("Firmware bytes must not be empty")
        }
        watchdog = null
        updaterChunkSize = chunkSize
    }

    /**
     * Starting the request sends only the info command; nothing else goes out until its response
     * arrives.
     */
    override fun execute() {
        resume()
    }

    override fun shouldRetry(): Boolean {
        return isBusy
    }

    /**
     * Called when a write to the command characteristic has finished
     */
    fun handleWriteResult(characteristic: BluetoothGattCharacteristic, success: Boolean) {
        if (characteristic.uuid != BleScanner.VENDOR_CHARACTERISTIC_0001) return
        watchdog?.schedule(1000)
        // Both branches read the same characteristic back so the command's response can be
        // collected; a failed write is only logged and nothing further is sent here.
        if (success) {
            if (pendingOperation == CMD_DATA) {
                // read the command response after a successful write
                readCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001)
            } else {
                readCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001)
            }
        } else {
            LogHub.btLogger.warn(TAG, "WRITE FAILED")
        }
    }

    override fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic, success: Boolean) {
        handleWriteResult(characteristic, success)
    }

    /**
     * Read device info / page size
     */
    fun requestDeviceStatus() {
        LogHub.btLogger.debug(TAG, "getDeviceStatus()")
        emitProgress(0, 0)
        val data = byteArrayOf(CMD_INFO)
        pendingOperation = CMD_INFO
        writeCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001, data)
        watchdog?.schedule(1000)
    }

    val timeoutMillis: Int
        get() = TimeUnit.HOURS.toMillis(2).toInt()

    fun resume() {
        requestDeviceStatus()
    }

    /**
     * Called when data from notification is available.
     */
    fun handleResponse(characteristic: BluetoothGattCharacteristic, success: Boolean) {
        if (characteristic.uuid != BleScanner.VENDOR_CHARACTERISTIC_0001) return
        // When DeviceCheck.check returns true the response is left unhandled.
        if (DeviceCheck.check(this)) return

        val data = characteristic.value
        // A response needs at least the command byte and the status byte.
        if (data.size > 1) {
            // The device echoes the command code plus 0x80: a first byte of 0x83 is the byte -125,
            // minus 128 gives -253, and toByte wraps that to 3, CMD_DATA.
            val operation = (data[0] - 0x80).toByte()
            val statusCode = data[1]
            if (operation == CMD_INFO) { // info response
                if (statusCode.toInt() == 0) {
                    System.arraycopy(data, 2, data, 0, data.size - 2) // shift array down for start of the info struct
                    deviceInfo = BootloaderHeader(data)
                    LogHub.btLogger.debug(TAG, "Stethoscope info:\n$deviceInfo")
                    // The page writer is created only once the header is known, since all offsets
                    // depend on its page size; later branches use pageWriter!! and rely on this
                    // having happened.
                    pageWriter = PageWriter(deviceInfo!!, updaterChunkSize)
                    pageWriter!!.start(firmware)
                } else {
                    LogHub.btLogger.error(TAG, "info error: $statusCode")
                    complete(false)
                }
            } else if (operation == CMD_EXIT) { // restart to new firmware response
                if (statusCode.toInt() == 0) {
                    complete(true)
                } else {
                    LogHub.btLogger.error(TAG, "reboot error: $statusCode")
                    complete(false)
                }
            } else if (operation == CMD_PGSEL) {// page selection response
                if (statusCode.toInt() != 0) {
                    LogHub.btLogger.error(TAG, "page select error: $statusCode")
                    complete(false)
                } else {
                    // Page accepted: its first chunk goes out, writePageHeader having already
                    // reset chunkSeq to 0.
                    pageWriter!!.writeChunk()
                }
            } else if (operation == CMD_DATA) {// data response
                // Status 10 halves the chunk size and restarts the page, e.g. 256 becomes 128.
                // The size stays at 16, the smallest that chunkSeqByte accepts.
                if (statusCode.toInt() == 10) {
                    if (pageWriter != null && pageWriter!!.chunkSize > 16) {
                        pageWriter!!.chunkSize = pageWriter!!.chunkSize / 2
                    }
                    LogHub.btLogger.warn(
                        TAG,
                        "Decreasing data chunk size to " + if (pageWriter != null) pageWriter!!.chunkSize else null
                    )
                    pageWriter?.retryPage()
                } else {  // issue asking to write next chunk
                    // Any status other than 10 advances: writeChunk sends the next chunk or, once
                    // the page is full or the image ends, the flush.
                    pageWriter?.writeChunk()
                }
            } else if (operation == CMD_PGFLUSH) {  // flush response
                if (statusCode.toInt() != 0) {
                    LogHub.btLogger.error(TAG, "data write error:$statusCode")
                    // A failed flush re-sends the page from its header; retryPage steps pageIndex
                    // back because pendingOperation is still CMD_PGFLUSH.
                    pageWriter!!.retryPage()
                } else {
                    pageWriter!!.writePageHeader()  // time to write the next page
                }
            } else {
                LogHub.btLogger.error(TAG, "Unknown operation code: $operation")
                // An unknown code restarts from the info request once the count already exceeds
                // 100, otherwise the current page is sent again.
                if (retryCount++ > 100) {
                    requestDeviceStatus()
                } else {
                    pageWriter!!.retryPage()
                }
            }
        } else {
            LogHub.btLogger.error(TAG, "Empty Command Interface response")
            // Up to 100 empty responses each re-send the current page, or nothing if no page
            // writer exists yet; the next one fails the update.
            if (retryCount < 100) {
                retryCount++
                pageWriter?.retryPage()
            } else {
                complete(false)
            }
        }
    }

    override fun onCharacteristicChanged(
        characteristic: BluetoothGattCharacteristic,
        success: Boolean
    ) {
        handleResponse(characteristic, success)
    }

    /**
     * Called when the watchdog timer expires.
     */
    override fun onTimeout() {
        LogHub.btLogger.warn(TAG, "Firmware watchdog timeout")
    }

    /**
     * Notifies interested parties of upload progress.
     * @param bytesWritten Index of last written byte
     * @param estimatedRemainingTime Estimated remaining time in miliseconds
     */
    fun emitProgress(bytesWritten: Int, estimatedRemainingTime: Long) {
        // The emitted AudioChunk is built from the image size, the offset reached and the time
        // estimate; nothing is emitted after the subject has completed.
        if (progressSubject != null && !progressSubject.hasComplete()) {
            progressSubject.onNext(AudioChunk(firmware.size, bytesWritten, estimatedRemainingTime))
        }
    }

    override fun complete(success: Boolean) {
        watchdog?.cancel()
        super.complete(success)
        // The subject gets one terminal event, onComplete on success and onError otherwise, unless
        // it has already completed.
        if (progressSubject != null && !progressSubject.hasComplete()) {
            if (success) {
                progressSubject.onComplete()
            } else {
                progressSubject.onError(Exception("GATT write failed"))
            }
        }
    }

    val isBusy: Boolean
        get() = false

    /**
     * Holds the position in the image, as page index and chunk sequence, plus the current chunk
     * size, and builds each page select, data and flush command.
     */
    private inner class PageWriter(private val deviceInfo: BootloaderHeader, chunkSize: Int) {
        private var firmware: ByteArray? = null
        private var pageIndex = 0
        private var startTimeMs: Long = 0
        private var chunkSeq = 0
        var chunkSize: Int

        /**
         * Starts firmware upload
         */
        fun start(firmware: ByteArray) {
            this.firmware = firmware
            pageIndex = 0
            chunkSeq = 0
            writePageHeader()
            startTimeMs = System.currentTimeMillis()
        }

        /**
         * Scales elapsed time by the unsent share: 100,000 bytes with 25,000 sent after 10,000 ms
         * gives 75,000 × 10,000 / 25,000 = 30,000 ms. Returns 0 before anything is sent, which
         * avoids dividing by zero.
         */
        fun estimateRemaining(firmwareBytesSent: Int): Long {
            val sinceStart = System.currentTimeMillis() - startTimeMs
            return if (firmwareBytesSent == 0) 0 else (this@FirmwareUpdater.firmware.size - firmwareBytesSent).toLong() * sinceStart / firmwareBytesSent
        }

        /**
         * Adds the chunk's sequence number to a base value chosen by chunk size; any size outside
         * the table throws.
         */
        private fun chunkSeqByte(): Byte {
            val size: Int
            size = when (chunkSize) {
                16 -> 0x00
                32 -> 0x80
                64 -> 0xC0
                128 -> 0xE0
                256 -> 0xF0
                512 -> 0xF8
                1024 -> 0xFC
                2048 -> 0xFE
                else -> throw Exception("Undefined updaterChunkSize for $chunkSize")
            }
            if (chunkSeq * chunkSize > deviceInfo.pageSize) {
                throw Exception("Invalid currentSeq ($chunkSeq) for updaterChunkSize ($chunkSize)")
            }
            return (size + chunkSeq).toByte()
        }

        /**
         * Progress next chunk of data
         */
        fun writeChunk() {
            // A chunk is sent while the page has room and the chunk starts inside the image. With
            // 1024-byte pages, 256-byte chunks and a 2,500-byte image, page 2 sends chunks at 2048
            // and 2304; 2560 is past the end, so the page is flushed.
            if (chunkSeq < deviceInfo.pageSize / chunkSize && pageIndex * deviceInfo.pageSize + chunkSize * chunkSeq< firmware!!.size) {
                val idxStart = pageIndex * deviceInfo.pageSize + chunkSize * chunkSeq
                LogHub.btLogger.debug(TAG, "Page=$pageIndex chunk=$chunkSeq updaterChunkSize=$chunkSize idxStart=$idxStart firmwareBytes=${this@FirmwareUpdater.firmware.size}")
                emitProgress(idxStart, estimateRemaining(idxStart))
                val data = ByteArray(2 + chunkSize)
                // A last chunk copies only the remaining bytes, 196 of 256 at offset 2304 in that
                // example, and the rest of the buffer stays zero.
                System.arraycopy(
                    firmware!!,
                    idxStart,
                    data,
                    2,
                    min(chunkSize, firmware!!.size - idxStart)
                )
                data[0] = CMD_DATA
                // The sequence byte is built before nextChunk, so it carries this chunk's own
                // number.
                data[1] = chunkSeqByte()
                nextChunk()
                pendingOperation = CMD_DATA
                writeCharacteristic(
                    BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001, data)
            } else {
                flushPage()
            }
        }

        /**
         * Write info about next page
         */
        fun writePageHeader() {
            // Once the page start lies past the firmware end, the whole image is sent: the
            // bootloader is told to start the new firmware, and its answer completes the update.
            if (pageIndex * deviceInfo.pageSize >= firmware!!.size) {
                pendingOperation = CMD_EXIT
                writeCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001, byteArrayOf(CMD_EXIT))
                return
            }
            LogHub.btLogger.debug(TAG, "Page: $pageIndex")
            // Resetting here makes both a first selection and a retry start the page at chunk 0.
            chunkSeq = 0
            val data = byteArrayOf(CMD_PGSEL, 0x00, 0x00, 0x00, 0x00)
            val address = pageIndex * deviceInfo.pageSize + deviceInfo.baseAddress.toInt()
            // ByteBuffer writes big-endian, and the copy below reverses it: address 0x00012000
            // becomes the command bytes 02 00 20 01 00. The CRC in flushPage is reversed the same
            // way.
            val addr = ByteBuffer.allocate(4).putInt(address).array()
            data[4] = addr[0]
            data[3] = addr[1]
            data[2] = addr[2]
            data[1] = addr[3]
            pendingOperation = CMD_PGSEL
            writeCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001, data)
        }

        fun nextChunk() {
            chunkSeq++
        }

        fun retryPage() {
            // Once a flush is sent, flushPage has already advanced pageIndex, so stepping back one
            // re-selects the page whose flush was just sent.
            if (pendingOperation == CMD_PGFLUSH && pageIndex > 0) pageIndex--
            writePageHeader()
        }

        /**
         * Called after last chunk of a page
         */
        fun flushPage() {
            LogHub.btLogger.debug(TAG, "Page flush")
            // The CRC always covers a full page: a short last page is zero-padded, e.g. 452 image
            // bytes at page 2 in the example above, followed by 572 zeros.
            val pageBuffer = ByteArray(deviceInfo.pageSize)
            Arrays.fill(pageBuffer, 0.toByte())
            val pageStart = deviceInfo.pageSize * pageIndex
            var pageLength = deviceInfo.pageSize
            if (deviceInfo.pageSize * (pageIndex + 1) > firmware!!.size) {
                pageLength = firmware!!.size - pageStart
            }
            System.arraycopy(firmware!!, pageStart, pageBuffer, 0, pageLength)
            val crcCalculator = Crc32Calculator()
            val crcValue = crcCalculator.calculate(pageBuffer)
            LogHub.btLogger.debug(TAG, "CRC=" + Integer.toHexString(crcValue))
            val crc = ByteBuffer.allocate(4).putInt(crcValue).array()
            val data = byteArrayOf(CMD_PGFLUSH, 0x00, 0x00, 0x00, 0x00)
            data[4] = crc[0]
            data[3] = crc[1]
            data[2] = crc[2]
            data[1] = crc[3]
            pendingOperation = CMD_PGFLUSH

            writeCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001, data)
            // pageIndex advances as soon as the flush is queued, so a good flush response selects
            // the next page and retryPage must step back to repeat this one.
            pageIndex++
        }

        private val TAG = PageWriter::class.simpleName!!

        init {
            this.chunkSize = chunkSize
        }
    }
}
