/*
 * Fetches missing backdrops for the home spotlight items and the first 15 trending items, then
 * increments the repository's home generation counter once if any new backdrop was found.
 */
package com.example.data

import com.example.data.api.HomeData
import kotlinx.coroutines.flow.update

internal suspend fun applyHomeDataInBackground(data: HomeData) {
            val spotlightItems = data.spotlight
            val trendingItems = data.trending.take(15)
            
            // Spotlight items come first, so an id in both lists is handled only once.
            val allItems = (spotlightItems + trendingItems).distinctBy { item -> item.id }
            
            var hasNewBackdrop = false
            for (item in allItems) {
                // Extract clean title for backdrop lookup
                val cleanTitle = item.title
                    .split("[").first()
                    .trim()
                
                // The cache check uses the cleaned title while the lookup gets the full one, so
                // "Dune [4K]" is checked as "Dune".
                if (!RustBoxRepository.backdropCache.containsKey(cleanTitle)) {
                    val found = RustBoxRepository.resolveBackdropForTitle(item.title)
                    if (found != null) {
                        hasNewBackdrop = true
                    }
                }
            }
            
            // Trigger UI recomposition only if cache was updated
            if (hasNewBackdrop) {
                RustBoxRepository._homeGeneration.update { it + 1 }
            }
}
