/*
 * Recycler list item for the generic loading layout. It passes null for both base constructor
 * arguments, builds its view holder from that layout and binds nothing.
 */
package com.pelbetor.cordova.plugin.logic.adapters.model_views;

import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.adapters.view_holders.LoadingGenericViewHolder;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;

public class LoadingGenericModelView extends RecyclerModelViewItem<LoadingGenericModelView.Callback, LoadingGenericViewHolder> {

    public LoadingGenericModelView() {
        super(null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_generic_loading;
    }

    @Override
    public LoadingGenericViewHolder onCreateViewHolder(ViewGroup parent) {
        return new LoadingGenericViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(LoadingGenericViewHolder viewHolder) {

    }

    /**
     * Every instance equals every other, so a list treats all loading items as the same; null and
     * other types are not equal.
     */
    public boolean equals(Object object){
        return !(object == null || !(object instanceof LoadingGenericModelView));
    }

    public interface Callback extends RecyclerModelViewItem.BaseCallback {
    }
}
