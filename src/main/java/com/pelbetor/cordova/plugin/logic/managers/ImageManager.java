/*
 * Loads images into ImageViews through one Glide RequestManager bound to the constructor's
 * context. Each URL load wraps the address in a GlideUrl carrying an Authorization Bearer header
 * built from the current accessToken, so setCredentials affects only requests started afterwards.
 * Resource ids, files, byte arrays and bitmaps are loaded without any header. The variants differ
 * only in the RequestOptions or transforms they apply: placeholders, cropping, rotation, rounded
 * corners and cache bypass.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelbetor.cordova.plugin.logic.interfaces.ImageLoader;

import java.io.File;

public class ImageManager implements ImageLoader {


    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Not final because setCredentials replaces it. It is read while each URL request is built,
     * and a null token is formatted as "Bearer null".
     */
    private String accessToken;

    private final RequestManager requestManager;

    public ImageManager(Context context, String accessToken) {
        // Glide.with ties every request from this manager to the lifecycle Glide derives from the
        // given context.
        this.requestManager = Glide.with(context);
        this.accessToken = accessToken;
    }

    public void setCredentials(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void load(int imageId, ImageView imageView) {
        Log.d(LOG_TAG, "ImageManager local Id " + imageId);
        // Loads a local resource id with Glide's default options and no auth header.
        this.requestManager.load(imageId).into(imageView);
    }

    @Override
    public void load(File imageFile, final ImageView imageView) {
        Log.d(LOG_TAG, "ImageManager load file " + imageFile.getAbsolutePath());
        // Decoded as a Bitmap and center-cropped, so the view is filled and any overflow is
        // trimmed.
        this.requestManager
                .asBitmap()
                .apply(new RequestOptions().centerCrop())
                .load(imageFile)
                .into(imageView);
    }

    @Override
    public void load(String imageUrl, ImageView imageView, int placeHolder, int errorPlaceHolder) {
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                                .addHeader("Authorization", String.format("Bearer %s", accessToken))
                                .build()
                );
        // fitCenter keeps the whole image visible. placeHolder shows while loading, and
        // errorPlaceHolder replaces it if the request fails.
        this.requestManager
                .load(glideUrl)
                .apply(
                        new RequestOptions()
                                .fitCenter()
                                .placeholder(placeHolder)
                                .error(errorPlaceHolder)
                )
                .into(imageView);
    }

    @Override
    public void load(String imageUrl, ImageView imageView) {
        Log.d(LOG_TAG, "ImageManager " + imageUrl);
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                                .addHeader("Authorization", String.format("Bearer %s", accessToken))
                                .build()
                );
        this.requestManager.load(glideUrl).into(imageView);

    }

    @Override
    public void loadRotate(String imageUrl, ImageView imageView, int rotate) {
        Log.d(LOG_TAG, "ImageManager " + imageUrl);
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                                .addHeader("Authorization", String.format("Bearer %s", accessToken))
                                .build()
                );
        // Rotate takes degrees and replaces the default transformation, so no cropping or fitting
        // is applied here.
        this.requestManager
                .load(glideUrl)
                .transform(
                        new Rotate(rotate)
                )
                .into(imageView);

    }

    @Override
    public void loadWithRoundedCorners(String imageUrl, ImageView imageView, int roundingRadius) {
        Log.d(LOG_TAG, "ImageManager " + imageUrl);

        // Order matters: CenterCrop runs first, so the corners are rounded on the cropped image
        // and stay visible at the view's edges.
        RequestOptions requestOptions = new RequestOptions().transforms(
                new CenterCrop(),
                new RoundedCorners(roundingRadius)
        );
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                                .addHeader("Authorization", String.format("Bearer %s", accessToken))
                                .build()
                );
        requestManager.load(glideUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadNoCache(String imageUrl, ImageView imageView) {
        Log.d(LOG_TAG, "ImageManager " + imageUrl);
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                                .addHeader("Authorization", String.format("Bearer %s", accessToken))
                                .build()
                );

        // Bypassing both the disk and memory caches forces a fresh download on every call, so a
        // changed image at the same URL is always picked up.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        requestManager.load(glideUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void load(String imageUrl, ImageView imageView, int placeHolderResId) {
        Log.d(LOG_TAG, "ImageManager " + imageUrl);
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                        .addHeader("Authorization", String.format("Bearer %s", accessToken))
                        .build()
                );

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeHolderResId);
        requestManager.load(glideUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void load(String imageUrl, ImageView imageView, int placeHolderResId, RequestListener<Drawable> requestListener) {
        Log.d(LOG_TAG, "ImageManager " + imageUrl);
        GlideUrl glideUrl =
                new GlideUrl(
                        imageUrl, new LazyHeaders.Builder()
                        .addHeader("Authorization", String.format("Bearer %s", accessToken))
                        .build()
                );

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeHolderResId);
        // The caller's listener is told of success or failure. Its boolean return decides whether
        // Glide still puts the result or error image into the view.
        requestManager.load(glideUrl)
                .apply(requestOptions)
                .listener(requestListener)
                .into(imageView);
    }


    @Override
    public void loadWithCircleCrop(byte[] bytes, int loadingImage, ImageView imageView) {
        // The disk cache stays on with AUTOMATIC while the memory cache is skipped; circleCrop
        // masks the image to a circle.
        RequestOptions requestOptions =
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .placeholder(loadingImage)
                        .circleCrop();
        this.requestManager
                .load(bytes)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadWithCircleCropNoCache(byte[] bytes, int loadingImage, ImageView imageView) {
        RequestOptions requestOptions =
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(loadingImage)
                        .circleCrop();
        // Both callbacks make the view visible on success and failure alike, which suits callers
        // that hide it beforehand. Returning false lets Glide still set the drawable or
        // placeholder.
        this.requestManager
                .load(bytes)
                .apply(requestOptions)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void loadWithCircleCropNoCache(Bitmap bitmap, int loadingImage, ImageView imageView) {
        RequestOptions requestOptions =
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(loadingImage)
                        .circleCrop();
        // Same flow as the byte-array variant, with an in-memory Bitmap as the source.
        this.requestManager
                .load(bitmap)
                .apply(requestOptions)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void loadGif(int gifRes, ImageView imageView) {
        // asGif keeps the animation instead of decoding a single frame.
        requestManager
                .asGif()
                .load(gifRes)
                .into(imageView);
    }

    /**
     * Deliberately empty here; the token and Glide's caches are left as they are.
     */
    @Override
    public void resetEnvironment() {

    }

}
