/*
 * Connects a MeasurePhotoDialogFragment to its inflated layout. The constructor finds the photo
 * ImageView and the close button in the source view, and it makes a click on the button call the
 * fragment's closeButton. unbind undoes this and can run only once, because a second call finds
 * target already null and throws.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

/**
 * Binds the photo view and the close button; both ids are required.
 */
public class MeasurePhotoDialogFragment_ViewBinding implements Unbinder {
  private MeasurePhotoDialogFragment target;

  private View viewClose;

  public MeasurePhotoDialogFragment_ViewBinding(final MeasurePhotoDialogFragment target, View source) {
    this.target = target;

    View view;
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.measure_photo_imageview, "field 'photoImageView'", ImageView.class);
    // findRequiredView throws when the id is absent, so a layout without the close button fails
    // when the binding is built, not later when it is clicked.
    view = Utils.findRequiredView(source, R.id.measure_photo_close_button, "method 'closeButton'");
    viewClose = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so
    // fast repeated taps reach closeButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  public void unbind() {
    MeasurePhotoDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoImageView = null;

    // The anonymous listener holds the fragment, so it is removed from the button along with the
    // view reference.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
