/*
 * Runs one TorlaRel lungs examination inside a dialog. loadViewData reads the redo flag and hands
 * the progress ring, the body view and this listener to TorlaRelManager.startMeasure. After that
 * the manager drives the dialog through onMeasureProcessing, onMeasureError and onMeasureResult. A
 * result with a server id is stored through the use case callback from initCallbacks before
 * Callback.onMeasureFinished is called.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TorlarelData;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.torlarel.examination.LungsExaminationResult;
import com.torlarel.ui.AudioPointView;
import com.torlarel.ui.LungsExaminationView;
import com.torlarel.ui.RecordingIndicatorView;

import java.util.List;

/**
 * Lungs examination with the TorlaRel stethoscope. The SDK's LungsExaminationView shows the body
 * with the points, the progress ring the recording of the current point; the device's button
 * starts each point. The front and back views are a guide to the twelve auscultation positions,
 * numbered as the middleware numbers them; the front/back buttons turn both the guide and the
 * body. The legend tells what the points' looks mean. A result with a visit on the middleware is
 * stored (SetTorlarelDataUseCase) before the callback hears the examination finished; close and
 * cancel end the examination and leave.
 */
public class TorlaRelMeasuringDialogViewController extends BaseDialogViewController<TorlaRelMeasuringDialogViewController.Callback>
        implements TorlaRelManager.TorlaRelMeasureListener {

    /**
     * Bundle key under which newInstance stores the redo flag that loadViewData reads.
     */
    private static final String ARG_REDO = "arg_redo";
    /** Position number of dot0 to dot11: front 1 to 4, back 5 to 12. */
    private static final int[] POSITIONS = {2, 1, 4, 3, 6, 5, 8, 7, 12, 10, 9, 11};

    HTMLTextView messageTextview;
    TextView subTitlemessageTextview;
    LungsExaminationView lungsExaminationView;
    RecordingIndicatorView progress;
    ProgressBar progress2;
    View backView;
    View frontView;
    TextView frontButton;
    TextView backButton;
    LinearLayout llLegend;
    List<AudioPointView> audioPointViews;

    private TorlaRelManager torlaRelManager;
    private boolean redo;
    private UseCaseCallbackImpl<TorlarelData, Void, String> setTorlarelUseCase;

    public static TorlaRelMeasuringDialogViewController newInstance(boolean redo) {
        TorlaRelMeasuringDialogViewController dialog = new TorlaRelMeasuringDialogViewController();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REDO, redo);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDependencies(ManagersProvider managersProvider) {
        this.torlaRelManager = managersProvider.getTorlaRelManager();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_torlarel_measuring;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        for (int i = 0; i < audioPointViews.size(); i++) {
            // Each point view takes the position of its index. For example, dot0 gets 2 and dot1
            // gets 1. More than twelve point views would overrun POSITIONS and throw.
            audioPointViews.get(i).setPointId(POSITIONS[i]);
        }
        // The dialog opens on the front guide.
        showSide(true);
        addLegendItem(R.drawable.ic_circle, R.string.torlarel_measuring_legend_pending);
        addLegendItem(R.drawable.ic_circle_active, R.string.torlarel_measuring_legend_selected);
        addLegendItem(R.drawable.ic_point_no_rr_or_noise, R.string.torlarel_measuring_legend_wrong);
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // onMeasureResult uses this callback, so it must be created here before any result
        // arrives.
        setTorlarelUseCase = new SetTorlarelUseCaseCallbackImpl(this);
        return new UseCaseCallback[]{setTorlarelUseCase};
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        mainView.setKeepScreenOn(true);
        // Without arguments, such as an instance not built through newInstance, redo is false.
        redo = getArguments() != null && getArguments().getBoolean(ARG_REDO, false);
        subTitlemessageTextview.setText(redo ? R.string.torlarel_measuring_redo_subtitle : R.string.torlarel_measuring_subtitle);
        messageTextview.setText(getString(R.string.torlarel_measuring_message));
        progress2.setVisibility(View.GONE);
        // Called last, so the texts and the hidden progress bar are set before the manager starts
        // reporting.
        torlaRelManager.startMeasure(progress, lungsExaminationView, this, redo);
    }

    private void addLegendItem(int drawable, int text) {
        // Inflating with attachToRoot false gives the item llLegend's layout params, and the
        // explicit addView attaches it exactly once.
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.lungs_simple_legend_item, llLegend, false);
        ((ImageView) item.findViewById(R.id.ivIcon)).setImageResource(drawable);
        ((TextView) item.findViewById(R.id.tvText)).setText(text);
        llLegend.addView(item);
    }

    private void showSide(boolean front) {
        frontView.setVisibility(front ? View.VISIBLE : View.GONE);
        backView.setVisibility(front ? View.GONE : View.VISIBLE);
        frontButton.setSelected(front);
        backButton.setSelected(!front);
    }

    void onFrontSelected() {
        showSide(true);
        // The guide and the body view are turned together, with the scroll animated.
        lungsExaminationView.scrollToFront(true);
    }

    void onBackSelected() {
        showSide(false);
        lungsExaminationView.scrollToBack(true);
    }

    void closeButton() {
        dismiss();
        callback.onStethoCancelClicked();
    }

    void cancelButton() {
        dismiss();
        callback.onStethoCancelClicked();
    }

    // TorlaRelManager.TorlaRelMeasureListener

    @Override
    public void onMeasureProcessing() {
        // Nothing in this dialog hides the bar again after processing starts.
        progress2.setVisibility(View.VISIBLE);
        messageTextview.setText(getString(R.string.torlarel_measuring_processing));
    }

    @Override
    public void onMeasureWave(byte[] byteArray, int bytesPerSample, int numChannelsCapturing, int captureSamplingRate) {
        // Live audio comes only in the Pro mode, which this dialog does not play
    }

    @Override
    public void onMeasureError(MeasureFailType measureFailType) {
        // The dialog closes before the callback is told, just as on cancel.
        dismiss();
        callback.onMeasureError(measureFailType);
    }

    @Override
    public void onMeasureResult(LungsExaminationResult examResult) {
        // Without a visit on the middleware (upload disabled) there is nothing to store
        if (examResult.getServerId() == null) {
            // The callback hears of the finish straight away, and no use case runs.
            callback.onMeasureFinished();
            return;
        }
        // The stored record pairs the server visit id with the device's current time in
        // milliseconds.
        TorlarelData torlarelData = new TorlarelData(examResult.getServerId().getId(), System.currentTimeMillis());
        useCaseHandler.execute(setTorlarelUseCase.setRequestValues(torlarelData));
    }

    /**
     * Implemented by the home for both stethoscope dialogs, which report saved, failed and
     * cancelled measures through it.
     */
    public interface Callback extends BaseCallback {
        void onMeasureFinished();

        void onMeasureError(MeasureFailType reason);

        void onStethoCancelClicked();
    }

    private class SetTorlarelUseCaseCallbackImpl extends UseCaseCallbackImpl<TorlarelData, Void, String> {

        SetTorlarelUseCaseCallbackImpl(Fragment context) {
            super(context, genericDialogErrorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getSetTorlarelDataUseCase(request);
        }

        @Override
        public void onSuccess(Void data) {
            super.onSuccess(data);
            // Called only once the data is stored. The error path below reports finished too.
            callback.onMeasureFinished();
        }

        /**
         * The result is shown even when it could not be stored.
         */
        @Override
        public void onError(String error) {
            super.onError(error);
            Log.i(LOG_TAG, "SetTorlarelDataUseCase onError " + error);
            callback.onMeasureFinished();
        }
    }
}
