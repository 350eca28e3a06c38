/*
 * Runs one search request by fetching result pages in parallel for the actor or title term and its
 * spelling and form variants, while a preview catalog loads at the same time. The pages are merged
 * by id, with catalog copies taking precedence. When nothing is found and no country filter is
 * set, it falls back to the local fuzzy index. The merged items are filtered by the parsed country
 * and type intent, ranked, cached when non-empty, and returned with any suggestion.
 */
package com.example.data

import android.util.Log
import com.example.data.RustBoxSearchEngine.SearchCandidate
import com.example.data.RustBoxSearchEngine.SearchExecutionResult
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun CoroutineScope.performSmartSearchInternal(
    rawQuery: String,
    pageSize: Int,
    cacheKey: String,
    requestedPage: Int
): SearchExecutionResult {
    val latinQuery = RustBoxSearchEngine.transliterateToLatin(rawQuery)
    val normalized = RustBoxSearchEngine.normalizeQuery(rawQuery)
    val strippedSeason = RustBoxSearchEngine.stripSeasonQuery(rawQuery)
    val dictCorrected = RustBoxSearchEngine.getBestCorrection(rawQuery)
    
    val currentTitle = rawQuery.trim()
    
    // Build adaptive query layer list to cover misspellings, typography differences, and typos simultaneously
    val queryVariants = mutableListOf<String>().apply {
        // Order matters because only three variants survive take(3): a stripped-season form that
        // differs from the trimmed query goes first, then the query itself, then its Latin
        // transliteration.
        if (strippedSeason.isNotBlank() && !strippedSeason.equals(currentTitle, ignoreCase = true)) add(strippedSeason)
        add(currentTitle)
        if (latinQuery.isNotBlank() && !latinQuery.equals(currentTitle, ignoreCase = true)) add(latinQuery)
        if (dictCorrected != null && !contains(dictCorrected)) add(dictCorrected)
        if (normalized.isNotBlank() && !contains(normalized)) add(normalized)
        // Variant with all spaces removed
        val shortSpaceless = rawQuery.replace(" ", "")
        // Short results are skipped: "the boys" yields "theboys" (7 chars) and is added, while "a
        // b" yields "ab" and is not.
        if (shortSpaceless.length > 3 && !contains(shortSpaceless)) add(shortSpaceless)
    }.take(3) // Parallelize over at most 3 query layers

    Log.d("RustBoxSearchEngine", "Dispatching parallel upstream search for variants: $queryVariants")

    val intent = SearchIntentParser.parse(rawQuery)
    val intentDeferred = async { RustBoxCatalogRepository.loadSmartHomePreviewCatalog(pageSize, false) }
    val yearStr = intent.year?.toString()
    val genreParam = intent.genre
    val countryParam = intent.country
    val sortParam = if (intent.isLatestOrNew) "newest" else null
    val typeParam = if (intent.isMovieOnly) "movie" else if (intent.isSeriesOnly) "series" else null
    val searchTerm = intent.actor ?: intent.cleanedTitleQuery.takeIf { it.isNotBlank() } ?: rawQuery

    // 1. Parallel dispatching of actor/title and up to 3 query variations simultaneously
    val queriesToRun = (listOf(searchTerm) + queryVariants).distinct().take(3)
    // searchTerm is placed first, so when there are three distinct variants the third is dropped;
    // every fetch gets the same page, size and filters.
    val batchDeferreds = queriesToRun.map { q ->
        async { fetchSearchPage(q, requestedPage, pageSize, genreParam, countryParam, yearStr, sortParam, typeParam) }
    }
    val batchResults = batchDeferreds.awaitAll()
    // Awaited only after the searches, so the catalog load overlaps with them.
    val introCatalog = intentDeferred.await()

    var autocorrected = false
    var recoveredVersion: String? = null
    var spellingCandidates: List<SearchCandidate> = emptyList()

    val allKept = mutableListOf<MediaItem>()
    val seenIds = mutableSetOf<String>()
    // Catalog items only replace search results that share their id; on a shared id the catalog copy wins.
    val catalogById = mutableMapOf<String, MediaItem>()
    introCatalog.forEach { item ->
        if (item.id !in catalogById) {
            catalogById[item.id] = item
        }
    }
    // seenIds keeps the first occurrence of each id in query order, so earlier queries decide an
    // item's position.
    batchResults.forEach { resultList ->
        resultList.forEach { item ->
            if (seenIds.add(item.id)) {
                allKept.add(catalogById[item.id] ?: item)
            }
        }
    }

    // 2. Local fuzzy-correction fallback when nothing was found and no country filter is set
    if (allKept.isEmpty() && countryParam.isNullOrBlank()) {
        val searchPhrase = strippedSeason.ifBlank { rawQuery }
        spellingCandidates = RustBoxSearchEngine.searchLocalIndex(searchPhrase, pageSize)
        
        // Only the first candidate's score is checked against 0.55; below that nothing is
        // recovered and autocorrected stays false.
        if (spellingCandidates.isNotEmpty() && spellingCandidates.first().score >= 0.55f) {
            autocorrected = true
            val bestMatch = spellingCandidates.first()
            val correctedTitle = bestMatch.entry.title
            // Strip bracketed tags from the title
            val cleanedTitle = correctedTitle.replace(Regex("\\[.*?\\]"), "").trim()
            recoveredVersion = cleanedTitle
            
            val upstreamResults = try {
                // A thrown exception is treated like an empty answer, which sends control to the
                // local-match branch below.
                RustBoxApiClient.searchUnified(cleanedTitle, 1, pageSize)
            } catch (e: Exception) {
                emptyList()
            }
            if (upstreamResults.isNotEmpty()) {
                allKept.addAll(upstreamResults.distinctBy { it.id })
            } else {
                // Upstream gave nothing: use the local index matches themselves
                allKept.addAll(spellingCandidates.map { it.entry.mediaItem })
            }
        }
    } else if (dictCorrected != null && !rawQuery.equals(dictCorrected, ignoreCase = true)) {
        // Reached when results exist or a country filter is set, so only the suggestion is
        // reported and the results are not searched again.
        autocorrected = true
        recoveredVersion = dictCorrected
    }

    // 3. Filter by country code limits or movie/series structural attributes
    val finalKept = allKept.filter { item ->
        // Country check
        val withDesiredCountry = if (!countryParam.isNullOrBlank()) {
            val c = item.country.lowercase().trim()
            if (c.isBlank()) false else {
                val target = countryParam.lowercase().trim()
                val alpha2 = intent.countryCode?.lowercase()?.trim()
                // Matching is by substring in either direction plus the alpha-2 code: with
                // countryCode "US", an item country "usa" passes via "us" although "united states"
                // matches neither way. Under a country filter, blank countries are dropped.
                c.contains(target) || target.contains(c) || (alpha2 != null && c.contains(alpha2))
            }
        } else true

        // Type check
        val matchesMovieTypeCheck = if (intent.isMovieOnly) item.type != MediaType.TV_SERIES else true
        val matchesSeriesTypeCheck = if (intent.isSeriesOnly) item.type != MediaType.MOVIE else true

        withDesiredCountry && matchesMovieTypeCheck && matchesSeriesTypeCheck
    }

    val rankedFinalResults = RustBoxSearchEngine.applyRankingRules(rawQuery, finalKept)
    // Empty outcomes are not cached, so a later identical request runs the search again.
    if (rankedFinalResults.isNotEmpty()) {
        RustBoxCatalogCache.put(cacheKey, rankedFinalResults)
    }

    return SearchExecutionResult(
        results = rankedFinalResults,
        suggestion = recoveredVersion,
        originalQuery = rawQuery,
        isCorrected = autocorrected
    )
}
