/*
 * Drives the search screen through AppHost as a user would, starting each test on Home and opening
 * search from its button. HostTestRunner has the replacement servers up before the app starts, so
 * every query is answered from their catalog. Each test types, taps and then reads the on-screen
 * texts to check what shows and what is gone. Texts are matched exactly by texts().contains, while
 * waitFor and tap also accept a case-insensitive substring.
 */
package com.example.ui.search

import com.example.MainActivity
import com.example.data.DeviceUserManager
import com.example.ui.navigation.RustBoxNavigationState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** The search screen's jobs, from Home's search button against the replacement catalog. */
@RunWith(HostTestRunner::class)
class SearchScreenTest {
    /**
     * Runs after every test: it resets the servers and calls clearSearch, so one test's query,
     * results or filters cannot carry into the next.
     */
    @After
    fun reset() {
        ReplacementServers.reset()
        RustBoxNavigationState.clearSearch()
    }

    /**
     * The 4000 ms of screen and Looper time let startup finish before Home's Search button is
     * looked for. "Latest Movies" is the sign that the search screen is open and still empty, and
     * only then does block run with the host as receiver.
     */
    private fun fromHome(block: AppHost.() -> Unit) = AppHost.run(MainActivity::class.java) {
        elapse(4000)
        assertTrue(waitFor("Search"))
        tap("Search")
        assertTrue(waitFor("Latest Movies"))
        block()
    }

    /**
     * Types into the focused text field, or the only one, then submits by tapping the node
     * labelled "Search".
     */
    private fun AppHost.search(query: String) {
        type(query)
        tap("Search")
    }

    @Test
    fun typingShowsSuggestions() = fromHome {
        type("dune p")
        assertTrue(waitFor("dune part two"))
        // While suggestions show, the idle "Latest Movies" section is no longer on screen.
        assertFalse(texts().contains("Latest Movies"))
    }

    @Test
    fun submittingShowsTheCatalogTitlesThatMatch() = fromHome {
        search("Midnight")
        assertTrue(waitFor("Midnight Meridian"))
        assertFalse(texts().contains("The Glass Orchard"))
    }

    @Test
    fun tabChipAndFilterNarrowTheResults() = fromHome {
        search("the")
        assertTrue(waitFor("The Glass Orchard"))
        assertTrue(waitFor("The Quiet Precinct"))
        // After these two taps, only The Quiet Precinct of the two titles should remain.
        tap("Movie/Series")
        tap("TV/Series")
        assertTrue(waitFor("The Quiet Precinct"))
        assertFalse(texts().contains("The Glass Orchard"))

        tap("Filters")
        tap("Thriller")
        // The Thriller filter narrows the series results further, so a different title is expected
        // in place of The Quiet Precinct.
        tap("Apply Filter")
        assertTrue(waitFor("The Last Subway in Busan"))
        assertFalse(texts().contains("The Quiet Precinct"))
    }

    @Test
    fun theFiltersStayWhenTheResultsComeBackFromATitle() = fromHome {
        search("the")
        assertTrue(waitFor("The Glass Orchard"))
        tap("Filters")
        tap("2023")
        tap("Apply Filter")
        assertTrue(waitFor("The Last Subway in Busan"))
        assertFalse(texts().contains("The Glass Orchard"))
        tap("The Last Subway in Busan")
        // "Movie/Series" leaving the screen is the sign that the title's detail has replaced the
        // results.
        assertFalse(texts().contains("Movie/Series"))
        back()
        assertTrue(waitFor("The Last Subway in Busan"))
        // The sheet opens on the filters in force, so applying it again keeps the year.
        tap("Filters")
        tap("Apply Filter")
        assertTrue(waitFor("The Last Subway in Busan"))
        assertFalse(texts().contains("The Glass Orchard"))
    }

    @Test
    fun aResultOpensItsDetail() = fromHome {
        search("Glass")
        assertTrue(waitFor("The Glass Orchard"))
        // The card, by its own line: the title also shows in "Did you mean The Glass Orchard?"
        tap("2021 · Movie · United States")
        assertFalse(texts().contains("Movie/Series"))
        assertTrue(texts().any { it.contains("The Glass Orchard") })
    }

    @Test
    fun historyKeepsQueriesAndRemovesThem() = fromHome {
        search("Midnight")
        assertTrue(waitFor("Midnight Meridian"))
        // Emptying the query brings back the idle screen, where the search history shows.
        tap("Clear")
        search("Northwind")
        tap("Clear")
        assertTrue(waitFor("Search History"))
        assertTrue(texts().containsAll(listOf("Northwind", "Midnight")))

        // The remove button is found by its label "Remove Midnight". Afterwards an exact
        // "Midnight" must be gone, while "Remove Northwind" does not count as a match.
        tap("Remove Midnight")
        assertFalse(texts().contains("Midnight"))
        // Tapping a history entry runs that query again, and the results' "Movie/Series" shows.
        tap("Northwind")
        assertTrue(waitFor("Movie/Series"))
        tap("Clear")
        tap("Clear All")
        assertFalse(texts().contains("Search History"))
    }

    @Test
    fun anEmptyQuerySearchesNothing() = fromHome {
        // Nothing has been typed, so submitting leaves the idle screen and shows no results.
        tap("Search")
        assertTrue(texts().contains("Latest Movies"))
        assertFalse(texts().contains("Movie/Series"))
    }

    @Test
    fun noMatchShowsTheEmptyStateAndTakesARequest() = fromHome {
        search("qqxxzz")
        assertTrue(waitFor("No results for \"qqxxzz\""))
        tap("Request this title")
        tap("TV/Series")
        tap("Submit Request")
        // first() throws if no request was stored, so this also checks that Submit Request saved
        // one.
        val request = DeviceUserManager.getMovieRequests(activity).first()
        assertEquals("qqxxzz", request.title)
    }
}
