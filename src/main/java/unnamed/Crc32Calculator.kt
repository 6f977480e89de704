package unnamed

import java.util.zip.CRC32

/**
 * CRC-32 (the zip/Ethernet polynomial) of a firmware page, as sent with the page flush.
 */
class Crc32Calculator {
    fun calculate(data: ByteArray): Int {
        val crc = CRC32()
        crc.update(data)
        return crc.value.toInt()
    }
}
