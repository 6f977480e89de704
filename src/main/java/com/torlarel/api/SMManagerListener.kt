/*
 * Callbacks for device connection state, for missing prerequisites such as Bluetooth, location
 * services or permissions, and for network connectivity changes.
 */
package com.torlarel.api

interface SMManagerListener {

    fun onDeviceConnected(device: SMDevice)

    fun onDeviceReconnectNeeded()

    fun onDeviceDisconnected()

    fun onDeviceNotFound()

    fun onDeviceUnauthorized()

    fun onBluetoothDisabled()

    fun onLocationServicesDisabled()

    fun onNetworkStateChanged(isConnected: Boolean)

    fun onPermissionsMissing(permissions: Array<String>)

}
