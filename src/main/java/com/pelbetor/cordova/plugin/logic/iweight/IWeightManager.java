/*
 * Connects to a Bluetooth LE body-fat scale through the vendor SDK and reports weights and
 * body-composition results to the app. connect scans for an advertising scale, starts and binds
 * WBYService for the first suitable device, and reports progress to an OnBleConnectListener;
 * startMeasure then streams results to a WeightListener. The service reports everything as
 * broadcasts, which one receiver dispatches by action to the onGet... handlers. A connection
 * counts as complete only when the scale accepts the user profile pushed at state 3 (setting
 * status 10). The flags connecting, reading and mIsScanning, together with the pending
 * bodyFatData, link these paths; each listener call is posted to the main-thread handler and
 * checks the flags again there.
 */
package com.pelbetor.cordova.plugin.logic.iweight;

import zalvotia.net.cn.iweightlibrary.AiFitSDK;
import zalvotia.net.cn.iweightlibrary.entity.AlgorithmInfo;
import zalvotia.net.cn.iweightlibrary.entity.BodyFatData;
import zalvotia.net.cn.iweightlibrary.entity.BroadData;
import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;
import zalvotia.net.cn.iweightlibrary.entity.User;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;
import zalvotia.net.cn.iweightlibrary.utils.ZalvotiaBleConfig;
import zalvotia.net.cn.iweightlibrary.utils.ParseData;
import zalvotia.net.cn.iweightlibrary.wby.WBYService;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.iweight.models.UserWeight;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Date;

public class IWeightManager {

    /**
     * These are read only when an instance is created, to build the user field, so changing them
     * later does not affect a manager that already exists.
     */
    public static int USER_SEX     = 1; public static int USER_AGE    = 37;
    public static int USER_HEIGHT  = 178;

    /**
     * The profile passed to connect; syncUser, updateRunnable, onGetAlgorithmInfo and the BM15
     * branch read sex, age, height and weight from it.
     */
    private UserWeight userWeight;

    private final String LOG_TAG = getClass().getSimpleName();
    private final Context context;
    /**
     * Bound to the main looper, so listener callbacks, the scan timeout and the user update all
     * run on the main thread, in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WBYService.WBYBinder mService;


    /**
     * Set by a device type 15 frame whose cmd type is not 0x03, and cleared when that test's body
     * fat has been computed, so the computation runs once per test.
     */
    private boolean isNewBM15TestData;

    private WeightData weightData;
    /**
     * True from the moment a scanned device is chosen until the scale accepts or rejects the user,
     * reports an error, or disconnect is called; it decides whether those events count as
     * connection outcomes.
     */
    private boolean connecting = false;
    /**
     * True between startMeasure and the first full result or error; interim weights and results
     * are delivered only while it is set.
     */
    private boolean reading = false;
    private BluetoothAdapter adapter = null;
    /**
     * Keeps startScan from starting a second LE scan and a second timeout while one is running.
     */
    private boolean mIsScanning = false;


    private User user = new User(1, USER_SEX, USER_AGE, USER_HEIGHT, 768, 551);

    /**
     * The measurement being assembled from weight, decimal info and algorithm frames. It is
     * replaced with a fresh object on connect, on startConnect and after delivery, so a BMI of 0
     * means no finished result is waiting.
     */
    private BodyFatData bodyFatData = new BodyFatData();

    /**
     * Scan timeout posted by startScan. startConnect calls stopScan, which removes it, so it fires
     * only when no suitable scale was seen during the scan window.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            handler.post(() -> {
                stopScan();
                // While a measurement is active, the timeout is not reported as a connection
                // failure.
                if (bleConnectListener != null && !reading) {
                    Log.d(LOG_TAG, "onConnectionFail -> DEVICE_OFF"); 
                    bleConnectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF); 
                }
            });

        }
    };

    /**
     * Posted 50 ms after a live fat-data frame with non-zero impedance. It pushes the current
     * profile to the scale with updateUser and does nothing if there is no profile or no bound
     * service.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (userWeight == null || mService == null) return;
            User user = new User(userWeight.getId(), userWeight.getSex(), userWeight.getAge(), userWeight.getHeight(), userWeight.getWeight(), 551);
            mService.updateUser(user);
        }
    };

    /**
     * Runs for each advertisement received during the scan. The scan record is parsed with the
     * vendor config, and the first acceptable device ends the scan through startConnect.
     */
    private final BluetoothAdapter.LeScanCallback mLEScanCallback =
        (device, rssi, scanRecord) -> {
            Log.d("BleProfileServiceReady", "onLeScan");
            if (device != null) {
                Log.d("BleProfileServiceReady", "address: " + device.getAddress() + "; name: " + device.getName());
                Log.d("BleProfileServiceReady", ParseData.byteArr2Str(scanRecord));
                BroadData broadData = ZalvotiaBleConfig.getBroadData(device, rssi, scanRecord);
                if (broadData != null) {
                    // Broadcasts with device type 0, 1, 9 or 15 are ignored; any other parsed type
                    // starts a connection to that address.
                    if (broadData.getDeviceType() != 0 &&
                            broadData.getDeviceType() != 1 &&
                            broadData.getDeviceType() != 9 &&
                            broadData.getDeviceType() != 15) {
                        startConnect(device.getAddress());
                    }
                }
            }
        };

    /**
     * Registered by startScan and unregistered by disconnect; without a handler argument, Android
     * delivers its broadcasts on the main thread.
     */
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        /*
         * Receives the bluetooth adapter and scale service broadcasts.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(LOG_TAG, "mCommonBroadcastReceiver -> Action: " + action);
            if (intent.getExtras()!= null) {
                showExtras(intent.getExtras());
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // When the state of the Bluetooth adapter has changed, this Intent broadcasts it.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                bluetoothStateChanged(state);

            } else if ("zalvotia.net.cn.fatscale.action.CONNECT_STATE_CHANGED".equals(action)) {
                /*
                 * The Bluetooth connection status of the callback
                 */
                final int state = intent.getIntExtra("zalvotia.net.cn.fatscale.extra.CONNECT_STATE", -1);
                final String address = intent.getStringExtra("zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS");
                onStateChanged(address, state);
            } else if ("zalvotia.net.cn.fatscale.action.CONNECT_ERROR".equals(action)) {
                final String errMsg = intent.getStringExtra("zalvotia.net.cn.fatscale.extra.ERROR_MSG");
                final int errCode = intent.getIntExtra("zalvotia.net.cn.fatscale.extra.ERROR_CODE", -1);
                onError(errMsg, errCode);


            } else if ("zalvotia.net.cn.fatscale.action.WEIGHT_DATA".equals(action)) {
                /*
                 * The weight data callback
                 */
                final WeightData weightData = (WeightData) intent.getSerializableExtra("zalvotia.net.cn.fatscale.extra.WEIGHT_DATA");
                onGetWeightData(weightData);
            } else if ("zalvotia.net.cn.fatscale.action.SETTING_STATUS_CHANGED".equals(action)) {
                /*
                 * The setting status callback
                 */
                final int status = intent.getIntExtra("zalvotia.net.cn.fatscale.extra.SETTING_STATUS", -1);
                onGetSettingStatus(status);
            } else if ("zalvotia.net.cn.fatscale.action.RESULT_CHANGED".equals(action)) {
                /*
                 * result call
                 */
                final int index = intent.getIntExtra("zalvotia.net.cn.fatscale.extra.RESULT_INDEX", -1);
                final String result = intent.getStringExtra("zalvotia.net.cn.fatscale.extra.RESULT");
                onGetResult(index, result);
            } else if ("zalvotia.net.cn.fatscale.action.FAT_DATA".equals(action)) {
                /*
                * Body fat data acquisition
                */
                final boolean isHistory = intent.getBooleanExtra("zalvotia.net.cn.fatscale.extra.IS_HISTORY", false);
                final BodyFatData fatData = (BodyFatData) intent.getSerializableExtra("zalvotia.net.cn.fatscale.extra.FAT_DATA");
                onGetFatData(isHistory, fatData);
            } else if ("zalvotia.net.cn.fatscale.action.AUTH_DATA".equals(action)) {
                /*
                 * AUTH data acquisition
                 */
                final byte[] sourceData = intent.getByteArrayExtra("zalvotia.net.cn.fatscale.extra.SOURCE_DATA");
                final byte[] bleData = intent.getByteArrayExtra("zalvotia.net.cn.fatscale.extra.BLE_DATA");
                final byte[] encryptData = intent.getByteArrayExtra("zalvotia.net.cn.fatscale.extra.ENCRYPT_DATA");
                final boolean isEquals = intent.getBooleanExtra("zalvotia.net.cn.fatscale.extra.IS_EQUALS", false);
                onGetAuthData(sourceData, bleData, encryptData, isEquals);
            } else if ("zalvotia.net.cn.fatscale.action.DID".equals(action)) {
                final int did = intent.getIntExtra("zalvotia.net.cn.fatscale.extra.DID", -1);
                onGetDID(did);
            } else if ("zalvotia.net.cn.fatscale.action.DECIMAL_INFO".equals(action)) {
                final DecimalInfo decimalInfo = (DecimalInfo) intent.getSerializableExtra("zalvotia.net.cn.fatscale.extra.DECIMAL_INFO");
                onGetDecimalInfo(decimalInfo);
            } else if ("zalvotia.net.cn.fatscale.action.CMD".equals(action)) {
                final String cmd = intent.getStringExtra("zalvotia.net.cn.fatscale.extra.CMD");
                onGetCMD(cmd);
            } else if ("zalvotia.net.cn.fatscale.action.ALGORITHM_INFO".equals(action)) {
                final AlgorithmInfo algorithmInfo = (AlgorithmInfo) intent.getSerializableExtra("zalvotia.net.cn.fatscale.extra.ALGORITHM_INFO");
                onGetAlgorithmInfo(algorithmInfo);
            } else if ("zalvotia.net.cn.fatscale.action.ACTION_SET_MODE".equals(action)) {
                final boolean status = intent.getBooleanExtra("zalvotia.net.cn.fatscale.action.EXTRA_SET_MODE", false);
                onGetMode(status);
            }
        }
    };

    /**
     * Binding uses flags 0, so onServiceConnected fires only once the service is running, which
     * means after startConnect has started it for an address.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // State 1 is the code onStateChanged logs as connected, and there it is only logged,
            // so the connect listener still waits for setting status 10.
            mService = (WBYService.WBYBinder) service;
            // Report the connected state if the service is already connected to a device.
            if (mService.isConnected()) {
                onStateChanged(mService.getDeviceAddress(), 1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the binder makes isDeviceConnected false, so startMeasure then fails with
            // DEVICE_OFF.
            mService = null;
        }
    };

    public IWeightManager(Context context) {
        this.context = context;
    }

    /**
     * Initialises the SDK once; a failure is only logged, and connect later finds isInitOk false
     * and reports NO_PERMISSIONS.
     */
    public static void bind(Activity activity, String key, String secret) {
        try {
            AiFitSDK.getInstance().init(activity);
        } catch (Exception e) {
            Log.e("IWeightManager", e.toString());
        }
    }

    public static void unBind() {
    }

    /**
     * onMeasureResult may be called several times per measurement: once per weight-only frame,
     * then once with the full body result, which ends the measurement. onMeasureError also ends
     * it.
     */
    public interface WeightListener {
        void onMeasureResult(WeightDTO weight);
        void onMeasureError(WeightFailType type);
    }

    /**
     * Receives the connection outcome for connect, always on the main thread.
     */
    public interface OnBleConnectListener {
        void onConnected();
        void onConnecting();
        void onConnectionFail(ConnectionFailType type);
    }

    /**
     * Starts or confirms a connection. Each outcome reaches the listener through the handler,
     * never synchronously, so the caller returns before any callback runs.
     */
    public void connect(UserWeight user, OnBleConnectListener listener) {
        // The listener is stored before the SDK check, so the NO_PERMISSIONS failure in the else
        // branch can still reach it.
        this.bleConnectListener = listener;
        if (AiFitSDK.getInstance().isInitOk()) {
            // Starts from an empty measurement and no active reading, so results from an earlier
            // session are not delivered under the new profile.
            bodyFatData = new BodyFatData();
            userWeight = user;
            reading = false;
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager.getAdapter();
            // The checks run in a fixed order, BLE feature and then location mode, and the first
            // failing check decides the reported type and stops the connect.
            if (!ensureBLESupported()) {
                handler.post(() -> {
                    if (bleConnectListener != null)
                        bleConnectListener.onConnectionFail(ConnectionFailType.BLE_NOT_SUPPORTED);
                });
                return;
            }
            if (!gpsEnabled()) {
                handler.post(() -> {
                    if (bleConnectListener != null)
                        bleConnectListener.onConnectionFail(ConnectionFailType.GPS_OFF);
                });
                return;
            }
            // When a scale is still bound and connected from an earlier connect without a
            // disconnect, no new scan is started; the receiver and binding from that earlier
            // startScan stay in use.
            if (!isDeviceConnected()) {
                startScan();
            } else {
                // Cancels any scan timeout still pending, so it cannot report DEVICE_OFF after
                // this success.
                handler.removeCallbacks(stopScanRunnable);
                handler.post(() -> {
                    if (bleConnectListener != null)
                        bleConnectListener.onConnected();
                });
            }
        } else {
            handler.post(() -> {
                if (bleConnectListener != null)
                    bleConnectListener.onConnectionFail(ConnectionFailType.NO_PERMISSIONS);
            });
        }
    }

    /**
     * Set by connect and cleared by disconnect; each posted callback reads it at run time, so one
     * that runs after disconnect is dropped.
     */
    private OnBleConnectListener bleConnectListener;

    /**
     * Registers the receiver, binds the service in case it is already running, then scans for up
     * to 60 seconds, or reports BLE_OFF when the adapter is missing or disabled.
     */
    private void startScan() {
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mCommonBroadcastReceiver, makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        }
        // With no address, the service is only bound, not started, so this connects only to a
        // service instance that is already running.
        bindService(null);

        if (isBLEEnabled()) {
            if (!mIsScanning) {
                adapter.startLeScan(mLEScanCallback);
                mIsScanning = true;
                // 60 * 1000 = 60000 ms, the scan window before stopScanRunnable reports
                // DEVICE_OFF.
                handler.postDelayed(stopScanRunnable, 60 * 1000);
            }
        } else {
            handler.post(() -> {
                connecting = false;
                if (bleConnectListener != null && !reading) {
                    Log.d(LOG_TAG, "onConnectionFail -> BLE_OFF"); 
                    bleConnectListener.onConnectionFail(ConnectionFailType.BLE_OFF); 
                }
            });
        }
    }


    /**
     * Called from the scan callback for the chosen device. It marks the attempt, discards partial
     * data, stops the scan together with its timeout, and starts and binds the service with the
     * address.
     */
    private void startConnect(String address) {
        connecting = true;
        bodyFatData = new BodyFatData();
        // stopScan also removes the 60-second timeout, so from here on connection failures arrive
        // only through errors, state 5, status 11 or a disconnect.
        stopScan();
        bindService(address);
    }

    /**
     * The timeout is removed even when no scan is running. The adapter is stopped only when a scan
     * was started, and the null check covers an adapter that was never obtained.
     */
    private void stopScan() {
        handler.removeCallbacks(stopScanRunnable);
        if (mIsScanning) {
            if (adapter != null) {
                adapter.stopLeScan(mLEScanCallback);
            }
            mIsScanning = false;
        }
    }

    /**
     * Ends the session: flags and the connect listener are cleared first, so a disconnect
     * broadcast caused by mService.disconnect finds nothing to report. The weight listener is kept
     * until stopMeasure.
     */
    public void disconnect() {
        connecting = false;
        reading = false;
        bleConnectListener = null;
        stopScan();
        if (isDeviceConnected()) {
            mService.disconnect();
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when disconnect is called twice or before any scan.
        try {
            context.unregisterReceiver(mCommonBroadcastReceiver);
        } catch (Exception ex){}
        unbindService();
    }

    /**
     * Below Android 6.0 location is taken as enabled. From 6.0 the secure LOCATION_MODE setting is
     * read, and a missing setting counts as off, which makes connect fail with GPS_OFF.
     */
    private boolean gpsEnabled() {
        boolean enabled = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Do nothing on lower edition.
        } else {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    enabled = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Return true, if the BLE is supported
     */
    private boolean ensureBLESupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Bluetooth
     *
     * @return true bluetooth is enabled
     */
    private boolean isBLEEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * isScanning This method check if scanning is in progress
     * @return true if scanning is in progress
     */
    private boolean isScanning() {
        return mIsScanning;
    }

    /**
     * Binds the scale service; when an address is given the service is started for that device first.
     * @param device Bluetooth Address
     *
     */
    private void bindService(String device) {
        // With an address, the address goes into the intent extra, the service is started with it
        // and then bound; with no address, the service is only bound.
        Intent bindIntent = new Intent(context, WBYService.class);
        if (!TextUtils.isEmpty(device)) {
            bindIntent.putExtra("zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS", device);
            context.startService(bindIntent);
        }
        // Flags 0 means no BIND_AUTO_CREATE, so binding alone never creates the service.
        context.bindService(bindIntent, mServiceConnection, 0);
    }

    /**
     * mService is cleared only when unbinding succeeds; Android throws IllegalArgumentException
     * when this connection is not bound, and that exception is ignored.
     */
    private void unbindService() {
        try {
            context.unbindService(mServiceConnection);
            mService = null;
        } catch (IllegalArgumentException ignored) { }
    }

    /**
     * Logs each extra of the broadcast under its key, printing NULL for null values.
     */
    private void showExtras(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.d(LOG_TAG, "mCommonBroadcastReceiver -> Key: " + key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }

    /**
     * Acts only on STATE_TURNING_OFF: the scale is disconnected and the scan stopped. Turning
     * Bluetooth back on does not restart scanning; that needs a new connect.
     */
    private void bluetoothStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            if (mService != null) {
                // Disconnect the current device when bluetooth is turned off.
                mService.disconnect();
            }
            stopScan();
        }
    }

    /**
     * An error counts as a connection failure (UNKNOW) only during an attempt and only while no
     * measurement is active; otherwise it is only logged.
     */
    private void onError(final String errMsg, final int errCode) {
        Log.e(LOG_TAG, "Message = " + errMsg + " errCode = " + errCode);
        if (connecting) {
            handler.post(() -> {
                connecting = false;
                if (bleConnectListener != null && !reading) {
                    Log.d(LOG_TAG, "onConnectionFail -> BLE_OFF"); 
                    bleConnectListener.onConnectionFail(ConnectionFailType.UNKNOW); 
                }
            });
        }
    }

    /**
     * Converts the raw weight with the frame's decimal info and sends it as an interim result. It
     * also stores the raw weight in the pending measurement, which onGetAlgorithmInfo needs before
     * it can compute body fat.
     */
    private void onGetWeightData(final WeightData weightData) {
        if (weightData == null) return;

        String weight = ZalvotiaBleConfig.getWeight(weightData.getWeight(), (byte)0, weightData.getDecimalInfo());
        // A non-zero weight here is the condition that later lets onGetAlgorithmInfo compute body
        // fat.
        bodyFatData.setWeight(weightData.getWeight());
        bodyFatData.setDecimalInfo(weightData.getDecimalInfo());
        Log.d(LOG_TAG, "Weight " + weight);

        // This result does not clear reading, so a listener may receive several weights before the
        // full one. A weight string that fails to parse is dropped.
        try {
            sendWeight(Double.valueOf(weight));
        } catch (Exception ignored) {}

        // Device type 15 frames drive the BM15 calculation: any frame with a cmd type other than
        // 0x03 arms the flag, and the next 0x03 frame with adc > 0 computes body fat once.
        if (weightData.getDeviceType() == 15) {
            if (weightData.getCmdType() != 0x03) {
                isNewBM15TestData = true;
                Log.d(LOG_TAG, "WeightData: " + weightData.toString());
            }
            // Example: a frame with another cmd type, then 0x03 with adc 500, then 0x03 with adc
            // 500 again: the computation runs at the second frame, and the third finds the flag
            // cleared.
            if (weightData.getCmdType() == 0x03 && weightData.getAdc() > 0 && isNewBM15TestData) {
                // Bm15 algorithmic calculation of body fat data
                if (userWeight != null) {
                    isNewBM15TestData = false;
                    BodyFatData bodyFatData = ZalvotiaBleConfig.getBM15BodyFatData(weightData, userWeight.getSex(), userWeight.getAge(), userWeight.getHeight());
                    Log.d(LOG_TAG, "BodyFatData: " + bodyFatData.toString());
                }
            }
        }
    }

    /**
     * Handles fat data sent by the scale and data computed by onGetAlgorithmInfo. History frames
     * are only logged; a live frame completes the measurement or is cached for it.
     */
    private void onGetFatData(boolean isHistory, final BodyFatData bodyFatData) {
        Log.d(LOG_TAG, "isHistory = " + isHistory + "; BodyFatData = " + bodyFatData.toString());
        if (isHistory) {
            /*
             * History data acquisition
             */
            Log.d(LOG_TAG, "onGetFatData: Historical data: " + bodyFatData.toString());

        } else {
            /*
             * Body fat data acquisition
             */
            Log.d(LOG_TAG, "onGetFatData: Body fat data: " + bodyFatData.toString());
            double weight = Double.valueOf(ZalvotiaBleConfig.getWeight(bodyFatData.getWeight(), (byte) 0, bodyFatData.getDecimalInfo()));

            // Delivers the result if a measurement is active, or caches it for startMeasure
            // otherwise.
            sendWeight(bodyFatData);
            // Impedance values
            if (bodyFatData.getAdc() != 0) {
                Log.d(LOG_TAG, "onGetFatData: ADC: " + bodyFatData.getAdc());
            }

            // After a live result with impedance, the profile is pushed back to the scale 50 ms
            // later through updateRunnable.
            if (isDeviceConnected() && (bodyFatData.getAdc() != 0)) {
                handler.postDelayed(updateRunnable, 50);
            }
        }
    }

    /**
     * Weight-only interim result. The listener and reading are checked when the runnable runs, so
     * a stopMeasure called before then drops it.
     */
    private void sendWeight(Double weight) {
        handler.post(() -> {
            if (weightListener != null && reading) {
                weightListener.onMeasureResult(WeightDTO.create(weight, new Date().getTime(), "device"));
            }
        });
    }

    /**
     * Delivers one full result per startMeasure. Outside a measurement the data is kept in the
     * field, so a later startMeasure can deliver it if its BMI is non-zero.
     */
    private void sendWeight(BodyFatData bodyFatData) {
        if (weightListener != null && reading) {
            handler.post(() -> {
                // Checked again on the main thread because stopMeasure or an error may run between
                // posting and running.
                if (weightListener != null && reading) {
                    // Clearing reading here ends the measurement, so later interim weights and
                    // duplicate fat frames are not delivered.
                    reading = false;
                    double weight = Double.valueOf(ZalvotiaBleConfig.getWeight(bodyFatData.getWeight(), (byte) 0, bodyFatData.getDecimalInfo()));
                    weightListener.onMeasureResult(WeightDTO.create(
                        weight,
                        bodyFatData.getBmi(),
                        bodyFatData.getBfr(),
                        bodyFatData.getSfr(),
                        bodyFatData.getUvi(),
                        bodyFatData.getRom(),
                        bodyFatData.getBmr(),
                        bodyFatData.getBm(),
                        bodyFatData.getVwc(),
                        bodyFatData.getBodyAge(),
                        bodyFatData.getPp(),
                        new Date().getTime(),
                        "device"));
                    // Inside the lambda, bodyFatData is the parameter; this line resets the field,
                    // so the next algorithm frame starts from BMI 0 and weight 0.
                    this.bodyFatData = new BodyFatData();
                }
            });
        } else {
            // The cached data is the object from the broadcast or from onGetAlgorithmInfo, and it
            // replaces whatever was pending.
            this.bodyFatData = bodyFatData;
        }
    }

    /**
     * At most one callback is sent: an active measurement gets DEVICE_OFF as a measure error;
     * otherwise, a connection attempt still in progress gets DEVICE_OFF as a connection failure.
     */
    private void sendDisconnected() {
        handler.post(() -> {
            if (weightListener != null && reading) {
                reading = false;
                Log.d(LOG_TAG, "onMeasureError -> DEVICE_OFF"); 
                weightListener.onMeasureError(WeightFailType.DEVICE_OFF); 
            } else if (connecting && bleConnectListener != null) {
                connecting = false;
                bleConnectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF); 
            }
        });
    }

    /**
     * Maps the service's state codes, named in the logs, to actions: 4 reports connecting, 0
     * unbinds and reports the loss, 3 pushes the user, 5 reports a timeout, and 1 and 2 are only
     * logged.
     */
    private void onStateChanged(String mac, int state) {
        Log.d(LOG_TAG, "onStateChanged: " + state);
        if (state == 4) {
            Log.d(LOG_TAG, "STATE_CONNECTING " + mac);
            handler.post(() -> {
                if (bleConnectListener != null) bleConnectListener.onConnecting();
            });
        } else if (state == 1) {
            Log.d(LOG_TAG, "STATE_CONNECTED " + mac);

        } else if (state == 0) {
            // Unbinding first clears mService, so a startMeasure called after this fails at its
            // precondition.
            unbindService();
            Log.d(LOG_TAG, "STATE_DISCONNECTED " + mac); 
            sendDisconnected();

        } else if (state == 2) {
            Log.d(LOG_TAG, "STATE_SERVICES_DISCOVERED " + mac); 


        } else if (state == 3) {
            Log.d(LOG_TAG, "STATE_INDICATION_SUCCESS " + mac); 
            // The scale's answer arrives as setting status 10 or 11, and that answer completes or
            // fails the connect.
            syncUser();

        } else if (state == 5){
            Log.d(LOG_TAG, "STATE_TIME_OUT " + mac); 
            // The timeout reports DEVICE_OFF directly and does not check or clear connecting.
            handler.post(() -> {
                if (bleConnectListener != null) bleConnectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF);
            });
        }
    }

    /**
     * Sends the connect profile, with the constant 551 as its last User argument, and only while
     * the service reports a connection.
     */
    private void syncUser() {
        if (userWeight == null) return;
        if (mService != null && mService.isConnected()) {
            User user = new User(userWeight.getId(), userWeight.getSex(), userWeight.getAge(), userWeight.getHeight(), userWeight.getWeight(), 551);
            mService.syncUser(user);
        }
    }

    /**
     * Called only after a successful user sync in status 10, and skipped when the service is not
     * connected.
     */
    private void syncDate() {
        if (mService != null && mService.isConnected()) {
            mService.syncDate();
        }
    }

    /**
     * Lists each action the receiver branches on; an action missing here never reaches onReceive,
     * so a new branch needs a matching addAction.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.CONNECT_STATE_CHANGED");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.CONNECT_ERROR");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.WEIGHT_DATA");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.SETTING_STATUS_CHANGED");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.RESULT_CHANGED");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.FAT_DATA");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.AUTH_DATA");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.DID");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.DECIMAL_INFO");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.CMD");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.ALGORITHM_INFO");
        intentFilter.addAction("zalvotia.net.cn.fatscale.action.ACTION_SET_MODE");
        return intentFilter;
    }

    /**
     * Only four statuses change state: 5 and 21 end a measurement with an error, 10 completes the
     * connect and 11 fails it. Every other value is only logged.
     */
    private void onGetSettingStatus(int status) {
        Log.d(LOG_TAG, "SettingStatus = " + status);
        switch (status) {
            case 0:
                Log.d(LOG_TAG, "onGetSettingStatus: NORMAL");
                break;
            case -1:
                Log.d(LOG_TAG, "onGetSettingStatus: UNKNOWN");
                break;
            case 1:
                Log.d(LOG_TAG, "onGetSettingStatus: SCREEN OFF");
                break;
            case 2:
                Log.d(LOG_TAG, "onGetSettingStatus: LOW_VOLTAGE");
                break;
            case 3:
                Log.d(LOG_TAG, "onGetSettingStatus: Weighing overload");
                break;
            case 4:
                Log.d(LOG_TAG, "onGetSettingStatus: Weighing timeout");
                break;
            case 5:
                Log.d(LOG_TAG, "onGetSettingStatus: UNSTABLE");
                sendMeasureError(status);
                break;
            case 6:
                Log.d(LOG_TAG, "onGetSettingStatus: SET_UNIT_SUCCESS");
                break;
            case 7:
                Log.d(LOG_TAG, "onGetSettingStatus: SET_UNIT_FAILED");
                break;
            case 8:
                Log.d(LOG_TAG, "onGetSettingStatus: SET_TIME_SUCCESS");
                break;
            case 9:
                Log.d(LOG_TAG, "onGetSettingStatus: SET_TIME_FAILED");
                break;
            case 10:


                // Status 10 is treated as success only during an attempt; the same status arriving
                // later is only logged.
                Log.d(LOG_TAG, "onGetSettingStatus: SET_USER_SUCCESS");
                if (connecting) {
                    connecting = false;
                    handler.removeCallbacks(stopScanRunnable);
                    handler.post(() -> {
                        if (bleConnectListener != null) bleConnectListener.onConnected();
                    });

                    // Synchronize the date once the connection is established
                    syncDate();
                }
                break;
            case 11:
                Log.d(LOG_TAG, "onGetSettingStatus: SET_USER_FAILED");
                // A rejected user ends the attempt with DEVICE_OFF. The scan timeout was already
                // removed by startConnect.
                if (connecting) {
                    connecting = false;
                    handler.post(() -> {
                        if (bleConnectListener != null) bleConnectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF);
                    });
                }
                break;

            case 12:
                Log.d(LOG_TAG, "onGetSettingStatus: SET_USER_FAILED");
                break;
            case 13:
                Log.d(LOG_TAG, "onGetSettingStatus: User list updated successfully");
                break;
            case 14:
                Log.d(LOG_TAG, "onGetSettingStatus: UPDATE_USER_SUCCESS");
                break;
            case 15:
                Log.d(LOG_TAG, "onGetSettingStatus: UPDATE_USER_FAILED");
                break;
            case 16:
                Log.d(LOG_TAG, "onGetSettingStatus: NO HISTORICAL DATA");
                break;
            case 17:
                Log.d(LOG_TAG, "onGetSettingStatus: HISTORY_START_SEND");
                break;
            case 18:
                Log.d(LOG_TAG, "onGetSettingStatus: HISTORY_SEND_OVER");
                break;
            case 19:
                Log.d(LOG_TAG, "onGetSettingStatus: NO_MATCH_USER");
                break;
            case 20:
                Log.d(LOG_TAG, "onGetSettingStatus: Impedance measurement&#8230;");
                break;
            case 21:
                Log.d(LOG_TAG, "onGetSettingStatus: Impedance measurement failed.");
                // Status 21 and 5 (unstable) are the setting statuses that end a measurement with an error.
                sendMeasureError(status);
                break;
            case 25:
                Log.d(LOG_TAG, "onGetSettingStatus: DATA_SEND_END");
                break;
            case 22:
                Log.d(LOG_TAG, "onGetSettingStatus: REQUEST_DISCONNECT");
                break;
            default:
                break;
        }
    }

    /**
     * reading is cleared before posting, so a fat data frame arriving before the runnable runs is
     * cached rather than delivered. 21 maps to ADC_ERROR, any other status (5) to KEEP_QUIET.
     */
    private void sendMeasureError(int status) {
        if (weightListener != null && reading) {
            reading = false;
            // The runnable checks only the listener, because reading has already been cleared
            // here.
            handler.post(() -> {
                if (status == 21) {
                    Log.d(LOG_TAG, "onMeasureError -> ADC_ERROR"); 
                    if (weightListener != null) {
                        weightListener.onMeasureError(WeightFailType.ADC_ERROR);
                    }
                } else {
                    if (weightListener != null) {
                        weightListener.onMeasureError(WeightFailType.KEEP_QUIET);
                    }
                    Log.d(LOG_TAG, "onMeasureError -> KEEP_QUIET"); 
                }
            });

        }
    }

    /**
     * Only logs the result; an index outside 0 to 4 is logged by the first line alone.
     */
    private void onGetResult(final int index, final String result) {
        Log.d(LOG_TAG, "index = " + index + "; result = " + result);
        switch (index) {
            case 0:
                Log.d(LOG_TAG, "onGetResult: BLE_VERSION " + result);
                break;
            case 1:
                Log.d(LOG_TAG, "onGetResult: MCU_DATE " + result);
                break;
            case 2:
                Log.d(LOG_TAG, "onGetResult: MCU_TIME " + result);
                break;
            case 3:
                Log.d(LOG_TAG, "onGetResult: USER_ID " + result);
                break;
            case 4:
                Log.d(LOG_TAG, "onGetResult: ADC " + result);
                break;
        }
    }

    private void onGetAuthData(byte[] sourcesData, byte[] bleReturnData, byte[] encryptData, boolean isEquals) {
    }

    private void onGetDID(int did) {
        Log.d(LOG_TAG, "onGetDID: DID: " + did);
    }

    /**
     * Saves the scale's decimal info in the pending measurement, so later weight conversions in
     * sendWeight and onGetAlgorithmInfo use it.
     */
    private void onGetDecimalInfo(DecimalInfo decimalInfo) {
        if (decimalInfo == null) return;
        bodyFatData.setDecimalInfo(decimalInfo);
        StringBuilder sb = new StringBuilder();
        Log.d(LOG_TAG, decimalInfo.toString());
        sb.append("Source data decimal digit: ").append(decimalInfo.getSourceDecimal()).append("\n");
        sb.append("Kg decimal digit: ").append(decimalInfo.getKgDecimal()).append("\n");
        sb.append("Lb decimal digit: ").append(decimalInfo.getLbDecimal()).append("\n");
        sb.append("St decimal digit: ").append(decimalInfo.getStDecimal()).append("\n");
        sb.append("kg division: ").append(decimalInfo.getKgGraduation()).append("\n");
        sb.append("lb division: ").append(decimalInfo.getLbGraduation()).append("\n");
        Log.d(LOG_TAG, "onGetDecimalInfo: " + sb.toString());
    }

    private void onGetCMD(String cmd) {
    }

    /**
     * Computes body composition locally from the impedance and algorithm id with the vendor
     * algorithm library, copies it into the pending measurement and hands it to onGetFatData as a
     * live frame.
     */
    private void onGetAlgorithmInfo(AlgorithmInfo algorithmInfo) {
        if (algorithmInfo == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("Impedance value: ").append(algorithmInfo.getAdc()).
                append(" Algorithm ID: ").append(algorithmInfo.getAlgorithmId());
        Log.d(LOG_TAG, "onGetAlgorithmInfo: " + sb.toString());
        // Body fat is computed locally only when a weight has already arrived and no BMI exists
        // yet, or when the impedance differs from the one the stored result was computed with. A
        // BMI of 0 means not computed, so a second algorithm frame with the same impedance is
        // ignored. Sex, age and height come from the userWeight passed to connect.
        if ((bodyFatData.getBmi() == 0 || bodyFatData.getAdc() != algorithmInfo.getAdc())
                && bodyFatData.getWeight() != 0) {
            // The library returns its own BodyFatData type, so each value is copied into the SDK
            // entity field by field.
            cn.net.zalvotia.algorithmutil.BodyFatData mBodyFatData = ZalvotiaBleConfig
                    .getBodyFatData(algorithmInfo.getAlgorithmId(), userWeight.getSex(),
                            userWeight.getAge(), Double.parseDouble(ZalvotiaBleConfig
                                    .getWeight(bodyFatData.getWeight(), (byte) 0, bodyFatData.getDecimalInfo())),
                            userWeight.getHeight(), algorithmInfo.getAdc());
            bodyFatData.setAge(userWeight.getAge());
            bodyFatData.setSex(userWeight.getSex());
            bodyFatData.setHeight(userWeight.getHeight());
            bodyFatData.setAdc(algorithmInfo.getAdc());
            // The algorithm frame's decimal info replaces any stored earlier by onGetDecimalInfo
            // or onGetWeightData.
            bodyFatData.setDecimalInfo(algorithmInfo.getDecimalInfo());
            bodyFatData.setBfr(mBodyFatData.getBfr());
            bodyFatData.setBm(mBodyFatData.getBm());
            bodyFatData.setBmi(mBodyFatData.getBmi());
            bodyFatData.setBmr(mBodyFatData.getBmr());
            bodyFatData.setBodyAge(mBodyFatData.getBodyAge());
            bodyFatData.setPp(mBodyFatData.getPp());
            bodyFatData.setRom(mBodyFatData.getRom());
            bodyFatData.setVwc(mBodyFatData.getVwc());
            bodyFatData.setSfr(mBodyFatData.getSfr());
            bodyFatData.setUvi(mBodyFatData.getUvi());
            bodyFatData.setNumber(1);
            bodyFatData.setDate(ParseData.getDate());
            bodyFatData.setTime(ParseData.getTime());

            // Water and muscle values are kept within range: 105.3 becomes 100, while 100.5 stays
            // because only values of 101 or more are capped; a negative water value becomes 1, and
            // a muscle value of 0.4 becomes 1.
            double mVwc = mBodyFatData.getVwc() < 101 ? mBodyFatData.getVwc() : 100;
            double mBm = mBodyFatData.getBm() < 101 ? mBodyFatData.getBm() : 100;
            if (mVwc < 0) mVwc = 1;
            if (mBm < 1) mBm = 1;

            bodyFatData.setVwc(mVwc);
            bodyFatData.setBm(mBm);

            // The result goes through the same delivery path as scale-sent fat data, including the
            // 50 ms profile update when impedance is non-zero.
            onGetFatData(false, bodyFatData);
        }
    }

    private void fillFatData(AlgorithmInfo algorithmInfo, cn.net.zalvotia.algorithmutil.BodyFatData data, User user) {
    }

    private void onGetMode(boolean status) {
    }

    /**
     * True only while a binder is held and the service reports a live device connection.
     */
    private boolean isDeviceConnected() {
        return mService != null && mService.isConnected();
    }

    /**
     * Runnables already posted check reading and the listener when they run, so nothing reaches
     * the old listener after this call.
     */
    public void stopMeasure() {
        reading = false;
        weightListener = null;
    }

    /**
     * Starts a measurement. When the scale is not connected, DEVICE_OFF is posted; otherwise a
     * finished result that arrived before this call is delivered at once.
     */
    public void startMeasure(WeightListener listener) {
        reading = true;
        weightListener = listener;
        // reading and the listener are set first, so the posted error finds them when it runs.
        WeightFailType type = checkMeasurePreconditions();
        if (type != null) {
            handler.post(() -> {
                if (weightListener != null && reading) {
                    reading = false;
                    Log.d(LOG_TAG, "onMeasureError -> " + type.getType()); 
                    weightListener.onMeasureError(type);
                }
            });
        }

        // If the precondition failed, the error runnable was posted first and clears reading, so
        // the cached result posted here finds reading false and is discarded.
        if (bodyFatData.getBmi() != 0) {
            sendWeight(bodyFatData);
            bodyFatData = new BodyFatData();
        }
    }

    /**
     * Set by startMeasure and cleared by stopMeasure; disconnect leaves it in place.
     */
    private WeightListener weightListener;

    /**
     * Returns null when measuring can start; the only failure checked is a missing connection,
     * which returns DEVICE_OFF.
     */
    private WeightFailType checkMeasurePreconditions() {
        if (!isDeviceConnected()) return WeightFailType.DEVICE_OFF;
        return null;
    }
}
