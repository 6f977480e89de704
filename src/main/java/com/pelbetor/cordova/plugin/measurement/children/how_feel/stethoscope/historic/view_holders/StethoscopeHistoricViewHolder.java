/*
 * Holds the views of one stethoscope history row and gives the model view setters for texts, the
 * play icon, tints, the spinner and the static wave image. Clicks on four views (hour text, play
 * icon, live wave view and static wave image) all go to the same Callback.onPlayClick. The click
 * handlers call the callback without a null check, so setListener must run before any click
 * arrives.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.view_holders;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

public class StethoscopeHistoricViewHolder extends BaseViewHolder<StethoscopeHistoricViewHolder.Callback> {

    /**
     * Filled by id when the binding runs, and set back to null when it is unbound.
     */
    @BindView(R.id.view_stethoscope_date_text_view) protected TextView dateTextView;
    @BindView(R.id.view_stethoscope_hour_text_view) protected TextView hourTextView;
    @BindView(R.id.view_stethoscope_play_imageview) protected ImageView playImageview;
    @BindView(R.id.view_stethoscope_audiowaveview) protected WaveView audioWaveView;
    @BindView(R.id.view_stethoscope_imageview) protected ImageView audioWaveImageView;
    @BindView(R.id.view_stethoscope_progressbar) protected ProgressBar progressBar;

    public StethoscopeHistoricViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    /**
     * Replaces any earlier listener, so a recycled row reports to the item most recently bound to
     * it.
     */
    public void setListener(Callback callback) {
        this.callback = callback;
    }

    @OnClick(R.id.view_stethoscope_audiowaveview)
    void playAudioWave(){
        this.callback.onPlayClick();
    }

    @OnClick(R.id.view_stethoscope_play_imageview)
    void playButton(){
        this.callback.onPlayClick();
    }

    @OnClick(R.id.view_stethoscope_imageview)
    void playAudioImageView(){
        this.callback.onPlayClick();
    }

    @OnClick(R.id.view_stethoscope_hour_text_view)
    void playAudioTextView(){
        this.callback.onPlayClick();
    }

    public void setDate(String date) {
        dateTextView.setText(date);
    }

    public void setHour(String hour) {
        hourTextView.setText(hour);
    }

    public void setPlayImageview(int id) {
        playImageview.setImageResource(id);
    }

    public WaveView getAudioWaveView() {
        return audioWaveView;
    }

    public void showloading(boolean visible) {
        // GONE removes the spinner from the layout, unlike showFakeAudioWave, which keeps its
        // space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setColorPlayButton(int color) {
        // SRC_ATOP paints the color only over the icon's opaque pixels, so its shape is kept.
        playImageview.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setColorTime(int color) {
        hourTextView.setTextColor(color);
    }

    public void setColorFakeAudioWave(int color) {
        audioWaveImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void showFakeAudioWave(boolean visible) {
        // INVISIBLE keeps the image's space, so toggling playback doesn't shift the row's layout.
        audioWaveImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The model view sets a new implementation on each bind through setListener.
     */
    public interface Callback extends BaseViewHolder.Callback {

        void onPlayClick();
        void onDeleteClick();

    }


}
