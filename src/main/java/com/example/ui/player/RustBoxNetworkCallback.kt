/*
 * Reacts to connectivity changes for the player's stream cache. The first onAvailable keeps cached
 * resolutions, and later ones clear the resolution cache and evict pooled OkHttp connections.
 * onLost clears only the cache. The shared isInitialNetworkCallback flag decides which onAvailable
 * call counts as the first.
 */
package com.example.ui.player

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log

internal class RustBoxNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        if (RustBoxPlayerManager.isInitialNetworkCallback) {
            RustBoxPlayerManager.isInitialNetworkCallback = false
            Log.i("RustBoxPlayerManager", "NETWORK_CALLBACK: Initial network available. Preserving active cache.")
        } else {
            Log.i("RustBoxPlayerManager", "NETWORK_CALLBACK: Network handover/connected. Evicting stream resolution cache and connection pool.")
            RustBoxPlayerManager.resolutionCache.clear()
            try {
                // Exceptions from eviction are swallowed, so the callback still returns normally
                // after the cache has been cleared.
                RustBoxPlayerManager.sharedOkHttpClient.connectionPool.evictAll()
            } catch (e: Exception) {}
        }
    }
    override fun onLost(network: Network) {
        Log.i("RustBoxPlayerManager", "NETWORK_CALLBACK: Network lost. Evicting stream resolution cache.")
        RustBoxPlayerManager.resolutionCache.clear()
    }
}
