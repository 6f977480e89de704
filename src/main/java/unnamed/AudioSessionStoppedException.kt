package unnamed

/**
 * The audio stream ended before the recording did; listeners hear it as a cancellation.
 */
open class AudioSessionStoppedException(message: String? = null) : Exception(message)

/**
 * The decoder found a gap in the audio frames, which stops the audio session.
 */
class DiscontinuityException : AudioSessionStoppedException("Audio data discontinuity detected")
