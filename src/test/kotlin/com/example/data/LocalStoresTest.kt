package com.example.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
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

/** The on-device stores: the vault's JSON files and the SQLite catalog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalStoresTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun waitFor(what: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!what() && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue(what())
    }

    private fun vaultFile(name: String) = File(File(context.filesDir, ".rustbox_vault"), name)

    @Test
    fun vaultWritesHistoryAndSearchesToDisk() {
        LocalVaultStore.init(context)
        waitFor { vaultFile("preferences.json").exists() }
        LocalVaultStore.addWatchHistory(context, "710000001003", "Starfall Protocol", "", 5500f, 6000f)
        LocalVaultStore.addSearchQuery(context, "Dune")
        LocalVaultStore.addSearchQuery(context, "dune")
        waitFor { vaultFile("watch_history.json").readText().contains("710000001003") }
        waitFor { JSONArray(vaultFile("search_history.json").readText()).length() == 1 }
        assertEquals("dune", JSONArray(vaultFile("search_history.json").readText()).getString(0))
        val entry = LocalVaultStore.getWatchHistoryList().first()
        assertEquals("710000001003", entry.mediaId)
        assertTrue(entry.completed)
    }

    @Test
    fun localCatalogReadsTheRowsOfItsDatabase() {
        RustBoxLocalDatabase.init(context)
        val db = SQLiteDatabase.openDatabase(context.getDatabasePath("rustbox_catalog.db").path, null, SQLiteDatabase.OPEN_READWRITE)
        db.insert("titles", null, ContentValues().apply {
            put("id", 42L)
            put("title", "The Glass Orchard")
            put("clean_title", "The Glass Orchard")
            put("subject_type", 1)
            put("year", "2021")
            put("poster", "https://img.example/glass.jpg")
            put("genre", "Drama")
        })
        db.close()
        assertEquals(listOf("The Glass Orchard"), RustBoxLocalDatabase.getCatalog(10).map { it.title })
        assertEquals("42", RustBoxLocalDatabase.search("glass orchard").single().id)
        assertTrue(RustBoxLocalDatabase.search("nothing like it").isEmpty())
    }
}
