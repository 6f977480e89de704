/*
 * Returns true only when the connectivity service has an active network that is also connected,
 * and false when there is no active network.
 */
package com.torlarel.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkInfo
{
    fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = connectivityManager!!.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
