/* Stand-in for the UVC camera library (com.serenegiant, not served by Maven Central): receives
 * camera frames. */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
