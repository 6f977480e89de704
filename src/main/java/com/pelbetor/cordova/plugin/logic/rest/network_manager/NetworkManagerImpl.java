/*
 * Implements NetworkManager by asking ConnectivityManager for the active network on each call.
 * Both checks go through activeNetwork, which throws PelbetorNetworkException when no connected
 * network exists. checkWifi then compares the type of the network that was found.
 */
package com.pelbetor.cordova.plugin.logic.rest.network_manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;

/**
 * Reads the active network from the system ConnectivityManager.
 */
public class NetworkManagerImpl implements NetworkManager {

    private final Context context;

    public NetworkManagerImpl(Context context) {
        // Keeps the application context, so the manager does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * True when the active network is Wi-Fi; throws when there is no connected network at all.
     */
    @Override
    public boolean checkWifi() throws PelbetorNetworkException {
        return activeNetwork().getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void checkConnectivity() throws PelbetorNetworkException {
        // Called only for its exception; the returned network is ignored.
        activeNetwork();
    }

    private NetworkInfo activeNetwork() throws PelbetorNetworkException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            throw new PelbetorNetworkException("No network connection");
        }
        return info;
    }
}
