/*
 * Stand-in for the vendor scale SDK's BLE service (the SDK and the scale can't be had). Started with
 * the extra zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS it links to a simulated scale and reports
 * through the SDK's zalvotia.net.cn.fatscale.action.* broadcasts, sent to this app's package:
 * CONNECT_STATE_CHANGED 4, 1, 2, 3 (or 4 then 5, time out, when the scale is off); syncUser answers
 * SETTING_STATUS_CHANGED 10 (11 for a user without sex 1/2, age and height), then DECIMAL_INFO;
 * syncDate answers 8, updateUser 14 (or 15); disconnect sends state 0.
 *
 * The simulated scale is fed by the caller through the static methods:
 * advertise(deviceType) switches it on and gives the scan record to hand to a LeScanCallback;
 * weigh(finalKg, impedance, interimKg...) has a person step on it: WEIGHT_DATA for each interim
 * weight, status 20, WEIGHT_DATA of the final weight with the impedance, then ALGORITHM_INFO (or
 * status 21 when the impedance is 0 or less); wobble(interimKg...) gives the interim weights, then
 * status 5 (unstable: the person did not keep still); switchOff() ends the link (state 0).
 * A weighing fed before the scale has a synced user is played once syncUser succeeds.
 */
package zalvotia.net.cn.iweightlibrary.wby;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import zalvotia.net.cn.iweightlibrary.entity.AlgorithmInfo;
import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;
import zalvotia.net.cn.iweightlibrary.entity.User;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;
import zalvotia.net.cn.iweightlibrary.utils.ZalvotiaBleConfig;

public class WBYService extends Service {

    private static final String ACTION = "zalvotia.net.cn.fatscale.action.";
    private static final String EXTRA = "zalvotia.net.cn.fatscale.extra.";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_SERVICES_DISCOVERED = 2;
    private static final int STATE_INDICATION_SUCCESS = 3;
    private static final int STATE_CONNECTING = 4;
    private static final int STATE_TIME_OUT = 5;

    private static final int STATUS_UNSTABLE = 5;
    private static final int STATUS_SET_TIME_SUCCESS = 8;
    private static final int STATUS_SET_USER_SUCCESS = 10;
    private static final int STATUS_SET_USER_FAILED = 11;
    private static final int STATUS_UPDATE_USER_SUCCESS = 14;
    private static final int STATUS_UPDATE_USER_FAILED = 15;
    private static final int STATUS_IMPEDANCE_MEASURING = 20;
    private static final int STATUS_IMPEDANCE_FAILED = 21;

    private static final int CMD_SETTLING = 1;
    private static final int CMD_FINAL = 3;
    private static final int ALGORITHM_ID = 1;
    /** The simulated scale weighs to 0.1 kg (0.2 lb steps). */
    private static final DecimalInfo DECIMAL_INFO = new DecimalInfo(1, 1, 1, 1, 1, 2);

    /** The simulated scale: on while it advertises, its device type, the weighing waiting for a link. */
    private static boolean scaleOn;
    private static int scaleType;
    private static Weighing pending;
    private static WBYService running;

    private final WBYBinder binder = new WBYBinder();
    private String deviceAddress;
    private boolean connected;
    private boolean userSynced;

    /** Switches the simulated scale on; returns its advertisement, as onLeScan receives it. */
    public static byte[] advertise(int deviceType) {
        scaleOn = true;
        scaleType = deviceType;
        return ZalvotiaBleConfig.scanRecord(deviceType);
    }

    /** A person steps on and keeps still: interim weights, then the final weight with impedance. */
    public static void weigh(double finalKg, int impedance, double... interimKg) {
        play(new Weighing(interimKg, finalKg, impedance));
    }

    /** A person steps on and does not keep still: interim weights, then the unstable status. */
    public static void wobble(double... interimKg) {
        play(new Weighing(interimKg, null, 0));
    }

    /** Switches the simulated scale off, dropping its link and any weighing not yet played. */
    public static void switchOff() {
        scaleOn = false;
        pending = null;
        if (running != null) running.dropLink();
    }

    private static void play(Weighing weighing) {
        if (running != null && running.userSynced) {
            running.send(weighing);
        } else {
            pending = weighing;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) running = null;
        connected = false;
        userSynced = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent != null ? intent.getStringExtra(EXTRA + "DEVICE_ADDRESS") : null;
        if (!TextUtils.isEmpty(address)) connect(address);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void connect(String address) {
        deviceAddress = address;
        sendState(STATE_CONNECTING);
        if (!scaleOn) {
            sendState(STATE_TIME_OUT);
            return;
        }
        connected = true;
        sendState(STATE_CONNECTED);
        sendState(STATE_SERVICES_DISCOVERED);
        sendState(STATE_INDICATION_SUCCESS);
    }

    private void dropLink() {
        if (!connected) return;
        connected = false;
        userSynced = false;
        sendState(STATE_DISCONNECTED);
    }

    private void send(Weighing weighing) {
        for (double kg : weighing.interimKg) {
            sendWeight(new WeightData(scaleType, CMD_SETTLING, kg, 0, DECIMAL_INFO));
        }
        if (weighing.finalKg == null) {
            sendStatus(STATUS_UNSTABLE);
            return;
        }
        sendStatus(STATUS_IMPEDANCE_MEASURING);
        int impedance = Math.max(0, weighing.impedance);
        sendWeight(new WeightData(scaleType, CMD_FINAL, weighing.finalKg, impedance, DECIMAL_INFO));
        if (impedance > 0) {
            broadcast(new Intent(ACTION + "ALGORITHM_INFO")
                    .putExtra(EXTRA + "ALGORITHM_INFO", new AlgorithmInfo(impedance, ALGORITHM_ID, DECIMAL_INFO)));
        } else {
            sendStatus(STATUS_IMPEDANCE_FAILED);
        }
    }

    private static boolean isValid(User user) {
        return user != null && (user.getSex() == 1 || user.getSex() == 2)
                && user.getAge() > 0 && user.getHeight() > 0;
    }

    private void sendState(int state) {
        broadcast(new Intent(ACTION + "CONNECT_STATE_CHANGED")
                .putExtra(EXTRA + "CONNECT_STATE", state)
                .putExtra(EXTRA + "DEVICE_ADDRESS", deviceAddress));
    }

    private void sendStatus(int status) {
        broadcast(new Intent(ACTION + "SETTING_STATUS_CHANGED").putExtra(EXTRA + "SETTING_STATUS", status));
    }

    private void sendWeight(WeightData weightData) {
        broadcast(new Intent(ACTION + "WEIGHT_DATA").putExtra(EXTRA + "WEIGHT_DATA", weightData));
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public class WBYBinder extends Binder {

        public boolean isConnected() {
            return connected;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }

        public void disconnect() {
            dropLink();
        }

        /** The scale takes the user (status 10), tells its precision, then plays a waiting weighing. */
        public void syncUser(User user) {
            if (!connected) return;
            userSynced = isValid(user);
            sendStatus(userSynced ? STATUS_SET_USER_SUCCESS : STATUS_SET_USER_FAILED);
            if (!userSynced) return;
            broadcast(new Intent(ACTION + "DECIMAL_INFO").putExtra(EXTRA + "DECIMAL_INFO", DECIMAL_INFO));
            if (pending != null) {
                Weighing weighing = pending;
                pending = null;
                send(weighing);
            }
        }

        public void updateUser(User user) {
            if (!connected) return;
            sendStatus(isValid(user) ? STATUS_UPDATE_USER_SUCCESS : STATUS_UPDATE_USER_FAILED);
        }

        public void syncDate() {
            if (connected) sendStatus(STATUS_SET_TIME_SUCCESS);
        }
    }

    private static final class Weighing {
        final double[] interimKg;
        final Double finalKg;
        final int impedance;

        Weighing(double[] interimKg, Double finalKg, int impedance) {
            this.interimKg = interimKg;
            this.finalKg = finalKg;
            this.impedance = impedance;
        }
    }
}
