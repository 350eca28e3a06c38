/*
 * Builds the first page of a category screen by merging the category-page endpoint with a TMDB
 * discover query. Callers invoke the instance as a suspend function. The endpoint gets the params
 * passed in, while the TMDB query is derived from catSlug, apiSort and the country, genre and year
 * states as they stand at call time. Each remote call turns an ordinary exception into an empty
 * list but rethrows cancellation, so one failing source still leaves the other's items.
 */
package com.example.ui.filter

import androidx.compose.runtime.MutableState
import com.example.data.api.RustBoxApiClient
import com.example.data.api.TmdbApiClient
import com.example.model.MediaItem
import kotlin.coroutines.cancellation.CancellationException

internal class FilterScreenFreshLoad(
    private val catSlug: String,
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
            val fastApi = try { RustBoxApiClient.fetchCategoryPageV1(catSlug, 1, apiSort, genreParam, countryParam, yearParam, userId) } catch(e: CancellationException){ throw e } catch(e: Exception){ emptyList() }
            
            // Slugs in this list query TV titles; any other slug, including an unknown one, falls
            // back to movies.
            val mediaType = when (catSlug) { "turkish","series","tv","anime","asian","pakistani" -> "tv"; else -> "movie" }
            
            // An explicit country choice wins; with "All", some slugs imply a default, e.g.
            // "anime" gives "Japan", and the rest send null.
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
            val tmdbPage1 = if (catSlug == "cooking") emptyList() else try { TmdbApiClient.discoverCatalog(selectedYear.value, genre = genreTmdb, country = countryTmdb, type = mediaType, sortBy = sortTmdb, page = 1) } catch(e: CancellationException){ throw e } catch(e:Exception){ emptyList() }
            // A second page is fetched only when page 1 returned 1 to 25 items: 20 items triggers
            // it, while 0 or 40 do not.
            val tmdbPage2 = if (tmdbPage1.size in 1..25 && catSlug != "cooking") try { TmdbApiClient.discoverCatalog(selectedYear.value, genre = genreTmdb, country = countryTmdb, type = mediaType, sortBy = sortTmdb, page = 2) } catch(e: CancellationException){ throw e } catch(e:Exception){ emptyList() } else emptyList()

            // distinctBy keeps the first item per id, so a fast-API item wins over a TMDB
            // duplicate, and order stays fast API, page 1, page 2.
            return (fastApi + tmdbPage1 + tmdbPage2).distinctBy { it.id }
        }
}
