/*
 * Base for spinner items: subclasses give a layout id, create a view holder and bind it. The
 * drop-down defaults reuse the closed-view layout, holder creation and binding through unchecked
 * casts.
 */
package com.pelbetor.cordova.plugin.logic.base.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.logic.base.viewholders.SpinnerBaseViewHolder;

public abstract class SpinnerModelViewItem<BaseView extends SpinnerBaseViewHolder, BaseDropDownView extends SpinnerBaseViewHolder> {

    protected Activity baseActivity;

    public SpinnerModelViewItem(Activity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public abstract int getLayoutId();
    /**
     * Override this together with onCreateDropDownViewHolder and bindDropDown when drop-down rows
     * use a different holder.
     */
    public int getDropDownLayoutId() {
        return getLayoutId();
    }

    public abstract BaseView onCreateViewHolder(ViewGroup parent);
    @SuppressWarnings("unchecked")
    public BaseDropDownView onCreateDropDownViewHolder(ViewGroup parent) {
        return (BaseDropDownView) onCreateViewHolder(parent);
    }

    public abstract void bind(BaseView viewHolder);
    @SuppressWarnings("unchecked")
    public void bindDropDown(BaseDropDownView viewHolder) {
        bind((BaseView) viewHolder);
    }
}
