/*
 * Draws a small floating video window over the app while playback is going on, and reads all
 * playback state from the RustBoxPlayerManager flows. Nothing is drawn in PiP mode, or when the
 * full player screen is active and in-app floating is off. The window sits at the bottom-right on
 * first placement. Its position lives in two Animatables: drags move them, releasing clamps or
 * settles them, and dragging far enough down and releasing closes the player through the manager.
 * The video goes to a TextureView bound to the shared player, and artwork covers it until the
 * first frame. A tap shows or hides the controls overlay, and a double tap switches between the
 * small and large sizes.
 */
package com.example.ui.player

import android.view.TextureView
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.model.MediaType
import com.example.ui.theme.manrope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun FloatingVideoMiniPlayer(
    onExpandPlayer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each collected flow triggers recomposition when the manager publishes a new value, so every
    // derived value below is recalculated from the latest playback state.
    val currentMedia by RustBoxPlayerManager.currentMedia.collectAsState()
    val currentEpisode by RustBoxPlayerManager.currentEpisode.collectAsState()
    val isPlaying by RustBoxPlayerManager.isPlaying.collectAsState()
    val isBuffering by RustBoxPlayerManager.isBuffering.collectAsState()
    val isFirstFrameRendered by RustBoxPlayerManager.isFirstFrameRendered.collectAsState()
    val isInPipMode by RustBoxPlayerManager.isInPipMode.collectAsState()
    val isInAppFloatingActive by RustBoxPlayerManager.isInAppFloatingActive.collectAsState()
    val isPlayerScreenActive by RustBoxPlayerManager.isPlayerScreenActive.collectAsState()
    val positionSeconds by RustBoxPlayerManager.currentPositionSeconds.collectAsState()
    val durationSeconds by RustBoxPlayerManager.totalDurationSeconds.collectAsState()
    val bufferedSeconds by RustBoxPlayerManager.bufferedPositionSeconds.collectAsState()

    // Make sure it doesn't show up while inside the system PiP window, or if the full-screen player overlay is expanded
    if (isInPipMode || (!isInAppFloatingActive && isPlayerScreenActive)) return
    // The manager can hold no current media, and then nothing is composed. Everything below may
    // assume a non-null media instance.
    val mediaInstance = currentMedia ?: return

    val density = LocalDensity.current
    // Gesture callbacks such as onDrag are not suspend functions, but Animatable.snapTo and
    // animateTo are, so the callbacks launch that work in this composition-bound scope.
    val coroutineScope = rememberCoroutineScope()

    // Gesture & interactive state
    var isTouched by remember { mutableStateOf(false) }
    // The controls start out visible when the window first appears. isTouched (declared above) is
    // toggled only by double tap and selects the large size and the extra seek buttons.
    var showControls by remember { mutableStateOf(true) }
    // Set during a drag while the window's top edge is below dismissThreshold. It drives the faded
    // alpha, the red border and the release hint text.
    var isDismissing by remember { mutableStateOf(false) }

    // Auto-hide controls after 3.2 seconds while playing
    LaunchedEffect(showControls, isPlaying) {
        // The effect restarts whenever showControls or isPlaying changes, so a new tap or a pause
        // cancels a pending hide. While paused, the controls stay on screen until tapped away.
        if (showControls && isPlaying) {
            // The delay is 3200 milliseconds, after which the overlay fades out through
            // AnimatedVisibility.
            kotlinx.coroutines.delay(3200)
            showControls = false
        }
    }

    // The ratio is clamped to 0..1 and is 0 when the duration is unknown (zero or less). For
    // example, a position of 30 with a duration of 120 gives 0.25 of the bar width.
    val progress = if (durationSeconds > 0L) (positionSeconds / durationSeconds).coerceIn(0f, 1f) else 0f
    val bufferedProgress = if (durationSeconds > 0L) (bufferedSeconds / durationSeconds).coerceIn(0f, 1f) else 0f

    // The status and navigation bar insets keep the docked window clear of the system bars at the
    // top and bottom.
    val statusPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // maxWidth and maxHeight give the space this composable actually receives, so the sizes follow
    // the container rather than the raw display.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        // Elegant responsive sizes, scaled for device size and user action
        val screenWidth = maxWidth
        val screenHeight = maxHeight

        // Small, clean PiP size by default, expanding slightly when attended
        val baseSmallWidth = (screenWidth * 0.64f).coerceIn(228.dp, 276.dp)
        // The percentage is clamped to a dp range. On a 400dp-wide container, small is 400×0.64 =
        // 256dp (inside 228..276) and large is 400×0.82 = 328dp (inside 290..348).
        val baseLargeWidth = (screenWidth * 0.82f).coerceIn(290.dp, 348.dp)

        // When a double tap flips isTouched, the width springs between the two sizes without
        // overshoot. Every value below that depends on width is recalculated on each animation
        // frame.
        val targetWidth by androidx.compose.animation.core.animateDpAsState(
            targetValue = if (isTouched) baseLargeWidth else baseSmallWidth,
            animationSpec = androidx.compose.animation.core.spring(
                dampingRatio = androidx.compose.animation.core.Spring.DampingRatioNoBouncy, // Sleek, no ping-ponging
                stiffness = 1500f // Strong snappy animation with zero oscillation
            ),
            label = "pip_width"
        )

        val actualWidth = targetWidth
        // Height is derived from the animating width, so the 16:9 ratio holds throughout the
        // resize. For example, 256dp wide gives 144dp tall.
        val actualHeight = actualWidth * (9f / 16f) // Perfect widescreen 16:9 ratio

        // Corner settling parameters (12dp margin from edge)
        val margin = with(density) { 12.dp.toPx() }
        // The top limit sits 12dp below the status bar, and drags cannot lift the window above it.
        val topMargin = with(density) { statusPadding.plus(12.dp).toPx() }
        // Keep free of bottom navigation/status regions
        val bottomMargin = with(density) { screenHeight.minus(actualHeight).minus(navPadding).minus(84.dp).coerceAtLeast(statusPadding.plus(12.dp)).toPx() }

        // Dismiss-to-close threshold: Close when dragged down past the bottom margin threshold (leaving normal parked area + 58dp)
        val dismissThreshold = bottomMargin + with(density) { 58.dp.toPx() }

        // rightLimitPx is the largest X at which the window still ends 12dp inside the right edge.
        // For example, a 400dp container with a 256dp window at density 2 gives (144dp × 2) − 24 =
        // 264px.
        val rightLimitPx = with(density) { screenWidth.minus(actualWidth).toPx() } - margin
        // The value is floored at the left margin, so if the window is wider than the space
        // allows, the allowed X range collapses to the margin itself rather than becoming
        // inverted.
        val targetSnapX = rightLimitPx.coerceAtLeast(margin) // Always snap to right corner

        // Whether the player has been placed at its dock position once
        var hasPlaced by remember { mutableStateOf(false) }

        // Single persisted dock coordinate using Animatables for buttery-smooth snapping
        val animX = remember { androidx.compose.animation.core.Animatable(targetSnapX) }
        // remember has no keys here, so the constructor values are used only once. Later changes
        // to the bounds reach these Animatables only through the effect below.
        val animY = remember { androidx.compose.animation.core.Animatable(bottomMargin) }

        // Snap/re-constrain whenever dimension changes (tap resize)
        LaunchedEffect(targetSnapX, bottomMargin, isTouched) {
            // The first run jumps straight to the bottom-right dock. Later runs, triggered by a
            // width or inset change, keep the current spot but animate it back inside the new
            // bounds. Because the bounds change on every frame of the width animation, this effect
            // restarts repeatedly during a resize.
            if (!hasPlaced) {
                animX.snapTo(targetSnapX)
                animY.snapTo(bottomMargin)
                hasPlaced = true
            } else {
                // animateTo suspends, so the Y animation starts only after the X animation here
                // has finished.
                animX.animateTo(
                    targetValue = animX.value.coerceIn(margin, targetSnapX),
                    animationSpec = androidx.compose.animation.core.spring(
                        dampingRatio = androidx.compose.animation.core.Spring.DampingRatioNoBouncy,
                        stiffness = 1800f
                    )
                )
                animY.animateTo(
                    targetValue = animY.value.coerceIn(topMargin, bottomMargin),
                    animationSpec = androidx.compose.animation.core.spring(
                        dampingRatio = androidx.compose.animation.core.Spring.DampingRatioNoBouncy,
                        stiffness = 1800f
                    )
                )
            }
        }

        // Style opacity/transition for drag-down dismiss visual indicator
        val dismissBlur by androidx.compose.animation.core.animateFloatAsState(
            targetValue = if (isDismissing) 0.55f else 1f,
            label = "pip_dismiss_alpha"
        )

        // Video container
        val player = RustBoxPlayerManager.player
        // One shape instance is shared by the shadow, clip and border so that all three follow the
        // same rounded outline.
        val shape = RoundedCornerShape(14.dp)
        Box(
            modifier = Modifier
                .offset {
                    // The offset lambda reads the Animatable values during placement, so moving
                    // the window does not recompose this content.
                    IntOffset(animX.value.roundToInt(), animY.value.roundToInt())
                }
                .width(actualWidth)
                .height(actualHeight)
                .graphicsLayer {
                    // The alpha fades to 0.55 while the window is inside the dismiss zone, and
                    // back to 1 when it leaves.
                    alpha = dismissBlur
                }
                .shadow(
                    elevation = 18.dp,
                    shape = shape,
                    ambientColor = Color.Black,
                    spotColor = Color.Black
                )
                .clip(shape)
                .background(Color(0xFF06090F))
                .border(
                    0.75.dp,
                    if (isDismissing) Color(0xCCEF4444) else Color.White.copy(alpha = 0.14f),
                    shape
                )
                .semantics {
                    contentDescription = "Floating player: ${mediaInstance.title}. Tap for controls, double tap to resize, drag to move."
                }
                // Drag moves the player; dragging far enough down and releasing closes it
                .pointerInput(targetSnapX, topMargin, bottomMargin, dismissThreshold) {
                    // Settles the player like a release outside the dismiss zone.
                    val settle: () -> Unit = {
                        coroutineScope.launch {
                            // Settling clears the dismiss state first. X is launched as a child so
                            // that it springs back to the right edge at the same time as Y is
                            // clamped into the top-to-bottom range.
                            isDismissing = false
                            launch {
                                animX.animateTo(
                                    targetValue = targetSnapX,
                                    animationSpec = androidx.compose.animation.core.spring(
                                        dampingRatio = androidx.compose.animation.core.Spring.DampingRatioNoBouncy,
                                        stiffness = 1800f
                                    )
                                )
                            }
                            animY.animateTo(
                                targetValue = animY.value.coerceIn(topMargin, bottomMargin),
                                animationSpec = androidx.compose.animation.core.spring(
                                    dampingRatio = androidx.compose.animation.core.Spring.DampingRatioNoBouncy,
                                    stiffness = 1800f
                                )
                            )
                        }
                    }
                    // A drag cut off without onDragEnd, as when these keys change and this detector
                    // restarts, settles too, so the close tint and text do not stay.
                    currentCoroutineContext().job.invokeOnCompletion { if (isDismissing) settle() }
                    // The pointerInput keys above restart this detector whenever the bounds or
                    // threshold change, which happens on every frame of a resize. The completion
                    // handler set just before this covers a drag that is interrupted by such a
                    // restart.
                    detectDragGestures(
                        onDrag = { change, dragAmount ->
                            change.consume()
                            coroutineScope.launch {
                                // X stays between the margins, but Y is floored only at the top.
                                // This lets the window be pulled below bottomMargin into the
                                // dismiss zone.
                                animX.snapTo((animX.value + dragAmount.x).coerceIn(margin, targetSnapX))
                                animY.snapTo((animY.value + dragAmount.y).coerceAtLeast(topMargin))
                                // The check is made against the window's top edge after each step.
                                // For example, with bottomMargin at 1048px and 58dp at density 2,
                                // the zone begins above 1164px.
                                isDismissing = animY.value > dismissThreshold
                            }
                        },
                        onDragCancel = settle,
                        onDragEnd = {
                            coroutineScope.launch {
                                // A release inside the zone closes the player through the manager.
                                // Any other release settles the window.
                                if (isDismissing) {
                                    isDismissing = false
                                    RustBoxPlayerManager.dismissFloatingPlayer()
                                } else {
                                    settle()
                                }
                            }
                        }
                    )
                }
                // Tap toggles controls, double tap toggles size
                .pointerInput(Unit) {
                    // The Unit key means this detector is never restarted. Its lambdas write to
                    // the delegated state holders declared above, so they always see the current
                    // values.
                    detectTapGestures(
                        onTap = { showControls = !showControls },
                        onDoubleTap = { isTouched = !isTouched }
                    )
                }
        ) {
            // Without a player, only the artwork branch below is drawn.
            if (player != null) {
                // Keying on the media id throws away the TextureView when the media changes.
                // onRelease detaches the old view and the factory binds a fresh one.
                key(mediaInstance.id) {
                    AndroidView(
                        factory = { ctx ->
                            TextureView(ctx).apply {
                                // The TextureView fills the rounded container that the AndroidView
                                // sizes, and the clip above trims its corners.
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // The factory binds the view when it is created, and update binds
                                // it again on later recompositions. Any exception thrown while
                                // clearing the view on release is swallowed.
                                player.setVideoTextureView(this)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { textureView ->
                            player.setVideoTextureView(textureView)
                        },
                        onRelease = { textureView ->
                            try { player.clearVideoTextureView(textureView) } catch (_: Throwable) {}
                        }
                    )
                }
            }

            // Artwork backdrop until the first video frame is rendered
            if (player == null || !isFirstFrameRendered) {
                // The artwork is drawn after the video view, so it covers the video until the
                // first frame is reported. A blank bannerUrl falls back to posterUrl.
                coil.compose.AsyncImage(
                    model = if (mediaInstance.bannerUrl.isBlank()) mediaInstance.posterUrl else mediaInstance.bannerUrl,
                    contentDescription = mediaInstance.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // Translucent controls overlay
            androidx.compose.animation.AnimatedVisibility(
                visible = showControls,
                modifier = Modifier.fillMaxSize(),
                enter = androidx.compose.animation.fadeIn(),
                exit = androidx.compose.animation.fadeOut()
            ) {
                // The vertical gradient is darkest at the top and bottom, behind the corner
                // buttons and the title, and lighter through the middle.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            androidx.compose.ui.graphics.Brush.verticalGradient(
                                0f to Color(0xB3000000),
                                0.45f to Color(0x28000000),
                                1f to Color(0xCC000000)
                            )
                        )
                ) {
                    // Close floating button (Top Start)
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(6.dp)
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(Color(0x9906090F))
                            .semantics {
                                role = Role.Button
                                contentDescription = "Close floating player"
                            }
                            .clickable {
                                // The close button dismisses through the manager directly, without
                                // going through the drag animation.
                                RustBoxPlayerManager.dismissFloatingPlayer()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = PlayerIcons.Close,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.White
                        )
                    }

                    // Expand floating button (Top End)
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(6.dp)
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(Color(0x9906090F))
                            .semantics {
                                role = Role.Button
                                contentDescription = "Expand to full player"
                            }
                            .clickable {
                                // The manager is told first, and then the caller's onExpandPlayer
                                // callback runs.
                                RustBoxPlayerManager.expandFromFloatingPlayer()
                                onExpandPlayer()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = PlayerIcons.Maximize,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.White
                        )
                    }

                    // Seek and playback actions sized for thumb delivery
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Step back 10s
                        if (isTouched) {
                            // The seek buttons appear only in the large size chosen by double tap.
                            // The small size shows just play/pause.
                            Box(
                                modifier = Modifier
                                    .size(30.dp)
                                    .clip(CircleShape)
                                    .background(Color(0x8006090F))
                        .semantics {
                            role = Role.Button
                            contentDescription = "Rewind 10 seconds"
                        }
                        .clickable {
                                        // The content description calls this step 10 seconds, and
                                        // it is passed to seekRelative as -10_000.
                                        RustBoxPlayerManager.seekRelative(-10_000L)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = PlayerIcons.Replay10,
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = Color.White
                                )
                            }
                        }

                        // Play/Pause button
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(Color(0xB306090F))
                    .semantics {
                        role = Role.Button
                        // The spoken label follows isPlaying, in the same way as the icon below.
                        contentDescription = if (isPlaying) "Pause video" else "Play video"
                    }
                    .clickable {
                                    RustBoxPlayerManager.togglePlayPause()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = if (isPlaying) PlayerIcons.Pause else PlayerIcons.Play,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = Color.White
                            )
                        }

                        // Step forward 10s
                        if (isTouched) {
                            Box(
                                modifier = Modifier
                                    .size(30.dp)
                                    .clip(CircleShape)
                                    .background(Color(0x8006090F))
                        .semantics {
                            role = Role.Button
                            contentDescription = "Forward 10 seconds"
                        }
                        .clickable {
                                        // This mirrors the rewind button with a positive step of
                                        // 10_000.
                                        RustBoxPlayerManager.seekRelative(10_000L)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = PlayerIcons.Forward10,
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }

                    // Media title overlay
                    val episodeSubtitle = if (mediaInstance.type == MediaType.TV_SERIES || mediaInstance.type == MediaType.ANIME || !mediaInstance.seasons.isNullOrEmpty()) {
                        // A subtitle is added for TV series, anime, or media with any seasons, but
                        // only when a current episode exists. For example, episode 3 is formatted
                        // as " · E03".
                        currentEpisode?.let { " · E${String.format("%02d", it.episodeNumber)}" } ?: ""
                    } else ""

                    // This text sits inside the controls overlay, so the "Release to close" hint
                    // is visible only while the controls are shown.
                    Text(
                        text = if (isDismissing) "Release to close" else "${mediaInstance.title}$episodeSubtitle",
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 6.dp),
                        color = if (isDismissing) Color(0xFFFCA5A5) else Color.White.copy(alpha = 0.88f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = manrope,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // Compact, thin playback progress bar at the bottom track
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(2.5.dp)
                    .background(Color.White.copy(alpha = 0.2f))
            ) {
                // Buffered track
                if (bufferedProgress > 0f) {
                    // The buffered track is drawn first and the played bar lies on top of it.
                    // While buffering at position zero, the played bar shows a fixed 0.18 of the
                    // width instead of an empty bar.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(bufferedProgress)
                            .background(com.example.ui.theme.darkBuffered)
                    )
                }
                // Played progress
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(if (isBuffering && progress == 0f) 0.18f else progress)
                        .background(com.example.ui.theme.brandPrimary)
                )
            }
        }
    }
}
