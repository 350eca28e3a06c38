/*
 * Tests the on-device stores under Robolectric. The first test covers the vault, which writes its
 * JSON files in the background, so the test polls the files on disk. The second covers the bundled
 * SQLite catalog, checking it against the titles ReplacementServers serves. Vault writes are
 * asynchronous, so each check waits for the file's content instead of reading it once.
 */
package com.example.data

import com.example.data.vault.LocalVaultStore
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ReplacementServers

/** The on-device stores: the vault's JSON files and the bundled SQLite catalog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalStoresTest {
    /**
     * Read on each use, so it is always the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Polls every 20 ms for up to 5 s, then asserts once more so a timeout fails the test instead
     * of passing silently.
     */
    private fun waitFor(what: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!what() && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue(what())
    }

    // Empty while a write swaps the file in (the old file is deleted before the new one is renamed).
    private fun vaultText(name: String) =
        runCatching { File(File(context.filesDir, ".rustbox_vault"), name).readText() }.getOrDefault("")

    @Test
    fun vaultWritesHistoryAndSearchesToDisk() {
        LocalVaultStore.init(context)
        // init writes the preferences file in the background; waiting for it keeps that write from
        // racing the ones below.
        waitFor { vaultText("preferences.json").isNotEmpty() }
        LocalVaultStore.addWatchHistory(context, "710000001003", "Starfall Protocol", "", 5500f, 6000f)
        LocalVaultStore.addSearchQuery(context, "Dune")
        waitFor { vaultText("watch_history.json").contains("710000001003") }
        // Each query writes its own snapshot from its own coroutine: the second goes once the first is on disk.
        waitFor { vaultText("search_history.json").contains("Dune") }
        // Adding the query again in lower case leaves one entry, "dune": the match ignores case
        // and the newest spelling replaces the old one.
        LocalVaultStore.addSearchQuery(context, "dune")
        waitFor { vaultText("search_history.json") == JSONArray().put("dune").toString() }
        val entry = LocalVaultStore.getWatchHistoryList().first()
        assertEquals("710000001003", entry.mediaId)
        // A position of 5500 s of 6000 s is stored as completed.
        assertTrue(entry.completed)
    }

    @Test
    fun theBundledCatalogHoldsTheTitlesTheServersStream() {
        // Each served title must be in the local database with the same name and year, and each
        // series with the same number of episodes per season.
        RustBoxLocalDatabase.init(context)
        val served = ReplacementServers.catalog
        for (t in served.titles) {
            val item = RustBoxLocalDatabase.getMediaById(t.id)
            assertEquals(t.name, item?.title)
            assertEquals(t.year, item?.releaseYear)
            if (t.isSeries) assertEquals(t.seasons, item?.seasons?.map { it.episodes.size })
        }
        val northwind = served.title("710000001101")!!
        // Indices are zero-based: seasons[1].episodes[2] is season 2, episode 3, the one
        // episodeTitle names with (2, 3).
        val episode = RustBoxLocalDatabase.getMediaById(northwind.id)!!.seasons!![1].episodes[2]
        assertEquals(served.episodeTitle(northwind, 2, 3), episode.title)
        // A lower-case partial title finds exactly one item, and a phrase matching nothing gives
        // an empty list.
        assertEquals("710000001002", RustBoxLocalDatabase.search("glass orchard").single().id)
        assertTrue(RustBoxLocalDatabase.search("nothing like it").isEmpty())
    }
}
