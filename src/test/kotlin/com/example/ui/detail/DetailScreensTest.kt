/*
 * Drives the real MainActivity through AppHost. Each test waits out the splash until "Latest
 * Releases" shows, then taps controls by their visible text and asserts on the texts on screen or
 * on stored state. The tests reach the detail, celebrity, collection, ranking and filter screens
 * this way. The player, the navigation search and the servers are reset after each test because
 * they are process-wide and would otherwise carry into the next one.
 */
package com.example.ui.detail

import com.example.MainActivity
import com.example.data.DeviceUserManager
import com.example.ui.navigation.RustBoxNavigationState
import com.example.ui.player.RustBoxPlayerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** The title detail, celebrity, collection, ranking and filter screens, reached from Home. */
@RunWith(HostTestRunner::class)
class DetailScreensTest {
    @After
    fun reset() {
        // A test that opened the player would otherwise leave it running into the next one.
        RustBoxPlayerManager.release()
        RustBoxNavigationState.clearSearch()
        ReplacementServers.reset()
    }

    private fun onHome(block: AppHost.() -> Unit) = AppHost.run(MainActivity::class.java) {
        // Moves the clock 4 s so the splash gives way to Home before waiting for its first
        // section.
        elapse(4000)
        assertTrue(waitFor("Latest Releases"))
        block()
    }

    /**
     * True when every given text is on screen, in any order.
     */
    private fun AppHost.has(vararg texts: String) = texts().containsAll(texts.toList())

    @Test
    fun aSeriesShowsItsDataSeasonsAndEpisodes() = onHome {
        tap("Northwind")
        assertTrue(waitFor("Season 3"))
        assertTrue(has("Drama · Crime", "Season 1", "EP 1", "Chapter 1: Missing", "Sheriff Cole Mercer"))
    }

    @Test
    fun playFromDetailOpensThePlayer() = onHome {
        tap("Northwind")
        assertTrue(waitFor("Watch Now"))
        tap("Watch Now")
        assertTrue(MainActivity.isPlayerScreenVisible)
    }

    // Taking a title off with the toggle is ProfileTest's myListShowsATitleAddedFromDetail.
    @Test
    fun theListToggleAddsTheTitleToMyList() = onHome {
        tap("Northwind")
        assertTrue(waitFor("Watch Now"))
        // The toggle changes its label to "In My List" and stores the title in the device's
        // watchlist.
        tap("My List")
        assertTrue(waitFor("In My List"))
        assertTrue(DeviceUserManager.isInWatchlist(activity, "710000001101"))
        // Back on Home, the Me tab's My List shows the added title.
        back()
        tap("Me")
        tap("My List")
        assertTrue(waitFor("Northwind"))
    }

    @Test
    fun aCastTapOpensTheCelebrityWithTheirFilmography() = onHome {
        tap("Northwind")
        assertTrue(waitFor("Marcus Hale"))
        tap("Marcus Hale")
        // The heading counts the actor's titles, and all four are listed.
        assertTrue(waitFor("Filmography (4)"))
        assertTrue(has("Starfall Protocol", "Midnight Meridian", "Northwind", "Iron Prairie"))
    }

    @Test
    fun aCollectionListsItsTitles() = onHome {
        tap("Search")
        // The typed query offers a lower-case suggestion; tapping it shows the collection card
        // with the capitalised name.
        type("harry potter")
        tap("harry potter movies in order")
        tap("Harry Potter Movies In Order")
        assertTrue(waitFor("Wizarding World"))
        assertTrue(waitFor("Play"))
    }

    @Test
    fun aCollectionFromSearchListsItsGenre() = onHome {
        tap("Search")
        type("korean drama")
        tap("k-drama collection")
        tap("K-Drama Collection")
        assertTrue(waitFor("Seoul Lantern"))
    }

    @Test
    fun rankingSwitchesCategory() = onHome {
        // Opens the ranking from Home's first All.
        tap("All")
        assertTrue(waitFor("Signal and Noise"))
        tap("Horror")
        assertTrue(waitFor("Cage Kings: Title Night"))
        // Expects "Horror" twice on screen once that category is chosen.
        assertEquals(2, texts().count { it == "Horror" })
    }

    @Test
    fun theFilterNarrowsSortsRestoresAndShowsNoMatch() = onHome {
        // The filter screen opens on series. Choosing Crime shows The Quiet Precinct and hides
        // Seoul Lantern.
        tap("TV Series")
        assertTrue(waitFor("Seoul Lantern"))
        tap("Genre")
        tap("Crime")
        assertTrue(waitFor("The Quiet Precinct"))
        assertFalse(texts().contains("Seoul Lantern"))
        // Switches the sort from ForYou to Oldest.
        tap("ForYou")
        tap("Oldest")
        assertTrue(waitFor("The Quiet Precinct"))
        tap("The Quiet Precinct")
        assertTrue(waitFor("My List"))
        // After a visit to a title's detail, the chosen genre and sort are still set.
        back()
        assertTrue(has("Crime", "Oldest"))
        tap("Year")
        // No series in the catalog matches 2026 as well, so the empty message shows.
        tap("2026")
        assertTrue(waitFor("No titles match these filters"))
    }

    @Test
    fun theFilterNarrowsByLanguage() = onHome {
        tap("TV Series")
        assertTrue(waitFor("Seoul Lantern"))
        // Switches to movies before narrowing by language.
        tap("Movies")
        tap("Language")
        tap("Hindi")
        assertTrue(waitFor("Sarhad Ke Paar"))
    }
}
