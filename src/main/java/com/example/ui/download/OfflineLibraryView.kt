/*
 * Shows finished downloads for offline playback in two forms. The list-based overload filters
 * DownloadItem values through RustBoxOfflineValidator, groups them and deletes through
 * RustBoxDownloadManager after a confirmation. The view-model overload keeps only COMPLETED
 * DownloadEntity rows and splits them into movies and episodes by episodeNumber. It builds one
 * series entry per series with a completed episode, using the stored row when there is one, and
 * filters what is shown with All, Movies and Series chips. Cards only report play and delete
 * requests. The screen holds the delete targets, and its dialogs call removeDownload or
 * removeSeriesDownload on confirm.
 */
package com.example.ui.download

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.LocalMovies
import androidx.compose.material.icons.outlined.MovieFilter
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import java.io.File

import com.example.data.RustBoxDownloadManager
import com.example.data.RustBoxOfflineValidator
import com.example.data.local.DownloadEntity
import com.example.model.DownloadItem
import com.example.ui.theme.SpaceGrotesk
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.darkError
import com.example.ui.theme.darkTextPrimary
import com.example.ui.theme.darkTextSecondary
import com.example.ui.theme.glassBorder
import com.example.ui.theme.glassSurface
import com.example.ui.theme.pureBlack
import com.example.ui.theme.spaceBlack

/**
 * The Offline Library tab: the finished downloads whose files check out on the device, series
 * grouped. A delete asks first.
 */
@Composable
fun OfflineLibraryView(
    items: List<DownloadItem>,
    onPlayClick: (DownloadItem) -> Unit,
    onBrowseClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Validation runs before grouping, so grouped holds only items that passed it, and both steps
    // rerun when items changes. A non-empty items list that filters down to nothing still shows
    // the empty state.
    val grouped = remember(items) { groupDownloads(RustBoxOfflineValidator.filterVerifiedOfflineItems(items)) }
    // Only movie cards set this. Series cards are given no delete callback here, so this view
    // deletes single items only.
    var itemPendingDelete by remember { mutableStateOf<DownloadItem?>(null) }

    if (grouped.isEmpty()) {
        DownloadsEmptyState(
            title = "No offline videos",
            message = "Finished downloads show here and play without a connection.",
            onBrowseClick = onBrowseClick,
            modifier = modifier
        )
    } else {
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Series cards get onPlayClick for their episodes directly, while movie cards wrap it
            // with their own item.
            items(grouped) { entry ->
                when (entry) {
                    is GroupedDownloadItem.Series -> DownloadedSeriesCard(group = entry.group, onPlayEpisode = onPlayClick)
                    is GroupedDownloadItem.Movie -> DownloadManagerMovieCard(
                        item = entry.item,
                        onPlayOffline = { onPlayClick(entry.item) },
                        onDelete = { itemPendingDelete = entry.item }
                    )
                }
            }
        }
    }

    // Confirming cancels and deletes by id, and dismissing clears the pending item.
    itemPendingDelete?.let { item ->
        ConfirmDeleteDialog(
            title = "Delete Offline Video?",
            text = "\"${item.title}\" will be removed from this device.",
            onConfirm = { RustBoxDownloadManager.cancelAndDeleteDownload(item.id) },
            onDismiss = { itemPendingDelete = null }
        )
    }
}

/**
 * Offline library fed from DownloadViewModel: COMPLETED rows only, split into movie rows and
 * series folders, with filter chips, counts and two confirmation dialogs.
 */
@Composable
fun OfflineLibraryView(
    onPlayOnline: (VideoUi) -> Unit,
    viewModel: DownloadViewModel = hiltViewModel()
) {
    // Both lists start empty until the flows emit, so the first frames show the empty message for
    // the current filter.
    val allDownloads by viewModel.allDownloadEntities.collectAsState(initial = emptyList())
    val allSeriesDownloads by viewModel.allSeriesDownloadEntities.collectAsState(initial = emptyList())

    // episodeNumber decides the kind: 0 or below is a movie, above 0 an episode. COMPLETED rows
    // with episodeNumber 0, 0 and 3 give two movies and one episode, and rows in any other status
    // are left out of both lists.
    val completedMovies = allDownloads.filter { it.status == "COMPLETED" && it.episodeNumber <= 0 }
    // Completed episode designated items ONLY. Excluding shell entities which represent series containers
    val completedEpisodes = allDownloads.filter { it.status == "COMPLETED" && it.episodeNumber > 0 }

    // Compile a list of unique parent series IDs that have at least one completed episode
    val seriesCodesWithEpisodes = completedEpisodes.map { it.parentMovieCode }.distinct()

    // Create temporary parent shells for series that failed/lack database rows or only have orphaned episodes
    val syntheticSeriesDownloads = seriesCodesWithEpisodes.mapNotNull { code ->
        // Check if a body database parent shell exists
        val existing = allSeriesDownloads.find { it.parentMovieCode == code }
        // A stored series row with the same code is used as it is.
        if (existing != null) {
            existing
        } else {
            // Create a synthetic wrapper from the first episode details
            val firstEp = completedEpisodes.find { it.parentMovieCode == code }
            // Otherwise a temporary entry is built from the first completed episode with that
            // code. An empty parentMovieTitle falls back to the episode's own title, and an empty
            // parent poster to its thumbnail URL. Both counts are set to 1, while the folder card
            // shows episodes.size instead.
            if (firstEp != null) {
                // This entry is never saved and is rebuilt on every recomposition. Because codes
                // come only from completed episodes, stored series rows with no completed episode
                // never reach this list.
                com.example.data.local.SeriesDownloadEntity(
                    parentMovieCode = code,
                    parentMovieTitle = firstEp.parentMovieTitle.ifEmpty { firstEp.movieTitle },
                    parentPosterUrl = firstEp.parentPosterUrl.ifEmpty { firstEp.thumbnailPathUrl },
                    localPosterPath = firstEp.localPosterPath,
                    downloadedVideosCount = 1,
                    totalVideosCount = 1,
                    downloadTimestamp = firstEp.downloadTimestamp
                )
            } else null
        }
    }

    // Split component data states
    var selectedType by remember { mutableStateOf("All") } // "Movies", "Series", "All"

    // Dialog triggers
    var deleteEntityTarget by remember { mutableStateOf<Any?>(null) } // DownloadEntity or SeriesDownloadEntity
    // A plain flag rather than a target, because the bulk dialog it opens acts on
    // completedEpisodes as a whole. selectedType above holds a chip label, and any value other
    // than Movies or Series behaves as All.
    var deleteAllSeriesTarget by remember { mutableStateOf(false) }

    // Counts shown in the filter header
    val moviesCount = completedMovies.size
    // Counts series with at least one completed episode, so it can differ from the number of
    // stored series rows.
    val seriesCount = syntheticSeriesDownloads.size

    // pureBlack fills the screen behind the chips, the list and the empty message.
    Box(modifier = Modifier.fillMaxSize().background(pureBlack)) {
        
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // ── Filter Segment Header Row matched to Favorites Tabs layout ─────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, top = 6.dp, bottom = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Labels double as the values stored in selectedType, so renaming one also changes
                // what the later when and if checks match.
                val segments = listOf(
                    "All" to Icons.Outlined.VideoLibrary,
                    "Movies" to Icons.Outlined.MovieFilter,
                    "Series" to Icons.Outlined.Tv
                )

                segments.forEach { (label, icon) ->
                    val isSelected = selectedType == label
                    // Modifier order matters here. shadow comes before background so the glow is
                    // drawn outside the chip, and clickable comes before padding so the padded
                    // area is part of the tap target. Only the selected chip gets elevation and a
                    // brand shadow, and unselected chips get a thin border instead.
                    Row(
                        modifier = Modifier
                            .shadow(
                                elevation = if (isSelected) 12.dp else 0.dp,
                                shape = RoundedCornerShape(16.dp),
                                clip = false,
                                spotColor = if (isSelected) brandPrimary.copy(alpha = 0.50f) else androidx.compose.ui.graphics.Color.Transparent,
                                ambientColor = if (isSelected) brandPrimary.copy(alpha = 0.50f) else androidx.compose.ui.graphics.Color.Transparent
                            )
                            .background(
                                color = if (isSelected) brandPrimary else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.08f),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .border(
                                width = if (isSelected) 0.dp else 0.5.dp,
                                color = if (isSelected) androidx.compose.ui.graphics.Color.Transparent else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .clickable { selectedType = label }
                            .padding(horizontal = 13.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Icon and label turn black on the brand fill when selected, and white on
                        // the translucent fill otherwise.
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = if (isSelected) pureBlack else androidx.compose.ui.graphics.Color.White
                        )
                        Text(
                            text = label,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = if (isSelected) pureBlack else androidx.compose.ui.graphics.Color.White
                        )
                    }
                }
                
                // The weighted spacer pushes the count text to the right end of the row.
                Spacer(modifier = Modifier.weight(1f))
                
                // Counts ignore the current filter, e.g. 2 Movies | 1 Series stays the same on
                // every chip.
                Text(
                    text = "$moviesCount Movies | $seriesCount Series",
                    color = darkTextSecondary,
                    fontSize = 11.sp,
                    fontFamily = com.example.ui.theme.PlusJakartaSans
                )
            }

            // listContent only decides whether the empty message shows; the LazyColumn below
            // branches on selectedType again and reads the typed lists directly. The combined case
            // puts series before movies.
            val listContent = when (selectedType) {
                "Movies" -> completedMovies
                "Series" -> syntheticSeriesDownloads
                else -> syntheticSeriesDownloads.toList<Any>() + completedMovies.toList<Any>()
            }

            if (listContent.isEmpty()) {
                // weight(1f) makes the message box fill the space under the chips, so its content
                // centres vertically.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.MovieFilter,
                            contentDescription = null,
                            tint = Color.White.copy(alpha = 0.15f),
                            modifier = Modifier.size(72.dp)
                        )
                        Spacer(Modifier.height(16.dp))
                        // The message is chosen by the selected chip, and any other value gets the
                        // generic text.
                        Text(
                            text = if (selectedType == "Movies") "No offline movies saved"
                                   else if (selectedType == "Series") "No offline series saved"
                                   else "No downloaded videos yet",
                            fontFamily = SpaceGrotesk,
                            fontWeight = FontWeight.Bold,
                            fontSize = 17.sp,
                            color = Color.White
                        )
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 6.dp, bottom = 100.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each branch mirrors listContent: Movies shows completedMovies, Series shows
                    // the folders, and All shows the folders first, then the movies.
                    if (selectedType == "Movies") {
                        items(completedMovies) { movie ->
                            OfflineMovieFileRow(
                                download = movie,
                                viewModel = viewModel,
                                onPlayOnline = { video -> onPlayOnline(video) },
                                onDelete = { deleteEntityTarget = movie },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    } else if (selectedType == "Series") {
                        // Every folder receives all completed episodes of all series and filters
                        // them down to its own code.
                        items(syntheticSeriesDownloads) { series ->
                            OfflineSeriesFolderCard(
                                seriesDownload = series,
                                allEpisodes = completedEpisodes,
                                viewModel = viewModel,
                                onPlayOnline = {
                                    viewModel.getPlayableVideo(series) { ep ->
                                        if (ep != null) {
                                            // A null result from getPlayableVideo does nothing and
                                            // shows no message.
                                            onPlayOnline(ep)
                                        }
                                    }
                                },
                                onDelete = {
                                    if (series.id == 0) {
                                        // No body database entry exists yet (but offline episodes exist).
                                        deleteAllSeriesTarget = true
                                    } else {
                                        // A series whose id is 0 opens the bulk dialog. Any other
                                        // id stores the series itself as the target, and
                                        // confirming calls removeSeriesDownload with its code.
                                        deleteEntityTarget = series
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    } else {
                        // Merge: show all files
                        items(syntheticSeriesDownloads) { series ->
                            OfflineSeriesFolderCard(
                                seriesDownload = series,
                                allEpisodes = completedEpisodes,
                                viewModel = viewModel,
                                onPlayOnline = {
                                    viewModel.getPlayableVideo(series) { ep ->
                                        if (ep != null) {
                                            onPlayOnline(ep)
                                        }
                                    }
                                },
                                onDelete = {
                                    if (series.id == 0) {
                                        // Same rule as in the Series branch: id 0 opens the bulk
                                        // dialog.
                                        deleteAllSeriesTarget = true
                                    } else {
                                        // A stored series row becomes the shared target and is
                                        // removed by code on confirm.
                                        deleteEntityTarget = series
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }

                        // In All, movie rows come after every folder.
                        items(completedMovies) { movie ->
                            OfflineMovieFileRow(
                                download = movie,
                                viewModel = viewModel,
                                onPlayOnline = { video -> onPlayOnline(video) },
                                onDelete = { deleteEntityTarget = movie },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
    }

    // ── DIALOGS ──────────────────────────────────────────────────────────────

    // 1. Entity Deletion Dialog (Movie or Series container)
    if (deleteEntityTarget != null) {
        // One dialog serves both kinds of target, and the message text checks whether the target
        // is a SeriesDownloadEntity to pick its wording.
        AlertDialog(
            onDismissRequest = { deleteEntityTarget = null },
            title = { Text("Delete Offline Video?", fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = SpaceGrotesk, color = darkTextPrimary) },
            text = {
                val isSeries = deleteEntityTarget is com.example.data.local.SeriesDownloadEntity
                Text(
                    text = if (isSeries) "This action will delete all downloaded episode records and on-device video files for this series. This cannot be un-done."
                           else "This action will erase the local MP4 media files on-device storage forever (ibid).",
                    fontSize = 13.sp,
                    color = darkTextSecondary,
                    lineHeight = 20.sp
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    val entity = deleteEntityTarget
                    if (entity is com.example.data.local.SeriesDownloadEntity) {
                        // The target is copied into entity so the is checks can smart-cast it. A
                        // series goes through removeSeriesDownload by code and a DownloadEntity
                        // through removeDownload. Any other value removes nothing before the
                        // target is cleared.
                        viewModel.removeSeriesDownload(entity.parentMovieCode)
                    } else if (entity is com.example.data.local.DownloadEntity) {
                        viewModel.removeDownload(entity)
                    }
                    deleteEntityTarget = null
                }) { Text("Delete", fontWeight = FontWeight.Bold, color = darkError) }
            },
            dismissButton = { TextButton(onClick = { deleteEntityTarget = null }) { Text("Cancel", color = darkTextSecondary) } },
            containerColor = spaceBlack,
            shape = RoundedCornerShape(20.dp)
        )
    }

    // 2. Delete All Offline Episodes confirmation
    if (deleteAllSeriesTarget) {
        // Confirm removes each row in completedEpisodes one call at a time. That covers the
        // completed episodes of every series on screen, not only the folder whose delete opened
        // the dialog, which matches the ALL wording of its message.
        AlertDialog(
            onDismissRequest = { deleteAllSeriesTarget = false },
            title = { Text("Delete All Offline Episodes?", fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = SpaceGrotesk, color = darkTextPrimary) },
            text = {
                Text(
                    "Are you certain you wish to clear ALL downloaded videos? This action is irreversible and will unlink the offline files on this device.",
                    fontSize = 13.sp,
                    color = darkTextSecondary
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    // Remove all completed episodes
                    for (file in completedEpisodes) { viewModel.removeDownload(file) }
                    deleteAllSeriesTarget = false
                }) { Text("Delete All", fontWeight = FontWeight.Bold, color = darkError) }
            },
            dismissButton = { TextButton(onClick = { deleteAllSeriesTarget = false }) { Text("Cancel", color = darkTextSecondary) } },
            containerColor = spaceBlack,
            shape = RoundedCornerShape(20.dp)
        )
    }
}

// Collapsible folder card listing the offline episodes of one series
@Composable
fun OfflineSeriesFolderCard(
    seriesDownload: com.example.data.local.SeriesDownloadEntity,
    allEpisodes: List<com.example.data.local.DownloadEntity>,
    viewModel: DownloadViewModel,
    onPlayOnline: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts collapsed. The parent's items call gives no key, so this state follows the card's
    // position in the list.
    var isExpanded by remember { mutableStateOf(false) }
    // Read during composition so the play handlers below can show toasts.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Filter completed episodes for this ID
    val episodes = allEpisodes.filter { it.parentMovieCode == seriesDownload.parentMovieCode }
    
    // Episodes sorted by season and episode number
    val sortedEpisodes = episodes.sortedWith(compareBy<DownloadEntity> { it.seasonNumber }.thenBy { it.episodeNumber })

    // episodes holds this series' completed episodes, matched by parentMovieCode, and
    // sortedEpisodes orders them by seasonNumber, then episodeNumber, for the list below.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF0D0D0D)
        ),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.03f)),
        modifier = modifier
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {

            // ── Container Folder Toggle Row ──────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { isExpanded = !isExpanded }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Series poster
                Box(
                    modifier = Modifier
                        .size(width = 85.dp, height = 58.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF111111))
                ) {
                    // A local poster path wins, with the remote parent poster as the fallback,
                    // through getEffectivePosterUrl. For a temporary entry these fields come from
                    // its first episode.
                    val posterSource = seriesDownload.localPosterPath.ifEmpty { seriesDownload.parentPosterUrl }
                    val posterUrl = viewModel.getEffectivePosterUrl(posterSource)
                    AsyncImage(
                        model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                            .data(posterUrl).build(),
                        contentDescription = "Series Wrapper Banner",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                    // Accordion arrow over the poster thumbnail
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.35f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }

                Spacer(Modifier.width(12.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        Icon(Icons.Outlined.LocalMovies, contentDescription = null, tint = Color(0xFF00E5FF), modifier = Modifier.size(11.dp))
                        Text(
                            text = "Offline Folder",
                            color = Color(0xFF00E5FF),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = com.example.ui.theme.PlusJakartaSans
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(2.dp))
                    
                    Text(
                        text = seriesDownload.parentMovieTitle,
                        color = darkTextPrimary,
                        fontFamily = SpaceGrotesk,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    
                    Spacer(modifier = Modifier.height(1.dp))
                    
                    // The episode count comes from the filtered list, e.g. three completed
                    // episodes read 3 Episodes. The date is formatted from the series entry's
                    // timestamp, which for a temporary entry is its first episode's.
                    Text(
                        text = "${episodes.size} Episodes | ${viewModel.formatDate(seriesDownload.downloadTimestamp)}",
                        color = darkTextSecondary,
                        fontSize = 9.sp,
                        fontFamily = com.example.ui.theme.PlusJakartaSans
                    )
                }

                // Play series offline button
                Button(onClick = onPlayOnline) {
                    // This button only calls onPlayOnline. In this file the caller wires that to
                    // getPlayableVideo for the series and plays the result online.
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        tint = pureBlack,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Play Offline", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }

                // Delete Folder button
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                ) {
                    // Delete only calls onDelete, and the screen decides which dialog opens.
                    Icon(imageVector = Icons.Outlined.DeleteOutline, contentDescription = "Delete", tint = darkTextSecondary, modifier = Modifier.size(18.dp))
                }
            }

            // ── Nested Sorted Episode Listing renderer ───────────────────────
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(tween(300)),
                exit = shrinkVertically(tween(300))
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF080808))
                        .padding(10.dp)
                ) {
                    Divider(color = Color.White.copy(alpha = 0.015f))
                    Spacer(Modifier.height(8.dp))

                    // A plain forEach, not a lazy list, so every episode row composes when the
                    // folder opens.
                    sortedEpisodes.forEach { ep ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Efficient Offline Thumb
                            Box(
                                modifier = Modifier
                                    .size(width = 50.dp, height = 32.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(0xFF151515))
                            ) {
                                // Loaded straight from thumbnailPath as a File, with no URL
                                // fallback. When no image loads, the dark box stays visible.
                                AsyncImage(
                                    model = File(ep.thumbnailPath),
                                    contentDescription = ep.movieTitle,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }

                            Spacer(Modifier.width(10.dp))

                            Column(modifier = Modifier.weight(1f)) {
                                // Season and episode numbers come from the row, e.g. S1 E3: Title.
                                Text(
                                    text = "S${ep.seasonNumber} E${ep.episodeNumber}: ${ep.movieTitle}",
                                    color = darkTextPrimary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // Saved stands in for an empty size string, so a row reads e.g.
                                // 1.2 GB • 720p or Saved • 720p.
                                val sizeStr = if (ep.fileSizeString.isNotEmpty()) ep.fileSizeString else "Saved"
                                Text(
                                    text = "$sizeStr • ${ep.quality}",
                                    color = darkTextSecondary,
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }

                            // Offline Play Mini Button matched to Favorites/Downloads shell layout theme
                            IconButton(
                                onClick = {
                                    viewModel.playOfflineVideo(
                                        local = ep,
                                        onRetryOnline = { onPlayOnline() },
                                        onError = { android.widget.Toast.makeText(context, "Unable to play this download", android.widget.Toast.LENGTH_SHORT).show() }
                                    )
                                },
                                modifier = Modifier
                                    .size(26.dp)
                                    .shadow(8.dp, CircleShape, ambientColor = brandPrimary, spotColor = brandPrimary)
                                    .background(brandPrimary, CircleShape)
                            ) {
                                // This play button passes onRetryOnline as a call to the card's
                                // onPlayOnline and ignores the VideoUi that playOfflineVideo hands
                                // it. A retry therefore goes back to the series-level lookup, not
                                // to this episode.
                                Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = "Play Offline", tint = pureBlack, modifier = Modifier.size(11.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

// Represents standard downloaded MP4 Movie
@Composable
fun OfflineMovieFileRow(
    download: DownloadEntity,
    viewModel: DownloadViewModel,
    onPlayOnline: (VideoUi) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read during composition so the play handler can show a toast.
    val context = androidx.compose.ui.platform.LocalContext.current
    Card(
        colors = CardDefaults.cardColors(
            containerColor = glassSurface
        ),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, glassBorder),
        modifier = modifier
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(width = 85.dp, height = 58.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.Black)
            ) {
                // Local thumbnail path first, then the remote thumbnail URL, through
                // getEffectivePosterUrl.
                val posterUrl = viewModel.getEffectivePosterUrl(download.localThumbnailPath.ifEmpty { download.thumbnailPathUrl })
                AsyncImage(
                    model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                        .data(posterUrl).build(),
                    contentDescription = "Thumbnail Cover",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }

            Spacer(Modifier.width(12.dp))

            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    // The green save icon and quality label appear on every row here, since only
                    // COMPLETED movies reach this card.
                    Icon(Icons.Outlined.Save, contentDescription = null, tint = Color(0xFF00C853), modifier = Modifier.size(11.dp))
                    Text(
                        text = "Offline Movie • ${download.quality}",
                        color = Color(0xFF00C853),
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = com.example.ui.theme.PlusJakartaSans
                    )
                }
                
                Spacer(modifier = Modifier.height(2.dp))
                
                Text(
                    text = download.movieTitle,
                    color = darkTextPrimary,
                    fontFamily = SpaceGrotesk,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // checkLocalFileSize runs on each recomposition with localFilePath. A null result
                // falls back to the stored fileSizeString, and an empty one to On-Device Saved.
                val checkedSize = viewModel.checkLocalFileSize(download.localFilePath)
                val verifySizeString = checkedSize ?: download.fileSizeString
                Text(
                    text = verifySizeString.ifEmpty { "On-Device Saved" },
                    color = darkTextSecondary,
                    fontSize = 9.sp,
                    fontFamily = com.example.ui.theme.PlusJakartaSans
                )
            }

            // With premium shadow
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
                    .shadow(12.dp, CircleShape, ambientColor = brandPrimary, spotColor = brandPrimary)
                    .background(brandPrimary, CircleShape)
            ) {
                // The play button above forwards any VideoUi from onRetryOnline to onPlayOnline,
                // and failures raise a short toast.
                Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = "Play Offline", tint = pureBlack, modifier = Modifier.size(20.dp))
            }

            Spacer(Modifier.width(4.dp))

            // Delete only reports upward. The screen stores this row as the target and removes it
            // with removeDownload on confirm.
            IconButton(
                onClick = onDelete,
                modifier = Modifier
                    .size(32.dp)
                    .background(Color.White.copy(alpha = 0.03f), CircleShape)
            ) {
                Icon(imageVector = Icons.Outlined.DeleteOutline, contentDescription = "Delete", tint = darkTextSecondary, modifier = Modifier.size(16.dp))
            }
        }
    }
}
