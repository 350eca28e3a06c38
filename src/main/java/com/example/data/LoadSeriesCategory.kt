/*
 * Fetches the series feed into the TV list and merges it into the shared media list, placing
 * series ahead of earlier entries.
 */
package com.example.data

import com.example.data.api.RustBoxApiClient
import kotlinx.coroutines.flow.update

internal suspend fun loadSeriesCategory() {
        try {
            val items = RustBoxApiClient.fetchCategoryFeed("series", 1, 30)
            if (items.isNotEmpty()) {
                RustBoxRepository._tvList.value = items
                // Example: existing [a, b] plus fetched [b, c] gives [b, c, a].
                RustBoxRepository._mediaList.update { current ->
                    val merged = items + current
                    merged.distinctBy { item -> item.id }
                }
            }
        } catch (_: Exception) {
            // Category feed failed; existing lists are kept
        }
}
