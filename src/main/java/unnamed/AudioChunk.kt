package unnamed

/**
 * Progress of a firmware upload to the bootloader: the image size, the bytes sent so far and the
 * estimated time left.
 */
data class AudioChunk(val total: Int, val sent: Int, val remainingMs: Long) {
    fun totalBytes(): Int = total

    fun sentBytes(): Int = sent
}
