/*
 * Picks the tutorial dialog subclass for a measurement type and builds it with the connect flag,
 * which comes back through onTutorialFinish. The secondDevice flag matters only for pressure and
 * stethoscope, where it chooses between two device-specific tutorials. Types without a case return
 * null, so callers must check the result. The two-argument overload passes false for secondDevice.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial;

import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.tutorial.OtoscopeTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.tutorial.OxygenTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.tutorial.PressureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.tutorial.PressureWristTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.tutorial.ECGTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.tutorial.TorlaRelTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.tutorial.StethoscopeTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.tutorial.TemperatureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.tutorial.WeightTutorialDialogFragment;

public class TutorialDialogFactory {

  public static MeasureTutorialDialogFragment getDialog(OperativeType operative, boolean connect, boolean secondDevice) {
    MeasureTutorialDialogFragment measureTutorialDialogFragment;
    // Switching on an enum throws NullPointerException if operative is null.
    switch (operative) {
      case TEMPERATURE:
        measureTutorialDialogFragment = TemperatureTutorialDialogFragment.newInstance(connect);
        break;
      case PULSE:
        // PULSE and ELECTROCARDIOGRAM both map to the same ECG tutorial.
        measureTutorialDialogFragment = ECGTutorialDialogFragment.newInstance(connect);
        break;
      case OXYGEN:
        measureTutorialDialogFragment = OxygenTutorialDialogFragment.newInstance(connect);
        break;
      case PRESSURE:
        // A second device selects the wrist tutorial, and otherwise the standard pressure tutorial
        // is used.
        if (secondDevice){
          measureTutorialDialogFragment = PressureWristTutorialDialogFragment.newInstance(connect);
        }else {
          measureTutorialDialogFragment = PressureTutorialDialogFragment.newInstance(connect);
        }
        break;
      case ELECTROCARDIOGRAM:
        measureTutorialDialogFragment = ECGTutorialDialogFragment.newInstance(connect);
        break;
      case STETHOSCOPE:
        // Here secondDevice true selects StethoscopeTutorialDialogFragment, and false selects
        // TorlaRelTutorialDialogFragment.
        if(secondDevice){
          measureTutorialDialogFragment = StethoscopeTutorialDialogFragment.newInstance(connect);
        } else{
          measureTutorialDialogFragment = TorlaRelTutorialDialogFragment.newInstance(connect);
        }
        break;
      case WEIGHT:
        measureTutorialDialogFragment = WeightTutorialDialogFragment.newInstance(connect);
        break;
      case OTOSCOPE:
        measureTutorialDialogFragment = OtoscopeTutorialDialogFragment.newInstance(connect);
        break;
      default:
        // Any operation type not listed above produces no dialog.
        measureTutorialDialogFragment = null;
    }
    return measureTutorialDialogFragment;
  }

  public static MeasureTutorialDialogFragment getDialog(OperativeType operative, boolean connect){
    // With secondDevice false, PRESSURE gives PressureTutorialDialogFragment and STETHOSCOPE gives
    // TorlaRelTutorialDialogFragment.
    return getDialog(operative, connect, false);
  }

}
