/*
 * Fills the lung-result dialog from the examination result held by torlaRelManager and sends its
 * two buttons back to the host through Callback. loadViewData passes the same result to the
 * detailed and summary views. It sets a coloured header from the result's UI state and inflates
 * one legend row per visible legend item, relabelling each row with app strings. Whether the redo
 * button ends up visible decides whether the device connection stays open. Cancel disconnects and
 * reports cancellation, while redo only dismisses and asks the host to measure again.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.torlarel.examination.LungsExaminationResult;
import com.torlarel.ui.LungsDetailedResultView;
import com.torlarel.ui.LungsSummaryResultView;

import java.util.List;
import java.util.Objects;

/**
 * Shows the lung examination result held by torlaRelManager. setDependencies must run before
 * loadViewData, or the first use of torlaRelManager throws a NullPointerException.
 */
public class StethoscopeSuccessDialogViewController extends BaseDialogViewController<StethoscopeSuccessDialogViewController.Callback> {

    /**
     * These views are assigned by the _ViewBinding class, not here, so they are null until binding
     * has run and again after unbind.
     */
    @BindView(R2.id.torlarel_success_subtitle_textview) TextView tvResultHeader;
    @BindView(R2.id.torlarel_success_lungsdetailedresultview) LungsDetailedResultView detailedResult;
    @BindView(R2.id.torlarel_success_lungssummaryresultview) LungsSummaryResultView summaryResult;
    @BindView(R2.id.torlarel_success_llLegend) LinearLayout llLegend;
    @BindView(R2.id.measuring_redo_button)Button redoButton;

    /**
     * loadViewData and cancelButton both dereference this, so it has to be set before either runs.
     */
    protected TorlaRelManager torlaRelManager;

    @Override protected int getContentView() {
        return R.layout.dialog_torlarel_success;
    }

    @Override protected void loadViewData() {
        // Keeps the display awake while this dialog's main view is shown.
        mainView.setKeepScreenOn(true);

        LungsExaminationResult results = torlaRelManager.getResults();

        detailedResult.showExaminationResult(results);
        summaryResult.showExaminationResult(results);

        LungsExaminationResult.UiStates uiState = results.getUiState();

        // A switch on a null enum throws a NullPointerException, so null is checked first; in that
        // case the header keeps the layout's own text and colour. Example: MediumAlarm gives the
        // medium-alarm string in orange, while NotConfident and ImportantAlarm are both red.
        if (uiState != null) {
            switch (uiState) {
                case NotConfident:
                    tvResultHeader.setText(getString(R.string.stethoscope_no_result));
                    tvResultHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                    break;

                case NoAlarm:
                    tvResultHeader.setText(getString(R.string.stethoscope_no_alarm_result));
                    tvResultHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                    break;

                case MediumAlarm:
                    tvResultHeader.setText(getString(R.string.stethoscope_medium_alarm_result));
                    tvResultHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                    break;

                case ImportantAlarm:
                    tvResultHeader.setText(getString(R.string.stethoscope_important_alarm_result));
                    tvResultHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                    break;

                default:
                    break;
            }
        }

        // Each visible item becomes one row appended to llLegend in list order; an empty list adds
        // no rows and leaves the redo button as the layout set it.
        List<LungsExaminationResult.LungsResultLegendItem> visibleLegendItems = results.getVisibleLegendItems();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (LungsExaminationResult.LungsResultLegendItem item : visibleLegendItems) {
            // Inflating with llLegend as parent but without attaching gives the row llLegend's
            // layout params; the row is added explicitly below, after its texts are set.
            View view = inflater.inflate(R.layout.lungs_simple_legend_item, llLegend, false);

            ImageView iconView = view.findViewById(R.id.ivIcon);

            iconView.setImageDrawable(AppCompatResources.getDrawable(Objects.requireNonNull(getActivity()), item.getDrawable()));

            TextView textView = view.findViewById(R.id.tvText);
            // The item's text is resolved in the current locale and matched by substring, checking
            // the branches in order. A text containing both "no abnormal" and "abnormal
            // auscultation sounds" takes the first branch and reads as no alarm. A text matching
            // no branch keeps the row layout's own text.
            String itemText = getString(item.getText());

            // Replace the SDK legend texts with the app's own result strings
            if (itemText.contains("no abnormal")) {
                textView.setText(getString(R.string.stethoscope_no_alarm_result));
            } else if (itemText.contains("small number")) {
                textView.setText(getString(R.string.stethoscope_medium_alarm_result));
            } else if (itemText.contains("abnormal auscultation sounds")) {
                textView.setText(getString(R.string.stethoscope_important_alarm_result));
            } else if (itemText.contains("ERROR") || itemText.contains("impossible")) {
                textView.setText(getString(R.string.stethoscope_bad_signal_error));
                // Showing redo here is what keeps the connection open after the loop, because the
                // disconnect check reads this button's visibility.
                redoButton.setVisibility(View.VISIBLE);
            }

            llLegend.addView(view);
        }

        // Keep the device connected only when a redo is offered
        if (redoButton.getVisibility() != View.VISIBLE) {
            torlaRelManager.disconnect();
        }
    }

    /**
     * Dismisses, then disconnects the device, then notifies the host with onMeasureCancelled.
     */
    @OnClick(R2.id.measuring_cancel_button) void cancelButton() {
        dismiss();
        torlaRelManager.disconnect();
        callback.onMeasureCancelled();
    }

    /**
     * The connection is not closed here; loadViewData leaves it open whenever this button is
     * visible.
     */
    @OnClick(R2.id.measuring_redo_button) void redoButton() {
        dismiss();
        callback.onMeasureRedo();
    }

    /**
     * One method per button: onMeasureCancelled follows a disconnect, and onMeasureRedo arrives
     * with the connection still open.
     */
    public interface Callback extends BaseCallback {
        void onMeasureCancelled();
        void onMeasureRedo();
    }

    public void setDependencies(TorlaRelManager torlaRelManager) {
        this.torlaRelManager = torlaRelManager;
    }
}
