/*
 * Dialog that lets the user choose an arm or a wrist measurement, with a checkbox to remember the
 * choice. The two buttons are wired through Butter Knife. Each button first dismisses the dialog,
 * then reports its side to the callback along with the checkbox state. The screen is kept on while
 * the dialog's view is shown.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring;

import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

public class PressureSelectionDialogFragment extends BaseDialogViewController<PressureSelectionDialogFragment.Callback> {

    /**
     * Filled by the generated view binding; it is null after unbinding.
     */
    @BindView(R.id.dialog_selection_pressure_checkbox) CheckBox rememberCheckBox;

    public static PressureSelectionDialogFragment newInstance() {
        return new PressureSelectionDialogFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_selection_pressure;
    }

    @Override
    public void prepareView() {
        super.prepareView();
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // Mantener la pantalla encendida
        mainView.setKeepScreenOn(true);
    }

    @OnClick(R.id.dialog_selection_pressure_left_button)
    void armButton() {
        // The checkbox value is read at click time and passed on as the remember flag, whichever
        // side is chosen.
        dismiss();
        callback.onArmClicked(rememberCheckBox.isChecked());
    }

    @OnClick(R.id.dialog_selection_pressure_right_button)
    void wristButton() {
        dismiss();
        callback.onWristClicked(rememberCheckBox.isChecked());
    }

    /**
     * Host side of the choice: exactly one of these methods is called per button press, each
     * carrying the remember flag.
     */
    public interface Callback extends BaseCallback {

        void onArmClicked(boolean remember);

        void onWristClicked(boolean remember);
    }
}
