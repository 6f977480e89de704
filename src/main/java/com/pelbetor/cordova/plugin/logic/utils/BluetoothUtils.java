/*
 * Wraps the default BluetoothAdapter for state checks, discovery and unpairing, and caches the
 * adapter in a static field on first use. Hidden BluetoothDevice methods are reached by
 * reflection. getAdapter returns null on hardware without Bluetooth. isBTSupported, isBTnabled and
 * isBluetoothHeadsetConnected check for that null, but the discovery and bonded-device calls
 * dereference the adapter directly.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothUtils {
	
	/**
	 * Filled lazily by getAdapter. It stays null, and is looked up again on every call, when the
	 * device has no adapter.
	 */
	private static BluetoothAdapter adapter;
	
	private static BluetoothAdapter getAdapter() {
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return adapter;
	}
	
	public static boolean isBTSupported() {
		return getAdapter() != null;
	}
	
	public static boolean isBTnabled() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}
	
    private boolean isBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
	
	private void unBondDevice(BluetoothDevice device) {
	    try {
	        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
	        m.invoke(device, (Object[]) null);
	    } catch (Exception e) {
	    	Log.e("BluetoothUtils", String.valueOf(e.getMessage()), e); 
	    }
	}
	
	/**
	 * Calls the hidden removeBond method on each bonded device. The first failure of any kind,
	 * including a missing adapter, is logged and ends the loop.
	 */
	public static void unpairAllDevices() {
		try
		{
		  Set<BluetoothDevice> bondedDevices = getAdapter().getBondedDevices();
		  if(bondedDevices.size() > 0)
		  {
		    for(BluetoothDevice device : bondedDevices)
		    {
		      Method m = device.getClass().getMethod("removeBond", (Class[]) null);
		      m.invoke(device, (Object[]) null);
		    }
		  }
		}catch(Throwable e){ Log.e("BluetoothManager", String.valueOf(e.getMessage()), e); }
	}
	
	/**
	 * Returns every bonded device, not only headsets.
	 */
	public static Set<BluetoothDevice> getBluetoothHeadsetsBounded() {
        return getAdapter().getBondedDevices();
    }
	
	/**
	 * Calls the hidden isConnected method reflectively, and any reflection failure propagates to
	 * the caller.
	 */
	public static boolean isConnected(BluetoothDevice bluetoothDevice) throws Exception {
		try {
			Method m = bluetoothDevice.getClass().getMethod("isConnected", (Class[]) null);
			Boolean connected = (Boolean) m.invoke(bluetoothDevice, (Object[]) null);
			return connected.booleanValue();
		} catch (Exception e) {
			throw e;
		}

	}

	public static boolean isBluetoothHeadsetConnected() {
		BluetoothAdapter adapter = getAdapter();
		// Short-circuits, so getProfileConnectionState runs only on an adapter that is present and
		// enabled.
		return adapter != null && adapter.isEnabled() && adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
	}
	
	public static void startDiscovery() {
		getAdapter().startDiscovery();
	}
	
	public static void cancelDiscovery() {
		getAdapter().cancelDiscovery();
	}
}
