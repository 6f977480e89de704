/*
 * Callback contract for delivering preview frames as byte buffers, or error codes.
 */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IPreviewCallback {
    void onError(int error);

    void onFrame(ByteBuffer frame);
}
