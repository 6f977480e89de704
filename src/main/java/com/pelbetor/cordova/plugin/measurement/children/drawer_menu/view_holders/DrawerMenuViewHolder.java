/*
 * Holds the views of one drawer option row and offers setters that the model views call during
 * bind to fill in text, icon, colors, height and the tap handler. DrawerMenuViewHolder_ViewBinding
 * fills its three view fields and requires each of their IDs in the inflated layout.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.view_holders;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;

public class DrawerMenuViewHolder extends BaseViewHolder<DrawerMenuViewHolder.Callback> {

    @BindView(R.id.lateral_menu_option_relativelayout)
    protected RelativeLayout view;
    @BindView(R.id.lateral_menu_option_textview)
    protected TextView titleTextView;
    @BindView(R.id.lateral_menu_option_imageview)
    protected ImageView titleImageview;

    public DrawerMenuViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    /**
     * The listener is set on the whole row (itemView), not just the text or icon, and a later call
     * replaces the earlier listener.
     */
    public void setListener(Callback listener) {
        itemView.setOnClickListener(v -> listener.onItemSelected());
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTextColor(ColorStateList drawable) {
        titleTextView.setTextColor(drawable);
    }

    /**
     * Takes a resource ID, which setBackgroundResource applies as the row container's background.
     */
    public void setBackgroundColor(int drawable) {
        view.setBackgroundResource(drawable);
    }

    public void setDrawableIcon(Drawable drawableIcon) {
        titleImageview.setImageDrawable(drawableIcon);
    }

    /**
     * Changes only the height in the container's existing layout parameters and sets them back so
     * the change takes effect. The value is in pixels and must not be null, because it is unboxed.
     */
    public void setHeight(Integer height) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = height;
        view.setLayoutParams(param);
    }

    public interface Callback extends BaseViewHolder.Callback {
        void onItemSelected();
    }
}
