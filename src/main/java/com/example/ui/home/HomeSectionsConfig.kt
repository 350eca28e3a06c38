/*
 * Defines the home screen's rows as a fixed, read-only list of HomeSectionSpec values, one entry
 * per row, kept in the order given here. Each entry combines an id and title with optional
 * SectionTab entries, filter limits, a SortRule, an AllAction and a SectionStyle. Nothing here
 * filters or sorts data itself; the values only have an effect once other code reads `sections`.
 * The one shared value is `ratingGate`, which sets the same minimum rating for all four
 * rating-gated rows. Any field an entry leaves out takes the HomeSectionSpec default, so most rows
 * get `minVotes` 300, no rating floor and no age limit.
 */
package com.example.ui.home

/**
 * A Kotlin object is a single shared instance. `sections` is built once, when the object is first
 * used, and every caller then reads that same list. The list comes from `listOf`, so the `List`
 * type gives callers no way to add, remove or reorder rows.
 */
object HomeSectionsConfig {

    /**
     * Used as `minTmdbRating` for exactly four rows: Trending Movies, Trending Web Series,
     * Trending Anime and Trending TV Drama. Changing this value changes the rating floor for all
     * four together. The `RATING_GATED_8` sort rule on three of those rows is a separate enum
     * constant and does not read this value. If the gate changes, that enum name will no longer
     * match the number.
     */
    private const val ratingGate = 8.0f

    /**
     * The list has 16 entries. Row ids all start with "sec_" and no two are the same. Tab ids such
     * as "all", "hollywood" and "anime" repeat from row to row, so a tab id is unique only within
     * its own row. Only Latest Releases sets `maxAgeDays`, at 90, and none of the rows overrides
     * `minVotes`. Some tabs share the same third value: all four Trending Anime tabs use "anime".
     * To add a row, append another `HomeSectionSpec`; its position in this list is its position
     * among the rows.
     */
    val sections = listOf(
        // Section 1: Latest Releases
        HomeSectionSpec(
            id = "sec_latest",
            title = "Latest Releases",
            tabs = listOf(
                SectionTab("all", "All New", "newest"),
                SectionTab("hollywood", "New Hollywood", "hollywood"),
                SectionTab("bollywood", "New Bollywood", "bollywood"),
                SectionTab("south_indian", "South Indian", "south indian"),
                SectionTab("punjabi", "New Punjabi", "punjabi"),
                SectionTab("anime", "New Anime", "anime"),
                SectionTab("kdrama", "K-Dramas", "k-drama")
            ),
            minTmdbRating = null,
            maxAgeDays = 90,
            sort = SortRule.LATEST_90_DAYS,
            allAction = AllAction.Ranking("latest_releases"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        // Section 2: Continue Watching
        HomeSectionSpec(
            id = "sec_continue",
            title = "Continue Watching",
            tabs = emptyList(),
            minTmdbRating = null,
            sort = SortRule.PERSONALIZED_BEHAVIOR,
            allAction = AllAction.ContinueWatching,
            style = SectionStyle.CONTINUE_WATCHING_CAROUSEL
        ),
        // Section 3: Categories
        HomeSectionSpec(
            id = "sec_categories",
            title = "Categories",
            tabs = emptyList(),
            minTmdbRating = null,
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.Filter("All", "All", "All"),
            style = SectionStyle.CATEGORY_TILES
        ),
        // Section 4: Trending Movies
        HomeSectionSpec(
            id = "sec_trending_movies",
            title = "Trending Movies",
            tabs = listOf(
                SectionTab("all", "All Movies", "trending"),
                SectionTab("hollywood", "Hollywood", "hollywood"),
                SectionTab("bollywood", "Bollywood", "bollywood"),
                SectionTab("punjabi", "Punjabi", "punjabi"),
                SectionTab("south_indian", "South Indian", "south indian"),
                SectionTab("korean", "Korean", "k-drama"),
                SectionTab("anime", "Anime", "anime")
            ),
            minTmdbRating = ratingGate,
            sort = SortRule.RATING_GATED_8,
            allAction = AllAction.Ranking("movie"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_RANKS
        ),
        // Section 5: Trending Web Series
        HomeSectionSpec(
            id = "sec_trending_series",
            title = "Trending Web Series",
            tabs = listOf(
                SectionTab("all", "All Series", "series"),
                SectionTab("hollywood", "Hollywood Hits", "western tv"),
                SectionTab("bollywood", "Bollywood Hits", "indian drama"),
                SectionTab("korean", "Korean Series", "k-drama")
            ),
            minTmdbRating = ratingGate,
            sort = SortRule.RATING_GATED_8,
            allAction = AllAction.Ranking("series"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_RANKS
        ),
        // Section 6: Trending Anime
        HomeSectionSpec(
            id = "sec_trending_anime",
            title = "Trending Anime",
            tabs = listOf(
                SectionTab("all", "All Mix", "anime"),
                SectionTab("movies", "Movies", "anime"),
                SectionTab("series", "Series", "anime"),
                SectionTab("drama", "Anime Drama", "anime")
            ),
            minTmdbRating = ratingGate,
            sort = SortRule.RATING_GATED_8,
            allAction = AllAction.Collection("trending_anime"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_RANKS
        ),
        // Section 7: Trending TV Drama (Prioritize Pakistani Dramas)
        HomeSectionSpec(
            id = "sec_tv_drama",
            title = "Trending TV Drama",
            tabs = listOf(
                SectionTab("all", "All Drama", "drama"),
                SectionTab("pakistan", "Pakistan", "pakistani"),
                SectionTab("indian", "Indian", "indian drama"),
                SectionTab("kdrama", "K-Drama", "k-drama"),
                SectionTab("turkish", "Turkish", "turkish"),
                SectionTab("chinese", "Chinese", "asian drama"),
                SectionTab("western", "Western TV", "western tv")
            ),
            minTmdbRating = ratingGate,
            sort = SortRule.PAKISTAN_FIRST,
            allAction = AllAction.Filter("Series", "All", country = "PK"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        // Section 8: Advertising Banner
        HomeSectionSpec(
            id = "sec_ad_banner",
            title = "Featured Promotions",
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.None,
            style = SectionStyle.ADVERTISING_BANNER
        ),
        // Other category rows
        HomeSectionSpec(
            id = "sec_hollywood",
            title = "Hollywood",
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.Filter("All", country = "US", sortOrder = "newest"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        HomeSectionSpec(
            id = "sec_bollywood",
            title = "Bollywood",
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.Filter("All", language = "Hindi", country = "IN", sortOrder = "newest"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        HomeSectionSpec(
            id = "sec_punjabi",
            title = "Punjabi",
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.Filter("All", language = "Punjabi", sortOrder = "newest"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        HomeSectionSpec(
            id = "sec_music",
            title = "Music",
            sort = SortRule.BOLLYWOOD_FIRST,
            allAction = AllAction.Collection("music"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        HomeSectionSpec(
            id = "sec_horror",
            title = "Horror Cinema",
            sort = SortRule.BY_RATING,
            allAction = AllAction.Filter("All", "Horror", sortOrder = "rating"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        HomeSectionSpec(
            id = "sec_universe",
            title = "Global Universe Hits",
            tabs = listOf(
                SectionTab("hollywood", "Hollywood", "hollywood"),
                SectionTab("bollywood", "Bollywood", "bollywood"),
                SectionTab("anime", "Anime", "anime")
            ),
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.Ranking("universe"),
            style = SectionStyle.UNIVERSE_CAROUSEL
        ),
        HomeSectionSpec(
            id = "sec_kids",
            title = "Kids Cartoon",
            sort = SortRule.BY_YEAR_NEWEST,
            allAction = AllAction.Ranking("kids"),
            style = SectionStyle.POSTER_CAROUSEL_WITH_TABS
        ),
        HomeSectionSpec(
            id = "sec_for_you",
            title = "For You",
            sort = SortRule.PERSONALIZED_BEHAVIOR,
            allAction = AllAction.None,
            style = SectionStyle.FOR_YOU_INFINITE_GRID
        )
    )
}
