/*
 * Describes a blank spacer row for the drawer menu list. It reuses the option view holder with its
 * own empty layout, and when a height was given it forces the row to that height in pixels. It
 * sets no title, icon or click listener, and its callback is null.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.model_views;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.view_holders.DrawerMenuViewHolder;

public class DrawerEmptyMenuModelView extends RecyclerModelViewItem<DrawerMenuModelView.Callback, DrawerMenuViewHolder> {

    /**
     * Null keeps the height set in the layout file.
     */
    private Integer height;

    public DrawerEmptyMenuModelView(Activity baseActivity, Integer height) {
        super(baseActivity, null);
        this.height = height;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_lateral_empty_menu_option;
    }

    @Override
    public DrawerMenuViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DrawerMenuViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(DrawerMenuViewHolder view) {
        if (height != null) {
            view.setHeight(height);
        }
    }
}
