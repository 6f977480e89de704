/*
 * Connects a StethoscopeHistoricViewHolder to its inflated layout. The constructor looks up six
 * views by id, stores them in the holder's fields and puts click listeners on four of them that
 * call holder methods. unbind reverses this by nulling those fields and removing the listeners.
 * ButterKnife's debouncing listener filters out rapid repeat clicks before they reach the holder.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

public class StethoscopeHistoricViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks that the bindings have been cleared.
   */
  private StethoscopeHistoricViewHolder target;

  /**
   * These view references are kept only so unbind can detach their listeners.
   */
  private View hourTextClickView;
  private View playImageClickView;
  private View audioWaveClickView;
  private View audioWaveImageClickView;

  public StethoscopeHistoricViewHolder_ViewBinding(final StethoscopeHistoricViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description names the field and the
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.view_stethoscope_hour_text_view, "field 'hourTextView' and method 'playAudioTextView'");
    // castView checks the view's type and throws with the given description if it doesn't match.
    target.hourTextView = Utils.castView(view, R.id.view_stethoscope_hour_text_view, "field 'hourTextView'", TextView.class);
    hourTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudioTextView();
      }
    });
    // The date text and the progress bar take no clicks, so one call looks them up and casts them.
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.view_stethoscope_date_text_view, "field 'dateTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_stethoscope_play_imageview, "field 'playImageview' and method 'playButton'");
    target.playImageview = Utils.castView(view, R.id.view_stethoscope_play_imageview, "field 'playImageview'", ImageView.class);
    playImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_stethoscope_audiowaveview, "field 'audioWaveView' and method 'playAudioWave'");
    target.audioWaveView = Utils.castView(view, R.id.view_stethoscope_audiowaveview, "field 'audioWaveView'", WaveView.class);
    audioWaveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudioWave();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_stethoscope_imageview, "field 'audioWaveImageView' and method 'playAudioImageView'");
    target.audioWaveImageView = Utils.castView(view, R.id.view_stethoscope_imageview, "field 'audioWaveImageView'", ImageView.class);
    audioWaveImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudioImageView();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.view_stethoscope_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    StethoscopeHistoricViewHolder target = this.target;
    // A second unbind throws instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so any later unbind call fails the check above.
    this.target = null;

    // Nulling the holder's fields drops its references to the layout's views.
    target.hourTextView = null;
    target.dateTextView = null;
    target.playImageview = null;
    target.audioWaveView = null;
    target.audioWaveImageView = null;
    target.progressBar = null;

    // Removing each listener ensures the views no longer hold listeners that refer to the holder.
    hourTextClickView.setOnClickListener(null);
    hourTextClickView = null;
    playImageClickView.setOnClickListener(null);
    playImageClickView = null;
    audioWaveClickView.setOnClickListener(null);
    audioWaveClickView = null;
    audioWaveImageClickView.setOnClickListener(null);
    audioWaveImageClickView = null;
  }
}
