/*
 * Connects DrawerMenuViewHolder's three view fields to the views of an inflated row and clears
 * them again on unbind.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class DrawerMenuViewHolder_ViewBinding implements Unbinder {
    private DrawerMenuViewHolder target;

    /**
     * Each lookup is required: if the source lacks an ID or the view has the wrong type,
     * ButterKnife throws, and the message names the field.
     */
    public DrawerMenuViewHolder_ViewBinding(DrawerMenuViewHolder target, View source) {
        this.target = target;

        target.view = Utils.findRequiredViewAsType(source, R.id.lateral_menu_option_relativelayout, "field 'view'", RelativeLayout.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.lateral_menu_option_textview, "field 'titleTextView'", TextView.class);
        target.titleImageview = Utils.findRequiredViewAsType(source, R.id.lateral_menu_option_imageview, "field 'titleImageview'", ImageView.class);
    }

    @Override
    public void unbind() {
        DrawerMenuViewHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view = null;
        target.titleTextView = null;
        target.titleImageview = null;
    }
}
