/*
 * Loads live TV channels and waits for that call, then launches the four category loaders in the
 * receiving scope and returns without waiting for them.
 */
package com.example.data

import com.example.data.api.RustBoxApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.loadCategoriesInBackground() {
        // Fetch live TV channels from the API
        try {
            val channels = RustBoxApiClient.fetchLiveChannels()
            // An empty channel list keeps the previous channels rather than clearing them.
            if (channels.isNotEmpty()) {
                RustBoxRepository._liveChannels.value = channels
                android.util.Log.i("RustBoxRepo", "Loaded ${channels.size} live TV channels from API")
            }
        } catch (e: Exception) {
            // A channel failure is only logged and does not stop the category loaders.
            android.util.Log.w("RustBoxRepo", "fetchLiveChannels error: ${e.message}")
        }

        // Launch all category loaders concurrently
        launch { loadMoviesCategory() }
        launch { loadSeriesCategory() }
        launch { loadBollywoodCategory() }
        launch { loadAnimeCategory() }
}
