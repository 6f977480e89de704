/*
 * Declares what a stethoscope measuring screen controller must provide: connecting, starting and
 * stopping a measure, and taking activity results, permission outcomes, measure errors and dialog
 * button clicks. Callback is how the controller reports connection progress back to its owner.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Intent;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoMeasureListener;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;

public abstract class StethoFragmentManager {

    public interface Callback {

        void onConnecting();

        /**
         * The boolean result comes from the callback receiver; its meaning is not fixed by this
         * interface.
         */
        boolean onConnectionFail(ConnectionFailType error);

        void onConnected();

        void onTorlaRelUpdateFail();

    }

    public abstract void setShowLoading(boolean show);

    public abstract void hideAllDialogs();

    public abstract void startMeasure(StethoMeasureListener measureListener, CustomAudioListener audioListener);

    public abstract void connect();

    public abstract void stop();

    public abstract void onTorlaRelConnectClicked();

    public abstract void onDestroy();

    //region BLUETOOTH
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the request code together with the requested permissions split into granted, denied
     * and permanently denied collections.
     */
    public abstract void onPermissionsRequested(int requestCode, Collection<String> granted, Collection<String> denied, Collection<String> permanentlyDenied);
    //endregion

    public abstract void onMeasureError(MeasureFailType msg);

    //region BUTTON CLICKED
    public abstract void onGenericDialogLeftClick(String dialogID);

    /**
     * dialogID tells which generic dialog was clicked, so one handler per button serves every
     * dialog.
     */
    public abstract void onGenericDialogRightClick(String dialogID);

    public abstract void onGenericDialogSingleClick(String dialogID);

    public abstract void onStethoCancelClicked();

}
