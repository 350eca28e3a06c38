/*
 * Switches to the IO dispatcher and returns immediately without doing any work.
 */
package com.example.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RustBoxApiClient.recordAudienceSearchRequest(): Unit = withContext(Dispatchers.IO) {
    // Intentionally a no-op
}
