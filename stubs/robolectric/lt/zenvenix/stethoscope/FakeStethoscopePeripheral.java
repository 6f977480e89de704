package lt.zenvenix.stethoscope;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import app.heartrate.SignalDecoder;
import lt.zenvenix.obj.Constants;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the stethoscope (the lt.zenvenix device) on Robolectric's Bluetooth shadows. It
 * advertises the 6e400001 service to scans and serves, through ShadowBluetoothGatt, the
 * characteristics StethoscopeTool uses: device info (2ac9), battery (2a19), volume (00000005), echo
 * mode (00000004) and the audio notifications (6e400003), with the values it is given. Writes
 * change its volume and mode. Like a Bluetooth stack, it answers the app's GATT calls later, on
 * the main looper, and sends no notification longer than the MTU allows. Audio packets are fed by
 * the caller; packet() encodes PCM samples in the device's format.
 */
public final class FakeStethoscopePeripheral {
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService[] services = new BluetoothGattService[3];
    private final BluetoothGattCharacteristic volume;
    private final BluetoothGattCharacteristic echoMode;
    private final BluetoothGattCharacteristic audio;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int mtu;
    private boolean audioNotifying;
    private int volumeLevel;
    private int mode;

    /**
     * deviceInfo is the info characteristic's text: serial (12), device id (8) and key (8).
     */
    public FakeStethoscopePeripheral(String address, String deviceInfo, int batteryLevel, int volumeLevel, int mode) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.volumeLevel = volumeLevel;
        this.mode = mode;
        services[0] = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        volume = add(services[0], "00000005-0000-1000-8000-00805f9b34fb", new byte[]{(byte) volumeLevel});
        echoMode = add(services[0], "00000004-0000-1000-8000-00805f9b34fb", new byte[]{(byte) mode});
        audio = add(services[0], "6e400003-b5a3-f393-e0a9-e50e24dcca9e", new byte[0]);
        services[1] = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(services[1], "00002a19-0000-1000-8000-00805f9b34fb", new byte[]{(byte) batteryLevel});
        services[2] = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(services[2], "00002ac9-0000-1000-8000-00805f9b34fb", deviceInfo.getBytes());
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /**
     * Makes the device visible to scans filtered on its service.
     */
    public void advertise() {
        byte[] record = new byte[18];
        record[0] = 17;
        record[1] = 0x07; // complete list of 128-bit service UUIDs, little-endian
        for (int i = 0; i < 8; i++) {
            record[2 + i] = (byte) (SERVICE.getLeastSignificantBits() >> (8 * i));
            record[10 + i] = (byte) (SERVICE.getMostSignificantBits() >> (8 * i));
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /**
     * Sends an audio notification, cut to the MTU; false when the app has not enabled them.
     */
    public boolean sendAudio(byte[] packet) {
        if (!audioNotifying) return false;
        byte[] value = Arrays.copyOf(packet, Math.min(packet.length, mtu - 3));
        radio.post(() -> {
            audio.setValue(value);
            app.onCharacteristicChanged(gatt, audio);
        });
        return true;
    }

    /**
     * Drops the link and stops advertising, as when the device is switched off; advertise() makes
     * it visible again.
     */
    public void switchOff() {
        Set<ScanResult> advertised = ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
        advertised.removeIf(result -> result.getDevice().equals(device));
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /**
     * The volume the app last wrote, or the one given.
     */
    public int getVolume() {
        return volumeLevel;
    }

    public int getEchoMode() {
        return mode;
    }

    /**
     * One 131-byte audio packet: predictor and step index, then 256 samples from start as IMA
     * ADPCM codes, low nibble first.
     */
    public static byte[] packet(short[] samples, int start) {
        byte[] packet = new byte[131];
        int predictor = samples[start], index = 40;
        packet[0] = (byte) predictor;
        packet[1] = (byte) (predictor >> 8);
        packet[2] = (byte) index;
        for (int n = 0; n < 256; n++) {
            int step = SignalDecoder.STEP_TABLE[index], diff = samples[start + n] - predictor;
            int code = diff < 0 ? 8 : 0, delta = step >> 3;
            diff = Math.abs(diff);
            for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
                if (diff >= step) {
                    code |= bit;
                    diff -= step;
                    delta += step;
                }
            }
            predictor = Math.max(-32768, Math.min(32767, predictor + ((code & 8) != 0 ? -delta : delta)));
            index = Math.max(0, Math.min(88, index + INDEX_TABLE[code & 7]));
            packet[3 + n / 2] |= (byte) (code << (n % 2 * 4));
        }
        return packet;
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        characteristic.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        mtu = 23;
        audioNotifying = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(stack);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
    }

    /**
     * Takes the shadow's answers and hands them to the app's callback on a later turn of the
     * looper.
     */
    private final BluetoothGattCallback stack = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            radio.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == volume) volumeLevel = c.getValue()[0];
            if (c == echoMode) mode = c.getValue()[0];
            radio.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == audio) {
                audioNotifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            radio.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            radio.post(() -> app.onMtuChanged(g, newMtu, status));
        }
    };
}
