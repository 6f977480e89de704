/* Stand-in for the USB (UVC) camera device, which can't be had: its picture is an image file,
 * named by the system property camera.image (-Dcamera.image=/path/to/image.png) or set by the
 * caller with FakeUvcCamera.setImage(path). Without a readable file there is no camera picture. */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class FakeUvcCamera {
    private static String imagePath;

    private static String framePath;
    private static long frameModified;
    private static int frameWidth;
    private static int frameHeight;
    private static byte[] frame;

    private FakeUvcCamera() {
    }

    /** Sets the camera's image file; null goes back to the system property camera.image. */
    public static synchronized void setImage(String path) {
        imagePath = path;
    }

    /** The image file the camera shows, or null when none is set or the file is not there. */
    public static synchronized File getImage() {
        String path = imagePath != null ? imagePath : System.getProperty("camera.image");
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    /** The camera's image decoded, or null. */
    public static Bitmap getBitmap() {
        File image = getImage();
        return image != null ? BitmapFactory.decodeFile(image.getAbsolutePath()) : null;
    }

    /**
     * One frame: the image scaled to width x height, as NV21 (a Y plane, then V and U interleaved
     * for each 2x2 block). Null when there is no readable image.
     */
    public static synchronized byte[] getFrameNV21(int width, int height) {
        File image = getImage();
        if (image == null || width <= 0 || height <= 0) {
            return null;
        }
        if (frame != null && image.getAbsolutePath().equals(framePath)
                && image.lastModified() == frameModified && width == frameWidth && height == frameHeight) {
            return frame;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);
        int chromaWidth = (width + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int at = width * height + (y / 2) * 2 * chromaWidth + x;
                    nv21[at] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[at + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        framePath = image.getAbsolutePath();
        frameModified = image.lastModified();
        frameWidth = width;
        frameHeight = height;
        frame = nv21;
        return nv21;
    }
}
