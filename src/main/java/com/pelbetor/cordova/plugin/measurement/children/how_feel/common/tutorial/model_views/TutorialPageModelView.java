/*
 * Describes one tutorial page as a recycler item whose whole content is a layout resource. The id
 * given to the constructor is returned by getLayoutId and passed to a new TutorialPageViewHolder
 * when the adapter asks for a holder.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views;

import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.view_holders.TutorialPageViewHolder;

public class TutorialPageModelView extends RecyclerModelViewItem<TutorialPageModelView.Callback, TutorialPageViewHolder> {

    private int layoutId;

    public TutorialPageModelView(int layoutId) {
        super(null, null);

        this.layoutId = layoutId;

    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public TutorialPageViewHolder onCreateViewHolder(ViewGroup parent) {
        return new TutorialPageViewHolder(parent, getLayoutId());
    }

    /**
     * Nothing is bound because the page carries no data beyond its layout.
     */
    @Override
    public void bind(TutorialPageViewHolder view) {

    }

    public interface Callback extends RecyclerModelViewItem.BaseCallback {

    }
}
