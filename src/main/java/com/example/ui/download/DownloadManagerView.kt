/*
 * Shows downloads in two forms, both in this file. The list-based overload groups DownloadItem
 * values with groupDownloads, renders them in a LazyColumn, and deletes through
 * RustBoxDownloadManager after a confirmation. The view-model overload collects DownloadEntity and
 * SeriesDownloadEntity flows from DownloadViewModel. It renders a notice card, one
 * SeriesDownloadAccordionCard per series row, and one MovieDownloadCard per download that matches
 * no series row. Cards never delete anything themselves: their delete buttons only set a target
 * held by the screen. The screen's dialogs call removeDownload or removeSeriesDownload on confirm
 * and then clear that target. Play, pause and resume go straight from the cards to the view model,
 * and failures show a short toast.
 */
package com.example.ui.download

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage

import com.example.data.RustBoxDownloadManager
import com.example.data.local.DownloadEntity
import com.example.data.local.SeriesDownloadEntity
import com.example.model.DownloadItem
import com.example.ui.player.PlayerIcons
import com.example.ui.theme.SpaceGrotesk
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.darkError
import com.example.ui.theme.darkTextPrimary
import com.example.ui.theme.darkTextSecondary
import com.example.ui.theme.darkWarning
import com.example.ui.theme.pureBlack
import com.example.ui.theme.red600
import com.example.ui.theme.spaceBlack

/**
 * The Downloads tab: every download grouped into series and single titles, active ones first. A
 * delete asks first; confirming it cancels the download and removes its file.
 */
@Composable
fun DownloadManagerView(
    items: List<DownloadItem>,
    onPlayOfflineClick: (DownloadItem) -> Unit,
    onBrowseClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Grouping is cached with items as the key, so it only reruns when a list that is not equal to
    // the previous one arrives. Both the row keys and the row content below index into this one
    // cached list, so they always see the same order.
    val grouped = remember(items) { groupDownloads(items) }
    // Holds the single download whose delete dialog is open, where null means no dialog. It is
    // kept as a MutableState and read through .value, not as a delegate, so DownloadItemsContent
    // receives the state object itself rather than a copy of its current value.
    val itemPendingDelete = remember { mutableStateOf<DownloadItem?>(null) }
    // Same pattern for a whole series: a non-null group opens the series delete dialog at the end
    // of this function.
    val seriesPendingDelete = remember { mutableStateOf<GroupedSeriesDownload?>(null) }

    // Built on every composition, before the empty check, and later invoked as itemContent(this,
    // index) for each row. It therefore gets the lazy item scope plus an index into grouped, and
    // that index is only meaningful against the same grouped list passed in here.
    val itemContent = DownloadItemsContent(grouped, onPlayOfflineClick, itemPendingDelete, seriesPendingDelete)

    // An empty grouped list replaces the whole list with the shared empty state. The caller's
    // modifier is passed on, so the caller's layout still applies.
    if (grouped.isEmpty()) {
        DownloadsEmptyState(
            title = "No downloads yet",
            message = "Download movies and episodes from their detail page to watch them offline.",
            onBrowseClick = onBrowseClick,
            modifier = modifier
        )
    } else {
        // Padding sits on the content rather than the LazyColumn, so the first and last rows keep
        // their margin while the list scrolls.
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Rows are added by count and index so that each key can be chosen by type. Keys must
            // be unique within a LazyColumn, and the series_ prefix keeps a series key apart from
            // any movie id. Stable keys also let remembered row state follow its entry when
            // downloads are added or removed above it.
            items(
                count = grouped.size,
                key = { index ->
                    when (val item = grouped[index]) {
                        is GroupedDownloadItem.Movie -> item.item.id
                        is GroupedDownloadItem.Series -> "series_${item.group.seriesId}"
                    }
                },
                itemContent = { index -> itemContent(this, index) }
            )
        }
    }

    // The dialogs come after the list, outside the LazyColumn, so they stay shown while rows
    // change. Episode info is appended in brackets only when it is non-null: a title Pilot with
    // episodeInfo S1 E2 reads "Pilot" (S1 E2) will be removed from this device. A movie with null
    // info shows only the quoted title. Confirming cancels and deletes by id, and dismissing
    // clears the pending item.
    itemPendingDelete.value?.let { item ->
        ConfirmDeleteDialog(
            title = "Delete Download?",
            text = "\"${item.title}\"${item.episodeInfo?.let { " ($it)" } ?: ""} will be removed from this device.",
            onConfirm = { RustBoxDownloadManager.cancelAndDeleteDownload(item.id) },
            onDismiss = { itemPendingDelete.value = null }
        )
    }
    // Confirming cancels and deletes each episode of the group by its own id, so a group of five
    // episodes makes five calls. The count in the message is read from the same episodes list, so
    // the number shown equals the number of calls made.
    seriesPendingDelete.value?.let { group ->
        ConfirmDeleteDialog(
            title = "Delete Series Downloads?",
            text = "All ${group.episodes.size} downloaded episodes of \"${group.seriesTitle}\" will be removed from this device.",
            onConfirm = { group.episodes.forEach { RustBoxDownloadManager.cancelAndDeleteDownload(it.id) } },
            onDismiss = { seriesPendingDelete.value = null }
        )
    }
}

/**
 * Download manager screen. It lists stored series rows first, then every DownloadEntity row that
 * belongs to no listed series as its own card, and owns the two delete confirmation dialogs, which sit outside the LazyColumn so they
 * survive list changes.
 */
@Composable
fun DownloadManagerView(
    onPlayOnline: (VideoUi) -> Unit,
    viewModel: DownloadViewModel = hiltViewModel()
) {
    // Both flows start as empty lists until their first emission. During the first frames isEmpty
    // is therefore true, and the empty state shows before the stored rows arrive.
    val allDownloads by viewModel.allDownloadEntities.collectAsState(initial = emptyList())
    // Series rows carry only parent information. Their episodes are found later by matching
    // parentMovieCode against allDownloads.
    val allSeriesDownloads by viewModel.allSeriesDownloadEntities.collectAsState(initial = emptyList())

    // Dialog states
    var removeDownloadTarget by remember { mutableStateOf<DownloadEntity?>(null) }
    // Like removeDownloadTarget above, this uses a by delegate, so the dialogs take a local copy
    // with !!. Kotlin does not smart-cast delegated properties after a null check.
    var removeSeriesTarget by remember { mutableStateOf<SeriesDownloadEntity?>(null) }

    // The empty state needs both lists to be empty. A series row with no matching downloads still
    // gets a card, which shows 0 / 0 episodes and an empty bar.
    val isEmpty = allDownloads.isEmpty() && allSeriesDownloads.isEmpty()

    // Inside the list, order is fixed: the notice card, then every series row, then every download
    // whose parentMovieCode matches no series row. For downloads with codes A, A, B and one series
    // row A, both A downloads appear only inside A's card and B gets its own card. With no series
    // rows at all, every download, episodes included, becomes its own card.
    Box(modifier = Modifier.fillMaxSize().background(pureBlack)) {
        if (isEmpty) {
            // Premium Empty State Illustration and text
            Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(120.dp)
                        .background(Color.White.copy(alpha = 0.03f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is decorative, so its contentDescription is null and screen readers
                    // skip it.
                    Icon(
                        imageVector = Icons.Outlined.DeleteOutline,
                        contentDescription = null,
                        tint = darkTextSecondary,
                        modifier = Modifier.size(56.dp)
                    )
                }
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "Your download list is empty",
                    fontFamily = SpaceGrotesk,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = Color.White
                )
                Spacer(Modifier.height(8.dp))
                // Centered text keeps the multi-line explanation aligned under the centered icon
                // and title.
                Text(
                    text = "Download videos or full series from the Home feed or Categories to watch them when online.",
                    textAlign = TextAlign.Center,
                    fontSize = 14.sp,
                    color = darkTextSecondary
                )
            }
        } else {
            // Content List
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {

                // 1. Background Download Permission Explanation Card for Initialized items
                item {
                    // Emitted as the first item whenever the list is non-empty, ahead of every
                    // series and movie row. Its translucent colour sits over the pureBlack
                    // background.
                    Card(
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF1A1A1A).copy(alpha = 0.85f)
                        ),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.05f)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // SpaceBetween, together with the weighted inner row, gives the icon and
                        // text all the width left after the Enable label. Long text therefore
                        // wraps instead of pushing the label off the card.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Row(
                                modifier = Modifier.weight(1f),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Icon(
                                    imageVector = PlayerIcons.AlertCircle,
                                    contentDescription = null,
                                    tint = Color(0xFFFFB443),
                                    modifier = Modifier.size(16.dp)
                                )
                                Text(
                                    text = "Allow Downloading in Background",
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            // Enable is a plain Text in the brand colour.
                            Text(
                                text = "Enable",
                                color = brandPrimary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // 2. Downloaded Series Accordion/Cards
                items(allSeriesDownloads) { series ->
                    SeriesDownloadAccordionCard(
                        seriesDownload = series,
                        allDownloads = allDownloads,
                        viewModel = viewModel,
                        onPlayOnline = {
                            viewModel.getPlayableVideo(series) { ep ->
                                if (ep != null) {
                                    // getPlayableVideo answers through a callback. When that
                                    // callback gets null, nothing happens here and no message is
                                    // shown.
                                    onPlayOnline(ep)
                                }
                            }
                        },
                        onRemoveSeriesClick = { removeSeriesTarget = series },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // 3. Movie Downloads Card Layout
                items(allDownloads.filter { d -> allSeriesDownloads.none { it.parentMovieCode == d.parentMovieCode } }) { download ->
                    MovieDownloadCard(
                        download = download,
                        viewModel = viewModel,
                        onPlayOnline = { video -> onPlayOnline(video) },
                        onRemoveClick = { removeDownloadTarget = download },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }

    // ── DIALOGS ──────────────────────────────────────────────────────────────

    // 1. Single Download Delete Confirmation Dialog
    if (removeDownloadTarget != null) {
        // A local copy of the delegated state, so the buttons below act on exactly the entity
        // named in this dialog's text.
        val target = removeDownloadTarget!!
        // Tapping outside or pressing back clears the target without deleting. Only the Delete
        // button calls removeDownload, and it clears the target right after, which closes the
        // dialog.
        AlertDialog(
            onDismissRequest = { removeDownloadTarget = null },
            title = {
                Text(
                    text = "Remove Download?",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = SpaceGrotesk,
                    color = darkTextPrimary
                )
            },
            text = {
                Text(
                    text = "Are you sure you want to remove \"${target.movieTitle}\" from your downloads? The offline video file and cached poster/logos will be permanently deleted from storage to reclaim disk space.",
                    fontSize = 13.sp,
                    color = darkTextSecondary,
                    lineHeight = 20.sp
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.removeDownload(target)
                    removeDownloadTarget = null
                }) {
                    // Error colour marks the destructive choice; Cancel uses the secondary text
                    // colour.
                    Text("Delete", fontWeight = FontWeight.Bold, color = darkError)
                }
            },
            dismissButton = {
                TextButton(onClick = { removeDownloadTarget = null }) {
                    Text("Cancel", color = darkTextSecondary)
                }
            },
            containerColor = spaceBlack,
            shape = RoundedCornerShape(20.dp)
        )
    }

    // 2. Delete Entire Downloaded Series Confirmation Dialog
    if (removeSeriesTarget != null) {
        // Removal is requested by parentMovieCode, the same key the list uses to attach episodes
        // to this series, rather than by the entity object.
        val target = removeSeriesTarget!!
        // Same shape as the single-download dialog. Dismissing or Cancel only clears
        // removeSeriesTarget, and confirm clears it after the removal call.
        AlertDialog(
            onDismissRequest = { removeSeriesTarget = null },
            title = {
                Text(
                    text = "Remove Series Downloads?",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = SpaceGrotesk,
                    color = darkTextPrimary
                )
            },
            text = {
                Text(
                    text = "Are you sure you want to remove all downloaded episodes and series entries for \"${target.parentMovieTitle}\"? This will delete all offline files on this device.",
                    fontSize = 13.sp,
                    color = darkTextSecondary,
                    lineHeight = 20.sp
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.removeSeriesDownload(target.parentMovieCode)
                    removeSeriesTarget = null
                }) {
                    Text("Delete All", fontWeight = FontWeight.Bold, color = darkError)
                }
            },
            dismissButton = {
                TextButton(onClick = { removeSeriesTarget = null }) {
                    Text("Cancel", color = darkTextSecondary)
                }
            },
            containerColor = spaceBlack,
            shape = RoundedCornerShape(20.dp)
        )
    }
}

/**
 * Collapsible card for one series row. The header shows poster, title, a completed count, a bar,
 * and play and delete buttons. Tapping the header opens an episode list grouped by season, where
 * each episode has its own status line and action. The card receives the full download list and
 * picks out its own episodes on every recomposition. Delete only reports upward through
 * onRemoveSeriesClick, and the parent owns the confirmation.
 */
@Composable
fun SeriesDownloadAccordionCard(
    seriesDownload: SeriesDownloadEntity,
    allDownloads: List<DownloadEntity>,
    viewModel: DownloadViewModel,
    onPlayOnline: () -> Unit,
    onRemoveSeriesClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts collapsed. Because the parent's items call gives no key, this remembered state is
    // tied to the row's position, so a series inserted above can change which card appears open.
    var isExpanded by remember { mutableStateOf(false) }
    // Read here, during composition, because the Toast calls run inside onClick lambdas, which
    // cannot read composition locals themselves.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Filter completed and active episodes for this series
    val episodes = allDownloads.filter { it.parentMovieCode == seriesDownload.parentMovieCode }
        .sortedWith(compareBy<DownloadEntity> { it.seasonNumber }.thenBy { it.episodeNumber })

    // Calculate global completion percentage for the whole series grouping
    val completedEps = episodes.count { it.status == "COMPLETED" }
    // Episodes were sorted by seasonNumber, then episodeNumber, so S2 E1 follows S1 E10 whatever
    // order the rows arrived in.
    val totalEps = episodes.size
    // Progress counts finished episodes, not bytes: 3 of 4 COMPLETED gives 0.75, even if the
    // fourth is at 99 percent. With no episodes the guard returns 0f instead of computing 0f / 0f,
    // which would be NaN.
    val overallProgress = if (totalEps > 0) completedEps.toFloat() / totalEps.toFloat() else 0f

    Card(
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF0D0D0D)
        ),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.03f)),
        modifier = modifier
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {

            // ── Header Series Row ────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { isExpanded = !isExpanded }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Series Thumbnail or Poster
                Box(
                    modifier = Modifier
                        .size(width = 80.dp, height = 55.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF131313))
                ) {
                    // A stored local poster path wins, and an empty one falls back to the remote
                    // parent poster URL. Whichever is chosen goes through getEffectivePosterUrl
                    // before Coil loads it.
                    val posterSource = seriesDownload.localPosterPath.ifEmpty { seriesDownload.parentPosterUrl }
                    val posterUrl = viewModel.getEffectivePosterUrl(posterSource)
                    AsyncImage(
                        model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                            .data(posterUrl).build(),
                        contentDescription = "Series Poster",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                    // Accordion indicator overlay on poster
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The dark overlay shows the expand state on top of the poster. The whole
                        // header row, not only the poster, toggles it.
                        Icon(
                            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                            contentDescription = "Expand Accordion",
                            tint = Color.White,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }

                Spacer(Modifier.width(12.dp))

                // Series Labels and Stats
                Column(modifier = Modifier.weight(1f)) {
                    // One line with ellipsis, so a long title cannot push the play and delete
                    // buttons out of the row.
                    Text(
                        text = seriesDownload.parentMovieTitle,
                        color = darkTextPrimary,
                        fontFamily = SpaceGrotesk,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))

                    // Counts only this series' download rows: with four rows, three of them
                    // COMPLETED, it reads 3 / 4 Episodes Downloaded. The series row's own totals
                    // are not consulted.
                    Text(
                        text = "$completedEps / $totalEps Episodes Downloaded",
                        color = darkTextSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The bar below takes the completed fraction at 90 percent width; its clip
                    // rounds the ends of the 2 dp line.
                    Spacer(Modifier.height(4.dp))

                    // Slim series progress indicator
                    LinearProgressIndicator(
                        progress = overallProgress,
                        color = brandPrimary,
                        trackColor = Color.White.copy(alpha = 0.05f),
                        modifier = Modifier
                            .fillMaxWidth(0.9f)
                            .height(2.dp)
                            .clip(CircleShape)
                    )
                }

                // Play Series Online button
                IconButton(
                    onClick = onPlayOnline,
                    modifier = Modifier
                        .size(34.dp)
                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                ) {
                    // This button calls the onPlayOnline lambda from the parent, which asks
                    // getPlayableVideo for the series rather than playing a local file.
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = "Play Series Online",
                        tint = brandPrimary,
                        modifier = Modifier.size(18.dp)
                    )
                }

                Spacer(Modifier.width(4.dp))

                // Remove Series Downloads button
                IconButton(
                    onClick = onRemoveSeriesClick,
                    modifier = Modifier
                        .size(34.dp)
                        .background(red600.copy(alpha = 0.08f), CircleShape)
                ) {
                    // Deleting the series goes through onRemoveSeriesClick only, and the parent's
                    // dialog does the removal.
                    Icon(
                        imageVector = Icons.Outlined.DeleteOutline,
                        contentDescription = "Delete Series",
                        tint = darkTextSecondary,
                        modifier = Modifier.size(17.dp)
                    )
                }
            }

            // ── Expanded Episode/Season List Container ───────────────────────
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(animationSpec = tween(300)),
                exit = shrinkVertically(animationSpec = tween(300))
            ) {
                // Both enter and exit use 300 ms tweens, so the list slides open and closed at the
                // same speed.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF080808))
                        .padding(start = 12.dp, end = 12.dp, top = 2.dp, bottom = 12.dp)
                ) {
                    Divider(color = Color.White.copy(alpha = 0.02f), thickness = 1.dp)
                    Spacer(Modifier.height(8.dp))

                    // Iterate over Seasons grouped in this series's downloaded episodes
                    val seasonsInDownloads = episodes.map { it.seasonName }.distinct()
                    // Seasons are the distinct seasonName values in sorted episode order, so they
                    // appear in the order of their lowest seasonNumber. Two seasons sharing a name
                    // merge into one header, because episodes are split again by name.
                    seasonsInDownloads.forEach { season ->
                        // Season Accordion Header
                        var isSeasonExpanded by remember { mutableStateOf(true) }
                        // isSeasonExpanded, remembered inside this loop, starts open. It is
                        // identified only by its call position in the loop, so adding or removing
                        // a season can move open or closed states to a neighbouring season.
                        val seasonEps = episodes.filter { it.seasonName == season }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { isSeasonExpanded = !isSeasonExpanded }
                                .padding(horizontal = 4.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Header text is the season name uppercased, and tapping the row
                            // toggles only this season.
                            Text(
                                text = season.uppercase(),
                                color = brandPrimary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 0.5.sp
                            )
                            Icon(
                                imageVector = if (isSeasonExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                                contentDescription = "Toggle Season",
                                tint = Color.White,
                                modifier = Modifier.size(14.dp)
                            )
                        }

                        // Default enter and exit animations apply here, unlike the 300 ms tweens
                        // on the outer list.
                        AnimatedVisibility(isSeasonExpanded) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // A plain forEach inside a Column, not a lazy list, so every
                                // episode row of an open season is composed at once.
                                seasonEps.forEach { episodeDownload ->
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 4.dp, vertical = 4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Episode Thumb small
                                        Box(
                                            modifier = Modifier
                                                .size(width = 54.dp, height = 34.dp)
                                                .clip(RoundedCornerShape(4.dp))
                                                .background(Color(0xFF111111))
                                        ) {
                                            // Episode thumbnails load straight from thumbnailPath
                                            // as a File, without the local-then-remote fallback
                                            // used for the header poster. When no image loads, the
                                            // dark box background stays visible.
                                            AsyncImage(
                                                model = java.io.File(episodeDownload.thumbnailPath),
                                                contentDescription = episodeDownload.movieTitle,
                                                contentScale = ContentScale.Crop,
                                                modifier = Modifier.fillMaxSize()
                                            )
                                        }

                                        Spacer(Modifier.width(10.dp))

                                        Column(modifier = Modifier.weight(1f)) {
                                            // Shows the episode number from the row, e.g. Episode
                                            // 3: Title, trimmed to one line.
                                            Text(
                                                text = "Episode ${episodeDownload.episodeNumber}: ${episodeDownload.movieTitle}",
                                                color = darkTextPrimary,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.SemiBold,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                            Spacer(Modifier.height(2.dp))

                                            // Individual Episode Phase text status indicator
                                            val statusText = when (episodeDownload.status) {
                                                "COMPLETED" -> {
                                                    // COMPLETED shows the size when one is stored, e.g.
                                                    // Finished • 1.2 GB, and the quality instead when
                                                    // fileSizeString is empty.
                                                    val size = episodeDownload.fileSizeString
                                                    if (size.isNotEmpty()) {
                                                        "Finished • $size"
                                                    } else {
                                                        "Finished • ${episodeDownload.quality}"
                                                    }
                                                }
                                                "PENDING", "DOWNLOADING" -> "Downloading ${episodeDownload.progressPercent}% • ${episodeDownload.ratePerSecond.ifEmpty { "--" }}"
                                                "PAUSED" -> "Paused ${episodeDownload.progressPercent}%"
                                                "FAILED" -> "Failed! Tap Play to Retry"
                                                else -> episodeDownload.status
                                            }
                                            // Every status except COMPLETED, including unknown
                                            // strings shown raw, gets the brand colour. For
                                            // example, DOWNLOADING at 42 with an empty rate reads
                                            // Downloading 42% • --, and PAUSED at 42 reads Paused
                                            // 42%.
                                            Text(
                                                text = statusText,
                                                color = if (episodeDownload.status == "COMPLETED") darkTextSecondary else brandPrimary,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Medium
                                            )
                                        }

                                        // Episode Inline Action Buttons block
                                        when (episodeDownload.status) {
                                            "COMPLETED" -> {
                                                // A finished episode plays through playOfflineVideo
                                                // with only an error callback, while
                                                // MovieDownloadCard also passes onRetryOnline. A
                                                // failure shows a short toast.
                                                IconButton(
                                                    onClick = {
                                                        viewModel.playOfflineVideo(
                                                            local = episodeDownload,
                                                            onError = { android.widget.Toast.makeText(context, "Unable to play this download", android.widget.Toast.LENGTH_SHORT).show() }
                                                        )
                                                    },
                                                    modifier = Modifier
                                                        .size(28.dp)
                                                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                                                ) {
                                                    Icon(
                                                        imageVector = Icons.Filled.PlayArrow,
                                                        contentDescription = "Play Episode",
                                                        tint = brandPrimary,
                                                        modifier = Modifier.size(18.dp)
                                                    )
                                                }
                                            }
                                            "PAUSED" -> {
                                                // A paused episode gets only a resume button, which
                                                // hands the row to requestResume.
                                                IconButton(
                                                    onClick = { viewModel.requestResume(episodeDownload) },
                                                    modifier = Modifier
                                                        .size(28.dp)
                                                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                                                ) {
                                                    Icon(
                                                        imageVector = Icons.Filled.PlayArrow,
                                                        contentDescription = "Resume",
                                                        tint = darkWarning,
                                                        modifier = Modifier.size(16.dp)
                                                    )
                                                }
                                            }
                                            "FAILED" -> {
                                                // The FAILED retry calls the same playOfflineVideo
                                                // as the play button, with the same toast on error,
                                                // rather than a download request.
                                                IconButton(
                                                    onClick = {
                                                        viewModel.playOfflineVideo(
                                                            local = episodeDownload,
                                                            onError = { android.widget.Toast.makeText(context, "Unable to play this download", android.widget.Toast.LENGTH_SHORT).show() }
                                                        )
                                                    },
                                                    modifier = Modifier
                                                        .size(28.dp)
                                                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                                                ) {
                                                    Icon(
                                                        imageVector = Icons.Filled.Refresh,
                                                        contentDescription = "Retry",
                                                        tint = darkError,
                                                        modifier = Modifier.size(16.dp)
                                                    )
                                                }
                                            }
                                            "PENDING", "DOWNLOADING" -> {
                                                // PENDING and DOWNLOADING both offer pause through
                                                // requestPause. Any status matching none of these
                                                // four branches gets no button at all, because this
                                                // when has no else.
                                                IconButton(
                                                    onClick = { viewModel.requestPause(episodeDownload) },
                                                    modifier = Modifier
                                                        .size(28.dp)
                                                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                                                ) {
                                                    Icon(
                                                        imageVector = Icons.Filled.Pause,
                                                        contentDescription = "Pause",
                                                        tint = brandPrimary,
                                                        modifier = Modifier.size(16.dp)
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card for one download that belongs to no listed series. It shows a thumbnail with a quality
 * badge, plus a middle block and action buttons chosen by the status string. PENDING and
 * DOWNLOADING add a detail strip under the row. Every delete button only calls onRemoveClick, so
 * the parent confirms first, while play, pause and resume go to the view model.
 */
@Composable
fun MovieDownloadCard(
    download: DownloadEntity,
    viewModel: DownloadViewModel,
    onPlayOnline: (VideoUi) -> Unit,
    onRemoveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read during composition so the click handlers below can show toasts.
    val context = androidx.compose.ui.platform.LocalContext.current
    Card(
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF0D0D0D)
        ),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.03f)),
        modifier = modifier
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Compliant Stored Thumbnail from LocalThumbnailPath
                Box(
                    modifier = Modifier
                        .size(width = 90.dp, height = 60.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF131313))
                ) {
                    // Local thumbnail path first, the remote thumbnail URL when that is empty,
                    // then through getEffectivePosterUrl: the same rule the series header uses for
                    // posters.
                    val posterUrl = viewModel.getEffectivePosterUrl(download.localThumbnailPath.ifEmpty { download.thumbnailPathUrl })
                    AsyncImage(
                        model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                            .data(posterUrl).build(),
                        contentDescription = "Downloaded Thumbnail",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                    // Row video badges quality
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    ) {
                        // The badge sits in the top-left corner over the image, because the parent
                        // Box sets no content alignment and Box defaults to top start.
                        Text(
                            text = download.quality,
                            color = Color.White,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.width(12.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = download.movieTitle,
                        color = darkTextPrimary,
                        fontFamily = SpaceGrotesk,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))

                    // Readable States logic overlays depending on database string states
                    when (download.status) {
                        "COMPLETED" -> {
                            // COMPLETED shows the download time formatted by formatDate, then the
                            // size, or Ready Offline when fileSizeString is empty.
                            Text(
                                text = viewModel.formatDate(download.downloadTimestamp),
                                color = darkTextSecondary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Spacer(Modifier.height(5.dp))
                            val fileSize = if (download.fileSizeString.isNotEmpty()) download.fileSizeString else "Ready Offline"
                            Text(
                                text = fileSize,
                                color = Color(0xFF00C853),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        "PENDING", "DOWNLOADING" -> {
                            // The rate label reads Calculating... while ratePerSecond is empty.
                            // PENDING shares this branch, so a queued download also reads
                            // Downloading.
                            val speedLabel = download.ratePerSecond.ifEmpty { "Calculating..." }
                            Text(
                                text = "Downloading • $speedLabel",
                                color = brandPrimary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            Spacer(Modifier.height(4.dp))
                            // progressPercent is on a 0 to 100 scale, and dividing by 100f gives
                            // the 0 to 1 fraction the indicator takes, e.g. 45 becomes 0.45. The
                            // same percent is repeated as text below and again in the strip under
                            // the row.
                            LinearProgressIndicator(
                                progress = download.progressPercent / 100f,
                                color = brandPrimary,
                                trackColor = Color.White.copy(alpha = 0.1f),
                                modifier = Modifier
                                    .fillMaxWidth(0.85f)
                                    .height(3.dp)
                            )
                            Text(
                                text = "${download.progressPercent}% downloaded",
                                color = darkTextSecondary,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        "PAUSED" -> {
                            // Paused uses its own amber colour for both the label and the bar
                            // below.
                            Text(
                                text = "Paused • ${download.progressPercent}% downloaded",
                                color = Color(0xFFFFAB00),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(5.dp))
                            // Standard grey linear progress left indicator
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.85f)
                                    .height(3.dp)
                                    .background(Color.White.copy(alpha = 0.05f), CircleShape)
                            ) {
                                // Paused progress is drawn by hand: the inner box fills the given
                                // fraction of the grey track. At 30 percent it covers 0.3 of a
                                // track that itself spans 85 percent of the column.
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(download.progressPercent / 100f)
                                        .background(Color(0xFFFFAB00), CircleShape)
                                )
                            }
                        }
                        "FAILED" -> {
                            // FAILED shows a fixed headline, then errorMessage on one line, with a
                            // generic text when errorMessage is empty.
                            Text(
                                text = "Failed • Storage or network failure",
                                color = darkError,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = download.errorMessage.ifEmpty { "Insufficient storage space or server mount issues." },
                                color = darkTextSecondary,
                                fontSize = 9.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        else -> {
                            // Any status outside the five known strings is shown as raw text in
                            // the secondary colour.
                            Text(
                                text = download.status,
                                color = darkTextSecondary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // Dynamic Status Inline Actions Handler
                when (download.status) {
                    "COMPLETED" -> {
                        // Play and Delete buttons
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // COMPLETED and FAILED both call playOfflineVideo. Their onRetryOnline
                            // passes any VideoUi it receives on to onPlayOnline, and onError
                            // raises a short toast.
                            IconButton(
                                onClick = {
                                    viewModel.playOfflineVideo(
                                        local = download,
                                        onRetryOnline = { onPlayOnline(it) },
                                        onError = { android.widget.Toast.makeText(context, "Unable to play this download", android.widget.Toast.LENGTH_SHORT).show() }
                                    )
                                },
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(Color.White.copy(alpha = 0.05f), CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.PlayArrow,
                                    contentDescription = "Play Offline",
                                    tint = brandPrimary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                            Spacer(Modifier.width(4.dp))
                            // Delete only sets the parent's target, and the confirmation dialog
                            // does the removal.
                            IconButton(
                                onClick = onRemoveClick,
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(red600.copy(alpha = 0.08f), CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.DeleteOutline,
                                    contentDescription = "Remove Download",
                                    tint = darkTextSecondary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }
                    "PENDING", "DOWNLOADING" -> {
                        // A pending or downloading row offers only pause, with no delete button,
                        // so in this card such a row can only be removed once it is paused, failed
                        // or finished.
                        IconButton(
                            onClick = { viewModel.requestPause(download) },
                            modifier = Modifier
                                .size(32.dp)
                                .background(Color.White.copy(alpha = 0.05f), CircleShape)
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Pause,
                                contentDescription = "Pause Download",
                                tint = brandPrimary,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                    "PAUSED" -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(
                                onClick = { viewModel.requestResume(download) },
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(Color.White.copy(alpha = 0.05f), CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.PlayArrow,
                                    contentDescription = "Resume Download",
                                    tint = Color(0xFFFFAB00),
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                            Spacer(Modifier.width(4.dp))
                            // A paused download's delete goes through onRemoveClick and the same
                            // confirmation dialog as a finished one.
                            IconButton(
                                onClick = onRemoveClick,
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(red600.copy(alpha = 0.08f), CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.DeleteOutline,
                                    contentDescription = "Cancel Download",
                                    tint = darkTextSecondary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }
                    "FAILED" -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // This retry reuses the play call, including the online fallback,
                            // rather than restarting the download.
                            IconButton(
                                onClick = {
                                    viewModel.playOfflineVideo(
                                        local = download,
                                        onRetryOnline = { onPlayOnline(it) },
                                        onError = { android.widget.Toast.makeText(context, "Unable to play this download", android.widget.Toast.LENGTH_SHORT).show() }
                                    )
                                },
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(Color.White.copy(alpha = 0.05f), CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Refresh,
                                    contentDescription = "Retry Download",
                                    tint = darkError,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                            Spacer(Modifier.width(4.dp))
                            IconButton(
                                onClick = onRemoveClick,
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(red600.copy(alpha = 0.08f), CircleShape)
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.DeleteOutline,
                                    contentDescription = "Delete Cancelled Download",
                                    tint = darkTextSecondary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }
                    else -> {
                        // Standard delete trash button
                        IconButton(
                            onClick = onRemoveClick,
                            modifier = Modifier
                                .size(32.dp)
                                .background(Color(0xFF1A0000), CircleShape)
                        ) {
                            // Any unknown status gets only this delete button, so such rows can
                            // still be cleared.
                            Icon(
                                imageVector = Icons.Outlined.DeleteOutline,
                                contentDescription = "Delete File",
                                tint = darkTextSecondary,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }
            // Status strip at the bottom (visible when PENDING / DOWNLOADING)
            if (download.status == "PENDING" || download.status == "DOWNLOADING") {
                // Shown only for PENDING and DOWNLOADING, under the main row. It adds the phase
                // name, megabyte counts, a full-width bar, speed and time left to the percent
                // already shown above.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    // Phase progression percentage and custom local text
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A 0.9 weight lets the phase label shrink and ellipsize while the
                        // megabyte counter keeps its natural width. An empty phaseName shows the
                        // waiting message.
                        Text(
                            text = download.phaseName.ifEmpty { "Waiting to start downloading..." },
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(0.9f)
                        )

                        // Shows the stored megabyte values as they are, e.g. 120/800 MB, with no
                        // rounding or unit change here.
                        Text(
                            text = "${download.downloadedMB}/${download.totalMB} MB",
                            color = brandPrimary,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Spacer(Modifier.height(4.dp))

                    // Linear phase progression percentage bar
                    LinearProgressIndicator(
                        progress = download.progressPercent / 100f,
                        color = brandPrimary,
                        trackColor = Color.White.copy(alpha = 0.05f),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(3.dp)
                            .clip(CircleShape)
                    )

                    Spacer(Modifier.height(4.dp))

                    // Remaining stats layout bar
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Repeats progressPercent as text, e.g. Progress: 45%, for the bar just
                        // above.
                        Text(
                            text = "Progress: ${download.progressPercent}%",
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Medium
                        )

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Speed and ETA show the placeholders -- MB/s and -- while their
                            // strings are empty.
                            Text(
                                text = "Speed: ${download.ratePerSecond.ifEmpty { "-- MB/s" }}",
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = "ETA: ${download.timeLeft.ifEmpty { "--" }}",
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
}
