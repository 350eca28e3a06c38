/*
 * Defines every navigable destination as a subtype of the sealed Screen class, so a when over
 * Screen can be exhaustive. Destinations without input are singleton data objects. Destinations
 * that need arguments are data classes, so two screens built with equal arguments compare equal.
 */
package com.example

import com.example.data.api.RustBoxApiClient
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.ui.filter.FilterSavedState

sealed class Screen {
    data object Splash : Screen()
    data object AiScanner : Screen()
    data object Community : Screen()
    data object NovelHub : Screen()
    data object Sports : Screen()
    data object Downloads : Screen()
    data object LiveTvChannels : Screen()

    data object Music : Screen()
    data object Home : Screen()
    data object Search : Screen()
    data object FightZone : Screen()
    data class Profile(val subScreen: String = "MAIN") : Screen()
    data class MovieDetail(val media: MediaItem) : Screen()
    /**
     * Only media is required, so Player(media) is valid, and equality compares all five fields.
     */
    data class Player(
        val media: MediaItem, 
        val episode: Episode? = null, 
        val localPlaybackUri: String? = null,
        val fromWatchHistory: Boolean = false,
        val initialAudioLanguage: String? = null
    ) : Screen()
    data class LiveTv(val channelId: String? = null) : Screen()
    data class ShortTv(val initialMediaId: String? = null) : Screen()
    data class Collection(val collectionId: String) : Screen()
    data class MandatoryUpdate(val updateInfo: RustBoxApiClient.AppVersionInfo) : Screen()
    /**
     * With no arguments this yields category "Movie", sort "ForYou", genre, language and country
     * "All", and a null savedState.
     */
    data class Filter(
        val category: String = "Movie",
        val genre: String = "All",
        val language: String = "All",
        val country: String = "All",
        val sort: String = "ForYou",
        val savedState: FilterSavedState? = null
    ) : Screen()
    data class Ranking(val type: String = "movie", val categoryId: String? = null) : Screen()
    data class Celebrity(
        val actorName: String, 
        val actorAvatar: String = ""
    ) : Screen()
}
