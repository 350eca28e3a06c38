/*
 * Draws the player's modal bottom sheets. PlayerBottomSheet is the shared frame: a dimmed scrim,
 * back handling, a drag handle slot, a title row with a close button, and a column for the
 * content. The quality, speed, audio, subtitle, subtitle style, season, episode, cast, download
 * and settings sheets fill that frame and report every choice through callbacks.
 * SubtitleStyleSheet and DownloadSheet keep remembered draft state: slider values, the selection
 * map and the chosen quality. Their starting values are read only on first composition. Most list
 * rows come from item factories built once per composition and then invoked for each index inside
 * a LazyColumn.
 */
package com.example.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.CastMember
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.Season
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.DarkSurface1
import com.example.ui.theme.DarkSurface2
import com.example.ui.theme.DarkTextPrimary
import com.example.ui.theme.DarkTextSecondary
import com.example.ui.theme.DarkTextTertiary
import com.example.ui.theme.darkSurfaceSelected
import com.example.ui.theme.manrope

// Colours of the player's bottom sheets.
internal val SheetBg = DarkSurface1
internal val SheetCardBg = DarkSurface2
internal val SheetSelectedBg = darkSurfaceSelected
internal val SheetAccent = BrandPrimary
internal val SheetTextPrimary = DarkTextPrimary
internal val SheetTextMuted = DarkTextSecondary
internal val SheetTextSubtle = DarkTextTertiary

/**
 * Short alias. Its members serve as the drag handles, close icon, subtitle list end spacer and
 * save label passed to the sheets below.
 */
private val sheets = PlayerBottomSheetsSingletons

@Composable
internal fun SheetDragHandle() {
    // A 36 by 4 dp pill in the subtle text colour, with 10 dp of space above and below.
    Box(
        Modifier
            .padding(vertical = 10.dp)
            .size(width = 36.dp, height = 4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(SheetTextSubtle)
    )
}

/** A sheet over the bottom of the screen; back or a tap on the dimmed rest closes it. */
@Composable
internal fun PlayerBottomSheet(
    title: String,
    onDismiss: () -> Unit,
    dragHandle: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Lets the system back gesture close the sheet through the same onDismiss as the scrim and the
    // close button, so all three exits behave alike.
    BackHandler(onBack = onDismiss)
    // The full-screen scrim (black at about 60% alpha) catches taps outside the sheet and
    // dismisses. Indication is null, so the tap leaves no ripple on the dimmed video.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
    ) {
        // The sheet is pinned to the bottom and capped at 600 dp. Its empty, ripple-less clickable
        // takes taps on the sheet's background, so they are not handled as scrim taps that would
        // close it.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = 600.dp)
                .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp))
                .background(SheetBg)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
        ) {
            // The handle is supplied by each caller, so different sheets can pass different handle
            // content while keeping it centred.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { dragHandle() }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // A weight of 1 makes the title take the free width, which pushes the close button
                // to the right edge.
                Text(title, color = SheetTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss, content = sheets.sheetCloseIcon)
            }
            Spacer(Modifier.height(8.dp))
            // Runs in the Column's ColumnScope, so sheets can use weight() on their lists.
            content()
        }
    }
}

@Composable
internal fun QualitySheet(
    qualities: List<String>,
    selectedQuality: String,
    isFreeTier: Boolean,
    isPro: Boolean,
    onDismiss: () -> Unit,
    onNavigateToInvite: () -> Unit,
    onUpgradeClick: (String) -> Unit,
    onQualitySelected: (String) -> Unit
) {
    PlayerBottomSheet("Quality", onDismiss, sheets.qualityDragHandle) {
        // The row factory is created once per composition and invoked for each index with the
        // LazyItemScope. It gets both onDismiss and the upgrade and invite callbacks, so whether a
        // tap closes the sheet is decided inside it.
        val row = QualitySelectionItem(qualities, selectedQuality, isFreeTier, isPro, onDismiss, onNavigateToInvite, onUpgradeClick, onQualitySelected)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(qualities.size) { index -> row.invoke(this, index) }
        }
    }
}

@Composable
internal fun SpeedSheet(speeds: List<Float>, currentSpeed: Float, onSpeedSelected: (Float) -> Unit, onDismiss: () -> Unit) {
    PlayerBottomSheet("Playback speed", onDismiss, sheets.speedDragHandle) {
        // Like the quality sheet, speed rows come from a factory that gets onDismiss and is
        // invoked for each index.
        val row = PlaybackSpeedItemContent(speeds, currentSpeed, onSpeedSelected, onDismiss)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(speeds.size) { index -> row.invoke(this, index) }
        }
    }
}

@Composable
internal fun AudioSheet(
    options: List<AudioLanguageOption>,
    selectedLanguage: String,
    onLanguageSelected: (AudioLanguageOption) -> Unit,
    onDismiss: () -> Unit
) {
    PlayerBottomSheet("Audio language", onDismiss, sheets.audioDragHandle) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The composable is called directly for each index. It receives the whole list and the
            // index rather than one option.
            items(options.size) { index -> LanguageOptionItem(options, index, selectedLanguage, onLanguageSelected, onDismiss) }
        }
    }
}

@Composable
internal fun SubtitleSheet(
    options: List<SubtitleOption>,
    isSubtitleEnabled: Boolean,
    selectedTrack: SubtitleOption?,
    onSubtitlesToggled: (Boolean) -> Unit,
    onSubtitleTrackSelected: (SubtitleOption) -> Unit,
    onStyleClick: () -> Unit,
    onDismiss: () -> Unit
) {
    PlayerBottomSheet("Subtitles", onDismiss, sheets.subtitlesDragHandle) {
        // Tapping anywhere on the row flips the current value. The Switch itself passes the new
        // value it computes, so both paths send the same value to onSubtitlesToggled.
        Row(Modifier.fillMaxWidth().clickable { onSubtitlesToggled(!isSubtitleEnabled) }.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Show subtitles", color = SheetTextPrimary, fontSize = 14.sp, fontFamily = manrope, modifier = Modifier.weight(1f))
            Switch(
                checked = isSubtitleEnabled,
                onCheckedChange = onSubtitlesToggled,
                colors = SwitchDefaults.colors(checkedTrackColor = SheetAccent)
            )
        }
        // With an empty list a message replaces the list, but the style link below is still shown.
        if (options.isEmpty()) {
            Text("No subtitles available", color = SheetTextMuted, fontSize = 13.sp, fontFamily = manrope)
        } else {
            val row = SubtitleItemContent(options, isSubtitleEnabled, selectedTrack, onSubtitleTrackSelected, onDismiss)
            // weight(1f, fill = false) lets a long list take only the space that is left and
            // scroll, so the "Subtitle style" link below stays on screen. A short list keeps its
            // natural height.
            LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(options.size) { index -> row.invoke(this, index) }
                // A trailing item after the options leaves room at the end of the list.
                item(content = sheets.subtitleListEndSpacer)
            }
        }
        Text(
            "Subtitle style",
            color = SheetAccent,
            fontSize = 13.sp,
            fontFamily = manrope,
            modifier = Modifier.padding(top = 8.dp).clickable(onClick = onStyleClick).padding(vertical = 6.dp)
        )
    }
}

@Composable
internal fun SubtitleStyleSheet(
    sizeSp: Float,
    backgroundAlpha: Float,
    onSave: (Float, Float) -> Unit,
    onDismiss: () -> Unit
) {
    // These are draft values seeded from the parameters only on first composition. Later changes
    // to sizeSp or backgroundAlpha while the sheet stays open are not picked up. Dismissing
    // without Save throws the drafts away.
    val size = remember { mutableStateOf(sizeSp) }
    val alpha = remember { mutableStateOf(backgroundAlpha) }
    PlayerBottomSheet("Subtitle style", onDismiss, sheets.subtitleStyleDragHandle) {
        // toInt truncates, so a slider at 18.7 reads "18sp".
        Text("Text size · ${size.value.toInt()}sp", color = SheetTextMuted, fontSize = 12.sp, fontFamily = manrope)
        // The size slider runs from 12 to 32 sp.
        Slider(value = size.value, onValueChange = { size.value = it }, valueRange = 12f..32f, colors = SliderDefaults.colors(thumbColor = SheetAccent, activeTrackColor = SheetAccent))
        // The alpha slider uses the default 0..1 range, shown as a percentage: 0.35 becomes "35%".
        Text("Background · ${(alpha.value * 100).toInt()}%", color = SheetTextMuted, fontSize = 12.sp, fontFamily = manrope)
        Slider(value = alpha.value, onValueChange = { alpha.value = it }, colors = SliderDefaults.colors(thumbColor = SheetAccent, activeTrackColor = SheetAccent))
        // Saves both drafts in one call, then closes.
        Button(
            onClick = { onSave(size.value, alpha.value); onDismiss() },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = SheetAccent),
            content = sheets.saveStyleLabel
        )
    }
}

@Composable
internal fun SeasonPickerSheet(seasons: List<Season>, selectedIndex: Int, onSeasonSelected: (Int) -> Unit, onDismiss: () -> Unit) {
    PlayerBottomSheet("Seasons", onDismiss, sheets.seasonsDragHandle) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(seasons.size) { index ->
                val selected = index == selectedIndex
                // Each row shows the season's episode count as its detail, for example "10
                // episodes". The row whose index matches selectedIndex is drawn as selected.
                SheetRow(seasons[index].title, "${seasons[index].episodes.size} episodes", selected) {
                    // Reports the index, then closes the sheet.
                    onSeasonSelected(index)
                    onDismiss()
                }
            }
        }
    }
}

@Composable
internal fun EpisodeListSheet(
    seasonIndex: Int,
    episodes: List<Episode>,
    currentEpisodeNumber: Int,
    onEpisodeSelected: (Episode) -> Unit,
    onDismiss: () -> Unit
) {
    // seasonIndex is zero-based, so index 0 gives the title "Season 01 · Episodes".
    PlayerBottomSheet("Season ${"%02d".format(seasonIndex + 1)} · Episodes", onDismiss, sheets.episodesDragHandle) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(episodes.size) { index ->
                val ep = episodes[index]
                // "%02d" pads the number, so episode 3 "Pilot" reads "E03 · Pilot". The current
                // episode is matched by episodeNumber, not by list position.
                SheetRow("E${"%02d".format(ep.episodeNumber)} · ${ep.title}", formatRuntimeHuman(ep.duration), ep.episodeNumber == currentEpisodeNumber) {
                    // Unlike the season picker, choosing an episode does not call onDismiss.
                    // Closing is left to the caller.
                    onEpisodeSelected(ep)
                }
            }
        }
    }
}

@Composable
internal fun CastSheet(cast: List<CastMember>, onCastMemberClick: (CastMember) -> Unit, onDismiss: () -> Unit) {
    PlayerBottomSheet("Cast", onDismiss, sheets.castDragHandle) {
        // The message is shown above the LazyColumn, which then has no items.
        if (cast.isEmpty()) {
            Text("No cast information", color = SheetTextMuted, fontSize = 13.sp, fontFamily = manrope)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(cast.size) { index ->
                val member = cast[index]
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(SheetCardBg)
                        .clickable { onCastMemberClick(member) }
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The avatar is loaded asynchronously by Coil and clipped to a 40 dp circle.
                    AsyncImage(member.avatarUrl, contentDescription = member.name, modifier = Modifier.size(40.dp).clip(CircleShape))
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(member.name, color = SheetTextPrimary, fontSize = 14.sp, fontFamily = manrope)
                        Text(member.character, color = SheetTextMuted, fontSize = 12.sp, fontFamily = manrope)
                    }
                }
            }
        }
    }
}

/** Episodes to download, chosen by number, at one quality; a film downloads as a whole. */
@Composable
internal fun DownloadSheet(
    media: MediaItem,
    seasonIndex: Int,
    episodes: List<Episode>,
    isPro: State<Boolean>,
    onDownload: (List<Episode>, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Checked episodes, keyed by episodeNumber. Episodes that share a number share one entry.
    val selected = remember { mutableStateMapOf<Int, Boolean>() }
    // The default quality depends on isPro only at first composition. Later changes to isPro do
    // not reset the choice.
    val quality: MutableState<String> = remember { mutableStateOf(if (isPro.value) "720P" else "480P") }
    PlayerBottomSheet("Download", onDismiss, sheets.downloadDragHandle) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A horizontal chip row for choosing one resolution. The chosen chip is found by
            // comparing labels with quality.
            items(PlayerConstants.resolutionOptions.size) { index ->
                val option = PlayerConstants.resolutionOptions[index]
                val chosen = quality.value == option.resolutionLabel
                Text(
                    option.resolutionLabel,
                    color = if (chosen) SheetAccent else SheetTextPrimary,
                    fontSize = 13.sp,
                    fontFamily = manrope,
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (chosen) SheetSelectedBg else SheetCardBg)
                        .clickable { quality.value = option.resolutionLabel }
                        .padding(horizontal = 14.dp, vertical = 6.dp)
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // A film, with no episodes, gets no list. It is downloaded whole through the button below.
        if (episodes.isNotEmpty()) {
            val row = DownloadEpisodeItem(episodes, selected, seasonIndex, quality, isPro, media)
            // Same sizing as the subtitle list: the list scrolls in the space left while the
            // quality row and the button stay visible.
            LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This factory is invoked with the index only, not with the LazyItemScope. It
                // edits selected, so the filter below recomputes on the next recomposition.
                items(episodes.size) { index -> row.invoke(index) }
            }
        }
        // Keeps the order of episodes, not the order of ticking. For example, ticking 5 and then 2
        // yields episodes 2 and 5.
        val chosenEpisodes = episodes.filter { selected[it.episodeNumber] == true }
        // For a film, onDownload gets an empty list together with the quality label.
        Button(
            onClick = {
                onDownload(chosenEpisodes, quality.value)
                onDismiss()
            },
            enabled = episodes.isEmpty() || chosenEpisodes.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SheetAccent)
        ) {
            Text(
                if (episodes.isEmpty()) "Download ${media.title}" else "Download ${chosenEpisodes.size} episodes",
                color = Color(0xFF04080E),
                fontWeight = FontWeight.SemiBold,
                fontFamily = manrope
            )
        }
    }
}

@Composable
internal fun PlayerSettingsSheet(
    fitMode: String,
    autoPlayNext: Boolean,
    onFitModeClick: () -> Unit,
    onAutoPlayNextChange: (Boolean) -> Unit,
    onSpeedClick: () -> Unit,
    onQualityClick: () -> Unit,
    onAudioClick: () -> Unit,
    onDismiss: () -> Unit
) {
    PlayerBottomSheet("Settings", onDismiss, sheets.settingsDragHandle) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty detail is left out by SheetRow, so these rows show only a title.
            SheetRow("Quality", "", false, onQualityClick)
            SheetRow("Playback speed", "", false, onSpeedClick)
            SheetRow("Audio language", "", false, onAudioClick)
            // The fit mode is the only row that shows its current value as detail.
            SheetRow("Fit mode", fitMode, false, onFitModeClick)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Autoplay next episode", color = SheetTextPrimary, fontSize = 14.sp, fontFamily = manrope, modifier = Modifier.weight(1f))
                // Autoplay is changed in place through a Switch rather than opening another sheet.
                Switch(checked = autoPlayNext, onCheckedChange = onAutoPlayNextChange, colors = SwitchDefaults.colors(checkedTrackColor = SheetAccent))
            }
        }
    }
}

@Composable
private fun SheetRow(title: String, detail: String, selected: Boolean, onClick: () -> Unit) {
    // Fixed 46 dp height. The title is kept to one line, so a long episode title cannot grow the
    // row.
    Row(
        Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) SheetSelectedBg else SheetCardBg)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The selected state changes both the background and the text colour and weight, so the
        // current choice stands out.
        Text(
            title,
            color = if (selected) SheetAccent else SheetTextPrimary,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = manrope,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )
        // isNotBlank also hides detail strings made only of spaces.
        if (detail.isNotBlank()) Text(detail, color = SheetTextMuted, fontSize = 12.sp, fontFamily = manrope)
    }
}
