/*
 * Holds the inflated view of one tutorial page by passing the parent and layout id straight to
 * BaseViewHolder; its Callback adds nothing to the base one.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.view_holders;

import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;

public class TutorialPageViewHolder extends BaseViewHolder<TutorialPageViewHolder.Callback> {

    public TutorialPageViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public interface Callback extends BaseViewHolder.Callback {


    }
}
