/*
 * Converts, resizes, crops, mirrors, rotates and JPEG-encodes Android bitmaps, and builds a bitmap
 * from a camera preview frame. resizeAndcrop chains resizeBitmap and crop to fill an exact size.
 * decodeByteArray reads the preview size from the camera parameters and passes the frame bytes
 * through decodeYUV420 into an ARGB pixel array. The methods share no state.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
     * ARGB_8888 bitmap, sized from its bounds or, when the bounds are empty, from its intrinsic
     * size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = 500;
        int height = 500;
       if (!drawable.getBounds().isEmpty()){
    	   width = drawable.getBounds().width();
       }else{
    	   width = drawable.getIntrinsicWidth();
       }

       if (!drawable.getBounds().isEmpty()){
    	   height = drawable.getBounds().height();
       }else{
    	   height = drawable.getIntrinsicHeight();
       }

        // Intrinsic sizes can be -1 for drawables with no natural size, so a non-positive
        // dimension falls back to 1.
        Bitmap bitmap = Bitmap.createBitmap((width > 0) ? width: 1, (height > 0) ? height: 1,
                Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel

        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's bounds to fill the canvas, and the caller's drawable
        // keeps those bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
    
    public static Bitmap flipBitmap(Bitmap src) {
        Matrix m = new Matrix();
        // Scaling x by -1 around the centre mirrors the image left to right without shifting it.
        m.postScale(-1, 1, src.getWidth() / 2, src.getHeight() / 2);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true );
    }

    /**
     * Scales by the larger of the two ratios so the result covers the target in both directions,
     * then centre-crops the overflow. Example: 400x300 to 200x200 gives xScale 0.5 and yScale
     * about 0.667, so the image is scaled to 267x200 and cropped from x 33, y 0.
     */
    public static Bitmap resizeAndcrop(Bitmap bitmap, int width, int height) {

        if (bitmap.getHeight() != height || bitmap.getWidth() != width) {

            float xScale = (float) width / bitmap.getWidth();
            float yScale = (float) height / bitmap.getHeight();

            if (xScale > yScale) {
                bitmap = resizeBitmap(bitmap, width, Math.round(xScale * bitmap.getHeight()));
            } else {
                bitmap = resizeBitmap(bitmap, Math.round(yScale * bitmap.getWidth()), height);
            }

            bitmap = crop(bitmap, width, height);
        }

        return bitmap;
    }

    public static Bitmap crop(Bitmap bitmap, int width, int height) {

        // The offsets centre the window. Width and height must not exceed the bitmap's size, or
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - width / 2, bitmap.getHeight() / 2 - height / 2, width, height);
    }
    
    /**
     * The side is max_len clamped to the smaller dimension. The square is centred horizontally,
     * but its top offset is a quarter of the spare height: 640x480 with max_len 300 gives side
     * 300, x 170 and y 45.
     */
    public static Bitmap cropToSquare(final Bitmap bitmap,int max_len) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        int crop_len = max_len;
        if(crop_len>height)
          crop_len = height;
        if(crop_len>width)
          crop_len = width;
        
        return Bitmap.createBitmap(bitmap,
                (width-crop_len)/2, (height-crop_len)/4,
                crop_len, crop_len);
    }
    
    public static Bitmap rotateBitmap(Bitmap origBitmap, int rotate) {

        Matrix m = new Matrix();
        m.postRotate(rotate);

        // The rotation is in degrees. Because the matrix is applied, the output is sized to the
        // rotated bounds, so 90 swaps width and height.
        return Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), m, true);
    }
    
    public static String compress(Bitmap bitmap, int quality) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Quality is the JPEG 0-100 setting, and NO_WRAP keeps the Base64 text on a single line.
    	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    	byte[] array = baos.toByteArray();    	
    	return (Base64.encodeToString(array,Base64.NO_WRAP));	
    }
    
    public static Bitmap decodeByteArray(byte[] data, Camera.Parameters params  ){
    	// Width and height come from the current preview size, so data must be a frame of exactly
    	// that size.
    	int width =  params.getPreviewSize().width;
    	int height =  params.getPreviewSize().height;
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	int[] pixels = new int[data.length];
    	decodeYUV420(pixels, data, width, height);
    	Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	
    	return bitmap; 
    }
    
    /**
     * Reads width*height luma bytes followed by interleaved V/U byte pairs, with one pair per 2x2
     * pixel block. Row j uses chroma row j>>1, and a new pair is read only on even columns, so
     * each two neighbouring pixels share it.
     */
    private static void decodeYUV420(int[] rgba, byte[] yuv420, int width, int height) {
        final int frameSize = width * height;
        int yp = 0;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv420[yp])) - 16;
                if (y < 0) y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & yuv420[uvp++]) - 128;
                    u = (0xff & yuv420[uvp++]) - 128;
                }
    
                // The arithmetic is fixed-point with a scale of 1024. Clamping to 262143 (2^18-1)
                // keeps each channel within 8 bits once that scale is removed.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
    
                if (r < 0) r = 0; else if (r > 262143) r = 262143;
                if (g < 0) g = 0; else if (g > 262143) g = 262143;
                if (b < 0) b = 0; else if (b > 262143) b = 262143;
    
                // Each shift drops the 10 fractional bits and moves the channel into place: r to
                // bits 16-23, g to 8-15 and b to 0-7, with alpha fully opaque.
                rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000)
                        | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    } 
}
