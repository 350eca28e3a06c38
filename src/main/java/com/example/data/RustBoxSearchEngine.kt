/*
 * Builds an in-memory fuzzy index over the local media catalog and ranks titles for Latin,
 * Devanagari or Arabic-script queries, including misspelled ones. init loads learned weights and
 * then builds the index on an IO coroutine. buildIndex turns each catalog item into a TitleEntry
 * and files it in a trigram index and a phonetic index, all guarded by the allEntries lock.
 * searchLocalIndex collects candidates from those indexes and scores them with scoreCandidate,
 * which mixes three string similarities, a phonetic bonus and per-query selection counts.
 * executeSmartSearch merges identical concurrent requests, and performSmartSearchInternal adds a
 * typo correction, filters, groups seasons and pages the result. recordSelection feeds chosen
 * items back into scoring and stores the counts as JSON in shared preferences.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.model.MediaItem
import com.example.model.MediaType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A process-wide singleton, so the index and learned weights are shared by every caller. Nothing
 * is indexed until init or buildIndex has run; searches before that find no candidates and return
 * empty lists.
 */
object RustBoxSearchEngine {
    private const val TAG = "RustBoxSearchEngine"
    private const val PREFS_NAME = "rustbox_search_learning_prefs"
    /**
     * Preference key under which saveLearnedWeights stores the whole learnedWeights map as one
     * JSON object string, in the form {query: {itemId: count}}.
     */
    private const val KEY_LEARNED_PAIRS = "learned_query_item_pairs"

    /**
     * Set only by init. saveLearnedWeights returns early while this is null, so selections
     * recorded before init are kept in memory but never written to storage.
     */
    internal var appContext: Context? = null
    /**
     * Holds every indexed entry. It is also the monitor that buildIndex and searchLocalIndex lock,
     * which keeps readers from seeing the two inverted indexes halfway through a rebuild.
     */
    private val allEntries = mutableListOf<TitleEntry>()
    /**
     * Maps each three-character window of a cleaned title to every entry containing it. An entry
     * appears once under each of its distinct trigrams.
     */
    private val trigramInvertedIndex = ConcurrentHashMap<String, MutableList<TitleEntry>>()
    /**
     * Groups entries whose whole cleaned titles share exactly the same phonetic key. Entries with
     * a blank key are left out.
     */
    private val phoneticInvertedIndex = ConcurrentHashMap<String, MutableList<TitleEntry>>()
    private val isIndexed = AtomicBoolean(false)

    // Learned weights: map of query_norm -> (item_id -> weight_count)
    private val learnedWeights = ConcurrentHashMap<String, ConcurrentHashMap<String, Int>>()

    // In-flight search requests deduplication
    internal val inFlightSearches = ConcurrentHashMap<String, Deferred<SearchExecutionResult>>()

    /**
     * Everything scoring needs about one catalog item, worked out once at index time so that each
     * search reuses the normalized title, phonetic key and trigrams instead of recomputing them.
     */
    data class TitleEntry(
        val id: String,
        val title: String,
        val cleanTitle: String,
        val phoneticKey: String,
        val trigrams: Set<String>,
        val isHindiDub: Boolean,
        val isAdult: Boolean,
        val rating: Float,
        val year: String,
        val type: MediaType,
        val mediaItem: MediaItem
    )

    /**
     * In the shown code, matchedVariant is always set to the entry's cleanTitle.
     */
    data class SearchCandidate(
        val entry: TitleEntry,
        val score: Float,
        val matchedVariant: String
    )

    /**
     * Weights are loaded synchronously on the calling thread, but the index is built in a detached
     * IO coroutine. init therefore returns before the index exists, and early searches can come
     * back empty.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        loadLearnedWeights(context)
        CoroutineScope(Dispatchers.IO).launch {
            buildIndex(context)
        }
    }

    /**
     * Blocking and safe to call again. Each call wipes and rebuilds both indexes from the current
     * catalog. Any exception is logged and swallowed, so a failed build leaves searches with
     * whatever the indexes hold.
     */
    fun buildIndex(context: Context) {
        try {
            RustBoxLocalDatabase.init(context)
            // Takes up to 2000 database items and then appends the fallback list. distinctBy keeps
            // the first item for each id, so a database item wins over a fallback item with the
            // same id.
            val catalog = RustBoxLocalDatabase.getCatalog(2000) + RustBoxLocalDatabase.fallbackCatalog
            val filteredCatalog = catalog.distinctBy { it.id }

            // The clear-and-refill runs under the same lock searchLocalIndex takes. A search
            // therefore sees either the old index or the finished new one, never a half-cleared
            // map.
            synchronized(allEntries) {
                allEntries.clear()
                trigramInvertedIndex.clear()
                phoneticInvertedIndex.clear()

                val tempEntries = mutableListOf<TitleEntry>()
                for (item in filteredCatalog) {
                    val entry = createEntry(item)
                    tempEntries.add(entry)

                    for (t in entry.trigrams) {
                        // An entry is added once per distinct trigram because trigrams is a Set,
                        // although different entries may share a list.
                        trigramInvertedIndex.computeIfAbsent(t) { mutableListOf() }.add(entry)
                    }
                    if (entry.phoneticKey.isNotBlank()) {
                        phoneticInvertedIndex.computeIfAbsent(entry.phoneticKey) { mutableListOf() }.add(entry)
                    }
                }
                // allEntries is filled only after both inverted indexes are complete for every
                // item.
                allEntries.addAll(tempEntries)
                isIndexed.set(true)
                Log.d(TAG, "Indexed ${allEntries.size} titles into trigram index with ${trigramInvertedIndex.size} trigrams.")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error building search index: ${e.message}", e)
        }
    }

    /**
     * Title text runs through the same normalizeQuery and computePhoneticKey as queries. This
     * keeps index keys and query keys comparable.
     */
    private fun createEntry(item: MediaItem): TitleEntry {
        val cleanTitle = normalizeQuery(item.title)
        val phoneticKey = computePhoneticKey(cleanTitle)
        val trigrams = generateTrigrams(cleanTitle)
        // Marks a title as Hindi if "Hindi" appears anywhere in it or in its audio field, so a
        // bare "Hindi" in a title counts. applyRankingRules uses a narrower test.
        val isHindi = item.title.contains("[Hindi]", ignoreCase = true) ||
                      item.title.contains("Hindi", ignoreCase = true) ||
                      item.audio.contains("hindi", ignoreCase = true)
        // Adult entries are still indexed. scoreCandidate gives them 0, which keeps them below the
        // 0.45 cut in searchLocalIndex.
        val isAdult = item.genres.any { it.contains("Adult", ignoreCase = true) || it.contains("Erotic", ignoreCase = true) || it.contains("AiAdult", ignoreCase = true) } ||
                      item.title.contains("18+", ignoreCase = true)

        return TitleEntry(
            id = item.id,
            title = item.title,
            cleanTitle = cleanTitle,
            phoneticKey = phoneticKey,
            trigrams = trigrams,
            isHindiDub = isHindi,
            isAdult = isAdult,
            rating = item.rating.toFloat(),
            year = item.releaseYear.toString(),
            type = item.type,
            mediaItem = item
        )
    }

    /**
     * Returns "" for blank input. Known titles are looked up whole, first as typed after trimming
     * and then lowercased. Otherwise the text is converted character by character, but only when
     * it contains Devanagari or Arabic-block characters. Pure Latin input comes back unchanged,
     * untrimmed.
     */
    fun transliterateToLatin(input: String): String {
        if (input.isBlank()) return ""
        val trimmed = input.trim()
        val lowerTrimmed = trimmed.lowercase()

        // A whole-string match returns the stored romanization at once, skipping per-character
        // mapping. Keys must match exactly, including internal spaces and digits.
        famousMultilingualTitles[trimmed]?.let { return it }
        famousMultilingualTitles[lowerTrimmed]?.let { return it }

        // These ranges are the Unicode Devanagari and Arabic blocks. A single character from
        // either block switches the whole string to per-character conversion.
        val hasDevanagari = input.any { it in '\u0900'..'\u097F' }
        val hasArabic = input.any { it in '\u0600'..'\u06FF' }

        if (!hasDevanagari && !hasArabic) {
            return input
        }

        val result = StringBuilder()
        // Characters found in neither map, such as Latin letters, digits, spaces and unmapped
        // marks, are copied through as they are. normalizeQuery later turns any remaining non
        // a-z0-9 character into a space.
        for (char in input) {
            when {
                devanagariMap.containsKey(char) -> result.append(devanagariMap[char])
                urduMap.containsKey(char) -> result.append(urduMap[char])
                char == '\u094D' -> { /* Ignore halant/virama */ }
                else -> result.append(char)
            }
        }
        // Mapped characters can yield empty strings or repeated spaces, so whitespace is collapsed
        // to one space and trimmed.
        return result.toString().replace("\\s+".toRegex(), " ").trim()
    }

    /**
     * Produces the canonical form used for every title and every query: transliterate, lowercase,
     * turn whole number words into digits, replace punctuation with spaces, squeeze repeated
     * letters, then trim one trailing doubled vowel. Example: "Two and a Half Men!" becomes "2 and
     * a half men".
     */
    fun normalizeQuery(input: String): String {
        // If transliteration yields blank text, the raw input is used instead.
        val transliterated = transliterateToLatin(input).ifBlank { input }
        if (input.isBlank()) return ""
        // Number words are replaced only as whole words because of \b. "one piece" becomes "1
        // piece", while "someone" is left alone.
        var norm = transliterated
            .lowercase()
            .trim()
            .replace("\\bone\\b".toRegex(), "1")
            .replace("\\btwo\\b".toRegex(), "2")
            .replace("\\bthree\\b".toRegex(), "3")
            .replace("\\bfour\\b".toRegex(), "4")
            .replace("\\bfive\\b".toRegex(), "5")
            .replace("\\bsix\\b".toRegex(), "6")
            .replace("\\bseven\\b".toRegex(), "7")
            .replace("\\beight\\b".toRegex(), "8")
            .replace("\\bnine\\b".toRegex(), "9")
            .replace("\\bten\\b".toRegex(), "10")
            .replace("[^a-z0-9\\s]".toRegex(), " ") // Replace special characters with spaces
            .replace("\\s+".toRegex(), " ")
            .trim()

        // Collapse 3+ repeated letters to 1 letter (zzzzzzzzngel -> zngel, hiii -> hi)
        norm = norm.replace("([a-z])\\1{2,}".toRegex(), "$1")

        // Collapse trailing double vowels
        if (norm.endsWith("aa")) norm = norm.dropLast(1)
        // These checks run in sequence on the updated string, so only the final doubled vowel is
        // trimmed. "stree" becomes "stre", and "sholay" is unchanged. Titles get the same
        // treatment, so queries and titles still match.
        if (norm.endsWith("ee")) norm = norm.dropLast(1)
        if (norm.endsWith("oo")) norm = norm.dropLast(1)
        return norm
    }

    /**
     * Removes season markers such as "season 2", "seasons 1-3", "season2", "s2" or "s1/s3" so the
     * query can be compared with a show's base title. Example: "mirzapur season 2" becomes
     * "mirzapur".
     */
    fun stripSeasonQuery(query: String): String {
        if (query.isBlank()) return ""
        val cleaned = query
            .replace("(?i)(?:\\bseasons?\\s*\\d+(?:\\s*[-/]\\s*\\d+)?\\b|\\bseason\\d+\\b)".toRegex(), " ")
            .replace("(?i)(?:\\bs\\s*\\d+(?:\\s*[-/]\\s*s?\\d+)?\\b)".toRegex(), " ")
            .replace("\\s+".toRegex(), " ")
            .trim()
        // If stripping leaves fewer than 2 characters, the trimmed original is returned. A query
        // of just "s1" therefore stays "s1" rather than becoming empty.
        return if (cleaned.length >= 2) cleaned else query.trim()
    }

    /**
     * Builds a rough sound-alike key. Common digraphs and letters are folded into single
     * consonants, then each word keeps its first letter and drops later vowels (including y).
     * Words stay space-separated. Example: "mirzapur" becomes "mirjapur" after z→j, then "mrjpr".
     */
    fun computePhoneticKey(norm: String): String {
        if (norm.isBlank()) return ""
        // Replacements run in this order, each on the output of the previous one. "ch" becomes "c"
        // before the "ck" rule runs, and "x" expands to "ks" last so the new s is not folded
        // again.
        val parts = norm.replace("qu", "k")
            .replace("kw", "k")
            .replace("ph", "f")
            .replace("ee", "i")
            .replace("oo", "u")
            .replace("bh", "b")
            .replace("dh", "d")
            .replace("gh", "g")
            .replace("kh", "k")
            .replace("sh", "s")
            .replace("th", "t")
            .replace("jh", "j")
            .replace("ch", "c")
            .replace("ck", "k")
            .replace("w", "v")
            .replace("z", "j")
            .replace("q", "k")
            .replace("x", "ks")
            .split(" ")
            .filter { it.isNotBlank() }

        val keyBuilder = StringBuilder()
        for (p in parts) {
            if (keyBuilder.isNotEmpty()) keyBuilder.append(" ")
            // Only the first letter is kept even if it is a vowel, so "animal" gives "anml", not
            // "nml".
            keyBuilder.append(p[0]) // Keep starting letter
            for (i in 1 until p.length) {
                val c = p[i]
                if (c !in "aeiouy") {
                    keyBuilder.append(c)
                }
            }
        }
        return keyBuilder.toString()
    }

    /**
     * Pads with two leading spaces and one trailing space, then takes every three-character
     * window. This lets word starts and endings form their own trigrams. Example: "ab" gives "
     * a", " ab" and "ab ". Empty text gives one all-space trigram.
     */
    fun generateTrigrams(text: String): Set<String> {
        val paddedText = "  $text "
        if (paddedText.length < 3) return emptySet()
        val trigrams = mutableSetOf<String>()
        for (i in 0..paddedText.length - 3) {
            trigrams.add(paddedText.substring(i, i + 3))
        }
        return trigrams
    }

    /**
     * Returns a similarity in 0..1, not a distance: 1 means identical. Example: "martha" vs
     * "marhta" has window 2, 6 matches and 1 transposition, so jaro ≈ 0.944. A shared prefix of 3
     * lifts it to about 0.961.
     */
    fun jaroWinklerDistance(s1: String, s2: String): Float {
        if (s1 == s2) return 1.0f
        if (s1.isEmpty() || s2.isEmpty()) return 0.0f

        // Characters count as matching only when they sit within this many positions of each
        // other. For strings of length 2 or 3 the window is 0, so only same-position characters
        // match.
        val matchWindow = maxOf(s1.length, s2.length) / 2 - 1
        val s1Matches = BooleanArray(s1.length)
        val s2Matches = BooleanArray(s2.length)
        var matches = 0

        for (i in s1.indices) {
            val start = maxOf(0, i - matchWindow)
            val end = minOf(i + matchWindow + 1, s2.length)
            for (j in start until end) {
                if (!s2Matches[j] && s1[i] == s2[j]) {
                    s1Matches[i] = true
                    s2Matches[j] = true
                    matches++
                    break
                }
            }
        }

        if (matches == 0) return 0.0f

        // Walks the matched characters of both strings in order. Each mismatched pair is a half
        // transposition, which is why t is halved below.
        var k = 0
        var t = 0
        for (i in s1.indices) {
            if (s1Matches[i]) {
                while (!s2Matches[k]) k++
                if (s1[i] != s2[k]) t++
                k++
            }
        }
        val transposes = t / 2
        val jaro = (matches.toDouble() / s1.length + matches.toDouble() / s2.length + (matches.toDouble() - transposes) / matches.toDouble()) / 3.0

        // Only the first four characters can earn the prefix boost, each adding 10% of the
        // remaining gap to 1.
        var prefixLength = 0
        for (i in 0 until minOf(4, minOf(s1.length, s2.length))) {
            if (s1[i] == s2[i]) prefixLength++ else break
        }
        val winkler = jaro + (prefixLength * 0.1 * (1.0 - jaro))
        return winkler.toFloat()
    }

    /**
     * Returns 1 minus the edit distance divided by the longer length, giving a value in 0..1.
     * Example: "kitten" vs "sitting" has distance 3 and longer length 7, so the result is 4/7 ≈
     * 0.571. Two empty strings give 1, and one empty string gives 0.
     */
    fun levenshteinRatio(s1: String, s2: String): Float {
        val len1 = s1.length
        val len2 = s2.length
        if (len1 == 0 && len2 == 0) return 1.0f
        if (len1 == 0 || len2 == 0) return 0.0f

        // Keeps only two rows of the edit-distance table. The rows are swapped after each outer
        // pass, so memory stays proportional to s2's length.
        var prev = IntArray(len2 + 1) { it }
        var curr = IntArray(len2 + 1)

        for (i in 1..len1) {
            curr[0] = i
            for (j in 1..len2) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                curr[j] = minOf(
                    curr[j - 1] + 1,      // Insertion
                    prev[j] + 1,          // Deletion
                    prev[j - 1] + cost    // Substitution
                )
            }
            val temp = prev
            prev = curr
            curr = temp
        }
        // After the last swap, prev holds the final row, so its last cell is the full distance.
        val dist = prev[len2]
        val maxLen = maxOf(len1, len2)
        return (maxLen - dist).toFloat() / maxLen.toFloat()
    }

    /**
     * Dice coefficient over distinct space-separated words. Example: "the family man" vs "family
     * man" gives 2*2/(3+2) = 0.8. Repeated words count once.
     */
    fun tokenDiceOverlap(s1: String, s2: String): Float {
        val tokens1 = s1.split(" ").filter { it.isNotBlank() }.toSet()
        val tokens2 = s2.split(" ").filter { it.isNotBlank() }.toSet()
        if (tokens1.isEmpty() || tokens2.isEmpty()) return 0.0f
        val intersection = tokens1.intersect(tokens2).size
        return (2.0f * intersection) / (tokens1.size + tokens2.size)
    }

    /**
     * Both query arguments must already be normalized and phonetic-keyed the same way as the
     * entry, which is how searchLocalIndex calls it.
     */
    fun scoreCandidate(
        queryNorm: String,
        queryPhon: String,
        entry: TitleEntry
    ): Float {
        if (entry.isAdult) return 0.0f

        // Base title matches
        if (entry.cleanTitle == queryNorm) return 1.2f + (if (entry.isHindiDub) 0.1f else 0.0f)
        // A prefix match scores 0.85 plus up to 0.15 for how much of the title the query covers.
        // Example: "pushpa" against "pushpa 2" gives 0.85 + 6/8*0.15 = 0.9625, plus 0.05 for a
        // Hindi dub. Exact and prefix matches return here and never receive the learned-weight
        // bonus.
        if (entry.cleanTitle.startsWith(queryNorm)) return 0.85f + (queryNorm.length.toFloat() / entry.cleanTitle.length.toFloat() * 0.15f) + (if (entry.isHindiDub) 0.05f else 0.0f)

        // The three similarities are weighted 0.45, 0.30 and 0.25, so they add up to at most 1.0
        // before bonuses.
        val jaroScore = jaroWinklerDistance(queryNorm, entry.cleanTitle) * 0.45f
        val levenshteinScore = levenshteinRatio(queryNorm, entry.cleanTitle) * 0.30f
        val diceScore = tokenDiceOverlap(queryNorm, entry.cleanTitle) * 0.25f

        var phoneticBonus = 0.0f
        if (queryPhon.isNotBlank() && entry.phoneticKey.isNotBlank()) {
            // The full bonus applies when the query's phonetic key equals the title's key or
            // appears anywhere inside it. "mrjpr" therefore earns 0.35 against any title whose key
            // contains it.
            if (queryPhon == entry.phoneticKey || entry.phoneticKey.contains(queryPhon)) {
                phoneticBonus = 0.35f
            } else {
                val distance = jaroWinklerDistance(queryPhon, entry.phoneticKey)
                if (distance > 0.8f) {
                    phoneticBonus = 0.20f
                }
            }
        }

        // Bonuses stack on top of the 0..1 similarity. A fuzzy match can reach 1.0 + 0.35 + 0.08 +
        // 0.35 and so outrank an exact 1.2.
        var finalScore = jaroScore + levenshteinScore + diceScore + phoneticBonus
        if (entry.isHindiDub) {
            finalScore += 0.08f
        }

        // Bonus for learned weights
        learnedWeights[queryNorm]?.get(entry.id)?.let { weight ->
            if (weight > 0) {
                // Each recorded selection adds 0.1, capped at 0.35. Counts of 4 or more all give
                // the cap.
                finalScore += minOf(0.35f, weight * 0.1f)
            }
        }

        return finalScore
    }

    /**
     * Searches the local fuzzy index.
     */
    fun searchLocalIndex(rawQuery: String, limit: Int = 30): List<SearchCandidate> {
        // Blank queries, or queries that normalize to blank such as pure punctuation, return an
        // empty list before any index is touched.
        val queryNorm = normalizeQuery(rawQuery)
        if (queryNorm.isBlank()) return emptyList()
        val queryPhon = computePhoneticKey(queryNorm)
        val queryTrigrams = generateTrigrams(queryNorm)

        // Stored as a set, so an entry reached through several trigrams and the phonetic index is
        // scored only once.
        val candidateMap = mutableSetOf<TitleEntry>()
        synchronized(allEntries) {
            if (queryPhon.isNotBlank()) {
                phoneticInvertedIndex[queryPhon]?.let { candidateMap.addAll(it) }
            }
            if (queryTrigrams.isNotEmpty()) {
                for (trigram in queryTrigrams) {
                    trigramInvertedIndex[trigram]?.let { candidateMap.addAll(it) }
                }
            }
        }

        // Fallback or if very small candidate map
        if (candidateMap.size < 20) {
            // When the indexes give fewer than 20 candidates, every entry is scanned for a
            // substring or equal-phonetic-key match. The cost of this pass grows with catalog
            // size.
            synchronized(allEntries) {
                for (entry in allEntries) {
                    if (entry.cleanTitle.startsWith(queryNorm) ||
                        entry.cleanTitle.contains(queryNorm) ||
                        entry.phoneticKey == queryPhon) {
                        candidateMap.add(entry)
                    }
                }
            }
        }

        val scored = candidateMap.mapNotNull { entry ->
            val score = scoreCandidate(queryNorm, queryPhon, entry)
            // 0.45 is the minimum score kept. Adult entries score 0 and are always dropped here.
            if (score >= 0.45f) {
                SearchCandidate(entry, score, entry.cleanTitle)
            } else {
                null
            }
        }

        // Ranks by score, but scores in the same 0.05 band count as a tie. Example: 0.91 and 0.94
        // both fall in band 18, so Hindi dub status and then rating decide; 0.94 vs 0.96 (band 19)
        // is ordered by score alone. The limit is applied after sorting.
        return scored.sortedWith { c1, c2 ->
            val scoreDiff = c2.score.compareTo(c1.score)
            // Scores in the same 0.05 band count as a tie. Ties put Hindi dubs first, then the
            // higher rating.
            if ((c2.score / 0.05f).toInt() != (c1.score / 0.05f).toInt()) return@sortedWith scoreDiff

            // Tie breaker 1: isHindiDub
            if (c1.entry.isHindiDub != c2.entry.isHindiDub) {
                return@sortedWith if (c2.entry.isHindiDub) 1 else -1
            }

            // Tie breaker 2: rating
            c2.entry.rating.compareTo(c1.entry.rating)
        }.take(limit)
    }

    /**
     * Returns a typo corrected suggestion.
     */
    fun getBestCorrection(rawQuery: String): String? {
        // Runs a second full local search just for this check. A correction is offered only when
        // the best hit scores at least 0.65 and its cleaned title differs from the cleaned query,
        // which also covers prefix hits.
        val results = searchLocalIndex(rawQuery, limit = 5)
        if (results.isEmpty()) return null
        val best = results.first()

        // Normalize query and compare clean versions
        val queryNorm = normalizeQuery(rawQuery)
        if (best.score >= 0.65f && best.entry.cleanTitle != queryNorm) {
            // Returns the display title with bracket tags removed. "[Hindi] Mirzapur" becomes
            // "Mirzapur".
            return best.entry.title.replace("\\[.*?\\]".toRegex(), "").trim()
        }
        return null
    }

    /**
     * Returns fast suggestions from local indexed library and trending keywords.
     */
    fun getFastSuggestions(
        context: Context,
        rawQuery: String,
        trendingKeywords: List<String> = emptyList(),
        limit: Int = 10
    ): List<String> {
        // Suggestions come in fixed order: matching history first, then up to 15 index hits, then
        // matching trending keywords. The limit cuts from the end, so trending entries appear only
        // when the first two sources leave room.
        val queryNorm = normalizeQuery(rawQuery)
        if (queryNorm.isBlank()) return emptyList()

        // The seenLowercase set drops case-only duplicates across all three sources. The first
        // spelling seen is the one kept.
        val suggestions = mutableListOf<String>()
        val seenLowercase = mutableSetOf<String>()

        // 1. Search Local History
        val history = SearchHistoryManager.getHistory(context)
        // A history entry matches if it contains the raw query ignoring case, or if its normalized
        // form contains the normalized query. This lets "stree" find "Stree 2" written with
        // punctuation.
        for (h in history) {
            if (h.contains(rawQuery, ignoreCase = true) || normalizeQuery(h).contains(queryNorm)) {
                if (seenLowercase.add(h.lowercase())) {
                    suggestions.add(h)
                }
            }
        }

        // 2. Search Local Index DB
        val indexResults = searchLocalIndex(rawQuery, limit = 15)
        for (result in indexResults) {
            val title = result.entry.title
            if (seenLowercase.add(title.lowercase())) {
                suggestions.add(title)
            }
        }

        // 3. Search Trending
        for (t in trendingKeywords) {
            if (t.contains(rawQuery, ignoreCase = true) || normalizeQuery(t).contains(queryNorm)) {
                if (seenLowercase.add(t.lowercase())) {
                    suggestions.add(t)
                }
            }
        }

        return suggestions.take(limit)
    }

    /**
     * didAutoCorrect is true exactly when correctedQuery is non-null. originalQuery echoes the raw
     * input unchanged.
     */
    data class SearchExecutionResult(
        val finalItems: List<MediaItem>,
        val correctedQuery: String?,
        val originalQuery: String,
        val didAutoCorrect: Boolean
    )

    /**
     * Main smart search pipeline function.
     */
    suspend fun executeSmartSearch(
        rawQuery: String,
        tab: String = "all",
        page: Int = 1,
        pageSize: Int = 20
    ): SearchExecutionResult = withContext(Dispatchers.IO) {
        /**
         * The key uses the lowercased, trimmed raw query plus tab and page, but not pageSize. A
         * caller joining an in-flight search gets the page size the first caller asked for.
         */
        val cacheKey = "search_${rawQuery.lowercase().trim()}_${tab}_p$page"

        // Join an identical search that is already running
        inFlightSearches[cacheKey]?.let { return@withContext it.await() }

        /**
         * The search runs in its own scope rather than as a child of the caller. If one awaiting
         * caller is cancelled, the shared search keeps running for any others that joined it.
         */
        val deferred = CoroutineScope(Dispatchers.IO).async { performSmartSearchInternal(rawQuery, tab, page, pageSize, cacheKey) }
        inFlightSearches[cacheKey] = deferred
        try {
            deferred.await()
        } finally {
            // The two-argument remove deletes the entry only if it still maps to this deferred, so
            // a newer search stored under the same key is not removed by an older one finishing.
            inFlightSearches.remove(cacheKey, deferred)
        }
    }

    /**
     * page must be at least 1, because a negative drop count throws. At most 30 local candidates
     * feed the ranking, so with pageSize 20 page 2 holds at most 10 items and later pages are
     * empty.
     */
    internal suspend fun performSmartSearchInternal(
        rawQuery: String,
        tab: String,
        page: Int,
        pageSize: Int,
        cacheKey: String
    ): SearchExecutionResult = withContext(Dispatchers.IO) {
        val results = mutableListOf<MediaItem>()
        var didAutoCorrect = false
        var finalCorrection: String? = null

        // 1. Local search index scan
        val localCandidates = searchLocalIndex(rawQuery, limit = 30)
        results.addAll(localCandidates.map { it.entry.mediaItem })

        // 2. Typo query correction check
        if (localCandidates.isNotEmpty()) {
            // Only checked when the local search found something. This repeats the same index
            // search inside getBestCorrection.
            val bestCorr = getBestCorrection(rawQuery)
            if (bestCorr != null) {
                didAutoCorrect = true
                finalCorrection = bestCorr
            }
        }

        // 3. Filter adult items, group series and rank, then take the requested page
        SearchExecutionResult(
            finalItems = applyRankingRules(rawQuery, results).drop((page - 1) * pageSize).take(pageSize),
            correctedQuery = finalCorrection,
            originalQuery = rawQuery,
            didAutoCorrect = didAutoCorrect
        )
    }

    /**
     * Filters out adult items, groups items that share a base title (so every season of a show
     * stays together), orders the groups by their best similarity to the query, and then orders
     * the items inside each group.
     */
    internal fun applyRankingRules(rawQuery: String, items: List<MediaItem>): List<MediaItem> {
        val queryNorm = normalizeQuery(rawQuery)
        // The season-stripped query is compared against season-stripped base titles. "mirzapur
        // season 2" is then matched as "mirzapur".
        val finalStripped = stripSeasonQuery(queryNorm)

        // Strip bracket tags like [Hindi] and trailing season markers to get the show's base title
        fun getBaseTitle(title: String): String {
            // Example: "Mirzapur [Hindi] Season 2" loses its tag and its trailing " Season 2" to
            // become "mirzapur". Only trailing season markers are removed. The result is
            // lowercased but not run through normalizeQuery, so punctuation remains.
            return title
                .replace("\\[.*?\\]".toRegex(), " ")
                .replace("(?i)(?:\\s+seasons?\\s*\\d+(?:\\s*[-/]\\s*\\d+)?|\\s+s\\d+(?:\\s*[-/]\\s*s?\\d+)?)\\s*$".toRegex(), " ")
                .replace("\\s+".toRegex(), " ")
                .trim()
                .lowercase()
        }

        // Strict filters: adult genres, 18+, or titles containing xxx
        val filtered = items.filterNot { item ->
            val isAdultGenre = item.genres.any {
                it.contains("Adult", ignoreCase = true) ||
                it.contains("Erotic", ignoreCase = true) ||
                it.contains("AiAdult", ignoreCase = true)
            }
            // In addition to the checks createEntry uses, this catches titles containing "xxx".
            isAdultGenre || item.title.contains("18+", ignoreCase = true) || item.title.contains("xxx", ignoreCase = true)
        }

        // Group by base title so that all seasons of a show stay together
        val groupedByTitle = filtered.groupBy { getBaseTitle(it.title) }

        // Sort groups by best title similarity, preferring TV series on near ties
        val sortedGroups = groupedByTitle.entries.sortedWith { e1, e2 ->
            val score1 = e1.value.maxOfOrNull {
                // A group's score is its best member's score. For each member, the higher of the
                // full-title match and the base-title match counts. These values are recomputed on
                // every comparison.
                maxOf(
                    jaroWinklerDistance(queryNorm, normalizeQuery(it.title)),
                    jaroWinklerDistance(finalStripped, getBaseTitle(it.title))
                )
            } ?: 0.0f

            val score2 = e2.value.maxOfOrNull {
                maxOf(
                    jaroWinklerDistance(queryNorm, normalizeQuery(it.title)),
                    jaroWinklerDistance(finalStripped, getBaseTitle(it.title))
                )
            } ?: 0.0f

            // Groups in the same 0.05 band count as a tie, and the tie goes to a group holding
            // a TV series.
            if ((score2 / 0.05f).toInt() != (score1 / 0.05f).toInt()) {
                // Outside a shared 0.05 band, the higher group score comes first. Inside a band, a
                // group that contains any TV series is placed ahead of one that contains none.
                score2.compareTo(score1)
            } else {
                // Tie breaker: prioritize TV series (TV SERIES cards ranked high over movie duplicates)
                val isTv1 = e1.value.any { it.type == MediaType.TV_SERIES }
                // Within a band, groups of the same kind fall back to raw score order.
                val isTv2 = e2.value.any { it.type == MediaType.TV_SERIES }
                if (isTv1 != isTv2) {
                    if (isTv1) -1 else 1
                } else {
                    score2.compareTo(score1)
                }
            }
        }

        // Aggregate the sorted groups back into a single items list
        val dedupedItems = mutableListOf<MediaItem>()
        // Groups are added in ranked order. An item never appears outside its group, so a strong
        // single item cannot be placed between the seasons of another show.
        for (entry in sortedGroups) {
            dedupedItems.addAll(entry.value.sortedWith { a, b ->
                val isHindiA = a.title.contains("[Hindi]", ignoreCase = true) || a.audio.contains("hindi", ignoreCase = true)
                val isHindiB = b.title.contains("[Hindi]", ignoreCase = true) || b.audio.contains("hindi", ignoreCase = true)

                val isTvA = a.type == MediaType.TV_SERIES
                val isTvB = b.type == MediaType.TV_SERIES

                // For "lucifer" the TV series ranks ahead of the movie
                if (isTvA != isTvB && (queryNorm == "lucifer" || finalStripped == "lucifer")) {
                    // Only for this query, TV series items inside a group come before movies. For
                    // every other query, Hindi items come first, then higher rating.
                    return@sortedWith if (isTvA) -1 else 1
                }

                if (isHindiA != isHindiB) return@sortedWith if (isHindiA) -1 else 1
                b.rating.compareTo(a.rating)
            })
        }
        return dedupedItems
    }

    /**
     * Uses the same normalized form that scoreCandidate looks up, so "Mirzapur!" and "mirzapur"
     * raise the same count. Each call rewrites the whole stored map.
     */
    fun recordSelection(query: String, media: MediaItem) {
        val queryNorm = normalizeQuery(query)
        if (queryNorm.isBlank()) return
        
        // A new query gets a concurrent inner map, so counts for different queries can be created
        // from different threads.
        val weightMap = learnedWeights.computeIfAbsent(queryNorm) { ConcurrentHashMap() }
        val currentCount = weightMap[media.id] ?: 0
        weightMap[media.id] = currentCount + 1

        // Saves are skipped silently until init has set appContext.
        saveLearnedWeights()
        Log.d(TAG, "Learned association: '$queryNorm' -> '${media.title}' (count ${currentCount + 1})")
    }

    /**
     * Restores counts saved by saveLearnedWeights. A missing preference leaves the map empty. Each
     * query is stored as soon as it is parsed, so if a later key fails to parse, the queries
     * loaded before it remain.
     */
    private fun loadLearnedWeights(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val json = prefs.getString(KEY_LEARNED_PAIRS, null) ?: return
            val root = JSONObject(json)
            val keys = root.keys()
            while (keys.hasNext()) {
                val query = keys.next()
                val sub = root.getJSONObject(query)
                val map = ConcurrentHashMap<String, Int>()
                val subKeys = sub.keys()
                while (subKeys.hasNext()) {
                    val id = subKeys.next()
                    map[id] = sub.getInt(id)
                }
                // Replaces any in-memory counts for this query with the stored ones.
                learnedWeights[query] = map
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not load learned weights: ${e.message}")
        }
    }

    /**
     * Serializes the entire learnedWeights map every time. apply() writes to disk asynchronously,
     * so a crash right after can lose the latest count.
     */
    private fun saveLearnedWeights() {
        val context = appContext ?: return
        try {
            val root = JSONObject()
            for ((query, mapping) in learnedWeights) {
                val subRoot = JSONObject()
                for ((id, count) in mapping) {
                    subRoot.put(id, count)
                }
                root.put(query, subRoot)
            }
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LEARNED_PAIRS, root.toString())
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "Could not save learned weights: ${e.message}")
        }
    }

    // Converters mapping
    private val devanagariMap = mapOf(
        '\u0905' to "a", '\u0906' to "aa", '\u0907' to "i", '\u0908' to "ee", '\u0909' to "u", '\u090A' to "oo", '\u090B' to "ri",
        '\u090E' to "e", '\u090F' to "e", '\u0910' to "ai", '\u0912' to "o", '\u0913' to "o", '\u0914' to "au",
        '\u0915' to "k", '\u0916' to "kh", '\u0917' to "g", '\u0918' to "gh", '\u0919' to "ng",
        '\u091A' to "ch", '\u091B' to "chh", '\u091C' to "j", '\u091D' to "jh", '\u091E' to "ny",
        '\u091F' to "t", '\u0920' to "th", '\u0921' to "d", '\u0922' to "dh", '\u0923' to "n",
        '\u0924' to "t", '\u0925' to "th", '\u0926' to "d", '\u0927' to "dh", '\u0928' to "n",
        '\u092A' to "p", '\u092B' to "ph", '\u092C' to "b", '\u092D' to "bh", '\u092E' to "m",
        '\u092F' to "y", '\u0930' to "r", '\u0932' to "l", '\u0933' to "l", '\u0935' to "v",
        '\u0936' to "sh", '\u0937' to "sh", '\u0938' to "s", '\u0939' to "h",
        '\u093E' to "a", '\u093F' to "i", '\u0940' to "ee", '\u0941' to "u", '\u0942' to "oo", '\u0943' to "ri",
        '\u0947' to "e", '\u0948' to "ai", '\u094B' to "o", '\u094C' to "au", '\u0902' to "n", '\u0901' to "n", '\u0903' to "h"
    )

    /**
     * Per-character romanization for Arabic-block input. It is consulted only for characters not
     * already found in devanagariMap. Some entries map to an empty string, which drops that
     * character.
     */
    private val urduMap = mapOf(
        '\u0627' to "a", '\u0622' to "aa", '\u0628' to "b", '\u067E' to "p", '\u062A' to "t", '\u0679' to "t", '\u062B' to "s",
        '\u062C' to "j", '\u0686' to "ch", '\u062D' to "h", '\u062E' to "kh", '\u062F' to "d", '\u0688' to "d", '\u0630' to "z",
        '\u0631' to "r", '\u0698' to "r", '\u0691' to "r", '\u0632' to "z", '\u0633' to "s", '\u0634' to "sh", '\u0635' to "s",
        '\u0636' to "z", '\u0637' to "t", '\u0638' to "z", '\u0639' to "a", '\u063A' to "gh", '\u0641' to "f", '\u0642' to "q",
        '\u06A9' to "k", '\u06AF' to "g", '\u0644' to "l", '\u0645' to "m", '\u0646' to "n", '\u06BA' to "n", '\u0648' to "o",
        '\u06C1' to "h", '\u06BE' to "h", '\u0647' to "h", '\u0621' to "", '\u06CC' to "i", '\u06D2' to "e"
    )

    /**
     * Whole-query romanizations checked before per-character conversion, so these queries yield
     * the exact catalog spelling. Keys must match the trimmed input exactly, or its lowercase
     * form.
     */
    private val famousMultilingualTitles = mapOf(
        "\u092e\u093f\u0930\u094d\u091c\u093e\u092a\u0941\u0930" to "mirzapur",
        "\u092e\u093f\u0930\u094d\u091c\u093c\u093e\u092a\u0941\u0930" to "mirzapur",
        "\u092a\u0941\u0937\u094d\u092a\u093e" to "pushpa",
        "\u092a\u0941\u0937\u094d\u092a\u093e 2" to "pushpa 2",
        "\u0926\u0902\u0917\u0932" to "dangal",
        "\u0926\u0943\u0936\u094d\u092f\u092e" to "drishyam",
        "\u0926\u0943\u0936\u094d\u092f\u092e 2" to "drishyam 2",
        "\u0938\u094d\u0915\u094d\u0935\u093f\u0921 \u0917\u0947\u092e" to "squid game",
        "\u091c\u0935\u093e\u0928" to "jawan",
        "\u092a\u0920\u093e\u0928" to "pathaan",
        "\u0915\u0932\u094d\u0915\u093f" to "kalki",
        "\u0915\u0932\u094d\u0915\u093f 2898" to "kalki 2898",
        "\u0938\u094d\u0924\u094d\u0930\u0940" to "stree",
        "\u0938\u094d\u0924\u094d\u0930\u0940 2" to "stree 2",
        "\u0936\u094b\u0932\u0947" to "sholay",
        "\u0915\u0947\u091c\u0940\u090f\u092b" to "kgf",
        "\u092c\u093e\u0939\u0941\u092c\u0932\u0940" to "baahubali",
        "\u0906\u0930\u0906\u0930\u0906\u0930" to "rrr",
        "\u090f\u0928\u093f\u092e\u0932" to "animal",
        "\u0917\u0926\u0930" to "gadar",
        "\u0917\u0926\u0930 2" to "gadar 2",
        "\u0915\u0902\u0924\u093e\u0930\u093e" to "kantara",
        "\u0938\u0948\u0915\u094d\u0930\u0947\u0921 \u0917\u0947\u092e\u094d\u0938" to "sacred games",
        "\u0926 \u092b\u0948\u092e\u093f\u0932\u0940 \u092e\u0948\u0928" to "the family man",
        "\u092a\u0902\u091a\u093e\u092f\u0924" to "panchayat",
        "\u0915\u094b\u091f\u093e \u092b\u0948\u0915\u094d\u091f\u094d\u0930\u0940" to "kota factory",
        "\u0905\u0938\u0941\u0930" to "asur",
        "\u092a\u093e\u0924\u093e\u0932 \u0932\u094b\u0915" to "paatal lok",
        "\u0938\u094d\u0915\u0948\u092e 1992" to "scam 1992",
        "\u0935\u093e\u0930" to "war",
        "\u0935\u093e\u0930 2" to "war 2",
        "\u091f\u093e\u0907\u0917\u0930" to "tiger",
        "\u091f\u093e\u0907\u0917\u0930 3" to "tiger 3",
        "\u0938\u093f\u0902\u0918\u092e" to "singham",
        "\u092d\u0942\u0932 \u092d\u0941\u0932\u0948\u092f\u093e" to "bhool bhulaiyaa",
        // Urdu variations
        "\u0645\u0631\u0632\u0627 \u067e\u0648\u0631" to "mirzapur",
        "\u0645\u0631\u0632\u0627\u067e\u0648\u0631" to "mirzapur",
        "\u067e\u0634\u067e\u0627" to "pushpa",
        "\u067e\u0634\u067e\u0627 2" to "pushpa 2",
        "\u062f\u0646\u06af\u0644" to "dangal",
        "\u062f\u0631\u06cc\u0634\u06cc\u0645" to "drishyam",
        "\u062f\u0631\u06cc\u0634\u0645" to "drishyam",
        "\u0633\u06a9\u0648\u06cc\u0688 \u06af\u06cc\u0645" to "squid game",
        "\u062c\u0648\u0627\u0646" to "jawan",
        "\u067e\u0679\u06be\u0627\u0646" to "pathaan",
        "\u06a9\u0644\u06a9\u06cc" to "kalki",
        "\u0627\u0633\u062a\u0631\u06cc" to "stree",
        "\u0627\u0633\u062a\u0631\u06cc 2" to "stree 2",
        "\u0634\u0639\u0644\u06d2" to "sholay",
        "\u06a9\u06d2 \u062c\u06cc \u0627\u06cc\u0641" to "kgf",
        "\u0628\u0627\u06c1\u0648\u0628\u0644\u06cc" to "baahubali",
        "\u0627\u06cc\u0646\u0645\u0644" to "animal",
        "\u063a\u062f\u0631" to "gadar",
        "\u063a\u062f\u0631 2" to "gadar 2",
        "\u06a9\u0627\u0646\u062a\u0627\u0631\u0627" to "kantara",
        "\u0633\u06cc\u06a9\u0631\u0688 \u06af\u06cc\u0645\u0632" to "sacred games",
        "\u062f\u06cc \u0641\u06cc\u0645\u0644\u06cc \u0645\u06cc\u0646" to "the family man",
        "\u067e\u0646\u0686\u0627\u06cc\u062a" to "panchayat",
        "\u06a9\u0648\u0679\u06c1 \u0641\u06cc\u06a9\u0679\u0631\u06cc" to "kota factory",
        "\u0627\u0633\u0631" to "asur",
        "\u067e\u0627\u062a\u0627\u0644 \u0644\u0648\u06a9" to "paatal lok",
        "\u0627\u0633\u06a9\u06cc\u0645 1992" to "scam 1992",
        "\u0935\u093e\u0930" to "war",
        "\u0679\u0627\u0626\u06cc\u06af\u0631" to "tiger",
        "\u0633\u0646\u06af\u06be\u0645" to "singham",
        "\u0628\u06be\u0648\u0644 \u0628\u06be\u0644\u06cc\u0627\u06ba" to "bhool bhulaiyaa",
        "\u0639\u0634\u0642 \u0645\u0631\u0634\u062f" to "ishq murshid",
        "\u062a\u06cc\u0631\u06d2 \u0628\u0646" to "tere bin",
        "\u062e\u062f\u0627 \u0627\u0648\u0631 \u0645\u062d\u0628\u062a" to "khuda aur mohabbat",
        "\u0645\u06cc\u0631\u06d2 \u067e\u0627\u0633 \u062a\u0645 \u06c1\u0648" to "mere paas tum ho",
        "\u067e\u0631\u06cc \u0632\u0627\u062f" to "parizaad",
        "\u0639\u06c1\u062f \u0648\u0641\u0627" to "ehd e wafa",
        "\u06a9\u0628\u06be\u06cc \u0645\u06cc\u06ba \u06a9\u0628\u06be\u06cc \u062a\u0645" to "kabhi main kabhi tum"
    )
}
