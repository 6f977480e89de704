/*
 * Connects OtoscopeMeasuringViewController to its inflated layout. The constructor looks up each
 * required view by id, assigns the typed fields and attaches debouncing click listeners that call
 * the controller's click methods. unbind reverses this by nulling the controller's view fields and
 * removing every listener, and the controller's null checks on views depend on that.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.measuring;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.serenegiant.widget.UVCCameraTextureView;

public class OtoscopeMeasuringViewController_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private OtoscopeMeasuringViewController target;

  /**
   * These click-target views are held only so unbind can remove their listeners; they are not
   * exposed to the controller.
   */
  private View viewBack;

  private View viewTakePicture;

  private View viewClose;

  private View viewSave;

  private View viewCancel;

  public OtoscopeMeasuringViewController_ViewBinding(final OtoscopeMeasuringViewController target,
      View source) {
    this.target = target;

    View view;
    // Butterknife's required lookups throw when the id is missing from the layout, so a layout
    // without any of these views fails here instead of later.
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mTextureView'", UVCCameraTextureView.class);
    target.mTextview = Utils.findRequiredViewAsType(source, R.id.camera_textview, "field 'mTextview'", TextView.class);
    // The capture button is both a field and a click target, so it is fetched once as a plain
    // View, cast for the field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.homedoctor_button_take_imageview, "field 'takePictureImageview' and method 'onTakePictureClick'");
    target.takePictureImageview = Utils.castView(view, R.id.homedoctor_button_take_imageview, "field 'takePictureImageview'", ImageView.class);
    viewTakePicture = view;
    // The debouncing listener suppresses rapid repeat clicks, so one double tap does not start two
    // captures or two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePictureClick();
      }
    });
    target.savePictureImageview = Utils.findRequiredViewAsType(source, R.id.otoscope_measuring_saved_imageview, "field 'savePictureImageview'", ImageView.class);
    target.measuringSaveContainer = Utils.findRequiredViewAsType(source, R.id.otoscope_measuring_save_relativelayout, "field 'measuringSaveContainer'", RelativeLayout.class);
    // The back action is bound to the title text view, not to a dedicated button.
    view = Utils.findRequiredView(source, R.id.measure_home_title_text_view, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.homedoctor_button_close_imageview, "method 'onCloseClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.otoscope_measuring_save_button, "method 'onSaveClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.otoscope_measuring_cancel_button, "method 'onCancelClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    OtoscopeMeasuringViewController target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextureView = null;
    target.mTextview = null;
    target.takePictureImageview = null;
    target.savePictureImageview = null;
    target.measuringSaveContainer = null;

    // Removing the listeners stops the views from keeping references to the controller after
    // unbind.
    viewTakePicture.setOnClickListener(null);
    viewTakePicture = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
