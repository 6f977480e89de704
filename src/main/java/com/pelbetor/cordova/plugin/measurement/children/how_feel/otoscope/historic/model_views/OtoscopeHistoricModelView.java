/*
 * Turns one otoscope measurement into an item of a recycler list. The item names its layout and
 * creates its view holder. On bind it writes the hour and date, loads the thumbnail and routes the
 * holder's zoom event to the item's callback. The timeManager, imageLoader and callback used here
 * are inherited fields, since none is declared in this class. Equality and hash both come from
 * getId, so they stay consistent with each other.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic.model_views;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeData;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic.view_holders.OtoscopeHistoricViewHolder;

import java.util.Objects;

public class OtoscopeHistoricModelView extends RecyclerModelViewItem<OtoscopeHistoricModelView.Callback, OtoscopeHistoricViewHolder> {

    /**
     * Holds the measurement this row shows, and it also serves as the row's identity through
     * getId.
     */
    private OtoscopeData otoscopeData;

    public interface Callback extends RecyclerModelViewItem.BaseCallback {
        void onDetailClicked(OtoscopeData otoscopeData);
    }

    public OtoscopeHistoricModelView(Activity baseActivity, OtoscopeHistoricModelView.Callback callback, OtoscopeData otoscopeData) {
        super(baseActivity, callback);
        this.otoscopeData = otoscopeData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_otoscope_item;
    }

    @Override
    public OtoscopeHistoricViewHolder onCreateViewHolder(ViewGroup parent) {
        return new OtoscopeHistoricViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(OtoscopeHistoricViewHolder view) {
        // Both strings are formatted from the same Date, HHMM for the hour label and DDMMYYYY for
        // the date label.
        String hour = timeManager.toString(otoscopeData.getDate(), TimeManager.TimeFormat.HHMM);
        String date = timeManager.toString(otoscopeData.getDate(), TimeManager.TimeFormat.DDMMYYYY);

        view.setHour(hour);
        view.setDate(date);
        imageLoader.load(otoscopeData.getThumbnailUrl(), view.getOtoscopeImageview());

        // A new listener is set on every bind, replacing the one left by the previous item, so a
        // reused holder always reports the otoscopeData of the row it now shows.
        view.setListener(new OtoscopeHistoricViewHolder.Callback() {
            @Override
            public void onDeleteClick() {

            }

            @Override
            public void onZoomClick() {
                callback.onDetailClicked(otoscopeData);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OtoscopeHistoricModelView)) return false;
        OtoscopeHistoricModelView that = (OtoscopeHistoricModelView) o;
        // Compares only the timestamp ids, so two items built from different OtoscopeData objects
        // with the same date are equal.
        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    /**
     * The id is the date in epoch milliseconds as a string, so a date at 1000 ms gives "1000". Two
     * measurements taken in the same millisecond share an id.
     */
    public String getId() {
        return String.valueOf(otoscopeData.getDate().getTime());
    }

}
