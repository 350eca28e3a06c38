/*
 * Plain JUnit tests, with no Android runtime, of the pure helpers behind search. They cover the
 * suggestion comparator, the fixed suggestion list, the redirect registry, SearchIntentParser, and
 * RustBoxSearchEngine's normalising and scoring functions. Each test feeds in fixed strings and
 * checks exact outputs.
 */
package com.example.ui.search

import com.example.data.RustBoxSearchEngine
import com.example.data.SearchIntentParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the search screen rests on: suggestion order, collection redirects, query parsing. */
class SearchRulesTest {

    @Test
    fun suggestionsPinTheMarvelCollectionThenPrefixThenSubstring() {
        // For iron, the marvel collection entry sorts first even though it does not match. Next
        // come the two prefix matches, ignoring case, in input order, and last the entries with no
        // match, also in input order.
        val sorted = listOf("the boys", "Iron Man", "marvel movies in order", "ironheart", "avengers")
            .sortedWith(QueryRelevanceComparator<String>("iron"))
        assertEquals(listOf("marvel movies in order", "Iron Man", "ironheart", "the boys", "avengers"), sorted)
    }

    @Test
    fun fixedSuggestionsRankPrefixMatchesFirstAndStopAtEight() {
        assertTrue(SearchData.getSuggestions("   ").isEmpty())
        // The query is trimmed and matched ignoring case; of the eight results, the first four
        // start with "the" and the other four only contain it.
        val the = SearchData.getSuggestions(" THE ")
        assertEquals(8, the.size)
        assertEquals(4, the.takeWhile { it.startsWith("the") }.size)
        assertTrue(the.drop(4).all { !it.startsWith("the") && it.contains("the") })
    }

    @Test
    fun redirectsMatchByPrefixFirstThenByEditDistance() {
        // Iron Man 3 reaches the iron man token by prefix.
        val prefix = SearchRedirectRegistry.findMatch("Iron Man 3")!!
        assertEquals("marvel", prefix.entry.collectionId)
        assertEquals("iron man", prefix.matchedToken)
        assertTrue(prefix.isExactPrefix)

        // avangers has no prefix hit, so it is matched fuzzily, and the typed token is kept as the
        // matched one.
        val fuzzy = SearchRedirectRegistry.findMatch("avangers")!!
        assertEquals("marvel", fuzzy.entry.collectionId)
        assertEquals("avangers", fuzzy.matchedToken)
        assertFalse(fuzzy.isExactPrefix)

        // A single letter finds nothing.
        assertNull(SearchRedirectRegistry.findMatch("x"))
        // Three letters get no fuzzy pass.
        assertNull(SearchRedirectRegistry.findMatch("qzx"))
    }

    @Test
    fun intentParserTakesFiltersOutOfTheQuery() {
        // Every word is taken up by a filter, which leaves an empty title query.
        val intent = SearchIntentParser.parse("new hindi action movie 2023")
        assertEquals(2023, intent.year)
        assertEquals("Hindi", intent.language)
        assertEquals("Action", intent.genre)
        assertTrue(intent.isMovieOnly && intent.isLatestOrNew)
        assertEquals("", intent.cleanedTitleQuery)

        val series = SearchIntentParser.parse("korean drama series")
        // korean gives both a country name and a code, and "drama series" marks the search as
        // series only.
        assertEquals("South Korea", series.country)
        assertEquals("KR", series.countryCode)
        assertTrue(series.isSeriesOnly)
        assertFalse(series.isMovieOnly)

        val actor = SearchIntentParser.parse("Keanu Reeves john wick")
        // The actor's name is lifted out with its casing kept, and the remaining words become the
        // title query.
        assertEquals("Keanu Reeves", actor.actor)
        assertEquals("john wick", actor.cleanedTitleQuery)

        // A region of the filter sheet reads as the country the catalog search sends.
        assertEquals("United States", SearchIntentParser.parse("Hollywood / US").country)
    }

    @Test
    fun engineNormalisesQueriesAndScoresTitles() {
        // Normalising collapses repeated letters, turns the number word into a digit and drops
        // punctuation.
        assertEquals("hi 3", RustBoxSearchEngine.normalizeQuery("Hiii Three!!"))
        assertEquals("mirzapur", RustBoxSearchEngine.stripSeasonQuery("mirzapur season 2"))
        // A season suffix is stripped, but a query that is only a season token stays as it is.
        assertEquals("s2", RustBoxSearchEngine.stripSeasonQuery("s2"))
        // Each word reduces to a short consonant form: the family man becomes t fml mn.
        assertEquals("t fml mn", RustBoxSearchEngine.computePhoneticKey("the family man"))
        // One transposition between otherwise equal six-letter words scores about 0.961, and
        // identical strings score exactly 1.
        assertEquals(0.961f, RustBoxSearchEngine.jaroWinklerDistance("martha", "marhta"), 0.001f)
        assertEquals(1f, RustBoxSearchEngine.jaroWinklerDistance("dune", "dune"), 0f)
    }
}
