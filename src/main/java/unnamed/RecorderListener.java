package unnamed;

/**
 * Events of one audio recording, from the stream, the WAV recorder and the library to the
 * examination flow.
 */
public interface RecorderListener {
    void onAudioRecordingStarted();

    /**
     * The stream stopped or skipped frames; the recording is being ended.
     */
    void onAudioDataDiscontinuityDetected();

    void onAudioProgress(int progress);

    /**
     * filePath is null when no WAV file was written.
     */
    void onAudioRecordingStopped(Boolean cancelledByHandler, String filePath);

    void onAudioError(Throwable cause);
}
