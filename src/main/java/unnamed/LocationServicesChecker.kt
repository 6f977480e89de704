/*
 * Location counts as on when the system switch is on from Android 9, and before that when either
 * the GPS or network provider is enabled; a missing service counts as off.
 */
package unnamed

import android.content.Context
import android.location.LocationManager
import android.os.Build

/**
 * Bluetooth LE scans find nothing while the location services are off.
 */
object LocationServicesChecker {
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
