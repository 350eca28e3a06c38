/*
 * Helpers for a TV series screen that resolve a media id to an item, drop clips and incomplete
 * entries, turn items into card data and sort them by genre, country or audio. allocateTvSlice
 * fills one row at a time. It shares a mutable usedIds set across calls, so rows filled earlier
 * claim items first and later rows avoid repeating them while unused items remain.
 */
package com.example.ui.home

import com.example.data.RustBoxRepository
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.MovieCardData

fun ignoreThreeStrings(a: String, b: String, c: String) {}

// Looks the id up in the repository, the given list, the loaded list and the home sections,
// then falls back to the first given item or a placeholder series.
fun findOrFallback(
    items: List<MediaItem>,
    mediaListState: androidx.compose.runtime.State<List<MediaItem>>,
    homeState: androidx.compose.runtime.State<HomeData>,
    id: String
): MediaItem = RustBoxRepository.getMediaById(id)
    ?: items.find { it.id == id }
    ?: readMediaList(mediaListState).find { it.id == id }
    ?: readHomeData(homeState)?.let {
        (it.topSeries + it.westernTv + it.indianDrama + it.asianDrama + it.turkishDrama +
                it.anime + it.trending + it.spotlight).find { q -> q.id == id }
    }
    ?: items.firstOrNull()
    ?: MediaItem(
        id,
        id,
        posterUrl = "",
        bannerUrl = "",
        type = MediaType.TV_SERIES,
        year = 2024,
        rating = 8.5,
        views = "15K",
        seasonInfo = "Season 1",
        quality = "HD",
        audio = "Hindi / Eng",
        genres = listOf("TV Series", "Drama"),
        country = ""
    )

// True for sports, music and cricket clips or items without a usable title or poster.
fun MediaItem.isExcludedFromTvSeries(): Boolean {
    // Genre and most title tests are case-insensitive substring matches, while the "#" prefix and
    // "|" checks are case-sensitive. Any single hit excludes the item, as does a blank poster even
    // when a banner exists.
    return genres.any {
        it.contains("Sport", true) || it.contains("Cricket", true) || it.contains("Music", true)
    } ||
            title.contains("cricket", true) ||
            title.contains("wicket", true) ||
            title.contains("all out", true) ||
            title.contains("highlights", true) ||
            title.contains("skipper", true) ||
            title.contains("demolition", true) ||
            title.contains("sheffield", true) ||
            title.contains("moment!", true) ||
            title.contains("trophy", true) ||
            title.isBlank() ||
            title.equals("Unknown", true) ||
            title.equals("Unknown Movie", true) ||
            title.startsWith("#") ||
            title.contains("|") ||
            posterUrl.isBlank()
}

/**
 * Poster and banner each fall back to the other, and the label tries audio, then country, then
 * "Series". The index is passed through unchanged and stays null unless given.
 */
private fun toTvCardData(item: MediaItem, index: Int? = null): MovieCardData {
    return MovieCardData(
        item.id,
        item.title,
        item.posterUrl.ifBlank { item.bannerUrl },
        item.bannerUrl.ifBlank { item.posterUrl },
        item.audio.ifBlank { item.country.ifBlank { "Series" } },
        item.isVipOnly,
        index
    )
}

/**
 * Every genre predicate below matches substrings case-insensitively, so a genre "Action &
 * Adventure" satisfies both isActionOrAdventure and isAdventureOrFantasy.
 */
fun isAdventureOrFantasy(m: MediaItem): Boolean =
    m.genres.any { it.contains("Adventure", true) || it.contains("Fantasy", true) }

fun isActionOrAdventure(m: MediaItem): Boolean =
    m.genres.any { it.contains("Action", true) || it.contains("Adventure", true) }

fun isActionOrSciFi(m: MediaItem): Boolean =
    m.genres.any { it.contains("Action", true) || it.contains("Sci-Fi", true) }

fun isSciFiOrMystery(m: MediaItem): Boolean =
    m.genres.any { it.contains("Sci-Fi", true) || it.contains("Mystery", true) }

/**
 * Same country and audio test as isIndianHindi, widened by any Romance genre.
 */
fun isIndianOrRomance(m: MediaItem): Boolean =
    m.country.contains("India", true) || m.audio.contains("Hindi", true)
            || m.genres.any { it.contains("Romance", true) }

fun isComedy(m: MediaItem): Boolean =
    m.genres.any { it.contains("Comedy", true) }

fun isUsEnglish(m: MediaItem): Boolean =
    m.country.contains("United States", true) || m.audio.contains("English", true)

fun isIndianHindi(m: MediaItem): Boolean =
    m.country.contains("India", true) || m.audio.contains("Hindi", true)

// Picks up to `limit` unused items, preferring those matching `block`, topping up with other
// unused items and finally with any items; the picked ids are marked as used.
private fun allocateTvSlice(
    pool: List<MediaItem>,
    usedIds: MutableSet<String>,
    limit: Int,
    block: (MediaItem) -> Boolean = ::allocateTvSliceFilter
): List<MediaItem> {
    // Matching items already claimed by an earlier call are skipped here.
    val primary = pool.filter { it.id !in usedIds && block(it) }
    val finalItems = if (primary.size >= limit) {
        primary.take(limit)
    } else {
        // Membership in primary is checked by item equality, not by id.
        val remaining = pool.filter { it.id !in usedIds && it !in primary }
            .take((limit - primary.size).coerceAtLeast(0))
        val mixed = primary + remaining
        // Once unused items run out, the last step may reuse claimed ones. With pool A to E, A to
        // D used, limit 3 and only E matching, mixed is [E]. Deduplicating [E] + [E] + [A..E] by
        // id and taking 3 gives [E, A, B].
        if (mixed.size < limit) {
            (mixed + pool.filter { block(it) } + pool).distinctBy { it.id }.take(limit)
        } else {
            mixed
        }
    }
    // Each picked id is added to the caller's set, so the next call on the same set starts after
    // these.
    finalItems.forEach { usedIds.add(it.id) }
    return finalItems
}

/**
 * An empty list gives 1 rather than 0.
 */
fun listSizeAtLeastOne(list: List<MediaItem>): Int = list.size.coerceAtLeast(1)
