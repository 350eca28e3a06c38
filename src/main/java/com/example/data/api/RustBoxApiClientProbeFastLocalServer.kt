package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Release builds use the production backend only; the probe runs once and
 * points the active base URL at BASE_URL.
 */
private suspend fun RustBoxApiClient.probeFastLocalServer(): Unit = withContext(Dispatchers.IO) {
    // The flag is set before anything else, so every later call returns here and the base URL is
    // assigned only once.
    if (hasProbedLocal) return@withContext
    hasProbedLocal = true
    activeBaseUrl = BASE_URL
    Log.i("RustBoxApiClient", "Release build: using production backend only")
}
