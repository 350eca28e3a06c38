/*
 * Checks, under Robolectric and with no server, three pure rules: how a search phrase splits into
 * filters and a title, how the sorting engine orders and prunes items, and how the circuit breaker
 * moves between states. The breaker gets a clock lambda over a local variable, so the test moves
 * time forward by hand instead of sleeping.
 */
package com.example.data

import com.example.data.circuitbreaker.EndpointGroup
import com.example.data.circuitbreaker.OutageClassification
import com.example.data.circuitbreaker.RequestClass
import com.example.data.circuitbreaker.RustBoxCircuitBreaker
import com.example.model.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the data jobs rest on that need no server: search intent, sorting, the circuit breaker. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataRulesTest {
    @Test
    fun intentParserSplitsFiltersFromTheTitle() {
        // Every word is taken as a filter: "new" sets latest, "Korean" gives country KR,
        // "thriller" the genre, "series" series-only and "2023" the year, so nothing is left of
        // the title query.
        val intent = SearchIntentParser.parse("new Korean thriller series 2023")
        assertEquals(2023, intent.year)
        assertEquals("KR", intent.countryCode)
        assertEquals("Thriller", intent.genre)
        assertTrue(intent.isSeriesOnly)
        assertFalse(intent.isMovieOnly)
        assertTrue(intent.isLatestOrNew)
        assertEquals("", intent.cleanedTitleQuery)

        // A phrase with no filter words keeps its whole text as the title, with no year or
        // country.
        val plain = SearchIntentParser.parse("Harbor Lights")
        assertNull(plain.year)
        assertNull(plain.country)
        assertEquals("Harbor Lights", plain.cleanedTitleQuery)
    }

    @Test
    fun sortingEngineOrdersByTheChosenModeWithoutDuplicatesOrUnknowns() {
        // Includes a duplicate of id 2 and an item with no release year, so the results also show
        // which items are dropped.
        val items = listOf(
            MediaItem(id = "1", title = "Zebra Road", rating = 6.1, releaseYear = 2020),
            MediaItem(id = "2", title = "Apple Cart", rating = 8.9, releaseYear = 2018),
            MediaItem(id = "2", title = "Apple Cart", rating = 8.9, releaseYear = 2018),
            MediaItem(id = "3", title = "Unknown", rating = 9.9),
            MediaItem(id = "4", title = "Middle March", rating = 7.4, releaseYear = 2024)
        )
        // A to Z gives Apple Cart, Middle March, Zebra Road. The duplicate appears once, and item
        // 3 is missing from every order.
        assertEquals(listOf("2", "4", "1"), RustBoxSortingEngine.sortItems(items, "az").map { it.id })
        // By rating, 8.9, 7.4, 6.1 gives the same order; item 3's 9.9 does not lead because item 3
        // is left out altogether.
        assertEquals(listOf("2", "4", "1"), RustBoxSortingEngine.sortItems(items, "rating").map { it.id })
        assertEquals(listOf("1", "4", "2"), RustBoxSortingEngine.sortItems(items, "za").map { it.id })
    }

    @Test
    fun circuitBreakerOpensOnASpreadOutageProbesAfterTheCooldownAndCloses() {
        // The breaker reads time only through this lambda, so changing now moves its clock.
        var now = 1_000_000L
        val breaker = RustBoxCircuitBreaker({ now }, null)
        // Two catalog outages leave it closed; a third, in the AUTH group, opens it.
        breaker.recordFailure(OutageClassification.PLATFORM_OUTAGE, EndpointGroup.CATALOG)
        breaker.recordFailure(OutageClassification.PLATFORM_OUTAGE, EndpointGroup.CATALOG)
        assertEquals(RustBoxCircuitBreaker.State.CLOSED, breaker.currentState)
        breaker.recordFailure(OutageClassification.PLATFORM_OUTAGE, EndpointGroup.AUTH)
        assertEquals(RustBoxCircuitBreaker.State.OPEN, breaker.currentState)
        // While open, even an essential request is refused.
        assertFalse(breaker.shouldAllow(RequestClass.ESSENTIAL, EndpointGroup.CATALOG))

        // After the cooldown one essential probe goes through; a failed probe opens it again.
        now += RustBoxCircuitBreaker.MAX_OPEN_COOLDOWN_MS + 1
        // The first essential request after the cooldown is let through as the probe and turns the
        // state HALF_OPEN; a second is refused while that probe is out.
        assertTrue(breaker.shouldAllow(RequestClass.ESSENTIAL, EndpointGroup.CATALOG))
        assertEquals(RustBoxCircuitBreaker.State.HALF_OPEN, breaker.currentState)
        assertFalse(breaker.shouldAllow(RequestClass.ESSENTIAL, EndpointGroup.CATALOG))
        // A failure while half open sends it straight back to OPEN.
        breaker.recordFailure(OutageClassification.PLATFORM_OUTAGE, EndpointGroup.CATALOG)
        assertEquals(RustBoxCircuitBreaker.State.OPEN, breaker.currentState)

        now += RustBoxCircuitBreaker.MAX_OPEN_COOLDOWN_MS + 1
        assertTrue(breaker.shouldAllow(RequestClass.ESSENTIAL, EndpointGroup.CATALOG))
        // A successful probe closes the breaker, after which even background requests pass.
        breaker.recordSuccess(EndpointGroup.CATALOG)
        assertEquals(RustBoxCircuitBreaker.State.CLOSED, breaker.currentState)
        assertTrue(breaker.shouldAllow(RequestClass.BACKGROUND, EndpointGroup.CATALOG))
    }
}
