/*
 * Runs a blood test dialog in which the user picks a test strip code from a spinner, and drives
 * healthMonitorManager through the measurement. prepareView fills the spinner with a prompt entry
 * followed by the codes from getTestPaperCodes. Choosing a real code sets the strip and starts
 * measuring with getMeasureListener, while choosing the prompt stops it. Device events, results
 * and failures then come in through onMeasureEvent, onMeasureResult and onMeasureError, which
 * update the message, value and progress bar and report to callback. testPaperCode is kept across
 * a pause so onResume can restart the same measurement, and the shared handler holds delayed
 * retries and closes that onPause cancels.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.MultiSpinnerAdapter;
import com.pelbetor.cordova.plugin.logic.base.adapters.SpinnerModelViewItem;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureEventType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.model_views.TestPaperCodeSpinnerModelView;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController;

import java.util.ArrayList;

/**
 * Subclasses supply the title, the code list, the conversion from DTO to measure, and the
 * listener; T is the listener type they implement.
 */
public abstract class BloodMeasuringDialogViewController<T extends HealthMonitorManager.MeasureListener> extends MeasuringDialogViewController<T, BloodMeasuringDialogViewController.Callback> {

    @BindView(R.id.measure_value_image_view)
    ImageView diagnosticImageView;

    @BindView(R.id.measuring_spinner)
    Spinner spinner;

    @BindView(R.id.measuring_progressbar)
    ProgressBar progressBar;

    /**
     * Created in prepareView, so addTestPaper and fillListView only work after prepareView has
     * run.
     */
    private MultiSpinnerAdapter adapter;
    /**
     * Bound to the main looper, so the delayed retries and closes posted in onMeasureError run on
     * the UI thread, where the views are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null means no real strip code is chosen. It is set by the spinner listener and read by
     * onResume to decide between prompting and restarting.
     */
    private String testPaperCode = null;

    /**
     * Label of the first spinner entry. A selected item whose code equals it counts as no code
     * chosen.
     */
    private String prompt = "Cod.";

    @Override
    protected int getContentView() {
        return R.layout.dialog_blood_measuring;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void prepareView() {
        super.prepareView();
        setTitle(getTitle());

        // Converts 125 dp to pixels for the current screen density; for example, a density of 2.0
        // gives a height of 250 px.
        diagnosticImageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());

        adapter = new MultiSpinnerAdapter(getActivity());

        spinner.setPadding(0,0,0,0);
        spinner.setAdapter(adapter);

        // The prompt entry goes in first, so position 0 always means that no code is chosen.
        fillListView(getTestPaperCodes());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The code is read from the selected item rather than derived from pos, so it
                // always matches the entry shown.
                testPaperCode = ((TestPaperCodeSpinnerModelView)spinner.getSelectedItem()).getTestPaperCode();
                if (!prompt.equals(testPaperCode)) {
                    // The strip code is set before measuring starts, the same order onResume uses.
                    healthMonitorManager.setTestPaper(testPaperCode);
                    healthMonitorManager.startMeasure(getMeasureListener());
                }
                else {
                    // Clearing the code makes a later onResume ask for a code instead of
                    // restarting the measurement.
                    testPaperCode = null;
                    healthMonitorManager.stopMeasure();
                    setMessage(BloodMeasuringDialogViewController.this.getString(R.string.blood_measuring_insert_test_paper_code));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setMessage(BloodMeasuringDialogViewController.this.getString(R.string.blood_measuring_insert_test_paper_code));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The value is reset to the empty placeholder on every resume, so a value from before the
        // pause is not shown.
        setValue(getEmptyMeasureSimbol());

        if (testPaperCode == null) {
            setMessage(getString(R.string.blood_measuring_insert_test_paper_code));
        } else {
            healthMonitorManager.setTestPaper(testPaperCode);
            healthMonitorManager.startMeasure(getMeasureListener());
        }
    }

    @Override
    public void onPause() {
        // Pending retries and dismissals are dropped. onResume starts measuring again when a code is set.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * The progress bar is hidden first, so only EVENT_BLOOD_SAMPLE_DETECTING shows it. Event types
     * not listed leave the message unchanged.
     */
    public void onMeasureEvent(BloodMeasureEventType event)
    {
        progressBar.setVisibility(View.INVISIBLE);
        switch (event)
        {
            case EVENT_PAPER_IN:
                setMessage(getString(R.string.blood_measuring_test_paper_inserted));
                break;
            case EVENT_PAPER_READ:
                setMessage(getString(R.string.blood_measuring_insert_blood));
                break;
            case EVENT_BLOOD_SAMPLE_DETECTING:
                progressBar.setVisibility(View.VISIBLE);
                setMessage(getString(R.string.blood_measuring_waiting));
                break;
        }
    }

    /**
     * The subclass converts the DTO, and the value is formatted in the manager's current scale.
     * The measure goes to callback before the dialog is dismissed.
     */
    public void onMeasureResult(BloodMeasureDTO bloodMeasureDTO)
    {
        progressBar.setVisibility(View.INVISIBLE);
        BloodMeasure bloodMeasure = getBloodMeasure(bloodMeasureDTO);
        setValue(bloodMeasure.getFormattedMeassure(healthMonitorManager.getBloodMeasureScaleType()));
        callback.onMeasureFinished(bloodMeasure);
        dismiss();
    }

    /**
     * Placeholder shown while no value exists: the mg variant for the MG scale, otherwise the
     * generic one. UricAcidMeasuringDialogViewController replaces the generic one.
     */
    protected String getEmptyMeasureSimbol()
    {
        if (BloodMeasureScaleType.MG.equals(healthMonitorManager.getBloodMeasureScaleType())) {
            return getString(R.string.blood_measure_empty_mg);
        }
        else {
            return getString(R.string.blood_measure_empty);
        }
    }

    public void onMeasureError(BloodMeasureFailType reason)
    {
        progressBar.setVisibility(View.INVISIBLE);

        // Fatal failures close the dialog after 2 s and hand the failure on. Strip problems retry
        // startMeasure after 2 s.
        // A missing manufacturer only asks for a code. Other reasons leave the message as it is.
        switch (reason)
        {
            case PAPER_MODULE_NOT_EXIST:
            {
                setMessage(getString(R.string.blood_measuring_not_exists));
                // If the dialog pauses within these 2 s, onPause removes this close, so the
                // failure is not reported.
                handler.postDelayed(() -> measureFailed(reason), 2000);
                break;
            }
            case PAPER_MANUFACTURER_NOT_DEFINED: {
                setMessage(getString(R.string.blood_measuring_insert_test_paper_code));
                break;
            }
            case PAPER_OUT: {
                setMessage(getString(R.string.blood_measuring_insert_test_paper));
                // The retry reuses the strip code already set and does not call setTestPaper
                // again.
                handler.postDelayed(() -> healthMonitorManager.startMeasure(getMeasureListener()), 2000);
                break;
            }
            case PAPER_USED: {
                setMessage(getString(R.string.blood_measuring_used_test_paper));
                handler.postDelayed(() -> healthMonitorManager.startMeasure(getMeasureListener()), 2000);
                break;
            }
            case TESTING_PAPER_OUT:
            {
                setMessage(getString(R.string.blood_measuring_out_measuring_test_paper));
                handler.postDelayed(() -> healthMonitorManager.startMeasure(getMeasureListener()), 2000);

                break;
            }
            case TIMEOUT_FOR_DETECT_BLOOD_SAMPLE:
            {
                setMessage(getString(R.string.blood_measuring_timeout));
                handler.postDelayed(() -> measureFailed(reason), 2000);
                break;
            }
            case UNKNOW:
            {
                setMessage(getString(R.string.blood_measuring_unknow));
                handler.postDelayed(() -> measureFailed(reason), 2000);
                break;
            }
            default: {

            }

        }
    }

    /**
     * The dialog is dismissed before callback hears of the failure.
     */
    private void measureFailed(BloodMeasureFailType reason) {
        dismiss();
        callback.onMeasureError(reason);
    }

    /**
     * For example, two codes give three entries: the prompt at 0, then the codes at 1 and 2. An
     * empty list leaves only the prompt.
     */
    private void fillListView(ArrayList<String> testPaperList)
    {
        addTestPaper(new TestPaperCodeSpinnerModelView(getActivity(), prompt));
        for(String testPaper: testPaperList) {
            addTestPaper(new TestPaperCodeSpinnerModelView(getActivity(), testPaper));
        }
    }

    public void addTestPaper(SpinnerModelViewItem item)
    {
        adapter.add(item);
    }

    /**
     * id is a spinner position that counts the prompt at 0, so 1 picks the first code. A change of
     * selection runs the listener and starts measuring.
     */
    public void selectedTestPaper(int id) {
        spinner.setSelection(id);
    }

    protected abstract String getTitle();
    protected abstract ArrayList<String> getTestPaperCodes();
    protected abstract BloodMeasure getBloodMeasure(BloodMeasureDTO bloodMeasureDTO);
    protected abstract HealthMonitorManager.MeasureListener getMeasureListener();

    /**
     * Receives either the finished measure or the failure reason that closed the dialog.
     */
    public interface Callback extends MeasuringDialogViewController.Callback {
        void onMeasureFinished(BloodMeasure bloodMeasure);

        void onMeasureError(BloodMeasureFailType reason);
    }
}
