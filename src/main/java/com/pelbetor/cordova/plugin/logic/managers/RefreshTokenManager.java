/*
 * Schedules a one-shot main-thread notice for when a token's expiry, given in seconds, is reached
 * on the server clock, and reports it through the Callback from setDelegate; start replaces any
 * pending notice and stop cancels it.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;

public class RefreshTokenManager {

    private final Handler sesionHandler;
    protected final String LOG_TAG = getClass().getSimpleName();
    private Callback callback;
    /**
     * Milliseconds added to local time to get server time; 0 until setServerTimeStampDiff is
     * called.
     */
    private Long serverTimeStampDiff = 0L;
    private Context context;

    public RefreshTokenManager(Context context) {
        this.context = context;
        sesionHandler = new Handler(Looper.getMainLooper());
    }

    public void start(Long exp) {
        // Removing first keeps at most one pending task, so a second start reschedules rather than
        // firing twice.
        sesionHandler.removeCallbacks(updateTask);

        // Example: exp 1700 s, local 1,699,000 ms, diff 500 ms gives 1,700,000 − 1,699,500 = 500
        // ms; a past expiry gives a negative delay, which the Handler runs without waiting.
        Long diffInMillis = exp * 1000 - getServerTime().getTime();
        sesionHandler.postDelayed(updateTask, diffInMillis);
        Log.i(LOG_TAG, "Start --> postDelayed: " + diffInMillis);
    }

    public void stop() {
        sesionHandler.removeCallbacks(updateTask);
        Log.i(LOG_TAG, "Stop");
    }

    public void setServerTimeStampDiff(Long dif) {
        Log.i(LOG_TAG, "serverTimeStampDiff -> " + dif);
        serverTimeStampDiff = dif;
    }

    private Runnable updateTask = () -> updateToken();

    private void updateToken() {
        Log.i(LOG_TAG, "UpdateToken");
        // callback is not checked, so setDelegate must run before the task fires.
        callback.onAuthLost();
    }

    //region CALLBACK
    public interface Callback {
        void onAuthLost();
    }

    public void setDelegate(Callback delegate) {
        callback = delegate;
    }
    //endregion

    private Date getServerTime() {
        return getServerTime(new Date().getTime());
    }

    private Date getServerTime(Long timeStamp) {
        return new Date(timeStamp + serverTimeStampDiff);
    }

}
