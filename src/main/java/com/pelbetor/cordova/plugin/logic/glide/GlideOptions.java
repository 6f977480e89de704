package com.pelbetor.cordova.plugin.logic.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of this app's Glide requests (GlideRequests stores its defaults as
 * GlideOptions). It adds no option of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
