package com.example.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.AudioSelectionRepository
import com.example.data.DeviceUserManager
import com.example.data.RustBoxRepository
import com.example.model.CastMember
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.Season

/**
 * Watchlist, cast, subtitle and download actions for the current item. Each click only opens a
 * sheet or menu, except the watchlist toggle.
 */
@Composable
private fun LazyItemScope.portraitMetadataItem(
    isPortrait: Boolean,
    context: Context,
    currentMediaItem: MutableState<MediaItem>,
    castSheetShown: MutableState<Boolean>,
    subtitleSheetShown: MutableState<Boolean>,
    downloadMenuShown: MutableState<Boolean>
) {
    PortraitMetadataAndActions(
        item = currentMediaItem.value,
        isPortrait = isPortrait,
        onCastClick = { castSheetShown.value = true },
        onWatchlistClick = {
            val added = DeviceUserManager.toggleWatchlist(
                context,
                currentMediaItem.value.id,
                currentMediaItem.value.title,
                currentMediaItem.value.posterUrl,
                currentMediaItem.value.rating,
                currentMediaItem.value.releaseYear
            )
            RustBoxRepository.toggleWatchlist(currentMediaItem.value.id)
            Toast.makeText(
                context,
                if (added) "Added to My List" else "Removed from My List",
                Toast.LENGTH_SHORT
            ).show()
        },
        onSubtitlesClick = { subtitleSheetShown.value = true },
        onDownloadClick = { downloadMenuShown.value = true },
        onDownloadsClick = { Toast.makeText(context, "Opening Downloads", Toast.LENGTH_SHORT).show() }
    )
}

/**
 * Season and episode controls. The title gains the subtitle language only when subtitles are on
 * and a track is chosen.
 */
@Composable
private fun LazyItemScope.portraitResourcesItem(
    isPortrait: Boolean,
    seasonCount: Int,
    currentSeasons: List<Season>,
    currentEpisode: MutableState<Episode>,
    context: Context,
    subtitlesEnabled: State<Boolean>,
    selectedSubtitle: State<SubtitleOption?>,
    currentTitleText: State<String>,
    selectedSeasonIndex: MutableIntState,
    seasonPickerShown: MutableState<Boolean>,
    episodePickerShown: MutableState<Boolean>,
    episodeListShown: MutableState<Boolean>
) {
    // Append the active subtitle language to the title when subtitles are on.
    val titleWithSubtitle = if (subtitlesEnabled.value && selectedSubtitle.value != null) {
        // The non-null assertion relies on the check just above reading the same state. Example:
        // "Pilot" with English subtitles shows "Pilot • English".
        currentTitleText.value + " \u2022 " + selectedSubtitle.value!!.language
    } else {
        currentTitleText.value
    }
    val seasonIndex = selectedSeasonIndex.intValue
    val currentEpisodeNumber = currentEpisode.value.episodeNumber
    PortraitResourcesSection(
        isPortrait,
        titleWithSubtitle,
        seasonIndex,
        seasonCount,
        currentSeasons,
        currentEpisodeNumber,
        onSeasonPickerClick = { seasonPickerShown.value = true },
        onEpisodePickerClick = {
            if (seasonCount > 1) {
                // With one season or none, tapping the episode picker does nothing.
                episodePickerShown.value = true
            }
        },
        onEpisodeSelected = { ep ->
            currentEpisode.value = ep
            RustBoxPlayerManager.seekTo(0f)
            Toast.makeText(context, "Playing Episode ${ep.episodeNumber}", Toast.LENGTH_SHORT).show()
        },
        onEpisodeListClick = { episodeListShown.value = true }
    )
}

@Composable
private fun LazyItemScope.portraitForYouItem(
    onItemClick: (MediaItem) -> Unit,
    forYouItems: MutableState<List<MediaItem>>,
    isForYouLoading: MutableState<Boolean>,
    hasMoreForYou: MutableState<Boolean>
) {
    PortraitForYouGrid(
        items = forYouItems.value,
        onItemClick = { nextMedia -> onItemClick(nextMedia) },
        isLoading = isForYouLoading.value,
        hasMore = hasMoreForYou.value
    )
}

private fun audioLanguageSelected(audioLanguages: State<List<AudioLanguageOption>>, lang: String) {
    // A blank key disables the canonical comparison, so two labels that both lack a key never
    // match each other. The first matching option wins, and no match leaves the current track
    // unchanged.
    val langKey = AudioSelectionRepository.canonicalLangKey(lang)
    // Match by label, by id, or by canonical language key when one exists.
    val match = audioLanguages.value.firstOrNull {
        it.label == lang || it.id == lang ||
            (langKey.isNotBlank() && AudioSelectionRepository.canonicalLangKey(it.label) == langKey)
    }
    if (match != null) RustBoxPlayerManager.selectAudioTrack(match)
}

private fun dismissSeasonPicker(seasonPickerShown: MutableState<Boolean>) {
    seasonPickerShown.value = false
}

private fun onSubtitlesToggled(enabled: Boolean) {
    RustBoxPlayerManager.toggleSubtitles(enabled)
}

private fun onSubtitleTrackSelected(track: SubtitleOption) {
    RustBoxPlayerManager.selectSubtitleTrack(track)
}

private fun openQualitySheet(qualitySheetShown: MutableState<Boolean>) {
    qualitySheetShown.value = true
}

private fun openSpeedSheet(speedSheetShown: MutableState<Boolean>) {
    speedSheetShown.value = true
}

private fun dismissSubtitleMenu(subtitleMenuShown: MutableState<Boolean>) {
    subtitleMenuShown.value = false
}

private fun onSeasonSelected(
    context: Context,
    selectedSeasonIndex: MutableIntState,
    currentMediaItem: MutableState<MediaItem>,
    currentEpisode: MutableState<Episode>,
    index: Int
) {
    selectedSeasonIndex.intValue = index
    // An index with no season or no episodes keeps the current episode, but the index is still
    // stored and playback still restarts.
    val firstEp = currentMediaItem.value.seasons?.getOrNull(index)?.episodes?.firstOrNull()
    if (firstEp != null) {
        currentEpisode.value = firstEp
    }
    RustBoxPlayerManager.seekTo(0f)
    // The index is zero-based and shown one-based with two digits: index 0 shows "Season 01",
    // index 11 shows "Season 12".
    Toast.makeText(context, "Selected Season ${"%02d".format(index + 1)}", Toast.LENGTH_SHORT).show()
}

private fun dismissEpisodePicker(episodePickerShown: MutableState<Boolean>) {
    episodePickerShown.value = false
}

private fun onEpisodeSelected(
    context: Context,
    currentEpisode: MutableState<Episode>,
    episodeListShown: MutableState<Boolean>,
    ep: Episode
) {
    // The episode list closes only after the new episode is set and playback is rewound.
    currentEpisode.value = ep
    RustBoxPlayerManager.seekTo(0f)
    episodeListShown.value = false
    Toast.makeText(context, "Playing Episode ${ep.episodeNumber}", Toast.LENGTH_SHORT).show()
}

private fun dismissEpisodeList(episodeListShown: MutableState<Boolean>) {
    episodeListShown.value = false
}

private fun onQualitySelected(q: String) {
    RustBoxPlayerManager.selectQuality(q)
}

private fun dismissQualityMenu(qualityMenuShown: MutableState<Boolean>) {
    qualityMenuShown.value = false
}

private fun onQualityMenuItemSelected(onDismiss: () -> Unit, qualityMenuShown: MutableState<Boolean>, q: String) {
    qualityMenuShown.value = false
    onDismiss()
}

private fun hideQualityMenuThen(onDismiss: () -> Unit, qualityMenuShown: MutableState<Boolean>) {
    qualityMenuShown.value = false
    onDismiss()
}

private fun onPlaybackSpeedChanged(
    player: ExoPlayer,
    playbackSpeed: MutableFloatState,
    speedLabel: MutableState<String>,
    speed: Float
) {
    // The stored speed and the player's speed are set together so the selected value and playback
    // agree.
    playbackSpeed.floatValue = speed
    player.setPlaybackSpeed(speed)
    // The speed is shown as Kotlin's Float text, so 1.5f reads "Speed: 1.5x" and 1f reads "Speed:
    // 1.0x".
    speedLabel.value = "Speed: " + speed + "x"
}

private fun dismissSpeedMenu(speedMenuShown: MutableState<Boolean>) {
    speedMenuShown.value = false
}

private fun onCastMemberClick(
    onCastMember: (String, String?) -> Unit,
    castSheetShown: MutableState<Boolean>,
    castMember: CastMember
) {
    // The sheet is hidden before the callback runs. The avatar URL may be null.
    castSheetShown.value = false
    onCastMember(castMember.name, castMember.avatarUrl)
}

private fun dismissCastSheet(castSheetShown: MutableState<Boolean>) {
    castSheetShown.value = false
}

private fun onDownloadStarted(context: Context, count: Int, size: String) {
    Toast.makeText(context, "Started downloading $count items ($size)", Toast.LENGTH_SHORT).show()
}

private fun dismissDownloadMenu(downloadMenuShown: MutableState<Boolean>) {
    downloadMenuShown.value = false
}
