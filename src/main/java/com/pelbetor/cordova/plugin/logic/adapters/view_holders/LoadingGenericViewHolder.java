/*
 * View holder that passes the parent and layout id to its base and adds nothing else.
 */
package com.pelbetor.cordova.plugin.logic.adapters.view_holders;

import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;

public class LoadingGenericViewHolder extends BaseViewHolder {
    public LoadingGenericViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }
}
