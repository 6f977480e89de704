/*
 * Shows the user's most recent stored oxygen saturation reading and can start a new measurement.
 * The base controller gets its loader callback from getLastMeasureUseCaseImpl. On success that
 * callback stores the measure and user, then fills in the value, the days since the reading, the
 * date and an ok/ko colour. If the take-measure flag is set, it starts a delayed connection once.
 * prepareView must run before a non-null reading arrives, because the diagnostic colouring uses
 * the image view that prepareView looks up.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.home;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastOxygenUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measuring.OxygenMeasuringDialogViewController;

import java.util.Date;

public class OxygenHomeViewController extends MeasureHomeViewController<SPO2H, MeasureHomeViewController.Callback> implements OxygenMeasuringDialogViewController.Callback {

    private ImageView diagnosticImageView;

    /**
     * Stores the take-measure and tutorial flags in the fragment arguments under string keys,
     * tagged with OperativeType.OXYGEN, so they come back when Android re-creates the fragment.
     */
    public static OxygenHomeViewController newInstance(boolean takeMeasure, boolean showTutorial) {
        OxygenHomeViewController fragment = new OxygenHomeViewController();
        Bundle args = new Bundle();
        args.putBoolean("arg_take_measure", takeMeasure);
        args.putBoolean("arg_show_tutorial", showTutorial);
        args.putSerializable("arg_operative", OperativeType.OXYGEN);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_oxygen_measure;
    }

    /**
     * The base setup runs first, then the oxygen title, button text and message override it.
     */
    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.oxygen_body));
        setButtonText(getString(R.string._take_meassure));
        setMessage(getString(R.string.oxygen_success_message));
    }

    /**
     * Each call builds a new callback tied to this fragment and the shared genericErrorHandler.
     */
    @Override
    protected UseCaseCallbackImpl getLastMeasureUseCaseImpl() {
        return new GetLastOxygenUsecaseCallbackImpl(this, genericErrorHandler);
    }

    /**
     * Loader callback that reads the last oxygen reading: it sends no request (Void), gets an
     * OkOutput on success and a String on error.
     */
    private class GetLastOxygenUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastOxygenUseCase.OkOutput, String> {

        GetLastOxygenUsecaseCallbackImpl(Fragment fragment, UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastOxygenUseCase.OkOutput, String>> onCreateLoader(
                int id,
                Bundle args) {
            // The loader id and args are not used; the use-case provider supplies the loader.
            return useCaseProvider.getGetLastOxygenUseCase();
        }

        @Override
        public void onSuccess(GetLastOxygenUseCase.OkOutput response) {
            super.onSuccess(response);
            // measure and user are inherited, generically typed fields, which is why SPO2H casts
            // follow.
            measure = response.getSpo2H();
            user = response.getUser();
            // A null reading means none is stored, so the empty text is shown and the date and
            // diagnostic steps are skipped.
            if (measure == null) {
                setValue(getString(R.string.oxygen_empty));
            } else {
                Date measureDate = ((SPO2H) measure).getDate();
                setValue(String.format(getString(R.string.oxygen_with_simbol), ((SPO2H) measure).getFormattedSpo2h()));
                // The same day count picks the plural form and fills the placeholder; for a
                // reading three days old, the form for 3 is chosen and shows 3.
                setLastMeasureDaysTextView(getResources().getQuantityString(R.plurals.temperature_last_measure_days, timeManager.daysBetween(measureDate, new Date()), timeManager.daysBetween(measureDate, new Date())));
                setValueDiagnostic(((SPO2H) measure).getSpo2hValue());
                timeManager.toString(measureDate, TimeManager.TimeFormat.HHMM);
                // The date is split into day, month name and year, which measure_last_date formats
                // into one line.
                String day = timeManager.toString(measureDate, TimeManager.TimeFormat.D);
                String month = timeManager.toString(measureDate, TimeManager.TimeFormat.MMMM);
                String year = timeManager.toString(measureDate, TimeManager.TimeFormat.YYYY);
                setLastDayValueTextView(String.format(getString(R.string.measure_last_date), day, month, year));
            }
            // The loading fragment stays up while the measuring loading dialog is showing.
            if (!dialogManager.isShowingMeasuringLoading()) {
                dialogManager.hideLoadingFragment();
            }
            // takeMeasure fires only once: the flag is cleared after the first successful load, so
            // later reloads do not start another connection.
            if (takeMeasure) {
                connectDelayed();
                takeMeasure = false;
            }
        }

        @Override
        public void onError(String error) {
            // After the base handling, the error text is shown in a dialog and logged at info
            // level.
            super.onError(error);
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "GetLastOxygenUseCase onError " + error);
        }
    }

    @Override
    public void prepareView() {
        super.prepareView();
        // The diagnostic image lives inside valueLayout, which the base prepareView sets up, so
        // super must be called first.
        diagnosticImageView = valueLayout.findViewById(R.id.measure_value_image_view);
    }

    /**
     * Readings below SPO2H.OXYGEN_OK get the ko text and colour on the message, the image and the
     * value; a reading equal to the threshold counts as ok.
     */
    private void setValueDiagnostic(double value) {
        if (value < SPO2H.OXYGEN_OK) {
            setValueMessage(getString(R.string.oxygen_ko_oxygen));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ko));
            diagnosticImageView.setColorFilter(getActivity().getResources().getColor(R.color.meassure_color_ko));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            setValueMessage(getString(R.string.oxygen_ok_oxygen));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            diagnosticImageView.setColorFilter(getActivity().getResources().getColor(R.color.meassure_color_ok));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

}
