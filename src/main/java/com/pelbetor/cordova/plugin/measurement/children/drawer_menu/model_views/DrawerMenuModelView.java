/*
 * Describes one selectable row in the drawer menu list. bind fills the shared view holder with the
 * text and icon that its DrawerMenuType resolves and applies an optional fixed height. A tap on
 * the row is routed to the callback with that type, so the owning screen learns which option was
 * chosen.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.model_views;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.DrawerMenuType;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.view_holders.DrawerMenuViewHolder;

public class DrawerMenuModelView extends RecyclerModelViewItem<DrawerMenuModelView.Callback, DrawerMenuViewHolder> {

    private DrawerMenuType drawerMenuType;
    /**
     * Optional row height in pixels; null leaves the layout's own height in place.
     */
    private Integer height;

    public DrawerMenuModelView(Activity baseActivity, DrawerMenuModelView.Callback callback, DrawerMenuType drawerMenuType) {
        this(baseActivity, callback, drawerMenuType, null);
    }

    public DrawerMenuModelView(Activity baseActivity, DrawerMenuModelView.Callback callback, DrawerMenuType drawerMenuType, Integer height) {
        super(baseActivity, callback);
        this.drawerMenuType = drawerMenuType;
        this.height = height;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_lateral_menu_option;
    }

    @Override
    public DrawerMenuViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DrawerMenuViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(DrawerMenuViewHolder view) {
        view.setTitle(drawerMenuType.getText(baseActivity));
        view.setDrawableIcon(baseActivity.getResources().getDrawable(drawerMenuType.getDrawableIcon()));
        if (height != null) {
            view.setHeight(height);
        }
        // The lambda captures this item's type, so when a recycled holder is bound again, the new
        // listener replaces the one from its previous item.
        view.setListener(() -> callback.onItemSelected(drawerMenuType));
    }

    public interface Callback extends BaseCallback {
        void onItemSelected(DrawerMenuType type);
    }
}
