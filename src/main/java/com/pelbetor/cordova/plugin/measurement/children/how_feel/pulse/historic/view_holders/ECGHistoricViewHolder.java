/*
 * Shows one row of an ECG history list. It puts a date and five preformatted readings (RR max, RR
 * min, pulse, HRV, BR) into bound text views, and it stores a Callback whose listener must also
 * handle onECGClick.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.view_holders;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;

public class ECGHistoricViewHolder extends BaseViewHolder<ECGHistoricViewHolder.Callback> {

    /**
     * These fields are filled by the ButterKnife binding when it is built for the row view, so
     * every setter below needs that binding to have run first.
     */
    @BindView(R2.id.view_ecg_date_text_view)
    protected TextView dateTextView;
    @BindView(R2.id.view_ecg_rrmax_text_view)
    protected TextView rrmaxTextView;
    @BindView(R2.id.view_ecg_rrmin_text_view)
    protected TextView rrminTextView;
    @BindView(R2.id.view_ecg_pulse_text_view)
    protected TextView pulseTextView;
    @BindView(R2.id.view_ecg_hrv_text_view)
    protected TextView hrvTextView;
    @BindView(R2.id.view_ecg_br_text_view)
    protected TextView brTextView;

    public ECGHistoricViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        super(parent, layoutResId);
    }

    /**
     * Replaces the callback field held by the base holder, so only the last listener set is kept.
     */
    public void setListener(Callback listener) {
        callback = listener;
    }

    /**
     * Each setter shows the string exactly as given and does no formatting of its own.
     */
    public void setRRMax(String value) {
        rrmaxTextView.setText(value);
    }

    public void setRRMin(String value) {
        rrminTextView.setText(value);
    }

    public void setPulse(String value) {
        pulseTextView.setText(value);
    }

    public void setHrv(String value) {
        hrvTextView.setText(value);
    }

    public void setBR(String value) {
        brTextView.setText(value);
    }

    public void setDate(String name) {
        dateTextView.setText(name);
    }

    /**
     * Listeners must handle the base callbacks plus the ECG click.
     */
    public interface Callback extends BaseViewHolder.Callback {
        void onECGClick();
    }
}
