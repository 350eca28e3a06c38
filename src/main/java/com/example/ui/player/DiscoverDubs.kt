package com.example.ui.player

import com.example.data.RustBoxRepository
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Discover dub tracks for merged audio language menu (background task).
 */
internal suspend fun discoverDubs(media: MediaItem, sid: String) {
    try {
        val api = RustBoxApiClient.fetchDubs(media.id)
        var dubs = api
        // The local repository is only consulted when the API returned at most one dub
        if (api.size <= 1) {
            val local = RustBoxRepository.getDubs(media.id, media)
            // The local list replaces the API result only when it has more entries.
            if (local.size > api.size) dubs = local
        }
        // The fetches can outlast the session; results for a session that has moved on are
        // dropped.
        if (RustBoxPlayerManager.playbackSessionId.value != sid) return
        if (dubs.isEmpty()) return
        RustBoxPlayerManager.externalDubTracks = dubs.map { dub ->
            val lang = RustBoxPlayerManager.normalizeLanguageName(dub.label)
            AudioLanguageOption(
                "dub:${dub.titleId}",
                lang,
                true
            )
        }
        // Only the rebuild is switched to the main thread.
        withContext(Dispatchers.Main) { RustBoxPlayerManager.rebuildMergedAudioTracks() }
    } catch (_: Exception) {
        // non-fatal
    }
}
