/*
 * Base home screen for one kind of measure: it shows the last value in a layout supplied by the
 * subclass, offers a tutorial, and starts a device measurement through the inherited health
 * monitor connection. initCallbacks reads the screen arguments and registers the last-measure use
 * case that subclasses provide; onResume, retry and configuration changes restart it, and
 * subclasses show its results through the setters. Taking a measure shows the tutorial when there
 * is no previous measure and a tutorial exists, and connects otherwise. onConnected opens the
 * measuring dialog, and onMeasureFinished stops the device and reports the result to the navigator
 * callback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Measure;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogFactory;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;

public abstract class MeasureHomeViewController<ValueType extends Measure, NavigatorType extends MeasureHomeViewController.Callback>
    extends HealthMonitorViewController<NavigatorType>
    implements MeasureTutorialDialogFragment.Callback {

  // region Constants
  public static final String ARG_OFFLINE_MODE = "arg_offline";

  /**
   * Argument keys read in initCallbacks. The measure and tutorial flags are removed after reading,
   * so each acts only once.
   */
  protected static final String ARG_MEASURE = "arg_take_measure";
  protected static final String ARG_OPERATIVE = "arg_operative";
  protected static final String ARG_TUTORIAL = "arg_show_tutorial";
  //endregion

  //region Fields
  @BindView(R.id.measure_home_last_date_text_view) TextView lastDayTextView;

  @BindView(R.id.measure_value_container) protected ViewGroup measureContainerView;

  protected ImageView diagnosticImageView;

  protected View valueLayout;

  private TextView measureValueTextView;

  private TextView measureValue2TextView;

  protected TextView measureValueMessageTextView;

  @BindView(R.id.measure_home_message_text_view) TextView lastMeasureDaysTextView;

  @BindView(R.id.measure_home_title_text_view) Button titleTextButton;

  @BindView(R.id.measure_home_take_button_textview) TextView buttonTakeMeasure;

  @BindView(R.id.measure_home_historic_button) View historicButton;

  @BindView(R.id.measure_value_oms_message_textview) HTMLTextView omsMessageTextView;

  @BindView(R.id.measure_home_tutorial_button) public View tutorialButton;

  /**
   * Read from ARG_OFFLINE_MODE, defaulting to false. Unlike the two flags, this key is left in the
   * arguments.
   */
  boolean offlineMode;

  /**
   * The last-measure use case, kept so it can be stopped and run again on resume, retry and
   * configuration change.
   */
  private UseCaseCallbackImpl getlastMeasureUseCaseMe;

  protected boolean takeMeasure = false;
  protected boolean showTutorial = false;

  /**
   * Pending tutorial dialog. Only showTutorialDialog and onTakeMeasureClicked set it, and both
   * clear it again before returning, so it is null between calls.
   */
  protected MeasureTutorialDialogFragment measureTutorialDialogFragment = null;
  /**
   * Last stored measure. Null means there is none, which is what makes showTutorial() return true.
   */
  protected ValueType measure;
  protected OperativeType operative;

  /**
   * Passed back to the navigator with a successful measure; nothing in this class assigns it.
   */
  protected User user;

  protected TimeManager timeManager;

  //endregion

  protected abstract int getLayoutValueId();

  @OnClick(R.id.measure_home_title_text_view) void onBackClick() {
    onBackClicked();
  }

  @OnClick(R.id.measure_home_take_button) void takeMeasureClick() {
    onTakeMeasureClicked();
  }


  @Optional @OnClick(R.id.measure_home_historic_button) void historicClick() {
    onHistoricalClicked();
  }


  /**
   * Manual entry has no handling of its own here; the navigator callback decides what happens.
   */
  @Optional @OnClick(R.id.measure_home_manual_button) void manuallyClick() {
    callback.onEnterMeasureManuallyClick();
  }

  /**
   * Opened with autoConnect false, the same value prepareView uses to decide whether the tutorial
   * button is visible at all.
   */
  @OnClick(R.id.measure_home_tutorial_button) void tutorialClick() {
    showTutorialDialog(false);
  }

  /**
   * The subclass layout is inflated with no parent, so its root layout params are dropped and it
   * takes the container's defaults when added. The four value views are looked up inside that
   * layout, and the setters below write to them.
   */
  @Override public void prepareView() {
    LayoutInflater vi =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    valueLayout = vi.inflate(getLayoutValueId(), null);

    measureValueTextView = valueLayout.findViewById(R.id.measure_value_text_view);
    measureValue2TextView = valueLayout.findViewById(R.id.measure_value2_text_view);
    diagnosticImageView = valueLayout.findViewById(R.id.measure_value_image_view);
    measureValueMessageTextView = valueLayout.findViewById(R.id.measure_value_message_text_view);
    measureContainerView.addView(valueLayout);

    // The button is shown only if the factory returns a tutorial for this operative; a null dialog
    // means there is none.
    boolean hasTutorial = TutorialDialogFactory.getDialog(operative, false) != null;
    tutorialButton.setVisibility((hasTutorial) ? View.VISIBLE : View.GONE);
    // The manual-entry button is visible only when the navigator has a manual entry.
    mainView.findViewById(R.id.measure_home_manual_button)
        .setVisibility(callback.hasEnterMeasureManually() ? View.VISIBLE : View.GONE);
  }

  @Override protected int getContentView() {
    return R.layout.fragment_measure_home;
  }

  @Override protected void loadViewData() {
    super.loadViewData();

    // A new TimeManager is built on every loadViewData, using a LocaleManager for the current
    // activity.
    timeManager = new TimeManager(getActivity(), new LocaleManager(getActivity()));

    // ARG_TUTORIAL asks for the tutorial once: the flag is cleared before the dialog is shown, so
    // a later loadViewData does not open it again.
    if (showTutorial) {
      showTutorial = false;
      showTutorialDialog(false);
    }
  }

  @Override protected UseCaseCallback[] initCallbacks() {
    if (getArguments() != null) {
      // Each flag uses its current field value as the default when the key is absent. Removing
      // both keys means a recreated fragment reading the same arguments gets those defaults. For
      // example, a screen opened with ARG_TUTORIAL true shows the tutorial only the first time.
      takeMeasure = getArguments().getBoolean(ARG_MEASURE, takeMeasure);
      showTutorial = getArguments().getBoolean(ARG_TUTORIAL, showTutorial);
      getArguments().remove(ARG_MEASURE);
      getArguments().remove(ARG_TUTORIAL);
      operative = (OperativeType) getArguments().getSerializable(ARG_OPERATIVE);
      offlineMode = getArguments().getBoolean(ARG_OFFLINE_MODE, false);
    }
    // Only one use case is registered, and it is also kept in getlastMeasureUseCaseMe for later
    // restarts.
    return new UseCaseCallback[] { getlastMeasureUseCaseMe =  getLastMeasureUseCaseImpl() };
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any running load is stopped before the use case is executed again, here after every
    // configuration change.
    useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
    useCaseHandler.execute(getlastMeasureUseCaseMe);
  }

  @Override public void onResume() {
    super.onResume();
    // While the manager shows any dialog, no loading fragment appears and no reload starts, so
    // that dialog is not covered when the screen resumes.
    if (!healthMonitorFragmentManager.isShowingAnyDialog()) {
      dialogManager.showLoadingFragment();
      useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
      useCaseHandler.execute(getlastMeasureUseCaseMe);
    }
  }

  protected abstract UseCaseCallbackImpl getLastMeasureUseCaseImpl();

  @Override public void retryUseCase() {
    super.retryUseCase();
    useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
    useCaseHandler.execute(getlastMeasureUseCaseMe);
  }

  protected void hideHistoricalButton() {
    if (historicButton != null) {
      historicButton.setVisibility(View.GONE);
    }
  }

  /**
   * A pending dialog is reused if one is set; otherwise one is built for operative. The field is
   * cleared after showing, so the next call builds a fresh one.
   */
  public void showTutorialDialog(boolean autoConnect) {
    if (measureTutorialDialogFragment == null) {
      measureTutorialDialogFragment = TutorialDialogFactory.getDialog(operative, autoConnect);
    }
    dialogManager.showPopUpFragment(measureTutorialDialogFragment);
    measureTutorialDialogFragment = null;
  }

  //region MeasureTutorialDialogFragment.Callback Methods

  @Override public void onTutorialFinish(boolean connect) {
    // Only a tutorial finished with connect true starts a device connection.
    if (connect) {
      connect();
    }
  }

  //endregion

  @Override public void onConnected() {
    // Once the device is connected, the measuring dialog for this operative is shown with the same
    // HealthMonitorManager.
    dialogManager.showPopUpFragment(MeasuringDialogFactory.getDialog(operative, healthMonitorManager));
  }

  /**
   * The dialog is built with autoConnect true. With no previous measure and a tutorial for
   * operative, the tutorial is shown and no connection starts here. With a previous measure, or
   * with no tutorial, the field is cleared and connect() runs at once.
   */
  public void onTakeMeasureClicked() {
    if (measureTutorialDialogFragment == null) {
      measureTutorialDialogFragment = TutorialDialogFactory.getDialog(operative, true);
    }

    if (showTutorial() && measureTutorialDialogFragment != null) {
      dialogManager.showPopUpFragment(measureTutorialDialogFragment);
      measureTutorialDialogFragment = null;
    } else {
      measureTutorialDialogFragment = null;
      connect();
    }
  }

  public void onMeasureFinished(ValueType measure) {
    // The device is stopped before the result is reported, whether or not the value is valid. An
    // invalid value reports an error with enterManually false.
    healthMonitorFragmentManager.stop();
    if (measure.isRightValue()) {
      callback.onMeasureTakenSuccess(user, measure);
    } else {
      callback.onMeasureTakenError(false);
    }
  }

  /**
   * Events
   */

  public void onBackClicked() {
    callback.onBackClick();
  }

  public void onHistoricalClicked() {
    callback.onHistoricalClick();
  }


  public void setValue(String text) {
    measureValueTextView.setText(text);
  }

  /**
   * Setters
   */
  public void setValueColor(int color) {
    measureValueTextView.setTextColor(color);
  }

  public void setValue2TextView(String text) {
    measureValue2TextView.setText(text);
  }

  public void setValue2Color(int color) {
    measureValue2TextView.setTextColor(color);
  }

  /**
   * Null-checked because this view is bound as optional and may be missing from the layout.
   */
  public void setLastMeasureDaysTextView(String text) {
    if (lastMeasureDaysTextView != null) {
      lastMeasureDaysTextView.setText(text);
    }
  }

  public void setLastDayValueTextView(String text) {
    lastDayTextView.setText(text);
  }

  public void setTitle(String text) {
    titleTextButton.setText(text);
  }

  public void setButtonText(String title) {
    buttonTakeMeasure.setText(title);
  }

  /**
   * Setting the text also makes the view visible, and nothing in this class hides it again.
   */
  public void setValueMessage(String message) {
    measureValueMessageTextView.setText(message);
    measureValueMessageTextView.setVisibility(View.VISIBLE);

  }

  public void setMessage(String message) {
    omsMessageTextView.setText(message);
    omsMessageTextView.setVisibility(View.VISIBLE);
  }

  // The tutorial is only offered while there is no previous measure
  protected boolean showTutorial() {
    return measure == null;
  }

  public void setValueMessageColor(int color) {
    measureValueMessageTextView.setTextColor(color);
  }


  public interface Callback extends BaseCallback {

    /**
     * The measure is typed Object, so receivers must cast it to the screen's ValueType.
     */
    void onMeasureTakenSuccess(User user, Object measure);

    void onEnterMeasureManuallyClick();

    /**
     * Read in prepareView to show or hide the manual-entry button.
     */
    boolean hasEnterMeasureManually();

    void onBackClick();

    void onHistoricalClick();

    /**
     * onMeasureFinished passes false here.
     */
    void onMeasureTakenError(boolean enterManually);
  }
}
