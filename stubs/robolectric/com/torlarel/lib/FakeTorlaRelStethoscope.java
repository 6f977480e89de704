package com.torlarel.lib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import unnamed.BleScanner;

/**
 * Stand-in for the TorlaRel stethoscope (a Bluetooth LE device) on Robolectric's Bluetooth
 * shadows; the SDK's own scanner and GATT code talk to it. While switched on and not connected it
 * advertises to running scans: the CONFIG and VENDOR services in its application, VENDOR alone in
 * its bootloader. It serves, with the values it is given: the versions (2A28 firmware, 2A27
 * hardware) and serial (2A25); the auth exchange on 8901 (the user id, a random 16-byte challenge
 * read back, then the answer, accepted when it is the first 16 bytes of HMAC-SHA256 of the
 * challenge under its key, else the write fails); AT replies on 800D (+INITSTAT, +NVCGET, OK,
 * ERROR); display frames written to 8701 (kept) and its button as GUI notifications on 8701
 * ([3,8] start, [3,16] stop); while 8801 notifications are on, audio frames at the real rate of
 * 12 kHz, each a flags byte (0: channel 0, no discontinuity) and 256 little-endian 16-bit samples
 * of the audio it is given (from the start, looped; silence without audio), the framing the
 * decoder stand-in AudioProcessorJni reads; and on VENDOR 0001 the reboot command and, in the
 * bootloader, INFO, page select, data, page flush (checked against the CRC-32 of the zero-padded
 * page, status 1 on a mismatch) and exit, after which it reports the firmware version that the
 * written image names in its header ("firmware 6.2.21"); once its answer to a reboot or exit
 * has been read it restarts into the bootloader or the application, not advertising meanwhile,
 * and drops the link (one made just before, that the phone has not heard of yet, is heard of as
 * disconnected). Like a Bluetooth stack it answers later: on the main looper, 20 ms of real time
 * after the request (audio frames keep the looper's clock).
 */
public final class FakeTorlaRelStethoscope {
    public static final int BASE_ADDRESS = 0x00010000;
    public static final int MAX_SIZE = 0x00040000;
    public static final int PAGE_SIZE = 4096;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int SAMPLES_PER_FRAME = 256;
    private static final int SAMPLE_RATE = 12000;

    /** The radio's delay in real time, so that an answer rarely comes before the SDK listens for it. */
    private static final int LATENCY_MS = 20;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "stethoscope radio");
        thread.setDaemon(true);
        return thread;
    });
    private final BluetoothDevice device;
    private final String hardware;
    private final String serial;
    private final byte[] key;
    private final List<BluetoothGattService> application = new ArrayList<>();
    private final List<BluetoothGattService> bootloaderServices = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, byte[]> readValues = new HashMap<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final List<byte[]> displayFrames = new ArrayList<>();
    private final TreeMap<Integer, byte[]> flash = new TreeMap<>();
    private final List<String> atCommands = new ArrayList<>();
    private String firmware;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean on, inBootloader, authorized, linkUp, restarting;
    private long userId = -1;
    private byte[] challenge;
    private short[] audio;
    private long streamStart;
    private int frameCount;
    private int pageAddress = -1;
    private ByteArrayOutputStream page;
    private int listenMode = -1;
    private int lastByteCommand = -1;
    private Boolean restartTo;
    private ScheduledFuture<?> advertiser;
    private final Set<ScanCallback> scans = new HashSet<>();

    public FakeTorlaRelStethoscope(String address, String hardware, String firmware, String serial, byte[] key) {
        device = adapter().getRemoteDevice(address);
        this.hardware = hardware;
        this.firmware = firmware;
        this.serial = serial;
        this.key = key.clone();
        BluetoothGattService info = service(BleScanner.DEVICE_INFO_SERVICE, BleScanner.SOFTWARE_REVISION_CHARACTERISTIC,
                BleScanner.HARDWARE_REVISION_CHARACTERISTIC, BleScanner.SERIAL_NUMBER_CHARACTERISTIC);
        BluetoothGattService vendor = service(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001);
        application.add(info);
        application.add(vendor);
        application.add(service(BleScanner.STREAM_SERVICE, BleScanner.STREAM_CHARACTERISTIC_8701));
        application.add(service(BleScanner.CONFIG_SERVICE, BleScanner.CONFIG_CHARACTERISTIC_8001,
                BleScanner.CONFIG_CHARACTERISTIC_8009, BleScanner.CONFIG_CHARACTERISTIC_800D));
        application.add(service(BleScanner.STATUS_SERVICE, BleScanner.STATUS_CHARACTERISTIC_8801));
        application.add(service(BleScanner.DATA_SERVICE, BleScanner.DATA_CHARACTERISTIC_8901));
        bootloaderServices.add(vendor);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    //region What the caller does with the device
    /** Switches the device on: it advertises to running scans until it is connected or switched off. */
    public void switchOn() {
        if (on) return;
        on = true;
        advertiser = air.scheduleAtFixedRate(() -> radio.post(this::advertise), 100, 100, TimeUnit.MILLISECONDS);
    }

    /** Switches the device off, dropping the link. */
    public void switchOff() {
        on = false;
        if (advertiser != null) advertiser.cancel(false);
        dropLink();
    }

    /** The samples sent while audio notifications are on, 16-bit at 12 kHz. */
    public void setAudio(short[] samples) {
        audio = samples.clone();
    }

    /** Presses the button; false when the SDK does not listen to the GUI notifications. */
    public boolean pressButton() {
        return send(BleScanner.STREAM_CHARACTERISTIC_8701, new byte[]{3, 8});
    }

    public boolean releaseButton() {
        return send(BleScanner.STREAM_CHARACTERISTIC_8701, new byte[]{3, 16});
    }
    //endregion

    //region What the device shows
    public boolean isAuthorized() {
        return authorized;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isInBootloader() {
        return inBootloader;
    }

    public boolean isStreamingAudio() {
        return notifying.contains(BleScanner.STATUS_CHARACTERISTIC_8801);
    }

    public int getListenMode() {
        return listenMode;
    }

    public int getLastByteCommand() {
        return lastByteCommand;
    }

    public List<String> getAtCommands() {
        return new ArrayList<>(atCommands);
    }

    /** Every frame written to the display, in order. */
    public List<byte[]> getDisplayFrames() {
        return new ArrayList<>(displayFrames);
    }

    /** The flash from the base address up to the end of the last page written. */
    public byte[] getFlash() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> written : flash.entrySet()) {
            while (BASE_ADDRESS + out.size() < written.getKey()) out.write(0xFF);
            out.write(written.getValue(), 0, written.getValue().length);
        }
        return out.toByteArray();
    }
    //endregion

    private BluetoothGattService service(UUID uuid, UUID... characteristicUuids) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID characteristicUuid : characteristicUuids) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue(new byte[0]);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            characteristics.put(characteristicUuid, characteristic);
        }
        return service;
    }

    /**
     * One advertisement, every 100 ms of real time while not restarting, to the scans already
     * running at the one before: the SDK listens for a scan's results only once it has started it.
     */
    private void advertise() {
        if (!on || linkUp() || restarting) return;
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55,
                SystemClock.elapsedRealtimeNanos());
        Set<ScanCallback> running = new HashSet<>();
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter().getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() == null || !matches(scan.scanFilters(), result)) continue;
            running.add(scan.scanCallback());
            if (scans.contains(scan.scanCallback())) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        scans.clear();
        scans.addAll(running);
    }

    /** The adapter the SDK scans with. */
    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter filter : filters) if (filter.matches(result)) return true;
        return false;
    }

    /** The complete list of 128-bit service UUIDs, little-endian. */
    private byte[] advertisement() {
        List<UUID> uuids = inBootloader ? List.of(BleScanner.VENDOR_SERVICE) : List.of(BleScanner.CONFIG_SERVICE, BleScanner.VENDOR_SERVICE);
        ByteBuffer record = ByteBuffer.allocate(2 + 16 * uuids.size()).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) (1 + 16 * uuids.size())).put((byte) 0x07);
        for (UUID uuid : uuids) record.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        return record.array();
    }

    /** Runs on the main looper after the radio's delay, in the order given. */
    private void later(Runnable action) {
        air.schedule(() -> radio.post(action), LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private boolean linkUp() {
        return linkUp && gatt != null && !shadowOf(gatt).isClosed();
    }

    private void dropLink() {
        notifying.clear();
        if (linkUp()) shadowOf(gatt).notifyDisconnection(device.getAddress());
        linkUp = false;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!on) return;
        gatt = newGatt;
        notifying.clear();
        authorized = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(stack);
        for (BluetoothGattService service : inBootloader ? bootloaderServices : application) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        readValues.put(BleScanner.SOFTWARE_REVISION_CHARACTERISTIC, firmware.getBytes(StandardCharsets.US_ASCII));
        readValues.put(BleScanner.HARDWARE_REVISION_CHARACTERISTIC, hardware.getBytes(StandardCharsets.US_ASCII));
        readValues.put(BleScanner.SERIAL_NUMBER_CHARACTERISTIC, serial.getBytes(StandardCharsets.US_ASCII));
        linkUp = true;
        later(() -> {
            // A restart or switch-off before the phone heard of the link dropped it
            if (linkUp) shadow.notifyConnection(device.getAddress());
            else app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    private boolean send(UUID uuid, byte[] value) {
        if (!linkUp() || !notifying.contains(uuid)) return false;
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        BluetoothGatt current = gatt;
        radio.post(() -> {
            characteristic.setValue(value);
            app.onCharacteristicChanged(current, characteristic);
        });
        return true;
    }

    /** Sends audio frames at 12 kHz while the audio notifications stay on. */
    private final Runnable audioFrame = new Runnable() {
        @Override
        public void run() {
            if (!send(BleScanner.STATUS_CHARACTERISTIC_8801, frame(frameCount))) return;
            frameCount++;
            long due = streamStart + (long) frameCount * SAMPLES_PER_FRAME * 1000 / SAMPLE_RATE;
            radio.postDelayed(this, Math.max(0, due - SystemClock.uptimeMillis()));
        }
    };

    private byte[] frame(int index) {
        ByteBuffer frame = ByteBuffer.allocate(1 + 2 * SAMPLES_PER_FRAME).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0);
        for (int i = 0; i < SAMPLES_PER_FRAME; i++) {
            frame.putShort(audio == null ? 0 : audio[(int) (((long) index * SAMPLES_PER_FRAME + i) % audio.length)]);
        }
        return frame.array();
    }

    /** The device's side of each write; returns the status the write gets. */
    private int onWrite(UUID uuid, byte[] value) {
        if (uuid.equals(BleScanner.DATA_CHARACTERISTIC_8901)) {
            if (value.length == 9 && value[0] == 0) {
                userId = ByteBuffer.wrap(value, 1, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
                challenge = new byte[16];
                new Random().nextBytes(challenge);
                readValues.put(uuid, challenge.clone());
                authorized = false;
                return BluetoothGatt.GATT_SUCCESS;
            }
            authorized = challenge != null && value.length == 17 && value[0] == 1
                    && Arrays.equals(Arrays.copyOfRange(value, 1, 17), answer(challenge));
            challenge = null;
            return authorized ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        } else if (uuid.equals(BleScanner.CONFIG_CHARACTERISTIC_800D)) {
            String command = new String(value, StandardCharsets.US_ASCII).trim();
            atCommands.add(command);
            String reply = command.equals("AT+INITSTAT?") ? "+INITSTAT: 0\r\nOK\r\n"
                    : command.startsWith("AT+NVCGET") ? "+NVCGET: 0,\"\"\r\nOK\r\n"
                    : command.startsWith("AT") ? "OK\r\n" : "ERROR\r\n";
            send(uuid, reply.getBytes(StandardCharsets.US_ASCII));
        } else if (uuid.equals(BleScanner.STREAM_CHARACTERISTIC_8701)) {
            displayFrames.add(value);
        } else if (uuid.equals(BleScanner.CONFIG_CHARACTERISTIC_8001)) {
            listenMode = value[0];
        } else if (uuid.equals(BleScanner.CONFIG_CHARACTERISTIC_8009)) {
            lastByteCommand = value[0] & 0xFF;
        } else if (uuid.equals(BleScanner.VENDOR_CHARACTERISTIC_0001)) {
            readValues.put(uuid, inBootloader ? bootloader(value) : new byte[]{(byte) 0x85, 0});
            if (!inBootloader && value.length == 2 && value[0] == 5 && value[1] == 0) restartTo = true;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** One bootloader command; the answer is its code + 0x80 and a status byte. */
    private byte[] bootloader(byte[] command) {
        ByteBuffer in = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
        byte status = 0;
        switch (command[0]) {
            case 1:
                return ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x81).put((byte) 0)
                        .put((byte) 0).putInt(BASE_ADDRESS).putInt(MAX_SIZE).putShort((short) PAGE_SIZE).array();
            case 2:
                pageAddress = in.getInt(1);
                page = new ByteArrayOutputStream();
                boolean inside = pageAddress >= BASE_ADDRESS && pageAddress < BASE_ADDRESS + MAX_SIZE
                        && (pageAddress - BASE_ADDRESS) % PAGE_SIZE == 0;
                status = (byte) (inside ? 0 : 1);
                break;
            case 3:
                if (page == null) status = 1;
                else page.write(command, 2, Math.min(command.length - 2, PAGE_SIZE - page.size()));
                break;
            case 4:
                byte[] data = page == null ? null : Arrays.copyOf(page.toByteArray(), PAGE_SIZE);
                CRC32 crc = new CRC32();
                if (data != null) crc.update(data);
                if (data != null && (int) crc.getValue() == in.getInt(1)) {
                    flash.put(pageAddress, data);
                } else {
                    status = 1;
                }
                page = null;
                break;
            case 5:
                Matcher written = Pattern.compile("firmware (\\d+(\\.\\d+)+)").matcher(new String(getFlash(), StandardCharsets.US_ASCII));
                if (written.find()) firmware = written.group(1);
                restartTo = false;
                break;
            default:
                status = 2;
        }
        return new byte[]{(byte) (command[0] + 0x80), status};
    }

    /** Restarts shortly after its answer to a reboot or exit was read, into the bootloader or the application. */
    private void restartIfAsked() {
        Boolean bootloader = restartTo;
        restartTo = null;
        if (bootloader != null) {
            restarting = true;
            radio.postDelayed(() -> {
                dropLink();
                inBootloader = bootloader;
                restarting = false;
            }, 100);
        }
    }

    private byte[] answer(byte[] challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(challenge), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the shadow's calls, lets the device act on them on the main looper and then answers
     * the SDK's callback.
     */
    private final BluetoothGattCallback stack = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(() -> {
                c.setValue(readValues.getOrDefault(c.getUuid(), new byte[0]));
                app.onCharacteristicRead(g, c, status);
                if (c.getUuid().equals(BleScanner.VENDOR_CHARACTERISTIC_0001)) restartIfAsked();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            later(() -> {
                int answer = onWrite(c.getUuid(), value);
                app.onCharacteristicWrite(g, c, answer);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean enable = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            UUID uuid = d.getCharacteristic().getUuid();
            later(() -> {
                if (enable && notifying.add(uuid) && uuid.equals(BleScanner.STATUS_CHARACTERISTIC_8801)) {
                    streamStart = SystemClock.uptimeMillis();
                    frameCount = 0;
                    radio.postDelayed(audioFrame, SAMPLES_PER_FRAME * 1000 / SAMPLE_RATE);
                } else if (!enable) {
                    notifying.remove(uuid);
                }
                app.onDescriptorWrite(g, d, status);
            });
        }
    };
}
