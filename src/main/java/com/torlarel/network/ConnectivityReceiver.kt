/*
 * Reports network connectivity to one listener held in the companion. Each broadcast ignores the
 * intent's contents and asks the connectivity manager again.
 */
package com.torlarel.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.onNetworkConnectionChanged(isConnected(context!!))
    }

    companion object {
        /**
         * Single shared slot: setListener replaces any earlier listener, and broadcasts that
         * arrive before it is set do nothing.
         */
        private var listener: NetworkConnectionListener? = null
        fun setListener(newListener: NetworkConnectionListener) {
            listener = newListener
        }

        fun isConnected(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // False when there is no active network, and also when one exists but is not
            // connected.
            return activeNetwork != null && activeNetwork.isConnected
        }
    }

    interface NetworkConnectionListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
