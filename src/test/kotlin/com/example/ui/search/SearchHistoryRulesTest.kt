/*
 * Checks SearchHistoryManager's rules against the Robolectric application. The test clears the
 * store, adds 22 queries, one blank query and a repeat in different case, reads the list back,
 * removes one entry given with extra spaces and clears everything.
 */
package com.example.ui.search

import com.example.data.SearchHistoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** History limits: newest first, one entry per query ignoring case, at most 20, blank ignored. */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryRulesTest {
    @Test
    fun historyIsCappedDeduplicatedAndRemovable() {
        val context = RuntimeEnvironment.getApplication()
        SearchHistoryManager.clearHistory(context)
        (1..22).forEach { SearchHistoryManager.addQuery(context, "query $it") }
        SearchHistoryManager.addQuery(context, "   ")
        // The 22 adds keep the newest 20, query 3 to query 22. QUERY 5 then replaces query 5 and
        // moves to the front in its new casing, so the size stays 20.
        SearchHistoryManager.addQuery(context, "QUERY 5")
        val history = SearchHistoryManager.getHistory(context)
        assertEquals(20, history.size)
        assertEquals(listOf("QUERY 5", "query 22", "query 21"), history.take(3))
        assertEquals(1, history.count { it.equals("query 5", ignoreCase = true) })

        // Removal trims the query, so query 22 goes and query 21 moves up to second place behind
        // QUERY 5.
        SearchHistoryManager.removeQuery(context, " query 22 ")
        assertEquals("query 21", SearchHistoryManager.getHistory(context)[1])
        SearchHistoryManager.clearHistory(context)
        assertTrue(SearchHistoryManager.getHistory(context).isEmpty())
    }
}
