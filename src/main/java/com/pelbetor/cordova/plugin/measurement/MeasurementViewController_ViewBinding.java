/*
 * Ties views in a MeasurementViewController layout to the controller's fields and click handlers,
 * and later undoes that binding. The constructor finds each required view in source by id, casts
 * it into the matching target field, and attaches debouncing click listeners that call the
 * controller's handler methods. The four clickable views are also kept here so unbind can detach
 * their listeners. unbind works once: it clears the target reference, the controller's view fields
 * and the stored views, and a second call throws IllegalStateException.
 */
package com.pelbetor.cordova.plugin.measurement;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeasurementViewController_ViewBinding implements Unbinder {
    private MeasurementViewController target;

    /**
     * Stored only so unbind can remove the click listener set on this view; the other three view
     * fields serve the same purpose.
     */
    private View view7f09007e;

    private View view7f090081;

    private View view7f090126;

    private View view7f090125;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is absent from source or the
     * view has another type, and the quoted description goes into that error. The layout must
     * therefore contain every id used here.
     */
    public MeasurementViewController_ViewBinding(final MeasurementViewController target, View source) {
        this.target = target;

        View view;
        target.toolbarButtonsLinearlayout = Utils.findRequiredViewAsType(source, R.id.container_frame_toolbar_linearlayout, "field 'toolbarButtonsLinearlayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.container_frame_back_button, "field 'backButton' and method 'onbackClicked'");
        target.backButton = Utils.castView(view, R.id.container_frame_back_button, "field 'backButton'", Button.class);
        view7f09007e = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so one tap
        // calls onbackClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onbackClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.container_frame_logo_imageview, "field 'logoImageView' and method 'onLogoMenuClick'");
        target.logoImageView = Utils.castView(view, R.id.container_frame_logo_imageview, "field 'logoImageView'", ImageView.class);
        view7f090081 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLogoMenuClick();
            }
        });
        target.toolbarRelativelayout = Utils.findRequiredViewAsType(source, R.id.container_frame_toolbar_relativelayout, "field 'toolbarRelativelayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.container_frame_picture_circleimageview, "field 'pictureCircleImageView' and method 'onPictureMenuClick'");
        target.pictureCircleImageView = Utils.castView(view, R.id.container_frame_picture_circleimageview, "field 'pictureCircleImageView'", CircleImageView.class);
        view7f090126 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPictureMenuClick();
            }
        });
        target.menuRelativelayout = Utils.findRequiredViewAsType(source, R.id.container_frame_menu_relativelayout, "field 'menuRelativelayout'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container_frame, "field 'container'", FrameLayout.class);
        // The drawer toggle is bound only for its click handler; no controller field receives it,
        // so unbind detaches its listener but has no field to clear.
        view = Utils.findRequiredView(source, R.id.container_frame_drawer_toggle_view, "method 'onToggleMenuClick'");
        view7f090125 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToggleMenuClick();
            }
        });
    }

    @Override
    public void unbind() {
        MeasurementViewController target = this.target;
        // Clearing target before anything else makes a repeated call fail at this check instead of
        // touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarButtonsLinearlayout = null;
        target.backButton = null;
        target.logoImageView = null;
        target.toolbarRelativelayout = null;
        target.pictureCircleImageView = null;
        target.menuRelativelayout = null;
        target.container = null;

        // Detaching the listeners stops late clicks from reaching a controller whose view fields
        // are now null.
        view7f09007e.setOnClickListener(null);
        view7f09007e = null;
        view7f090081.setOnClickListener(null);
        view7f090081 = null;
        view7f090126.setOnClickListener(null);
        view7f090126 = null;
        view7f090125.setOnClickListener(null);
        view7f090125 = null;
    }
}
