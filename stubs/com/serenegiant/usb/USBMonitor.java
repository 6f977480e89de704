/* Stand-in for the UVC camera library (com.serenegiant, not served by Maven Central): watches the
 * USB devices that UsbManager reports (under Robolectric, ShadowUsbManager's), tells the listener
 * of attach and detach broadcasts, and connects a device once its permission is granted. */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library's monitor, this one has no unregister or destroy, so once register() runs its
 * receiver stays registered with the context.
 */
public final class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.usb.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** A connected device. */
    public static final class UsbControlBlock {
        private final UsbDevice device;

        /**
         * Unlike the library's control block, this one keeps only the device: it opens no
         * UsbDeviceConnection, so onConnect gets no file descriptor or open device handle.
         */
        private UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }
    }

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    /** Connected devices by device name. */
    private final Map<String, UsbControlBlock> connected = new HashMap<>();
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(device);
                } else {
                    listener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block;
                synchronized (USBMonitor.this) {
                    block = connected.remove(device.getDeviceName());
                }
                if (block != null) {
                    listener.onDisconnect(device, block);
                }
                listener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    /** Starts listening, and reports each device already attached to onAttach. */
    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        for (UsbDevice device : getDeviceList()) {
            listener.onAttach(device);
        }
    }

    public List<UsbDevice> getDeviceList() {
        return new ArrayList<>(usbManager.getDeviceList().values());
    }

    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : getDeviceList()) {
            if (filter == null || filter.matches(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** Connects at once when permission is held; otherwise asks for it and waits for the answer. */
    public void requestPermission(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            connect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block;
        boolean createNew;
        synchronized (this) {
            block = connected.get(device.getDeviceName());
            createNew = block == null;
            if (createNew) {
                block = new UsbControlBlock(device);
                connected.put(device.getDeviceName(), block);
            }
        }
        listener.onConnect(device, block, createNew);
    }
}
