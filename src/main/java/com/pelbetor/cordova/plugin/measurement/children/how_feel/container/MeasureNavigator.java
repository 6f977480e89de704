/*
 * Declares the screen transitions a measurement container can ask for, where ValueType is the type
 * of the measurement value passed to the success screen.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;

public abstract class MeasureNavigator<ValueType>  {

    public abstract void goToHome();
    public abstract void goToTakeMeasure();
    public abstract void goToEnterMeasureManually();
    public abstract void goToMeasureTakenSuccess(User user, ValueType value);
    public abstract void goToMeasureTakenError(boolean isTimeout);
    public abstract void goToHistorical();
    public abstract void goToTutorial();

    /** Whether goToEnterMeasureManually opens a manual entry; the homes show their button only then. */
    public boolean hasEnterMeasureManually() {
        // Subclasses that do not override this report manual entry as available.
        return true;
    }
}
