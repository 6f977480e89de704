/*
 * Declares how images are put into an ImageView from a URL, File, resource id, byte array or
 * Bitmap, with variants for placeholders, circle or rounded crops, rotation and skipping the
 * cache. The Glide RequestListener in one overload ties this contract to Glide.
 */
package com.pelbetor.cordova.plugin.logic.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

import java.io.File;

public interface ImageLoader {

    void load(String imageUrl, ImageView imageView);

    void load(String imageUrl, ImageView imageView, int placeHolderResId);

    /**
     * The listener is typed on Drawable, so it gets Glide's load callbacks for the decoded
     * Drawable.
     */
    void load(String imageUrl, ImageView imageView, int placeHolderResId, RequestListener<Drawable> listener);

    void load(File file, ImageView imageView);

    void load(String imageUrl, ImageView imageView, int placeHolder, int errorPlaceHolder);

    void loadNoCache(String imageUrl, ImageView imageView);

    void loadWithCircleCrop(byte[] bytes, int loadingImage, ImageView imageView);

    void loadWithCircleCropNoCache(byte[] bytes, int loadingImage, ImageView imageView);

    void loadWithCircleCropNoCache(Bitmap bitmap, int loadingImage, ImageView imageView);

    void loadGif(int resourceId, ImageView imageView);

    void loadWithRoundedCorners(String imageUrl, ImageView imageView, int radius);

    void loadRotate(String imageUrl, ImageView imageView, int degree);

    void load(int imageId, ImageView imageView);

    void resetEnvironment();
}
