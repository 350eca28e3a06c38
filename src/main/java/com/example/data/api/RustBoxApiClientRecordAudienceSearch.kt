package com.example.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The body is empty, so a call sends nothing and reports no result.
 */
private suspend fun RustBoxApiClient.recordAudienceSearch(): Unit = withContext(Dispatchers.IO) {
    // Intentionally a no-op
}
