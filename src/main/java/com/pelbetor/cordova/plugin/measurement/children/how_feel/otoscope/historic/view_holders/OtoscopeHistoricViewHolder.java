/*
 * Holds the views of one otoscope history row, bound by ButterKnife through R2 ids. It offers
 * setters for the hour and date text and exposes the image view so the caller can load a thumbnail
 * into it. A click on the image goes to zoomButton and then to whatever callback setListener last
 * stored.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic.view_holders;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;

public class OtoscopeHistoricViewHolder extends BaseViewHolder<OtoscopeHistoricViewHolder.Callback> {


    @BindView(R2.id.view_otoscope_hour_text_view)
    protected TextView hourTextView;

    @BindView(R2.id.view_otoscope_date_text_view)
    protected TextView dateTextView;

    @BindView(R2.id.view_otoscope_imageview)
    protected ImageView otoscopeImageview;

    public interface Callback extends BaseViewHolder.Callback {
        void onDeleteClick();

        void onZoomClick();
    }

    public OtoscopeHistoricViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);

    }

    /**
     * Stores the listener in the callback field inherited from BaseViewHolder, which zoomButton
     * reads on every click.
     */
    public void setListener(OtoscopeHistoricViewHolder.Callback callback) {
        this.callback = callback;
    }

    /**
     * This handler relies on setListener having run first; the model view's bind sets the listener
     * each time it fills the row.
     */
    @OnClick(R2.id.view_otoscope_imageview)
    void zoomButton() {
        callback.onZoomClick();
    }


    public void setDate(String date) {
        this.dateTextView.setText(date);
    }

    public void setHour(String time) {
        this.hourTextView.setText(time);
    }

    public ImageView getOtoscopeImageview() {
        return otoscopeImageview;
    }
}
