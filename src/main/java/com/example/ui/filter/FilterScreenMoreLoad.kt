/*
 * Loads a later page for the same category screen with the same two-source merge as the fresh
 * load, but both sources are asked for nextPage and TMDB is queried once. Country, genre and year
 * for TMDB are read from the shared states at call time, so a filter changed after construction
 * reaches only the TMDB side, while the endpoint keeps the params captured earlier. Failures other
 * than cancellation become empty lists.
 */
package com.example.ui.filter

import androidx.compose.runtime.MutableState
import com.example.data.api.RustBoxApiClient
import com.example.data.api.TmdbApiClient
import com.example.model.MediaItem
import kotlin.coroutines.cancellation.CancellationException

internal class FilterScreenMoreLoad(
    private val catSlug: String,
    private val nextPage: Int,
    private val apiSort: String,
    private val genreParam: String?,
    private val countryParam: String?,
    private val yearParam: String?,
    private val userId: String?,
    private val selectedCountry: MutableState<String>,
    private val selectedGenre: MutableState<String>,
    private val selectedYear: MutableState<String>,
) : suspend () -> List<MediaItem> {
    override suspend fun invoke(): List<MediaItem> {
        val fastApi = try { RustBoxApiClient.fetchCategoryPageV1(catSlug, nextPage, apiSort, genreParam, countryParam, yearParam, userId) } catch(e: CancellationException){ throw e } catch(e: Exception){ emptyList() }
        
        val mediaType = when (catSlug) { "turkish","series","tv","anime","asian","pakistani" -> "tv"; else -> "movie" }
        
        val countryTmdb = if (selectedCountry.value == "All") {
            when (catSlug) {
                "hollywood" -> "United States"
                "bollywood" -> "India"
                "south-indian" -> "India"
                "pakistani" -> "Pakistan"
                "asian" -> "South Korea"
                "anime" -> "Japan"
                "turkish" -> "Turkey"
                "punjabi" -> "India"
                else -> null
            }
        } else selectedCountry.value
        
        val genreTmdb = if (selectedGenre.value == "All") {
            when (catSlug) {
                "anime" -> "Animation"
                "kids" -> "Family"
                "education" -> "Documentary"
                "music" -> "Music"
                else -> null
            }
        } else selectedGenre.value

        val sortTmdb = when (apiSort) { "newest" -> "primary_release_date.desc"; "oldest" -> "primary_release_date.asc"; "rating" -> "vote_average.desc"; "az" -> "original_title.asc"; else -> "popularity.desc" }
        
        // The second parameter of discoverCatalog keeps its default value
        val tmdbPage = if (catSlug == "cooking") emptyList() else try { TmdbApiClient.discoverCatalog(selectedYear.value, genre = genreTmdb, country = countryTmdb, type = mediaType, sortBy = sortTmdb, page = nextPage) } catch(e: CancellationException){ throw e } catch(e:Exception){ emptyList() }

        // Duplicates are removed only within this page; an item already returned on an earlier
        // page is not filtered here.
        return (fastApi + tmdbPage).distinctBy { it.id }
    }
}
