/*
 * Logs every Bluetooth adapter state broadcast and calls one process-wide callback, set through
 * the companion, when the adapter moves into turning off or off from a state that was neither.
 */
package com.torlarel.lib.bluetooth.gatt

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import unnamed.LogHub

class BluetoothStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent)
    {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED)
        {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
            // A missing extra defaults to STATE_OFF, so a broadcast without a previous state
            // counts as already off and never fires the callback.
            val prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
            LogHub.btLogger.log(
                TAG, "bluetooth state change $prevState -> $state")
            // For ON to TURNING_OFF and then TURNING_OFF to OFF, only the first broadcast passes,
            // so one shutdown fires the callback once.
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF)
            {
                // Поменяли не с выключения и не из выключенного состояния
                if (prevState != BluetoothAdapter.STATE_TURNING_OFF && prevState != BluetoothAdapter.STATE_OFF)
                    stateCallback?.invoke()
            }
        }
    }

    companion object {
        fun setStateCallback(callback: ()->Unit)
        {
            stateCallback = callback
        }
        private val TAG = BluetoothStateReceiver::class.java.toString()
        private var stateCallback : (()->Unit)? = null
    }
}
