/*
 * Holds the fixed, in-memory content that the search screen reads: rotating placeholder titles,
 * filter option labels, a ten-track music catalog, three ten-item ranking lists, and a suggestion
 * lookup. Everything lives in one object whose read-only lists are built once, and each caller
 * gets the same instances, so nothing is fetched, cached or changed at runtime. The catalog and
 * rankings are plain MusicTrack and SearchRankItem values whose rank runs 1 to 10 in list order.
 * getSuggestions does not read those lists; it matches a query against its own lowercase phrase
 * list and returns at most eight hits.
 */
package com.example.ui.search

/**
 * As a Kotlin object, SearchData is initialised on first access, in a thread-safe way, and every
 * property is built at that moment, including each MusicTrack and SearchRankItem. Ids carry a
 * prefix per list (music-, rank-m-, rank-s-, rank-a-) followed by the rank, so they stay distinct
 * across lists even where a title appears twice: the fifth series entry and the fifth anime entry
 * share a title and cover but differ in id, type and genre. Popularity is text such as "18.5M", so
 * ordering by it would need the suffix parsed first, while score is a Double and year an Int.
 */
object SearchData {

    // Rotating placeholders for the search bar
    val rotatingPlaceholders = listOf(
        "Squid Game: The Challenge",
        "Deadpool & Wolverine",
        "Dune: Part Two",
        "Severance S2",
        "Shōgun",
        "Arcane: League of Legends",
        "Oppenheimer",
        "Interstellar"
    )

    // Filter Values
    val filterRegions = listOf("All", "Hollywood / US", "South Korea", "Japan", "India", "China", "United Kingdom", "France")
    /**
     * Genre labels offered by the filter. The first entry, "All", is the same string
     * SearchFilterState uses as its genre default, so a fresh filter state selects it. The other
     * eleven are single labels such as "Sci-Fi" that also occur inside the genre lists of the
     * ranking items, though the ranking items use further genres that are not offered here.
     */
    val filterGenres = listOf("All", "Action", "Drama", "Comedy", "Sci-Fi", "Romance", "Thriller", "Horror", "Fantasy", "Animation", "Crime", "History")
    /**
     * Year choices are kept as display strings rather than Ints, so the span label "2020 - 2015"
     * and "Older" can sit beside single years; any code that filters by them has to turn a label
     * into a year or range itself. As with the other filter lists, "All" comes first and equals
     * the year default in SearchFilterState. The single years run newest first, followed by the
     * span label and then "Older".
     */
    val filterYears = listOf("All", "2026", "2025", "2024", "2023", "2022", "2021", "2020 - 2015", "Older")

    // 1. MUSIC CATALOG
    val musicCatalog = listOf(
        MusicTrack(
            id = "music-1",
            title = "Not Like Us",
            artist = "Kendrick Lamar",
            coverUrl = "https://upload.wikimedia.org/wikipedia/en/2/28/Kendrick_Lamar_-_Not_Like_Us.png",
            duration = "4:34",
            releaseYear = 2024,
            region = "United States",
            genre = "Hip Hop & Rap",
            popularity = "480M",
            rank = 1
        ),
        MusicTrack(
            id = "music-2",
            title = "Tauba Tauba",
            artist = "Karan Aujla",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b2733c5e0d494ba6f59c25b39912",
            duration = "3:26",
            releaseYear = 2024,
            region = "India",
            genre = "Bollywood / Punjabi",
            popularity = "310M",
            rank = 2
        ),
        MusicTrack(
            id = "music-3",
            title = "Big Dawgs",
            artist = "Hanumankind & Kalmi",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b273b060d40e1e2479e0a297926e",
            duration = "3:52",
            releaseYear = 2024,
            region = "India",
            genre = "Hardcore Hip Hop",
            popularity = "290M",
            rank = 3
        ),
        MusicTrack(
            id = "music-4",
            title = "Die With A Smile",
            artist = "Lady Gaga & Bruno Mars",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b27382ea2e9e1f582d6ef44b60cf",
            duration = "4:11",
            releaseYear = 2024,
            region = "United States",
            genre = "Pop / Soul",
            popularity = "520M",
            rank = 4
        ),
        MusicTrack(
            id = "music-5",
            title = "Birds of a Feather",
            artist = "Billie Eilish",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b27371d62ea7ea8a5be92d3c1f62",
            duration = "3:18",
            releaseYear = 2024,
            region = "United States",
            genre = "Indie Pop",
            popularity = "440M",
            rank = 5
        ),
        MusicTrack(
            id = "music-6",
            title = "Espresso",
            artist = "Sabrina Carpenter",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b273659cd467323ced49d0dc7e35",
            duration = "2:55",
            releaseYear = 2024,
            region = "United States",
            genre = "Dance Pop",
            popularity = "610M",
            rank = 6
        ),
        MusicTrack(
            id = "music-7",
            title = "Beautiful Things",
            artist = "Benson Boone",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b273a5a73e6ebaa0d3c0de94b159",
            duration = "3:00",
            releaseYear = 2024,
            region = "United States",
            genre = "Pop Rock",
            popularity = "580M",
            rank = 7
        ),
        MusicTrack(
            id = "music-8",
            title = "A Bar Song (Tipsy)",
            artist = "Shaboozey",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b2730bf18328ab830f0f42fa25a6",
            duration = "2:51",
            releaseYear = 2024,
            region = "United States",
            genre = "Country Rap",
            popularity = "470M",
            rank = 8
        ),
        MusicTrack(
            id = "music-9",
            title = "Good Luck, Babe!",
            artist = "Chappell Roan",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b273a048415db06a5b6fa7ec4e1a",
            duration = "3:38",
            releaseYear = 2024,
            region = "United States",
            genre = "Synthpop",
            popularity = "390M",
            rank = 9
        ),
        MusicTrack(
            id = "music-10",
            title = "Million Dollar Baby",
            artist = "Tommy Richman",
            coverUrl = "https://i.scdn.co/image/ab67616d0000b27357497d41f5a507a216cfdc5f",
            duration = "2:35",
            releaseYear = 2024,
            region = "United States",
            genre = "R&B / Funk",
            popularity = "350M",
            rank = 10
        )
    )

    // 2. HOT MOVIES RANKINGS
    val hotMoviesRankings = listOf(
        SearchRankItem(
            id = "rank-m-1",
            title = "Squid Game: The Challenge",
            rank = 1,
            coverUrl = "https://image.tmdb.org/t/p/w500/dDlG1TzU9mQv5hT7XpYj2m1Gg8K.jpg",
            type = "TV Series",
            year = 2024,
            region = "South Korea",
            genre = listOf("Drama", "Survival", "Thriller"),
            score = 9.1,
            popularity = "18.5M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-m-2",
            title = "Deadpool & Wolverine",
            rank = 2,
            coverUrl = "https://image.tmdb.org/t/p/w500/8cdWjvZQUExUUTzyp4t6EDMubfO.jpg",
            type = "Movie",
            year = 2024,
            region = "United States",
            genre = listOf("Action", "Comedy", "Sci-Fi"),
            score = 8.6,
            popularity = "15.3M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-m-3",
            title = "Dune: Part Two",
            rank = 3,
            coverUrl = "https://image.tmdb.org/t/p/w500/1pdfLvkbY9ohJlCjQH2CZjjYVvJ.jpg",
            type = "Movie",
            year = 2024,
            region = "United States",
            genre = listOf("Sci-Fi", "Adventure", "Drama"),
            score = 8.9,
            popularity = "14.1M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-m-4",
            title = "Shōgun",
            rank = 4,
            coverUrl = "https://image.tmdb.org/t/p/w500/7O4iVfOMQmdCSxhOg1WNzG1AgYT.jpg",
            type = "TV Series",
            year = 2024,
            region = "Japan / US",
            genre = listOf("Historical", "Action", "Drama"),
            score = 8.8,
            popularity = "11.2M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-m-5",
            title = "Arcane: League of Legends",
            rank = 5,
            coverUrl = "https://image.tmdb.org/t/p/w500/abf8tHznhSvl9BAElD2cQYRrQI2.jpg",
            type = "Anime / Series",
            year = 2024,
            region = "United States",
            genre = listOf("Animation", "Action", "Fantasy"),
            score = 9.0,
            popularity = "9.8M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-m-6",
            title = "Oppenheimer",
            rank = 6,
            coverUrl = "https://image.tmdb.org/t/p/w500/8Gxv8gSFCU0XGDykEGv7zR1n2ua.jpg",
            type = "Movie",
            year = 2023,
            region = "United States",
            genre = listOf("Biography", "Drama", "History"),
            score = 8.9,
            popularity = "8.7M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-m-7",
            title = "Severance",
            rank = 7,
            coverUrl = "https://image.tmdb.org/t/p/w500/5kqqqR76VdZlZ7nZ29iT5bA01gX.jpg",
            type = "TV Series",
            year = 2025,
            region = "United States",
            genre = listOf("Sci-Fi", "Mystery", "Thriller"),
            score = 8.7,
            popularity = "7.9M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-m-8",
            title = "Interstellar",
            rank = 8,
            coverUrl = "https://image.tmdb.org/t/p/w500/gEU2QniE6E77NI6lCU6MxlNBvIx.jpg",
            type = "Movie",
            year = 2014,
            region = "United States",
            genre = listOf("Sci-Fi", "Adventure", "Drama"),
            score = 8.7,
            popularity = "7.2M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-m-9",
            title = "Cyberpunk: Edgerunners",
            rank = 9,
            coverUrl = "https://image.tmdb.org/t/p/w500/7jswOc6j2Z59GVc2Xb1xVj1x1g5.jpg",
            type = "Anime",
            year = 2022,
            region = "Japan",
            genre = listOf("Anime", "Cyberpunk", "Action"),
            score = 8.4,
            popularity = "6.5M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-m-10",
            title = "Inside Out 2",
            rank = 10,
            coverUrl = "https://image.tmdb.org/t/p/w500/vpnVM9B6NMmQpWeZvzLvDESb2QY.jpg",
            type = "Movie",
            year = 2024,
            region = "United States",
            genre = listOf("Animation", "Comedy", "Family"),
            score = 8.2,
            popularity = "5.8M",
            isNew = false
        )
    )

    // 3. HOT SERIES RANKINGS
    val hotSeriesRankings = listOf(
        SearchRankItem(
            id = "rank-s-1",
            title = "Reacher [Hindi]",
            rank = 1,
            coverUrl = "https://image.tmdb.org/t/p/w500/j732tXi4hgqncv6nHs1E2m42mG6.jpg",
            type = "TV Series",
            year = 2022,
            region = "United States",
            genre = listOf("Action"),
            score = 8.0,
            popularity = "19.2M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-s-2",
            title = "MobLand [Hindi]",
            rank = 2,
            coverUrl = "https://image.tmdb.org/t/p/w500/m59q0b8p7Gq07x0R0wH5dK7W9tT.jpg",
            type = "TV Series",
            year = 2025,
            region = "United Kingdom",
            genre = listOf("Crime"),
            score = 8.3,
            popularity = "16.8M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-s-3",
            title = "Game of Thrones [Hindi]",
            rank = 3,
            coverUrl = "https://image.tmdb.org/t/p/w500/1XS1oqL89opfnbLl8WnZY1O1uJx.jpg",
            type = "TV Series",
            year = 2019,
            region = "United States",
            genre = listOf("Action"),
            score = 9.2,
            popularity = "15.4M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-s-4",
            title = "Money Heist [Hindi]",
            rank = 4,
            coverUrl = "https://image.tmdb.org/t/p/w500/reEMJA1uzscCbk5rANvIMsCuRaH.jpg",
            type = "TV Series",
            year = 2017,
            region = "Spain",
            genre = listOf("Action"),
            score = 8.2,
            popularity = "13.9M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-s-5",
            title = "Naruto: Shippuden [Hindi]",
            rank = 5,
            coverUrl = "https://image.tmdb.org/t/p/w500/zAYRe2bJxpWTVrwwmBc00VFkAf4.jpg",
            type = "TV Series",
            year = 2017,
            region = "Japan",
            genre = listOf("Anime"),
            score = 8.7,
            popularity = "12.5M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-s-6",
            title = "Bigg Boss [Hindi]",
            rank = 6,
            coverUrl = "https://image.tmdb.org/t/p/w500/1X6k8j65aX8NqBv5L9cR7Y5bZ9h.jpg",
            type = "TV Series",
            year = 2006,
            region = "India",
            genre = listOf("Reality-TV"),
            score = 3.8,
            popularity = "11.1M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-s-7",
            title = "Sacred Games [Hindi]",
            rank = 7,
            coverUrl = "https://image.tmdb.org/t/p/w500/bL3k4fH2k2z1v5y8g9n5g0v3z2x.jpg",
            type = "TV Series",
            year = 2019,
            region = "India",
            genre = listOf("Crime", "Drama"),
            score = 8.5,
            popularity = "9.7M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-s-8",
            title = "The Mentalist [Hindi]",
            rank = 8,
            coverUrl = "https://image.tmdb.org/t/p/w500/acVvEwT4uR4sO9aBv2t1q7X8u4w.jpg",
            type = "TV Series",
            year = 2015,
            region = "United States",
            genre = listOf("Crime", "Mystery"),
            score = 8.2,
            popularity = "8.4M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-s-9",
            title = "Daredevil [Hindi]",
            rank = 9,
            coverUrl = "https://image.tmdb.org/t/p/w500/QWbPaMwzgJz42969hlUbRAUygv.jpg",
            type = "TV Series",
            year = 2018,
            region = "United States",
            genre = listOf("Action", "Crime"),
            score = 8.6,
            popularity = "7.8M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-s-10",
            title = "Dexter: Resurrection [Hindi]",
            rank = 10,
            coverUrl = "https://pbcdn.aoneroom.com/image/2026/11/05/dc2b1bc192413a7ec5a8a75e9076efcb.jpg",
            type = "TV Series",
            year = 2025,
            region = "United States",
            genre = listOf("Crime", "Drama"),
            score = 8.9,
            popularity = "7.1M",
            isNew = false
        )
    )

    // 4. HOT ANIME RANKINGS
    val hotAnimeRankings = listOf(
        SearchRankItem(
            id = "rank-a-1",
            title = "Solo Leveling [Hindi]",
            rank = 1,
            coverUrl = "https://image.tmdb.org/t/p/w500/geCRueV3ElhRTr0Q2xBuMiXL456.jpg",
            type = "Anime",
            year = 2024,
            region = "Japan / Korea",
            genre = listOf("Action", "Fantasy"),
            score = 8.8,
            popularity = "17.4M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-a-2",
            title = "Jujutsu Kaisen [Hindi]",
            rank = 2,
            coverUrl = "https://image.tmdb.org/t/p/w500/fHpHzqL8M7cQG79010Xl9z2N4pY.jpg",
            type = "Anime",
            year = 2023,
            region = "Japan",
            genre = listOf("Action", "Supernatural"),
            score = 8.7,
            popularity = "15.1M",
            isNew = true
        ),
        SearchRankItem(
            id = "rank-a-3",
            title = "Demon Slayer: Kimetsu no Yaiba [Hindi]",
            rank = 3,
            coverUrl = "https://image.tmdb.org/t/p/w500/xUfRZu2mi8jH6SzQEJGP6tjBuYj.jpg",
            type = "Anime",
            year = 2024,
            region = "Japan",
            genre = listOf("Action", "Fantasy"),
            score = 8.9,
            popularity = "14.3M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-4",
            title = "Attack on Titan [Hindi]",
            rank = 4,
            coverUrl = "https://image.tmdb.org/t/p/w500/hTP1IIv546zn40TwvcfGLvj95HN.jpg",
            type = "Anime",
            year = 2023,
            region = "Japan",
            genre = listOf("Action", "Dark Fantasy"),
            score = 9.1,
            popularity = "13.0M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-5",
            title = "Naruto: Shippuden [Hindi]",
            rank = 5,
            coverUrl = "https://image.tmdb.org/t/p/w500/zAYRe2bJxpWTVrwwmBc00VFkAf4.jpg",
            type = "Anime",
            year = 2017,
            region = "Japan",
            genre = listOf("Anime", "Ninja"),
            score = 8.7,
            popularity = "12.5M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-6",
            title = "Chainsaw Man [Hindi]",
            rank = 6,
            coverUrl = "https://image.tmdb.org/t/p/w500/npdB6eFz44XZ55xDpnSdUbNp3mm.jpg",
            type = "Anime",
            year = 2022,
            region = "Japan",
            genre = listOf("Action", "Supernatural"),
            score = 8.5,
            popularity = "10.2M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-7",
            title = "Bleach: Thousand-Year Blood War [Hindi]",
            rank = 7,
            coverUrl = "https://image.tmdb.org/t/p/w500/2Eewgp7o5AU1xCjrXY2euqOXvff.jpg",
            type = "Anime",
            year = 2024,
            region = "Japan",
            genre = listOf("Action", "Shounen"),
            score = 9.0,
            popularity = "9.4M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-8",
            title = "One Piece [Hindi]",
            rank = 8,
            coverUrl = "https://image.tmdb.org/t/p/w500/cMD9Ygz11yjUhzGUcyvcegkyL90.jpg",
            type = "Anime",
            year = 2024,
            region = "Japan",
            genre = listOf("Adventure", "Fantasy"),
            score = 8.9,
            popularity = "8.8M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-9",
            title = "Death Note [Hindi]",
            rank = 9,
            coverUrl = "https://image.tmdb.org/t/p/w500/iigTJJskR1PcjjqXcq33v2F6h4U.jpg",
            type = "Anime",
            year = 2007,
            region = "Japan",
            genre = listOf("Mystery", "Psychological"),
            score = 9.0,
            popularity = "8.1M",
            isNew = false
        ),
        SearchRankItem(
            id = "rank-a-10",
            title = "Cyberpunk: Edgerunners [Hindi]",
            rank = 10,
            coverUrl = "https://image.tmdb.org/t/p/w500/7jswOc6j2Z59GVc2Xb1xVj1x1g5.jpg",
            type = "Anime",
            year = 2022,
            region = "Japan",
            genre = listOf("Sci-Fi", "Action"),
            score = 8.6,
            popularity = "7.3M",
            isNew = false
        )
    )

    // Suggestions containing the query, those starting with it first, at most 8
    fun getSuggestions(query: String): List<String> {
        // Trimming drops leading and trailing whitespace, and lowercase() uses the invariant root
        // locale, so "  THE " becomes "the" on any device. Because every phrase below is already
        // lowercase, this makes matching case-insensitive without lowercasing the phrases. Inner
        // spaces are kept as typed, so a query of two words only matches a phrase that has the
        // same words, in the same order, with the same spacing between them.
        val q = query.trim().lowercase()
        // An empty or whitespace-only query returns an empty list at once, before the phrase list
        // is built, so blank input offers no suggestions. The caller gets an empty list rather
        // than null, so the result can be rendered without a null check.
        if (q.isEmpty()) return emptyList()

        // The phrase list is local, so it is rebuilt on each call with a non-empty query, and it
        // is independent of the catalog and ranking lists above; a title added to those lists is
        // not suggested until a phrase is added here too. The order of the phrases matters because
        // matches keep this order within each group, so earlier phrases win when more than eight
        // match. It holds fifty phrases, some naming a title alone and others adding a season,
        // cast, quality or soundtrack word.
        val allSuggestions = listOf(
            "squid game", "squid game season 2", "squid game the challenge", "squid game cast",
            "deadpool", "deadpool and wolverine", "deadpool 3", "deadpool 1080p",
            "dune", "dune part two", "dune part 1", "dune 4k hdr",
            "arcane", "arcane season 2", "arcane league of legends", "arcane sound track",
            "oppenheimer", "oppenheimer 4k imax", "oppenheimer cast",
            "severance", "severance season 2", "severance apple tv",
            "shogun", "shogun episode 10", "shogun 2024",
            "interstellar", "interstellar 4k uhd", "interstellar soundtrack",
            "not like us", "not like us kendrick lamar",
            "tauba tauba", "tauba tauba karan aujla",
            "big dawgs", "big dawgs hanumankind",
            "the double life of my billionaire husband", "never divorce a secret billionaire heir",
            "avatar", "avatar the way of water",
            "wednesday", "wednesday addams season 2",
            "john wick", "john wick chapter 4",
            "stranger things", "stranger things season 5",
            "house of the dragon", "house of the dragon season 2",
            "the boys", "the boys season 4",
            "the penguin", "batman 2"
        )

        // contains does a plain substring test, not a whole-word one, so a query can hit inside a
        // word: "art" matches the two phrases containing "part". filter keeps list order, so
        // matched is the phrase list narrowed to hits in their original sequence. It can be empty,
        // and then both groups below are empty and the result is an empty list.
        val matched = allSuggestions.filter { it.contains(q) }
        // First group: phrases that begin with the query, in phrase-list order. startsWith
        // compares exactly, which works here because both sides are lowercase. For the query
        // "the", this group holds four phrases, the ones whose first word is "the"; phrases where
        // "the" appears only later are left for the second group.
        val primaryMatches = matched.filter { it.startsWith(q) }
        // Second group: phrases where the query occurs but not at the start, again in phrase-list
        // order. The two groups split matched with no overlap and nothing lost, so every hit lands
        // in exactly one of them. For "the" this group holds another four, each with "the" as a
        // middle word; for "season" no phrase starts with it, so all seven hits come from this
        // group.
        val secondaryMatches = matched.filter { !it.startsWith(q) }

        // Joins the groups prefix-first and keeps the first eight. take(8) returns everything when
        // there are fewer, so "season" yields its seven phrases. "the" gives four plus four,
        // exactly eight, so a ninth hit would be dropped. A prefix hit always outranks an inner
        // hit, whatever its place in the phrase list: six phrases start with "a", so only the two
        // earliest phrases containing "a" elsewhere make the cut.
        return (primaryMatches + secondaryMatches).take(8)
    }
}
