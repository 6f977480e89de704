package lt.zenvenix.stethoscope.dfu;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

/**
 * DFU progress callback for StethoscopeTool.registerDfuProgressCallback; override the events you
 * need, the rest do nothing.
 */
public class OnDfuProgressCallbackAdapter extends DfuProgressListenerAdapter {
}
