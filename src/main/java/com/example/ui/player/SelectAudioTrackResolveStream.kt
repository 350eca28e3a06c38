package com.example.ui.player

import com.example.data.api.ResolvedPlaybackStream
import com.example.data.api.RustBoxApiClient

/**
 * Suspending call that resolves the stream for [dubTitleId] via RustBoxApiClient,
 * falling back to "480P" when no quality is selected.
 */
internal suspend fun RustBoxPlayerManager.selectAudioTrackResolveStream(
    dubTitleId: String,
    targetSe: Int,
    targetEp: Int,
    isTv: Boolean,
): ResolvedPlaybackStream {
    val rawQ = selectedQuality.value
    // A blank selection, including whitespace only, requests "480P".
    val resolutionString = if (rawQ.isBlank()) "480P" else rawQ
    // The request has a fixed 8.5 second timeout.
    return RustBoxApiClient.resolveStream(
        dubTitleId,
        "",
        targetSe,
        targetEp,
        resolutionString,
        isTv,
        false,
        timeoutMs = 8500L
    )
}
