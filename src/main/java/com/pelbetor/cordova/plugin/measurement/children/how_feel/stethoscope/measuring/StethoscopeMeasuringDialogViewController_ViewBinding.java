/*
 * Binds StethoscopeMeasuringDialogViewController to its layout. The constructor fills the
 * controller's view fields and stores the five clickable views. It gives each a debouncing
 * listener that forwards taps to heartButtonClick, lungsButtonClick, closeButton,
 * takeMeasureButton or cancelButton. Every lookup except the serial text view is required and
 * throws if the id is missing or the view has the wrong type. unbind may run once; it nulls every
 * field set here and detaches all five listeners.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.views.AudioWaveView;
import com.torlarel.ui.RecordingIndicatorView;

public class StethoscopeMeasuringDialogViewController_ViewBinding implements Unbinder {
  private StethoscopeMeasuringDialogViewController target;

  /**
   * References kept only for unbind; close, take and cancel have no matching controller field.
   */
  private View heartButtonView;
  private View lungsButtonView;
  private View closeButtonView;
  private View takeButtonView;
  private View cancelButtonView;

  public StethoscopeMeasuringDialogViewController_ViewBinding(
      final StethoscopeMeasuringDialogViewController target, View source) {
    this.target = target;

    View view;
    // A missing id throws an IllegalStateException whose message includes the quoted field
    // description, and a view of another type fails the cast the same way.
    target.measuringContainer = Utils.findRequiredViewAsType(source, R.id.measuring_container, "field 'measuringContainer'", RelativeLayout.class);
    target.muteImageView = Utils.findRequiredViewAsType(source, R.id.measuring_record_mute_imageview, "field 'muteImageView'", ImageView.class);
    target.volumeImageView = Utils.findRequiredViewAsType(source, R.id.measuring_record_volume_imageview, "field 'volumeImageView'", ImageView.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.measuring_record_seekbar, "field 'volumeSeekBar'", SeekBar.class);
    target.messageTextview = Utils.findRequiredViewAsType(source, R.id.measuring_message_textview, "field 'messageTextview'", HTMLTextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.measuring_progress, "field 'progress'", RecordingIndicatorView.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.measuring_2_progress, "field 'progress2'", ProgressBar.class);
    target.mAudioWaveView = Utils.findRequiredViewAsType(source, R.id.measuring_audiowaveview, "field 'mAudioWaveView'", AudioWaveView.class);
    // Heart and lungs buttons are both stored as fields and used as click sources, so one lookup
    // serves both roles.
    view = Utils.findRequiredView(source, R.id.measuring_heart_button, "field 'heartButton' and method 'heartButtonClick'");
    target.heartButton = Utils.castView(view, R.id.measuring_heart_button, "field 'heartButton'", Button.class);
    heartButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.heartButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.measuring_lungs_button, "field 'lungsButton' and method 'lungsButtonClick'");
    target.lungsButton = Utils.castView(view, R.id.measuring_lungs_button, "field 'lungsButton'", Button.class);
    lungsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lungsButtonClick();
      }
    });
    target.recTextview = Utils.findRequiredViewAsType(source, R.id.measuring_rec_button_textview, "field 'recTextview'", TextView.class);
    // The takeButton field is the label TextView at measuring_take_button_textview, while the take
    // click is bound to measuring_take_button below; changing one id does not move the other.
    target.takeButton = Utils.findRequiredViewAsType(source, R.id.measuring_take_button_textview, "field 'takeButton'", TextView.class);
    target.heartImageview = Utils.findRequiredViewAsType(source, R.id.measuring_stethoscope_heart, "field 'heartImageview'", ImageView.class);
    target.lungsImageview = Utils.findRequiredViewAsType(source, R.id.measuring_stethoscope_lungs, "field 'lungsImageview'", ImageView.class);
    target.connectedTextView = Utils.findRequiredViewAsType(source, R.id.measuring_stethoscope_connected_textview, "field 'connectedTextView'", TextView.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.buttonsContainer = Utils.findRequiredView(source, R.id.measuring_selection_buttons_container, "field 'buttonsContainer'");
    // Optional lookup: if the layout has no measuring_serial_text_view, the field stays null, so
    // controller code has to check it before use.
    target.serialTextView = Utils.findOptionalViewAsType(source, R.id.measuring_serial_text_view, "field 'serialTextView'", TextView.class);
    // The close button has no field on the controller; only the click listener and the reference
    // kept for unbind point to it.
    view = Utils.findRequiredView(source, R.id.measuring_close_button, "method 'closeButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.measuring_take_button, "method 'takeMeasureButton'");
    takeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeMeasureButton();
      }
    });
    // Uses the same cancel id as the success dialog's binding; each binder resolves it only within
    // its own source view.
    view = Utils.findRequiredView(source, R.id.measuring_cancel_button, "method 'cancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    StethoscopeMeasuringDialogViewController target = this.target;
    // Clears target before anything else, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measuringContainer = null;
    target.muteImageView = null;
    target.volumeImageView = null;
    target.volumeSeekBar = null;
    target.messageTextview = null;
    target.progress = null;
    target.progress2 = null;
    target.mAudioWaveView = null;
    target.heartButton = null;
    target.lungsButton = null;
    target.recTextview = null;
    target.takeButton = null;
    target.heartImageview = null;
    target.lungsImageview = null;
    target.connectedTextView = null;
    target.buttonsContainer = null;
    target.serialTextView = null;

    // Listeners are removed so that these views stop calling into a controller whose fields are
    // now null.
    heartButtonView.setOnClickListener(null);
    heartButtonView = null;
    lungsButtonView.setOnClickListener(null);
    lungsButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    takeButtonView.setOnClickListener(null);
    takeButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
