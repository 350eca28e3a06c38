package com.example.ui.home

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.data.api.TmdbApiClient
import com.example.data.api.TmdbHeroImages
import com.example.model.MediaType

import kotlinx.coroutines.sync.Semaphore

/**
 * Resolves a single hero slide's images under the given semaphore and stores the
 * result in [resolvedHeroImages], keyed by the slide's media id.
 */
internal suspend fun resolveHeroSlide(
    heroSem: Semaphore,
    slide: HeroSlideData,
    context: Context,
    resolvedHeroImages: SnapshotStateMap<String, TmdbHeroImages>
) {
    // Acquire sits outside the try so release only runs after a permit was actually taken. The
    // finally frees it even when resolving fails or is cancelled.
    heroSem.acquire()
    try {
        val isTV = slide.mediaType == MediaType.TV_SERIES
        // Only ids shorter than 9 characters that parse as Int are passed as the known id. "12345"
        // gives 12345, while "abc" or longer ids give null.
        val knownTmdbId = if (slide.mediaId.length < 9) slide.mediaId.toIntOrNull() else null
        val result = TmdbApiClient.resolveHeroImages(
            context, slide.mediaId, slide.title, slide.releaseYear, isTV, knownTmdbId,
            slide.backdropUrl, slide.widgetPoster
        )
        resolvedHeroImages[slide.mediaId] = result
    } finally {
        heroSem.release()
    }
}
