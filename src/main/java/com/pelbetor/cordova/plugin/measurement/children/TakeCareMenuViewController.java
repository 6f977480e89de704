/*
 * Builds a menu of measurement buttons from a list of device types and reports button taps to the
 * host through its Callback. newInstance puts the device list and an optional preselected
 * operative type and action into the fragment arguments. initCallbacks reads them back, strips the
 * preselection from the arguments and registers five loader callbacks ahead of the base class's
 * own. prepareView expands each device into operative types and fills inflated rows two buttons at
 * a time. loadViewData forwards a stored preselection once, and each loader callback hides the
 * loading dialog and passes readings it finds to the matching set method.
 */
package com.pelbetor.cordova.plugin.measurement.children;

import android.app.Activity;
import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastECGUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastOxygenUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastPressureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastTemperatureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastWeightUseCase;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.MedicalDeviceType;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;
import com.jiangdg.usbcamera.UVCCameraHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen controller parameterised with its own Callback interface, so the inherited callback field
 * can be used to call operativeSelected directly.
 */
public class TakeCareMenuViewController extends BaseViewController<TakeCareMenuViewController.Callback> {


    /**
     * Argument key for the serialized list of MedicalDeviceType values that prepareView turns into
     * buttons.
     */
    public static final String ARG_MENU_ITEMS = "arg_menu_items";
    /**
     * Argument key for an operative type to open straight away; only written by newInstance when
     * non-null.
     */
    public static final String ARG_OPERATIVE_TYPE = "arg_operative_type";
    /**
     * Argument key for the action paired with ARG_OPERATIVE_TYPE; also only written when non-null.
     */
    public static final String ARG_OPERATIVE_ACTION = "arg_operative_action";

    /**
     * Container that receives one inflated row per pair of buttons; rows are appended in menu
     * order.
     */
    @BindView(R2.id.menu_button_container_layout)
    LinearLayout menuButtonsContainer;

    /**
     * Starts empty so prepareView builds no rows when the arguments carry no menu list.
     */
    private ArrayList<MedicalDeviceType> menuItems = new ArrayList<>();

    /**
     * Loader callbacks created in initCallbacks; each one fetches the latest reading of one
     * measurement and pushes it into the set methods below.
     */
    private GetLastSPO2HUsecaseCallbackImpl getLastSPO2HUsecaseCallback;
    private GetLastTemperatureUsecaseCallbackImpl getLastTemperatureUsecaseCallback;
    private GetLastPressureUsecaseCallbackImpl getLastPressureUsecaseCallback;
    private GestLastEcgUsecaseCallbackImpl getLastECGUsecaseCallback;
    private GetLastWeightUsecaseCallbackImpl getLastWeightUsecaseCallback;

    /**
     * Pending preselection read from the arguments; loadViewData forwards it and then resets both
     * fields to null so it fires once.
     */
    private OperativeType operativeType = null;
    private OperativeActionType operativeActionType = null;

    /**
     * Null operativeType or operativeActionType is simply not stored, so initCallbacks finds no
     * key and leaves the matching field null. The menu list is stored unconditionally.
     */
    public static BaseViewController newInstance(ArrayList<MedicalDeviceType> menuItems, OperativeType operativeType, OperativeActionType operativeActionType) {
        TakeCareMenuViewController fragment = new TakeCareMenuViewController();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MENU_ITEMS, menuItems);
        if (operativeType != null) {
            args.putSerializable(ARG_OPERATIVE_TYPE, operativeType);
        }
        if (operativeActionType != null) {
            args.putSerializable(ARG_OPERATIVE_ACTION, operativeActionType);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_take_care_menu;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Reads the arguments and then removes both preselection keys, so a later call on the same
        // arguments bundle (which Android keeps when the fragment is recreated) finds no
        // preselection and does not open the same measurement again.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_MENU_ITEMS))
                menuItems = (ArrayList<MedicalDeviceType>) getArguments().get(ARG_MENU_ITEMS);
            if (getArguments().containsKey(ARG_OPERATIVE_TYPE))
                operativeType = ((OperativeType) getArguments().get(ARG_OPERATIVE_TYPE));
            getArguments().remove(ARG_OPERATIVE_TYPE);
            if (getArguments().containsKey(ARG_OPERATIVE_ACTION))
                operativeActionType = ((OperativeActionType) getArguments().get(ARG_OPERATIVE_ACTION));
            getArguments().remove(ARG_OPERATIVE_ACTION);
        }

        // Every callback shares this fragment as its context and the base class's
        // genericErrorHandler for failures.
        getLastSPO2HUsecaseCallback = new GetLastSPO2HUsecaseCallbackImpl(this, this.genericErrorHandler);
        getLastTemperatureUsecaseCallback = new GetLastTemperatureUsecaseCallbackImpl(this, this.genericErrorHandler);
        getLastPressureUsecaseCallback = new GetLastPressureUsecaseCallbackImpl(this, this.genericErrorHandler);
        getLastECGUsecaseCallback = new GestLastEcgUsecaseCallbackImpl(this, this.genericErrorHandler);
        getLastWeightUsecaseCallback = new GetLastWeightUsecaseCallbackImpl(this, this.genericErrorHandler);

        // Returns this class's five callbacks first, followed by whatever the base class
        // registers.
        return ArrayUtils.concat(
                new UseCaseCallback[]{
                        getLastSPO2HUsecaseCallback,
                        getLastTemperatureUsecaseCallback,
                        getLastPressureUsecaseCallback,
                        getLastECGUsecaseCallback,
                        getLastWeightUsecaseCallback
                },
                super.initCallbacks());
    }

    @Override
    public void prepareView() {
        // Local list of operative types, shadowing the field of device types; each device
        // contributes zero or more entries in a fixed order.
        ArrayList<OperativeType> menuItems = new ArrayList<>();

        for (MedicalDeviceType medicalDeviceType : this.menuItems) {
            // Any of the three monitor variants adds four types. Example: devices [HEALTH_MONITOR,
            // STETHOSCOPE] give PRESSURE, OXYGEN, TEMPERATURE, PULSE, STETHOSCOPE, i.e. five
            // buttons. Two monitor variants in the list add the four types twice, so duplicate
            // buttons appear.
            if (medicalDeviceType.equals(MedicalDeviceType.HEALTH_MONITOR) ||
                    medicalDeviceType.equals(MedicalDeviceType.HEALTH_MONITOR_ARM) ||
                    medicalDeviceType.equals(MedicalDeviceType.HEALTH_MONITOR_WRIST)) {
                menuItems.add(OperativeType.PRESSURE);
                menuItems.add(OperativeType.OXYGEN);
                menuItems.add(OperativeType.TEMPERATURE);
                menuItems.add(OperativeType.PULSE);
            }
            // Blood monitor contributes three entries, all later drawn with the same blood icon.
            if (medicalDeviceType.equals(MedicalDeviceType.HEALTH_MONITOR_BLOOD)) {
                menuItems.add(OperativeType.GLUCOSE);
                menuItems.add(OperativeType.CHOLESTEROL);
                menuItems.add(OperativeType.URIC_ACID);
            }
            if (medicalDeviceType.equals(MedicalDeviceType.STETHOSCOPE)) {
                menuItems.add(OperativeType.STETHOSCOPE);
            }
            if (medicalDeviceType.equals(MedicalDeviceType.OTOSCOPE)) {
                // The otoscope button is only offered when UVCCameraHelper reports a compatible
                // USB camera; otherwise the device is dropped silently.
                if (UVCCameraHelper.isUSBCameraCompatible()) {
                    menuItems.add(OperativeType.OTOSCOPE);
                }
            }
            if (medicalDeviceType.equals(MedicalDeviceType.NUTRICENTER)) {
                menuItems.add(OperativeType.WEIGHT);
            }
        }

        // References into the current row's left and right slots; a slot is set to null once
        // filled, which is how the loop knows where the next item goes.
        View buttonCandidate1View = null;
        ImageView button1Icon = null;
        TextView button1Text = null;

        View buttonCandidate2View = null;
        ImageView button2Icon = null;
        TextView button2Text = null;

        // Buttons are laid out two per inflated row
        for (int i = 0; i < menuItems.size(); i++) {
            // Each even index inflates a new row, so n items produce ceil(n/2) rows. With five
            // items, rows are made at i=0, 2 and 4, and the last row's right slot is never passed
            // to addButton.
            if (i % 2 == 0) {
                // Inflated without a parent and then added to the container, so the row takes the
                // container's default layout parameters.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_take_care_menu_buttons, null);
                menuButtonsContainer.addView(view);
                buttonCandidate1View = view.findViewById(R.id.menu_button0_menu_button_view);
                button1Icon = buttonCandidate1View.findViewById(R.id.menu_button0_imageview);
                button1Text = buttonCandidate1View.findViewById(R.id.menu_button0_text_view);

                buttonCandidate2View = view.findViewById(R.id.menu_button1_menu_button_view);
                button2Icon = buttonCandidate2View.findViewById(R.id.menu_button1_imageview);
                button2Text = buttonCandidate2View.findViewById(R.id.menu_button1_text_view);
            }

            // The left slot is filled first. If the type matches no case below, the slot stays
            // non-null and the next item takes it instead.
            if (buttonCandidate1View != null) {
                OperativeType operativeType = menuItems.get(i);
                switch (operativeType) {
                    case WEIGHT:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_bascula, R.string.weight);
                        buttonCandidate1View = null;
                        break;
                    case OXYGEN:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_oxigeno, R.string.oxygen_saturation);
                        buttonCandidate1View = null;
                        break;
                    case ELECTROCARDIOGRAM:
                    case PULSE:
                        // ELECTROCARDIOGRAM and PULSE fall through to the same icon and
                        // electrocardiogram label; the clicked button still reports its own type.
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_actividad, R.string.electrocardiogram);
                        buttonCandidate1View = null;
                        break;
                    case TEMPERATURE:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_temperatura, R.string.temperature);
                        buttonCandidate1View = null;
                        break;
                    case PRESSURE:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_tension, R.string.pressure_body);
                        buttonCandidate1View = null;
                        break;
                    case GLUCOSE:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_blood, R.string.glucose);
                        buttonCandidate1View = null;
                        break;
                    case CHOLESTEROL:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_blood, R.string.cholesterol);
                        buttonCandidate1View = null;
                        break;
                    case URIC_ACID:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_blood, R.string.uric_acid);
                        buttonCandidate1View = null;
                        break;
                    case STETHOSCOPE:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_auscultacion, R.string.stethoscope);
                        buttonCandidate1View = null;
                        break;
                    case OTOSCOPE:
                        addButton(buttonCandidate1View, button1Icon, button1Text, operativeType, R.drawable.ico_otoscopio, R.string.otoscope);
                        buttonCandidate1View = null;
                        break;
                }
            } else if (buttonCandidate2View != null) {
                OperativeType operativeType = menuItems.get(i);
                switch (operativeType) {
                    case WEIGHT:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_bascula, R.string.weight);
                        buttonCandidate2View = null;
                        break;
                    case OXYGEN:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_oxigeno, R.string.oxygen_saturation);
                        buttonCandidate2View = null;
                        break;
                    case TEMPERATURE:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_temperatura, R.string.temperature);
                        buttonCandidate2View = null;
                        break;
                    case PRESSURE:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_tension, R.string.pressure_body);
                        buttonCandidate2View = null;
                        break;
                    case ELECTROCARDIOGRAM:
                    case PULSE:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_actividad, R.string.electrocardiogram);
                        buttonCandidate2View = null;
                        break;
                    case GLUCOSE:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_blood, R.string.glucose);
                        buttonCandidate2View = null;
                        break;
                    case CHOLESTEROL:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_blood, R.string.cholesterol);
                        buttonCandidate2View = null;
                        break;
                    case URIC_ACID:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_blood, R.string.uric_acid);
                        buttonCandidate2View = null;
                        break;
                    case STETHOSCOPE:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_auscultacion, R.string.stethoscope);
                        buttonCandidate2View = null;
                        break;
                    case OTOSCOPE:
                        addButton(buttonCandidate2View, button2Icon, button2Text, operativeType, R.drawable.ico_otoscopio, R.string.otoscope);
                        buttonCandidate2View = null;
                        break;
                }
            }
        }
    }

    /**
     * Makes the slot visible, sets its icon and label, and wires a click that reports the type
     * with the INDEX action. Objects.requireNonNull throws a NullPointerException if the fragment
     * is not attached to an activity.
     */
    private void addButton(View button, ImageView icon, TextView text, OperativeType operativeType, int drawable, int string) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> callback.operativeSelected(operativeType, OperativeActionType.INDEX));
        Activity activity = getActivity();
        Objects.requireNonNull(activity);
        icon.setImageDrawable(AppCompatResources.getDrawable(activity, drawable));
        text.setText(getString(string));
    }

    @Override
    protected void loadViewData() {
        // Forwards the preselected type once, with its stored action, which may be null. A
        // TAKE_CARE preselection is neither forwarded nor cleared.
        if (operativeType != null && !OperativeType.TAKE_CARE.equals(operativeType)) {
            callback.operativeSelected(operativeType, operativeActionType);
            operativeType = null;
            operativeActionType = null;
        }
    }

    @Override
    public void retryUseCase() {
        // Delegates to the base class without extra work.
        super.retryUseCase();
    }

    /**
     * UI
     */

    @OnClick(R2.id.back_take_care_button)
    void onBackButton(){
    }

    /**
     * Receives the formatted heart rate from the oxygen callback, only when the reading's heart
     * rate is above zero.
     */
    public void setHeartRate(String value) {
    }

    /**
     * Receives the formatted saturation from the oxygen callback, only when the saturation value
     * is above zero.
     */
    public void setOxygen(String value) {
    }

    /**
     * Receives the formatted temperature whenever the temperature use case returns a non-null
     * reading.
     */
    public void setTemperature(String value) {
    }

    /**
     * Receives systolic and diastolic values as two separate formatted strings from the pressure
     * callback.
     */
    public void setPressure(String systolicPressure, String diastolicPressure) {
    }

    /**
     * Receives the formatted HRV value from the ECG callback, not a heart rate.
     */
    public void setECG(String value) {
    }

    /**
     * Receives the formatted weight whenever the weight use case returns a non-null reading.
     */
    public void setWeight(String weight) {
    }

    /**
     * Callbacks
     */

    private class GetLastSPO2HUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastOxygenUseCase.OkOutput, String> {
        /**
         * Loads the latest SPO2H reading; one reading feeds both setHeartRate and setOxygen.
         */
        GetLastSPO2HUsecaseCallbackImpl(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastOxygenUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            // The loader comes from the shared useCaseProvider; the id and args passed in are
            // ignored.
            return useCaseProvider.getGetLastOxygenUseCase();
        }

        @Override
        public void onSuccess(GetLastOxygenUseCase.OkOutput data) {
            // Base handling runs before the loading dialog is hidden and the data is read.
            super.onSuccess(data);
            TakeCareMenuViewController.this.dialogManager.hideLoadingFragment();
            SPO2H spo2H = data.getSpo2H();
            if (spo2H != null) {
                // Each value is checked on its own, so zero or negative readings are skipped, and
                // a reading with only a valid heart rate still updates the heart rate.
                if (spo2H.getHeartRateValue() > 0) {
                    setHeartRate(spo2H.getFormattedHeartRate());
                }
                if (spo2H.getSpo2hValue() > 0) {
                    setOxygen(spo2H.getFormattedSpo2h());
                }
            }
        }
    }

    /**
     * Loads the latest temperature; a null temperature in the output leaves the screen unchanged
     * apart from hiding the loading dialog.
     */
    private class GetLastTemperatureUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastTemperatureUseCase.OkOutput, String> {
        GetLastTemperatureUsecaseCallbackImpl(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastTemperatureUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            // Loader is supplied by useaseProvider's temperature use case; the id and args are
            // ignored.
            return useCaseProvider.getGetLastTemperatureUseCase();
        }

        @Override
        public void onSuccess(GetLastTemperatureUseCase.OkOutput data) {
            super.onSuccess(data);
            // The loading dialog is hidden on every success, even when no reading follows.
            TakeCareMenuViewController.this.dialogManager.hideLoadingFragment();
            Temperature temperature = data.getTemperature();
            if (temperature != null) {
                setTemperature(temperature.getFormattedTemperature());
            }
        }
    }

    /**
     * Loads the latest weight and passes its formatted value to setWeight when present.
     */
    private class GetLastWeightUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastWeightUseCase.OkOutput, String> {
        GetLastWeightUsecaseCallbackImpl(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastWeightUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            // Loader is supplied by useCaseProvider's weight use case; the id and args are
            // ignored.
            return useCaseProvider.getGetLastWeightUseCase();
        }

        @Override
        public void onSuccess(GetLastWeightUseCase.OkOutput data) {
            super.onSuccess(data);
            // Hides the loading dialog before checking whether a weight came back.
            TakeCareMenuViewController.this.dialogManager.hideLoadingFragment();
            Weight weight = data.getWeight();
            if (weight != null) {
                setWeight(weight.getFormattedWeight());
            }
        }
    }

    /**
     * Loads the latest blood pressure and passes both of its formatted components in one call.
     */
    private class GetLastPressureUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastPressureUseCase.OkOutput, String> {
        GetLastPressureUsecaseCallbackImpl(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastPressureUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            // Loader is supplied by useCaseProvider's pressure use case; the id and args are
            // ignored.
            return useCaseProvider.getGetLastPressureUseCase();
        }

        @Override
        public void onSuccess(GetLastPressureUseCase.OkOutput data) {
            super.onSuccess(data);
            // Dialog is hidden first, so a null pressure still clears the loading state.
            TakeCareMenuViewController.this.dialogManager.hideLoadingFragment();
            Pressure pressure = data.getPressure();
            if (pressure != null) {
                setPressure(pressure.getFormattedSystolicPressure(), pressure.getFormattedDiastolicPressure());
            }
        }
    }

    /**
     * Loads the latest ECG; only its formatted HRV value is passed on.
     */
    private class GestLastEcgUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastECGUseCase.OkOutput, String> {
        GestLastEcgUsecaseCallbackImpl(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastECGUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            // Loader is supplied by useCaseProvider's ECG use case; the id and args are ignored.
            return useCaseProvider.getGetLastECGUseCase();
        }

        @Override
        public void onSuccess(GetLastECGUseCase.OkOutput data) {
            super.onSuccess(data);
            // Hides the loading dialog, then forwards the HRV value only when an ECG object is
            // present.
            TakeCareMenuViewController.this.dialogManager.hideLoadingFragment();
            ECG ecg = data.getECG();
            if (ecg != null) {
                setECG(ecg.getHrvFormatedValue());
            }
        }
    }

    /**
     * CallBacks
     */

    public interface Callback extends BaseCallback {
        /**
         * Called by every menu button with the INDEX action, and by loadViewData with the
         * preselected action, which can be null.
         */
        void operativeSelected(OperativeType operativeType, OperativeActionType operativeActionType);

        void onBackPressed(OperativeType operativeType);
    }
}
