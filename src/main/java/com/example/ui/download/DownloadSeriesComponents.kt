/*
 * Splits a flat list of downloads into series groups and standalone movies, and draws each series
 * group as an expandable card with one row per episode. `groupDownloads` decides for each
 * `DownloadItem` whether it belongs to a series and buckets series items under a shared key. It
 * then orders every group so that active downloads come first and newer activity follows.
 * `DownloadedSeriesCard` renders one `GroupedSeriesDownload`, keeping its expanded flag per
 * `seriesId`, and when open lists `seasonsMap` through `EpisodeDownloadRow`. That row maps the
 * item's status to a label, a colour and an action that either calls back for playback or drives
 * `RustBoxDownloadManager`.
 */
package com.example.ui.download

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.data.RustBoxDownloadManager
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandCyan
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.pureBlack

/**
 * Builds the list in three passes: classify each item and bucket series items by key, turn each
 * bucket into one `Series` entry with sorted episodes, then wrap every movie alone and sort the
 * combined list. An empty input returns an empty list at once.
 */
fun groupDownloads(downloads: List<DownloadItem>): List<GroupedDownloadItem> {
    if (downloads.isEmpty()) return emptyList()
    
    val groupedList = mutableListOf<GroupedDownloadItem>()
    val seriesMap = mutableMapOf<String, MutableList<DownloadItem>>()
    val movies = mutableListOf<DownloadItem>()
    
    for (item in downloads) {
        val episodeInfo = item.episodeInfo
        // An item counts as a series if any one signal is present: a non-blank `seriesId`, a
        // positive season or episode number, or `episodeInfo` text. That text must not contain
        // "Full Movie" (any case) and must contain "Episode" or match S or E followed by digits.
        // For example, "Episode 4" and "S01E03" both qualify, while "Full Movie" alone does not.
        // The numeric and id checks still win over that exclusion.
        val isSeries = !item.seriesId.isNullOrBlank() || 
                       item.seasonNumber > 0 || 
                       item.episodeNumber > 0 ||
                       (episodeInfo != null && !episodeInfo.contains("Full Movie", true) &&
                           (episodeInfo.contains("Episode", true) ||
                            "S\\d+|E\\d+".toRegex(RegexOption.IGNORE_CASE).containsMatchIn(episodeInfo)))
                       
        if (isSeries) {
            // Group series items
            val rawKey = when {
                // Keys are tried in order: `seriesId`, then `mediaId`, then the lowercased title
                // stripped of everything from the first whitespace-plus-S-digits onward. The
                // prefixes stop a `seriesId` and a `mediaId` with the same text from sharing a
                // bucket. For example, "Breaking Bad S01 E01" becomes "title_breaking bad".
                !item.seriesId.isNullOrBlank() -> "series_${item.seriesId}"
                item.mediaId.isNotBlank() -> "media_${item.mediaId}"
                else -> {
                    // Extract base title from episodes (e.g. "Breaking Bad S01 E01" -> "Breaking Bad")
                    val baseTitle = item.title.replace("\\s+S\\d+.*".toRegex(RegexOption.IGNORE_CASE), "").trim()
                    "title_${baseTitle.lowercase()}"
                }
            }
            // `mutableMapOf` is insertion-ordered, so buckets keep the order their first items
            // appeared in. The stable final sort keeps that order among groups whose sort keys
            // tie.
            val list = seriesMap.getOrPut(rawKey) { mutableListOf() }
            list.add(item)
        } else {
            movies.add(item)
        }
    }
    
    // Process each grouped series
    for ((key, episodes) in seriesMap) {
        // Group metadata is taken from the first item added under this key
        val first = episodes.first()
        // The id falls back from `seriesId` to `mediaId` to the bucket key itself. Title-keyed
        // groups therefore get an id such as "title_breaking bad", which `DownloadedSeriesCard`
        // also uses to save its expanded state.
        val bestSeriesId = first.seriesId?.takeIf { it.isNotBlank() }
            ?: first.mediaId.takeIf { it.isNotBlank() }
            ?: key
        
        // Extract series title
        val bestSeriesTitle = first.seriesTitle?.takeIf { it.isNotBlank() } ?: first.let { item ->
            val baseTitle = item.title.replace("\\s+S\\d+\\s+E\\d+.*$".toRegex(RegexOption.IGNORE_CASE), "").trim()
            // This pattern needs whitespace between the season and episode tokens, so "Show S01
            // E02 Pilot" becomes "Show", but "Show S01E02" is left whole. If stripping leaves a
            // blank string, the full original title is used instead.
            baseTitle.takeIf { it.isNotBlank() } ?: item.title
        }
        
        // Get best poster URL
        val bestPosterUrl = first.seriesPosterUrl?.takeIf { it.isNotBlank() } ?: first.posterUrl
        
        // Sort episodes by season and episode number
        val sortedEpisodes = episodes.sortedWith(
            compareBy({ it.seasonNumber }, { it.episodeNumber }, { it.createdAt })
        )
        
        // Each bucket yields exactly one entry. Its episodes are ordered by season, then episode,
        // then `createdAt`, so items detected only through `episodeInfo` (season 0, episode 0)
        // sort ahead of S1 E1.
        groupedList.add(
            GroupedDownloadItem.Series(
                GroupedSeriesDownload(
                    seriesId = bestSeriesId,
                    seriesTitle = bestSeriesTitle,
                    posterUrl = bestPosterUrl,
                    episodes = sortedEpisodes
                )
            )
        )
    }
    
    // Add movie items
    for (movie in movies) {
        // Movies are never merged; each item becomes its own entry, even when two share a title.
        groupedList.add(GroupedDownloadItem.Movie(movie))
    }
    
    // Sort all groups:
    // 1. Active & downloading groups at top
    // 2. Then sort by newest activity/creation
    return groupedList.sortedWith(
        compareByDescending<GroupedDownloadItem> {
            // Primary key: a descending sort on a Boolean puts true first, so any group with
            // something downloading rises above idle groups. For a movie, only status
            // `DOWNLOADING` counts here.
            when (it) {
                is GroupedDownloadItem.Series -> it.group.isAnyDownloading
                is GroupedDownloadItem.Movie -> it.item.status == DownloadStatus.DOWNLOADING
            }
        }
        .thenByDescending {
            // Secondary key, larger values first. Series use the group's `latestActivityTime`.
            // Movies use `completedAt` when set and `createdAt` otherwise, so a movie finished
            // recently outranks one that was merely queued earlier.
            when (it) {
                is GroupedDownloadItem.Series -> it.group.latestActivityTime
                is GroupedDownloadItem.Movie -> it.item.completedAt ?: it.item.createdAt
            }
        }
    )
}

/**
 * Renders one series group as a header row (poster, title, size and status summaries, optional
 * progress bar, play and expand buttons) above a collapsible panel of episode rows grouped by
 * season. Episode playback goes through `onPlayEpisode`; pausing, resuming, retrying and deleting
 * are handled inside each `EpisodeDownloadRow`.
 */
@Composable
fun DownloadedSeriesCard(
    group: GroupedSeriesDownload,
    onPlayEpisode: (DownloadItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed by `seriesId`, so each card keeps its own open/closed state across recomposition and
    // saved-state restore. A card whose `seriesId` changes starts collapsed again.
    var expanded by rememberSaveable(group.seriesId) { mutableStateOf(false) }
    val isDownloading = group.isAnyDownloading
    val isAllCompleted = group.isAllCompleted
    val firstPlayable = group.firstPlayableEpisode
    
    // Professional colors
    val cardBg = Color(0xFF131823)
    // Only `isDownloading` changes the border. Both other branches produce the same slate colour,
    // so completed and idle groups look alike here.
    val accentColor = if (isDownloading) brandPrimary.copy(alpha = 0.5f) else if (isAllCompleted) Color(0xFF1E293B) else Color(0xFF1E293B)
    
    // The 1 dp border carries `accentColor`, which is the only visual cue on the card's outline
    // that something in the group is downloading.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = cardBg,
        border = BorderStroke(1.dp, accentColor)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
        ) {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Poster Image
                Box(
                    modifier = Modifier
                        .size(width = 54.dp, height = 76.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF1E2430))
                ) {
                    // Crops the poster to fill the 54×76 box. The box's dark background shows
                    // while the image loads or when `posterUrl` yields nothing.
                    AsyncImage(
                        model = group.posterUrl,
                        contentDescription = group.seriesTitle,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Series badge overlay
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(4.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(Color.Black.copy(alpha = 0.8f))
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) {
                        // Fixed label drawn over the poster's top-left corner, so series cards
                        // stand apart from movie entries in the same list.
                        Text(
                            text = "SERIES",
                            color = brandCyan,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                
                Spacer(modifier = Modifier.width(12.dp))
                
                // Title & Stats
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    // Long titles are cut to one line with an ellipsis so the action buttons on
                    // the right keep their space.
                    Text(
                        text = group.seriesTitle,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = appFontFamily,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    
                    Spacer(modifier = Modifier.height(3.dp))
                    
                    // Joins the group's season summary and total size with a bullet, e.g.
                    // "<seasons> • <size>". Both strings come from `GroupedSeriesDownload`.
                    Text(
                        text = "${group.seasonSummary} • ${group.formattedTotalSize}",
                        color = Color(0xFF94A3B8),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    
                    Spacer(modifier = Modifier.height(4.dp))
                    
                    // Status summary
                    val statusColor = when {
                        // Completion is checked before downloading, so a group reporting both
                        // flags is coloured as completed.
                        isAllCompleted -> brandPrimary
                        isDownloading -> brandCyan
                        else -> Color(0xFF94A3B8)
                    }
                    Text(
                        text = group.statusSummary,
                        color = statusColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    
                    // The bar shows while anything is downloading, or when some progress exists
                    // but not everything is done. A fully completed group hides it even though its
                    // progress is full, and a group with zero progress and nothing active also
                    // shows none.
                    if (isDownloading || (!isAllCompleted && group.groupProgress > 0f)) {
                        Spacer(modifier = Modifier.height(6.dp))
                        // Progress is passed as a lambda, so the indicator reads `groupProgress`
                        // when it draws rather than when this block composes.
                        LinearProgressIndicator(
                            progress = { group.groupProgress },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(3.dp)
                                .clip(RoundedCornerShape(2.dp)),
                            color = brandPrimary,
                            trackColor = Color(0xFF222B3A)
                        )
                    }
                }
                
                Spacer(modifier = Modifier.width(8.dp))
                
                // Row of Action Buttons
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Play first playable episode
                    if (firstPlayable != null) {
                        // Appears only when the group exposes a `firstPlayableEpisode`. Tapping it
                        // hands that exact item to `onPlayEpisode`, the same callback the episode
                        // rows use.
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                                .background(brandPrimary)
                                .clickable { onPlayEpisode(firstPlayable) },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Play Series",
                                modifier = Modifier.size(18.dp),
                                tint = pureBlack
                            )
                        }
                    }
                    
                    // Expand Chevron toggle
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(Color(0xFF1E2433))
                            .clickable { expanded = !expanded },
                        contentAlignment = Alignment.Center
                    ) {
                        // The chevron Box has its own `clickable` inside the clickable header row.
                        // A tap on it is handled by the inner modifier, so `expanded` flips once
                        // rather than twice.
                        Icon(
                            imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            contentDescription = if (expanded) "Collapse" else "Expand",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                    }
                }
            }
            
            // Details panel when expanded showing grouped seasons and episodes
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // Read only while the panel is composed, i.e. when expanded or animating. Each
                // entry pairs a season number with that season's episodes, as supplied by the
                // group.
                val seasonGroups = group.seasonsMap
                
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF0B0E14))
                        .border(1.dp, Color(0xFF1A2230), RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Seasons and episodes are drawn in the iteration order of `seasonsMap`;
                    // nothing here re-sorts them.
                    for ((seasonNumber, episodesInSeason) in seasonGroups) {
                        // Season label (if series spans multiple seasons or is past season 1)
                        if (seasonGroups.size > 1 || seasonNumber > 1) {
                            // Example: a group holding only season 1 shows no label, one holding
                            // only season 2 shows "Season 2", and a group with seasons 1 and 2
                            // labels both.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(Color(0xFF1E2838))
                                        .padding(horizontal = 8.dp, vertical = 2.dp)
                                ) {
                                    Text(
                                        text = "Season $seasonNumber",
                                        color = brandCyan,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                Spacer(modifier = Modifier.width(8.dp))
                                // Pluralises by count, e.g. "1 Episode" and "3 Episodes".
                                Text(
                                    text = "${episodesInSeason.size} ${if (episodesInSeason.size == 1) "Episode" else "Episodes"}",
                                    color = Color(0xFF64748B),
                                    fontSize = 11.sp
                                )
                            }
                        }
                        
                        // Episodes under this season
                        for (episode in episodesInSeason) {
                            // Each row gets a closure bound to its own episode, so a tap on any
                            // row plays that episode through the card's `onPlayEpisode`.
                            EpisodeDownloadRow(
                                item = episode,
                                onPlayClick = { onPlayEpisode(episode) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one download as a tappable row: a label, a quality badge, a status line, an optional
 * progress bar, at most one state-specific action button, and a delete button that is always
 * shown. Tapping the row does the same as that action button.
 */
@Composable
fun EpisodeDownloadRow(
    item: DownloadItem,
    onPlayClick: () -> Unit
) {
    // Either check is enough, so an item that reports completion through isCompleted plays even
    // if its status is not COMPLETED.
    val isCompleted = item.isCompleted || item.status == DownloadStatus.COMPLETED
    // `RESOLVING` and `VERIFYING` are treated like `DOWNLOADING`. In those states the row shows
    // speed and progress, and a tap or the trailing button pauses the download.
    val isDownloading = item.status == DownloadStatus.DOWNLOADING || item.status == DownloadStatus.RESOLVING || item.status == DownloadStatus.VERIFYING
    // Paused and failed are exact status matches. Any status not covered by these four flags falls
    // through to `statusLabel`, grey text, and no action button.
    val isPaused = item.status == DownloadStatus.PAUSED
    val isFailed = item.status == DownloadStatus.FAILED
    
    // Format friendly episode label
    val episodeLabel = when {
        // Label precedence: explicit episode title, then a number-based label, then `episodeInfo`,
        // then "Episode". For example, episode 3 of season 2 reads "EP 3 (S2)", and episode 3 with
        // season 0 reads "EP 3".
        !item.episodeTitle.isNullOrBlank() -> item.episodeTitle
        item.episodeNumber > 0 -> "EP ${item.episodeNumber}${if (item.seasonNumber > 0) " (S${item.seasonNumber})" else ""}"
        !item.episodeInfo.isNullOrBlank() -> item.episodeInfo
        else -> "Episode"
    }
    
    // Clipping comes before `background` and `clickable`, so both the fill and the touch ripple
    // follow the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFF141924))
            .clickable {
                // The checks run in the same order as the status line and the buttons. An item
                // flagged completed plays even if its status still says downloading, and a status
                // matching no flag makes the tap do nothing.
                if (isCompleted) {
                    onPlayClick()
                } else if (isDownloading) {
                    RustBoxDownloadManager.pauseDownload(item.id)
                } else if (isPaused) {
                    RustBoxDownloadManager.resumeDownload(item.id)
                } else if (isFailed) {
                    RustBoxDownloadManager.retryDownload(item.id)
                }
            }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Episode details
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = episodeLabel,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                
                // Quality badge
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(3.dp))
                        .background(Color(0xFF1E2838))
                        .padding(horizontal = 5.dp, vertical = 1.dp)
                ) {
                    // Shown for every item, whatever its state, so an empty `quality` still leaves
                    // a small empty badge.
                    Text(
                        text = item.quality,
                        color = brandCyan,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(2.dp))
            
            // Sub-details info
            val progressInfo = when {
                // Example while downloading: "<progress> • <speed> • <size>", all preformatted
                // strings from the item. A failed item drops the size and prompts for a retry
                // instead.
                isCompleted -> "Downloaded • ${item.formattedSize}"
                isDownloading -> "${item.formattedProgress} • ${item.speed} • ${item.formattedSize}"
                isPaused -> "Paused • ${item.formattedSize}"
                isFailed -> "Failed • Tap to retry"
                else -> item.statusLabel
            }
            
            // Colours follow the same precedence as the text: green-brand for completed, cyan for
            // active, amber for paused, red for failed, grey for anything else.
            val statusColor = when {
                isCompleted -> brandPrimary
                isDownloading -> brandCyan
                isPaused -> Color(0xFFFBBF24)
                isFailed -> Color(0xFFF87171)
                else -> Color(0xFF94A3B8)
            }
            
            Text(
                text = progressInfo,
                color = statusColor,
                fontSize = 11.sp
            )
            
            // Mini progress bar below progressInfo if downloading
            if (isDownloading) {
                Spacer(modifier = Modifier.height(4.dp))
                // Clamps progress into 0–1 before drawing, so a reported 1.2 shows as a full bar
                // and -0.1 as an empty one.
                LinearProgressIndicator(
                    progress = { item.progress.coerceIn(0f, 1f) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp)),
                    color = brandPrimary,
                    trackColor = Color(0xFF222B3A)
                )
            }
        }
        
        // Exactly one of the play, pause, resume or retry buttons follows, chosen by the same flag
        // order as the row tap; other states get none.
        Spacer(modifier = Modifier.width(8.dp))
        
        // Episode micro action buttons
        if (isCompleted) {
            // Play button
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(brandPrimary)
                    .clickable { onPlayClick() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Play Episode",
                    modifier = Modifier.size(16.dp),
                    tint = pureBlack
                )
            }
        } else if (isDownloading) {
            // Pause button
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF222B3A))
                    .clickable { RustBoxDownloadManager.pauseDownload(item.id) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Pause,
                    contentDescription = "Pause",
                    modifier = Modifier.size(15.dp),
                    tint = brandCyan
                )
            }
        } else if (isPaused) {
            // Resume button
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF222B3A))
                    .clickable { RustBoxDownloadManager.resumeDownload(item.id) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Resume",
                    modifier = Modifier.size(15.dp),
                    tint = Color(0xFFFBBF24)
                )
            }
        } else if (isFailed) {
            // Retry button
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF222B3A))
                    .clickable { RustBoxDownloadManager.retryDownload(item.id) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Retry",
                    modifier = Modifier.size(15.dp),
                    tint = Color(0xFFF87171)
                )
            }
        }
        
        Spacer(modifier = Modifier.width(6.dp))
        
        // Delete button for individual episode
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(Color(0xFF1E222D))
                .clickable {
                    // Available in every state, including mid-download, and passes only the item
                    // id to the manager. Removing the item from the list depends on the download
                    // data this screen observes.
                    RustBoxDownloadManager.cancelAndDeleteDownload(item.id)
                },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.DeleteOutline,
                contentDescription = "Delete Episode",
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF8E95A5)
            )
        }
    }
}
