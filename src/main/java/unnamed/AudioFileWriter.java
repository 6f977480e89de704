/*
 * Opens a WAV output stream for a recording, taking the directory and file name from the namer for
 * the given date and keeping the file's absolute path.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public class AudioFileWriter {
    public AudioFileNamer namer;
    public String filePath;

    public AudioFileWriter(AudioFileNamer namer) {
        this.namer = namer;
    }

    /**
     * Returns null when the file cannot be opened. filePath is assigned before opening, so after a
     * failure getFilePath still reports the path that failed.
     */
    public OutputStream openOutputStream(Date date) {
        try {
            File file = new File(namer.getDirectory(date), namer.getFileName(date));
            filePath = file.getAbsolutePath();
            OutputStream out = new FileOutputStream(file);
            return new WavOutputStream(out);
        } catch (FileNotFoundException e) {
            Logs.debugLog.debug(e, TAG, "Error while accessing audio file");
            return null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public static final String TAG = "w1";
}
