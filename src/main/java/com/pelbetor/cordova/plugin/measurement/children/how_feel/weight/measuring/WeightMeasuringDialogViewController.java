/*
 * Shows a weight measurement in progress and reports its outcome to the Callback. setDependencies
 * must supply the IWeightManager before the dialog resumes, because onResume starts measuring with
 * this controller as the WeightListener and onStop stops it. Each reading updates the value text.
 * A reading flagged final, or a failure, goes to the Callback and closes the dialog. The close and
 * cancel buttons stop, disconnect and dismiss without calling the Callback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;

public class WeightMeasuringDialogViewController extends BaseDialogViewController<WeightMeasuringDialogViewController.Callback>
        implements IWeightManager.WeightListener {

    /**
     * Bound as optional, so it may be null; setValue checks for that.
     */
    @BindView(R.id.measure_value_text_view)
    TextView valueTextView;
    @BindView(R.id.measuring_message_textview)
    TextView messageTextView;

    /**
     * Null until setDependencies is called, and every lifecycle and button method dereferences it.
     */
    protected IWeightManager iWeightManager;

    public interface Callback extends BaseCallback {
        void onMeasureFinished(Weight weight);
        void onMeasureError(WeightFailType error);
    }

    /**
     * Stops before disconnecting, and reports nothing to the Callback.
     */
    @OnClick(R.id.measuring_close_button)
    void closeButton(){
        iWeightManager.stopMeasure();
        iWeightManager.disconnect();
        dismiss();
    }

    @OnClick(R.id.measuring_cancel_button)
    void cancelButton() {
        iWeightManager.stopMeasure();
        iWeightManager.disconnect();
        dismiss();
    }

    public void setDependencies(IWeightManager iWeightManager) {
        this.iWeightManager = iWeightManager;
    }

    @Override
    protected void loadViewData() {
        mainView.setKeepScreenOn(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        iWeightManager.startMeasure(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only stops the measurement; disconnecting happens only in the button handlers.
        iWeightManager.stopMeasure();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_weight_measuring;
    }

    @Override
    public void onMeasureError(WeightFailType reason) {
        // The Callback is notified before dismiss is requested.
        callback.onMeasureError(reason);
        dismiss();
    }

    @Override

    public void onMeasureResult(WeightDTO weightDTO) {
        Weight weight = Weight.createFromDTO(weightDTO);
        setValue(String.format(getString(R.string.weight_with_simbol),weight.getFormattedWeight()));
        // Non-final readings only refresh the text, and the dialog stays open.
        if(weightDTO.isFinalValue()){
            callback.onMeasureFinished(Weight.createFromDTO(weightDTO));
            dismiss();
        }
    }

    public void setValue(String value){
        if(valueTextView != null)
            valueTextView.setText(value);
    }

    public void setMessage(String message){
        // No null check, since this view is bound as required.
        messageTextView.setText(message);
    }

}
