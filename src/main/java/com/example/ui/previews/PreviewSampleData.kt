/*
 * Holds fixed sample objects that previews can render without loading real data. As a Kotlin
 * object, its values are built once, on first access, and every caller shares them. The lists come
 * from listOf, so they are read-only. The episode list feeds the single season of the sample
 * series, and the cast list is reused by both the sample movie and the sample series. All poster,
 * banner and image strings are left empty. Episodes, cast members and rank items are passed
 * positionally, so their argument order must match their constructors.
 */
package com.example.ui.previews

import com.example.model.CastMember
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.MovieCardData
import com.example.model.Season
import com.example.ui.search.SearchRankItem

/**
 * Shared static sample objects for UI previews.
 */
object PreviewSampleData {

    // 1. Sample Episode & Cast Lists
    val sampleEpisodes = listOf(
        Episode(1, "Chapter One: The Vanishing", "48m", "", "420 MB", true, resolution = "1080p"),
        Episode(2, "Chapter Two: The Weirdo", "55m", "", "480 MB", false, resolution = "1080p"),
        Episode(3, "Chapter Three: Holly, Jolly", "51m", "", "450 MB", false, resolution = "1080p"),
        Episode(4, "Chapter Four: The Body", "50m", "", "460 MB", false, resolution = "1080p")
    )

    /**
     * Each entry is passed positionally as two names and an empty string. This list must stay
     * declared above sampleMovie and sampleSeries, and sampleEpisodes must stay above
     * sampleSeries, because an object's properties are initialized in source order. A reference to
     * a property declared further down reads it before its initializer runs and gets null. Both
     * media items share this one list instance, so their previews show the same five members.
     */
    val sampleCast = listOf(
        CastMember("Millie Bobby Brown", "Eleven", ""),
        CastMember("Finn Wolfhard", "Mike Wheeler", ""),
        CastMember("Winona Ryder", "Joyce Byers", ""),
        CastMember("David Harbour", "Jim Hopper", ""),
        CastMember("Gaten Matarazzo", "Dustin Henderson", "")
    )

    // 2. Sample Movie Data
    val sampleMovie = MediaItem(
        id = "preview_movie_1",
        title = "Interstellar: Beyond Time",
        posterUrl = "",
        bannerUrl = "",
        type = MediaType.MOVIE,
        releaseYear = 2024,
        rating = 8.8,
        voteCount = "2.4M",
        duration = "2h 49m",
        quality = "4K HDR",
        audio = "Dolby Atmos 7.1",
        genres = listOf("Sci-Fi", "Adventure", "Drama"),
        overview = "A team of explorers travel through a newly discovered wormhole in an attempt to ensure humanity's survival across interstellar distances.",
        director = "Christopher Nolan",
        country = "United States",
        cast = sampleCast,
        tag = "TOP RATED",
        views = "3.2M"
    )

    // 3. Sample TV Series Data
    val sampleSeries = MediaItem(
        id = "preview_series_1",
        title = "Stranger Phenomena",
        posterUrl = "",
        bannerUrl = "",
        type = MediaType.TV_SERIES,
        releaseYear = 2024,
        rating = 8.7,
        voteCount = "1.8M",
        duration = "4 Seasons",
        quality = "1080P",
        audio = "Hindi Dub 5.1",
        genres = listOf("Mystery", "Sci-Fi", "Thriller"),
        overview = "When a young boy vanishes into thin air, a small town uncovers a supernatural mystery involving top-secret experiments.",
        director = "The Duffer Brothers",
        country = "United States",
        cast = sampleCast,
        seasons = listOf(
            Season(1, "Season 1", sampleEpisodes)
        ),
        tag = "TRENDING",
        views = "4.5M"
    )

    // 4. Sample Movie Card Data
    val sampleMovieCardData = MovieCardData(
        id = "card_1",
        title = "Oppenheimer",
        posterUrl = "",
        subtitle = "",
        languageBadge = "Hindi Dub"
    )

    // 5. Sample Search Filter Chips
    val sampleChips = listOf(
        "All", 
        "Movies", 
        "TV Series", 
        "Hindi Dub", 
        "Action", 
        "Anime", 
        "Top 10"
    )

    // 6. Sample Search Rank Items
    val sampleRankItems = listOf(
        SearchRankItem(
            "rank_1",
            "Deadpool & Wolverine",
            1,
            "",
            "Movie",
            2024,
            "US",
            listOf("Action", "Comedy", "Marvel"),
            8.2,
            "98.5M",
            true
        ),
        SearchRankItem(
            "rank_2",
            "Dune: Part Two",
            2,
            "",
            "Movie",
            2024,
            "US",
            listOf("Sci-Fi", "Adventure"),
            8.6,
            "86.1M",
            false
        ),
        SearchRankItem(
            "rank_3",
            "The Boys Season 4",
            3,
            "",
            "Series",
            2024,
            "US",
            listOf("Action", "Dark Satire"),
            8.5,
            "74.8M",
            true
        ),
        SearchRankItem(
            "rank_4",
            "House of the Dragon",
            4,
            "",
            "Series",
            2024,
            "US",
            listOf("Fantasy", "Drama"),
            8.4,
            "62.4M",
            false
        )
    )

    // 7. Search History
    val sampleSearchHistory = listOf("Inception", "Interstellar", "Dark Knight", "Stranger Things")
}
