/*
 * Draws the download manager's cards: one card per download, a series card that expands into a
 * download card for each episode, an empty state and a delete confirmation, all built on one
 * private round action button. The movie card works out "completed" and "active" from the item's
 * flags and status, and those two values choose its status colour, whether it shows a progress
 * bar, and which action it offers. Pause, resume and retry go straight to RustBoxDownloadManager
 * with the item's id, while play and delete only call the caller's callbacks. The series card
 * keeps its own expanded flag, saved per series id, and hands each episode's play and delete back
 * to its caller.
 */
package com.example.ui.download

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.data.RustBoxDownloadManager
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.ui.theme.brandCyan
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.pureBlack

/**
 * One download: poster, title, status and progress, with play once it is finished, pause, resume or
 * retry while it is not, and delete.
 */
@Composable
fun DownloadManagerMovieCard(
    item: DownloadItem,
    onPlayOffline: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // An item counts as done if either its flag or its status says so, so one with isCompleted
    // true is treated as finished whatever its status holds. Each when below tests this first, so
    // it wins over the active statuses.
    val isCompleted = item.isCompleted || item.status == DownloadStatus.COMPLETED
    // Four statuses count as in progress: downloading, resolving, queued and verifying. They share
    // the cyan colour and the Pause action.
    val isActive = item.status == DownloadStatus.DOWNLOADING ||
        item.status == DownloadStatus.RESOLVING ||
        item.status == DownloadStatus.QUEUED ||
        item.status == DownloadStatus.VERIFYING
    // The order of the branches matters: completed, then active, then paused in amber, then failed
    // in red. Any other status gets slate grey and, in the action when below, no button at all.
    // For example, status PAUSED with isCompleted false gives amber and the Resume button.
    val statusColor = when {
        isCompleted -> brandPrimary
        isActive -> brandCyan
        item.status == DownloadStatus.PAUSED -> Color(0xFFFBBF24)
        item.status == DownloadStatus.FAILED -> Color(0xFFF87171)
        else -> Color(0xFF94A3B8)
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF131823)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The poster frame has a fixed landscape size of 88 by 54 dp. The dark background
            // shows wherever the image draws nothing, such as while it loads.
            Box(
                modifier = Modifier
                    .size(width = 88.dp, height = 54.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1E2430))
            ) {
                // Crop fills the whole frame and cuts off what overflows, so every card keeps the
                // same 88 by 54 shape whatever the poster's proportions. The image is decorative,
                // so its description is null.
                AsyncImage(
                    model = item.posterUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column all the width left over after the poster, the
            // spacers and the buttons. A long title is then cut off with an ellipsis instead of
            // pushing the buttons out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The episode line appears only when episodeInfo is non-null. Without it the card
                // is one line shorter.
                item.episodeInfo?.let {
                    Text(
                        text = it,
                        color = Color(0xFF94A3B8),
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(modifier = Modifier.height(3.dp))
                // The status label takes the colour chosen above, so it is the line that shows the
                // state by colour.
                Text(
                    text = item.statusLabel,
                    color = statusColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The bar is hidden for completed and failed items and shown for every other
                // status, including paused, where it shows how far the download got.
                if (!isCompleted && item.status != DownloadStatus.FAILED) {
                    Spacer(modifier = Modifier.height(5.dp))
                    // Progress is passed as a lambda, so the indicator reads it when it draws.
                    // Values outside 0 to 1 are clamped by the indicator.
                    LinearProgressIndicator(
                        progress = { item.progress },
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

            // A finished file plays; otherwise the manager pauses an active download, resumes a
            // paused one and retries a failed one.
            when {
                // Only this button passes a brandPrimary background, so Play is a filled accent
                // circle while the other actions use the default dark fill.
                isCompleted -> CardActionButton(Icons.Default.PlayArrow, "Play Offline", pureBlack, brandPrimary, onPlayOffline)
                // Pause, resume and retry each call the manager with item.id and return nothing.
                // The card changes only when its caller passes it a new item.
                isActive -> CardActionButton(Icons.Default.Pause, "Pause", brandCyan) { RustBoxDownloadManager.pauseDownload(item.id) }
                item.status == DownloadStatus.PAUSED -> CardActionButton(Icons.Default.PlayArrow, "Resume", Color(0xFFFBBF24)) { RustBoxDownloadManager.resumeDownload(item.id) }
                // A status matched by none of these branches gets no action button, and Delete
                // then sits alone after the spacer.
                item.status == DownloadStatus.FAILED -> CardActionButton(Icons.Default.Refresh, "Retry", Color(0xFFF87171)) { RustBoxDownloadManager.retryDownload(item.id) }
            }

            Spacer(modifier = Modifier.width(6.dp))

            // Delete is shown for every status. It only calls onDelete, so the caller decides
            // whether to ask for confirmation first.
            CardActionButton(Icons.Default.DeleteOutline, "Delete Download", Color(0xFF8E95A5), Color(0xFF1E222D), onDelete)
        }
    }
}

/**
 * One series: a header with poster, season and size summary, overall progress and delete, and its
 * episodes, each as a download card, when expanded.
 */
@Composable
fun DownloadManagerSeriesCard(
    group: GroupedSeriesDownload,
    onPlayOffline: (DownloadItem) -> Unit,
    onDeleteItem: (DownloadItem) -> Unit,
    onDeleteSeries: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The flag is saved across recreation and keyed by seriesId. If this card is later given a
    // different series, the key changes and the card starts collapsed again.
    var expanded by rememberSaveable(group.seriesId) { mutableStateOf(false) }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF131823)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
            // The whole header row toggles expansion. A tap on the delete button inside it goes to
            // that button's own click handler.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The series poster is portrait, 54 by 76 dp, unlike the landscape frame of the
                // single-download card.
                Box(
                    modifier = Modifier
                        .size(width = 54.dp, height = 76.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF1E2430))
                ) {
                    AsyncImage(
                        model = group.posterUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }

                Spacer(modifier = Modifier.width(12.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = group.seriesTitle,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The season summary and the total size are joined by a bullet on one line,
                    // for example "2 Seasons • 3.4 GB" if those are the group's strings.
                    Text(
                        text = "${group.seasonSummary} • ${group.formattedTotalSize}",
                        color = Color(0xFF94A3B8),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The header has only two colours: brandPrimary once every episode is done,
                    // and cyan otherwise, even when some episodes are paused or failed.
                    Text(
                        text = group.statusSummary,
                        color = if (group.isAllCompleted) brandPrimary else brandCyan,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // One unfinished episode is enough to show the group's combined progress bar.
                    if (!group.isAllCompleted) {
                        Spacer(modifier = Modifier.height(5.dp))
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

                // Delete Series calls onDeleteSeries for the whole group. Deleting a single
                // episode goes through that episode's own card instead.
                CardActionButton(Icons.Default.DeleteOutline, "Delete Series", Color(0xFF8E95A5), Color(0xFF1E222D), onDeleteSeries)
                Spacer(modifier = Modifier.width(6.dp))
                // The arrow only shows the state and has no click handler of its own. Its
                // description changes with the state, so accessibility services hear Expand or
                // Collapse.
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = if (expanded) "Collapse" else "Expand",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White
                )
            }

            // The episode list expands and fades in when expanded turns true. Its cards leave the
            // composition once the collapse animation ends.
            AnimatedVisibility(visible = expanded) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each episode gets lambdas that capture that episode, so the group callbacks
                    // always receive the item whose button was tapped.
                    for (episode in group.episodes) {
                        DownloadManagerMovieCard(
                            item = episode,
                            onPlayOffline = { onPlayOffline(episode) },
                            onDelete = { onDeleteItem(episode) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * What the download views show with nothing to list, with a way back to browsing.
 */
@Composable
internal fun DownloadsEmptyState(
    title: String,
    message: String,
    onBrowseClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxSize with a centred arrangement places the content in the middle of whatever space
    // the parent gives. The 32 dp padding keeps a long message away from the edges.
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The cloud icon is decorative, so the title text below carries the meaning.
        Icon(
            imageVector = Icons.Outlined.CloudDownload,
            contentDescription = null,
            tint = Color(0xFF64748B),
            modifier = Modifier.size(64.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))
        // The message is centre-aligned, so text that wraps to several lines stays centred under
        // the title.
        Text(text = message, color = Color(0xFF94A3B8), fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(20.dp))
        // Browse only calls onBrowseClick and leaves navigation to the caller.
        Button(
            onClick = onBrowseClick,
            colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack)
        ) {
            Text(text = "Browse", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Asks before a delete; both buttons close the dialog.
 */
@Composable
internal fun ConfirmDeleteDialog(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // A tap outside the dialog or the back gesture calls only onDismiss, so nothing is deleted.
    // The confirm button runs onConfirm first and then onDismiss, so the deletion starts before
    // the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = title, fontWeight = FontWeight.Bold) },
        text = { Text(text = text) },
        confirmButton = {
            TextButton(onClick = {
                onConfirm()
                onDismiss()
            }) {
                // Red text on the confirm button marks the action as destructive.
                Text("Delete", color = Color(0xFFF87171), fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}

/**
 * A 32 dp round button with a 16 dp icon. The description becomes the icon's contentDescription,
 * which is the button's only accessible name. The default fill matches the progress track colour.
 * Because clip comes before clickable, the press ripple stays inside the circle.
 */
@Composable
private fun CardActionButton(
    icon: ImageVector,
    description: String,
    tint: Color,
    background: Color = Color(0xFF222B3A),
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(imageVector = icon, contentDescription = description, modifier = Modifier.size(16.dp), tint = tint)
    }
}
