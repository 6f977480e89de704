/*
 * Lets the user type a body weight on a keypad and saves it as the last weight measure. Key
 * presses update the inherited value and the decimal state, and each change is redrawn through
 * showValue; the lower keypad button becomes a comma that starts the decimal part.
 * getRequestValues turns the typed state into a Weight stamped with the current time, and the
 * inner callback runs the set-weight use case, resetting the entry and going back on success or
 * showing an error dialog on failure.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.manually;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Keypad weight entry. value holds the whole-number digits (four digits typed without a comma are
 * tenths); decimalValue holds the single digit typed after the comma.
 */
public class WeightManuallyViewController
    extends MeasureManuallyViewController<Weight, MeasureManuallyViewController.Callback> {

  @BindView(R.id.measure_manually_button_down)
  Button buttonView;

  /**
   * Turns true once the comma is pressed; from then on, key presses go to decimalValue instead of
   * value.
   */
  protected boolean nextValue = false;
  /**
   * null means no digit after the comma yet, which keeps a typed 0 apart from an empty decimal.
   */
  protected Integer decimalValue = null;

  public static WeightManuallyViewController newInstance() {
    WeightManuallyViewController fragment = new WeightManuallyViewController();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void loadViewData() {
    super.loadViewData();
    setTitle(getString(R.string.weight_body));
    setMessage(getString(R.string.weight_enter_manually));
  }

  @Override
  protected Weight getRequestValues() {
    int decimal = decimalValue == null ? 0 : decimalValue;
    // Example: value 72 and decimalValue 5 give (720 + 5) / 10.0 = 72.5. With no decimal digit it
    // becomes 0, so 72 is sent as 72.0. Four digits are tenths, as showValue shows them: 1025 is
    // sent as 102.5.
    return new Weight(value > 999 ? value / 10.0 : ((value * 10) + decimal) / 10.0,
        new Date().getTime());
  }

  @Override
  protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
    return new SetLastWeightCallbackUseCaseImpl(this, genericErrorHandler);
  }

  @Override
  public void onKeyClicked(int key) {
    // A leading zero is ignored, so the display stays at the empty placeholder.
    if (key == 0 && value == 0) {
      return;
    }

    if (!nextValue) {
      double newValue = (value * 10.0) + key;
      // The digits are capped at four, up to 9999 (999.9 as shown); a fifth digit is dropped.
      if (newValue < 10000) {
        value = (int) newValue;
      }
    } else {
      // Only the first digit after the comma is kept; further keys change nothing until it is
      // deleted.
      if (decimalValue == null) {
        decimalValue = key;
      }
    }

    showValue(value);
  }

  @Override
  public void onDeleteClicked() {
    // Delete undoes in reverse order: the decimal digit, then the comma, then the last whole digit
    // by integer division, so for example 725 becomes 72.
    if (nextValue && decimalValue != null) {
      decimalValue = null;
    } else if (nextValue) {
      nextValue = false;
    } else {
      value = value / 10;
    }

    showValue(value);
  }

  public void onNextValueClicked() {
    // The comma is refused when no digits are typed, and once four digits are in, since those are
    // already read as tenths.
    if (value == 0 || value >= 1000) {
      return;
    }

    nextValue = true;
    showValue(value);
  }

  @Override
  protected void showValue(int value) {
    // Example: 0 shows __,_; 72 shows 72, or 72, once the comma is pressed; 1025 shows 102.5; 72
    // with decimal 5 shows 72.5. The separator in the last two comes from the default locale.
    if (value == 0) {
      setValue("__,_");
    } else if (value < 1000 && decimalValue == null) {
      DecimalFormat df = new DecimalFormat("#.#");
      String result = df.format(value);
      setValue(result + (nextValue ? "," : ""));
    } else if (value > 999) {
      DecimalFormat df = new DecimalFormat("#.0");
      String result = df.format(value / 10.0);
      setValue(result);
    } else {
      DecimalFormat df = new DecimalFormat("#.0");
      int decimalValueInt = (value * 10) + decimalValue;
      String result = df.format(decimalValueInt / 10.0);
      setValue(result);
    }
  }

  @Override
  protected int getLayoutValueId() {
    return R.layout.view_weight_measure;
  }

  @Override
  public void prepareView() {
    super.prepareView();
    // The lower keypad button becomes the comma key, wired to onNextValueClicked.
    buttonView.setText(",");
    buttonView.setOnClickListener(view -> onNextValueClicked());
    buttonView.setVisibility(View.VISIBLE);
  }

  private class SetLastWeightCallbackUseCaseImpl
      extends UseCaseCallbackImpl<Weight, Void, String> {

    SetLastWeightCallbackUseCaseImpl(Fragment context,
        UseCaseCallback.ErrorHandler
            errorHandler) {
      super(context, errorHandler);
    }

    @Override
    public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
      return WeightManuallyViewController.this.useCaseProvider.getSetWeightUseCase(request);
    }

    @Override
    public void onSuccess(Void response) {
      super.onSuccess(response);
      WeightManuallyViewController.this.hideLoading();
      WeightManuallyViewController.this.dialogManager.hideLoadingFragment();
      // The typed weight and the decimal state are cleared before going back.
      WeightManuallyViewController.this.value = 0;
      WeightManuallyViewController.this.nextValue = false;
      WeightManuallyViewController.this.decimalValue = null;
      WeightManuallyViewController.this.callback.measureManuallyBack();
    }

    @Override
    public void onError(String o) {
      super.onError(o);
      WeightManuallyViewController.this.hideLoading();
      WeightManuallyViewController.this.dialogManager.hideLoadingFragment();
      // On failure the typed value is left as is, and the message is shown in an error dialog and
      // logged.
      WeightManuallyViewController.this.dialogManager.showErrorDialog(o, "Error");
      Log.i(WeightManuallyViewController.this.LOG_TAG, "SetLastWeightUseCase onError " + o);
    }
  }
}
