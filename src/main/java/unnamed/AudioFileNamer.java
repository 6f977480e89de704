/*
 * Chooses where an audio recording goes: a directory and a file name for each timestamp.
 */
package unnamed;

import java.io.File;
import java.util.Date;

public interface AudioFileNamer {
    File getDirectory(Date time);

    String getFileName(Date time);
}
