/*
 * Abstract base for dialogs shown while a measurement runs. The factory sets the manager through
 * setDependencies. Then onResume starts the measurement with the dialog itself as listener, unless
 * it is a BloodListener, and shows the device serial. onStop and both buttons stop the
 * measurement. Most view fields are bound as optional, so their setters skip views that a layout
 * lacks, and measurement errors are passed to the host Callback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;

/**
 * MeasureCallbackType is the listener type a subclass implements; onResume passes this dialog to
 * startMeasure as that type.
 */
public abstract class MeasuringDialogViewController<MeasureCallbackType extends HealthMonitorManager.MeasureListener, CallbackType extends MeasuringDialogViewController.Callback> extends BaseDialogViewController<CallbackType> {


    public interface Callback extends BaseCallback{
        void onMeasureError(MeasureFailType errorType);
    }

    @BindView(R2.id.measuring_title_text_view)
    TextView titleTextView;
    @BindView(R2.id.measuring_battery_text_view)
    TextView batteryTextView;
    @BindView(R2.id.measuring_serial_text_view)
    TextView serialTextView;

    @BindView(R2.id.measure_value_text_view)
    TextView valueTextView;
    @BindView(R2.id.measure_value2_text_view)
    TextView value2TextView;
    @BindView(R2.id.measuring_message_textview)
    HTMLTextView messageTextView;


    /**
     * This must be set before onResume, because both onResume and onStop call it.
     */
    protected HealthMonitorManager healthMonitorManager;

    private int tries = 0;

    public void setDependencies(HealthMonitorManager healthmonitorManager) {
        this.healthMonitorManager = healthmonitorManager;
    }


    @OnClick(R2.id.measuring_cancel_button)
    void cancelButton(){
        dismiss();
        // The measurement is stopped after dismissal, and onStop will also call stopMeasure when
        // the dialog leaves.
        healthMonitorManager.stopMeasure();
    }

    @OnClick(R2.id.measuring_close_button)
    void closeButton(){
        dismiss();
        healthMonitorManager.stopMeasure();
    }

    @Override
    protected void loadViewData() {
        mainView.setKeepScreenOn(true);
    }

    public void onResume() {
        super.onResume();
        if (this instanceof HealthMonitorManager.BloodListener) {
            // Blood listeners don't start the measure here

        } else {
            // At runtime the cast checks only HealthMonitorManager.MeasureListener, so a subclass
            // that does not implement it throws ClassCastException here.
            healthMonitorManager.startMeasure((MeasureCallbackType) this);
        }
        // Without device info the serial is empty, and setSerial shows just "SN: ".
        setSerial(healthMonitorManager.getDeviceInfo()!=null?healthMonitorManager.getDeviceInfo().getDeviceId():"");
    }

    public void onStop() {
        super.onStop();
        // Stopping here keeps a measurement from running once the dialog is no longer visible; the
        // next onResume starts it again.
        healthMonitorManager.stopMeasure();
    }

    public void onDestroy(){
        super.onDestroy();
    }

    public void onMeasureError(MeasureFailType reason) {
        // A failure reported by the manager goes straight to the host with its MeasureFailType.
        callback.onMeasureError(reason);
    }

    public void setTitle(String title){
        if(titleTextView != null){
            titleTextView.setText(title);
        }
    }

    public void setBattery(int value){
        if(batteryTextView != null){
            // The doubled % becomes a literal percent sign, so 80 is shown as "80 %".
            batteryTextView.setText(String.format("%s %%", value));
        }
    }

    public void setSerial(String value){
        if(serialTextView != null){
            // For example, "A1" is shown as "SN: A1".
            serialTextView.setText(String.format("SN: %s",value));
        }
    }

    public void setValue(String value) {
        if(valueTextView != null){
            valueTextView.setText(value);
        }
    }

    public void setValueColor(int color) {
        // Unlike the other setters, this one has no null check on its view.
        valueTextView.setTextColor(color);
    }

    public void setValue2(String value2) {
        if(value2TextView != null){
            value2TextView.setText(value2);
        }
    }

    public void setMessage(String message) {
        if(messageTextView != null){
            messageTextView.setText(message);
        }
    }

    public void showProgress(){

    }

    public void hideProgress(){

    }
}
