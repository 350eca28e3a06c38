/*
 * Calls RustBoxApiClient and GeminiService directly, under Robolectric with a plain Application,
 * against replacement servers started before each test. Results are compared with the servers'
 * catalog JSON, read through catalogTitles. The tests cover paging, title detail, search filters
 * and stream resolution, including the title-search fallback and the failure result.
 */
package com.example.data

import android.graphics.Bitmap
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaType
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ReplacementServers

/** The app API client against the replacement servers: home, paging, title detail, search, streams; the AI service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogApiTest {
    @Before
    fun startServers() {
        ReplacementServers.start()
    }

    /**
     * Runs after every test, whether it passed or failed, so each test begins with reset servers.
     */
    @After
    fun resetServers() = ReplacementServers.reset()

    /**
     * Rebuilt on each read from the catalog's "titles" array, with one title string per entry.
     */
    private val catalogTitles: Set<String>
        get() {
            val titles = ReplacementServers.catalog.root.getJSONArray("titles")
            return (0 until titles.length()).map { titles.getJSONObject(it).getString("title") }.toSet()
        }

    @Test
    fun homeFeedLoadsFromTheCatalogAndIsCachedOnDisk() = runBlocking {
        // The directory is created before it is handed to initCacheDir.
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "home").apply { mkdirs() }
        RustBoxApiClient.initCacheDir(dir)
        val home = RustBoxApiClient.fetchHome()
        assertNotNull(home)
        assertTrue(home!!.trending.isNotEmpty())
        assertTrue(home.trending.all { it.title in catalogTitles })
        // Equality with the cached copy shows that fetchHome stored what it returned.
        assertEquals(home, RustBoxApiClient.getCachedHomeData())
    }

    @Test
    fun categoryPagesFollowOneAnother() = runBlocking {
        val first = RustBoxApiClient.fetchCategoryFeed("movies", 1, 4)
        val second = RustBoxApiClient.fetchCategoryFeed("movies", 2, 4)
        assertEquals(4, first.size)
        assertTrue(second.isNotEmpty())
        // Pages 1 and 2 with a page size of 4 share no id, so the two pages don't overlap.
        assertTrue(first.map { it.id }.intersect(second.map { it.id }.toSet()).isEmpty())
        assertTrue((first + second).all { it.type == MediaType.MOVIE })
    }

    @Test
    fun seriesDetailCarriesItsSeasonsAndLocalIdsStayOffline() = runBlocking {
        val series = RustBoxApiClient.fetchTitleDetail("710000001101")
        assertNotNull(series)
        assertEquals(MediaType.TV_SERIES, series!!.type)
        val seasons = series.seasons.orEmpty()
        assertTrue(seasons.isNotEmpty() && seasons.all { it.episodes.isNotEmpty() })
        // Season numbers must already be in ascending order.
        assertEquals(seasons.map { it.seasonNumber }.sorted(), seasons.map { it.seasonNumber })
        // A single season expects a duration ending in "Season", as in "1 Season"; more than one
        // expects "Seasons".
        assertTrue(series.duration.endsWith(if (seasons.size == 1) "Season" else "Seasons"))
        // The same id with a local_ prefix yields no detail.
        assertNull(RustBoxApiClient.fetchTitleDetail("local_710000001101"))
    }

    @Test
    fun searchTakesTheFilterSheetsYearRangesAndSorts() = runBlocking {
        // The year range is given high year first; results must fall within 2020..2023 and, with
        // "z-a", come in descending title order.
        val ranged = RustBoxApiClient.searchUnified("the", year = "2023 - 2020", sort = "z-a")
        assertTrue(ranged.size > 2 && ranged.all { it.releaseYear in 2020..2023 })
        assertEquals(ranged.map { it.title }.sortedDescending(), ranged.map { it.title })
        // The "Older" year filter finds no title for "the".
        assertTrue(RustBoxApiClient.searchUnified("the", year = "Older").isEmpty())
    }

    @Test
    fun theAiServiceDescribesAPhotoAndSuggestsCatalogTitles() = runBlocking {
        // Robolectric's Bitmap.compress writes no decodable JPEG: the answer still comes.
        val answer = GeminiService.analyzeMovieImage(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)).getOrThrow()
        // Passes when the answer names at least one catalog title.
        assertTrue(catalogTitles.any { answer.contains(it) })
    }

    @Test
    fun streamResolvesDirectlyThroughTheTitleSearchOrFailsWithAReason() = runBlocking {
        val direct = RustBoxApiClient.resolveStream("710000001001", "Midnight Meridian", isTv = false)
        assertEquals(200, direct.httpStatus)
        assertTrue(direct.url.isNotBlank() && direct.errorMessage == null)

        // An id the servers don't know is resolved by searching its title.
        val viaSearch = RustBoxApiClient.resolveStream("710000009999", "Harbor Lights", isTv = false)
        assertEquals(200, viaSearch.httpStatus)
        assertTrue(viaSearch.url.isNotBlank())

        // With the fallback off and no title, an unknown id returns a blank url and an error
        // message rather than throwing.
        val missing = RustBoxApiClient.resolveStream("710000009998", "", isTv = false, allowTitleSearchFallback = false)
        assertTrue(missing.url.isBlank())
        assertNotNull(missing.errorMessage)
    }
}
