/*
 * Wraps one ECG reading as a list row: it supplies the layout, builds the view holder and fills it
 * with the reading's date and formatted values. Equality and the hash use only the reading's
 * timestamp, which is what lets the history screen skip a reading it already shows.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.model_views;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.view_holders.ECGHistoricViewHolder;

import java.util.Objects;

public class ECGHistoricModelView extends RecyclerModelViewItem<ECGHistoricModelView.Callback, ECGHistoricViewHolder> {

    private ECG ecg;

    public ECGHistoricModelView(Activity activity, Callback callback, ECG ecg) {
        super(activity, callback);
        this.ecg = ecg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_ecg_item;
    }

    @Override
    public ECGHistoricViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ECGHistoricViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(final ECGHistoricViewHolder view) {
        timeManager.toString(ecg.getDate(), TimeManager.TimeFormat.HHMM);
        // The date is formatted with the TimeManager from the base item; each other value is
        // passed on as already formatted by the ECG.
        view.setDate(timeManager.toString(ecg.getDate(),TimeManager.TimeFormat.D_MMMM_YYYY_7_HH_mm_ss));
        view.setRRMax(ecg.getRRMaxFormatedValue());
        view.setRRMin(ecg.getRRMinFormatedValue());
        view.setPulse(ecg.getFormattedHeartRate());
        view.setHrv(ecg.getHrvFormatedValue());
        view.setBR(ecg.getBRFormatedValue());
    }

    public interface Callback extends RecyclerModelViewItem.BaseCallback {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ECGHistoricModelView)) return false;
        ECGHistoricModelView ECGModelView = (ECGHistoricModelView) o;
        return this.getId().equals(ECGModelView.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    /**
     * The timestamp in milliseconds as text, so a reading at 1500 ms has the id "1500"; the date
     * must be non-null or this call fails.
     */
    public String getId() {
        return String.valueOf(ecg.getDate().getTime());
    }
}
