/*
 * Shows a compact bar for whatever media RustBoxPlayerManager currently holds, and hides it while
 * there is no media or while picture-in-picture mode is on. The composable reads the manager's
 * state flows, turns position, buffer and duration into fractions, and lays out a live video
 * thumbnail or artwork, a title and subtitle, play/pause and close buttons, and a thin progress
 * line. A vertical drag moves the bar through one Animatable offset. On release, that offset
 * decides whether to open the full player through the callback, stop playback through the manager,
 * or spring back. A plain tap also opens the full player.
 */
package com.example.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.ui.theme.LocalResponsiveLayout
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.manrope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Takes only the expand callback and an outer modifier; all playback data comes from
 * RustBoxPlayerManager, so the only state kept here is the drag offset.
 */
@Composable
fun MiniPlayerBar(
    onExpandPlayer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collectAsState subscribes to a manager flow and recomposes the bar when it emits; pos,
    // max and bufferPos are all in seconds.
    val currentMedia by RustBoxPlayerManager.currentMedia.collectAsState()
    val isPlaying by RustBoxPlayerManager.isPlaying.collectAsState()
    val activeRendition by RustBoxPlayerManager.activeRendition.collectAsState()
    val currentEpisode by RustBoxPlayerManager.currentEpisode.collectAsState()
    val pos by RustBoxPlayerManager.currentPositionSeconds.collectAsState()
    val max by RustBoxPlayerManager.totalDurationSeconds.collectAsState()
    val bufferPos by RustBoxPlayerManager.bufferedPositionSeconds.collectAsState()
    val isInPipMode by RustBoxPlayerManager.isInPipMode.collectAsState()

    val layout = LocalResponsiveLayout.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    // Both fractions fall back to 0 when the duration is zero or unknown; e.g. pos 30 and max 120
    // give 0.25, and a position past the end is clamped to 1 so the line never draws wider than
    // the bar.
    val progress = if (max > 0f) (pos / max).coerceIn(0f, 1f) else 0f
    val bufferedProgress = if (max > 0f) (bufferPos / max).coerceIn(0f, 1f) else 0f

    // Both conditions must hold: a null media item or active picture-in-picture mode each slide
    // the bar out.
    val isVisible = currentMedia != null && !isInPipMode

    // Vertical drag offset for the swipe gestures
    val swipeYOffset = remember { Animatable(0f) }
    // The 48dp threshold is converted to pixels because drag deltas arrive in pixels; at density
    // 2.75 it is 132 px, and the drag is clamped to 1.5 times that, plus or minus 198 px.
    val dragThreshold = with(density) { 48.dp.toPx() }

    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        // The exit animation can still compose this content after currentMedia turns null, so the
        // early return keeps the body from using a null item.
        val media = currentMedia ?: return@AnimatedVisibility
        // A null player switches the thumbnail below from live video to static artwork.
        val playerInstance = RustBoxPlayerManager.player

        // Scales the base height with the layout and clamps it; a scaleFactor of 1.0 gives 58dp,
        // 1.3 gives 75.4dp which becomes 68dp, and 0.8 gives 46.4dp which is raised to 54dp.
        val barHeight = (58f * layout.scaleFactor).dp.coerceIn(54.dp, 68.dp)
        // With a 58dp bar the thumbnail is about 103.1dp wide.
        val thumbWidth = barHeight * 16f / 9f // Wide 16:9 video frame horizontally

        // The offset comes first in the chain, so the drag moves the whole card, including its
        // padding, shadow and border, rather than only its contents.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(0, swipeYOffset.value.roundToInt()) }
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .shadow(10.dp, RoundedCornerShape(10.dp))
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFA10161F))
                .border(
                    width = 0.8.dp,
                    color = Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(10.dp)
                )
                .pointerInput(Unit) {
                    // Keyed on Unit, the detector starts once and keeps the threshold, scope and
                    // callback it captured on first composition. Each direction resets the offset
                    // to 0 so the bar is back in place the next time it appears.
                    detectVerticalDragGestures(
                        onDragEnd = {
                            if (swipeYOffset.value < -dragThreshold) {
                                // Swiped Up to open full player
                                coroutineScope.launch { swipeYOffset.snapTo(0f) }
                                // The snap back runs in a launched coroutine, so onExpandPlayer is
                                // called before that reset has necessarily happened.
                                onExpandPlayer()
                            } else if (swipeYOffset.value > dragThreshold) {
                                // Swiped Down to dismiss mini player
                                coroutineScope.launch { swipeYOffset.snapTo(0f) }
                                // Dragging down past the threshold has the same effect as the
                                // close button.
                                RustBoxPlayerManager.stopAndClear()
                            } else {
                                // Snap back
                                coroutineScope.launch {
                                    // A release within plus or minus the threshold springs back to
                                    // 0 with a bouncy spring of medium stiffness, instead of
                                    // jumping.
                                    swipeYOffset.animateTo(
                                        0f,
                                        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium)
                                    )
                                }
                            }
                        },
                        onDragCancel = {
                            coroutineScope.launch { swipeYOffset.animateTo(0f) }
                        },
                        onVerticalDrag = { change, dragAmount ->
                            change.consume()
                            coroutineScope.launch {
                                // Each drag delta is added to the current offset and clamped to
                                // the 1.5x range, so the bar follows the finger but can move at
                                // most 198 px in the example above. Each delta launches its own
                                // snapTo.
                                swipeYOffset.snapTo(
                                    (swipeYOffset.value + dragAmount).coerceIn(-dragThreshold * 1.5f, dragThreshold * 1.5f)
                                )
                            }
                        }
                    )
                }
                .clickable {
                    // Drag events are consumed above, so a vertical swipe is not also read as this
                    // tap.
                    onExpandPlayer()
                }
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Row: [Video Area Thumbnail] | [Title & Sub stats] | [ PlayPause ] [ Dismiss Close ]
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(barHeight),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left Side: video PlayerView thumbnail, or artwork when there is no player
                    Box(
                        modifier = Modifier
                            .width(thumbWidth)
                            .fillMaxHeight()
                            .background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        // A live PlayerView is shown only when the manager exposes a player;
                        // otherwise the artwork branch fills the same black 16:9 box.
                        if (playerInstance != null) {
                            AndroidView(
                                factory = { ctx ->
                                    PlayerView(ctx).apply {
                                        // The factory runs once when the view is created; later
                                        // player changes reach the view only through update.
                                        this.player = playerInstance
                                        // Controller chrome is off because taps on the bar are
                                        // meant to open the full player, not the media controls.
                                        useController = false // Hide the standard controllers inside the mini bar
                                        // Zoom mode fills the 16:9 box and crops the video, so it
                                        // never shows letterbox bars.
                                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                                        layoutParams = android.view.ViewGroup.LayoutParams(
                                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                            android.view.ViewGroup.LayoutParams.MATCH_PARENT
                                        )
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                update = { playerView ->
                                    if (playerView.player != playerInstance) {
                                        // Rebinding only when the instance differs avoids
                                        // detaching and reattaching the same player on every
                                        // recomposition.
                                        playerView.player = playerInstance
                                    }
                                },
                                onRelease = { playerView ->
                                    // Detach so the shared player no longer holds this view.
                                    playerView.player = null
                                }
                            )
                        } else {
                            // The banner is used unless it is blank; otherwise the poster is
                            // shown.
                            AsyncImage(
                                model = media.bannerUrl.takeIf { it.isNotBlank() } ?: media.posterUrl,
                                contentDescription = media.title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(10.dp))

                    // Middle Side: Movie Title text
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The title is capped to one line with an ellipsis so the bar height stays
                        // fixed.
                        Text(
                            text = media.title,
                            color = Color.White,
                            fontSize = layout.cardTitleSize,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = manrope,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        
                        Spacer(modifier = Modifier.height(2.dp))
                        
                        // Sub-text: (Episode / Movie type) + active rendition
                        val episode = currentEpisode
                        // With episode 3 and a rendition of "720p" the subtitle reads "Ep 3 •
                        // 720p"; with no episode and a blank rendition it reads "Movie".
                        val baseSub = if (episode != null) "Ep ${episode.episodeNumber}" else "Movie"
                        val qualitySub = if (activeRendition.isNotBlank()) " • $activeRendition" else ""
                        
                        Text(
                            text = baseSub + qualitySub,
                            color = Color(0xFF94A3B8),
                            fontSize = layout.cardSubtitleSize,
                            fontWeight = FontWeight.Medium,
                            fontFamily = manrope,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }

                    // Right Side: Controls (Play/Pause) + (Dismiss Close Player)
                    IconButton(
                        onClick = {
                            RustBoxPlayerManager.togglePlayPause()
                        },
                        modifier = Modifier.size(40.dp)
                    ) {
                        // The icon shows the action a tap will take: Pause while playing, Play
                        // while paused.
                        Icon(
                            imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (isPlaying) "Pause" else "Play",
                            modifier = Modifier.size(layout.iconMedium),
                            tint = Color.White
                        )
                    }

                    // Stopping and clearing through the manager is what hides the bar, since
                    // visibility follows the manager's state rather than a local flag.
                    IconButton(
                        onClick = {
                            RustBoxPlayerManager.stopAndClear()
                        },
                        modifier = Modifier.size(38.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Dismiss Player",
                            tint = Color.LightGray
                        )
                    }

                    // The trailing gap keeps the close button from touching the card's rounded
                    // edge. The progress line below draws the buffer fraction first and the play
                    // fraction on top, so the buffered part shows as a lighter strip ahead of the
                    // brand-colored part.
                    Spacer(modifier = Modifier.width(4.dp))
                }

                // Slim progress line at the bottom of the bar
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.5.dp)
                        .background(Color.White.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Background buffer progress line
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(bufferedProgress)
                            .fillMaxHeight()
                            .background(Color.White.copy(alpha = 0.3f))
                    )
                    // Foreground streaming progress line
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress)
                            .fillMaxHeight()
                            .background(brandPrimary)
                    )
                }
            }
        }
    }
}
