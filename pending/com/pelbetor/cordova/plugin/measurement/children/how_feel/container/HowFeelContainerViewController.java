/*
 * Placeholder for src/main/java/.../how_feel/container/HowFeelContainerViewController.java, which
 * waits for the device screens (it implements their callbacks, and its MeasureNavigatorFactory
 * names every device's navigator). It only lets MeasurementViewController compile and run: the
 * same newInstance, arguments and Callback, with an empty container. Delete this file when the
 * real HowFeelContainerViewController enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;

public class HowFeelContainerViewController extends BaseContainerViewController<HowFeelContainerViewController.Callback> {

    public static final String ARG_OPERATIVE = "arg_operative";
    public static final String ARG_OPERATIVE_ACTION_TYPE = "arg_operative_action_type";
    public static final String ARG_OFFLINE_MODE = "arg_offline";
    public static final String ARG_NEW_STETHOSCOPE = "arg_new_stethoscope";

    public static HowFeelContainerViewController newInstance(boolean offlineMode, OperativeType operative,
                                                             OperativeActionType operativeActionType, boolean newStethoscope) {
        HowFeelContainerViewController fragment = new HowFeelContainerViewController();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPERATIVE, operative);
        args.putSerializable(ARG_OPERATIVE_ACTION_TYPE, operativeActionType);
        args.putBoolean(ARG_OFFLINE_MODE, offlineMode);
        args.putBoolean(ARG_NEW_STETHOSCOPE, newStethoscope);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_operative_container;
    }

    public interface Callback extends BaseCallback {
        void onBackPressed(OperativeType operativeType);
        void setFullScreen(boolean fullScreen);
    }
}
