/*
 * Draws a home-screen section where the user picks one of three universe groups and scrolls a
 * strip of cards for that group, each card loading its own media and fanning out a small stack of
 * posters. GlobalHitsUniverseRow holds the selected group as state, and changing it re-reads the
 * card list from UniverseCatalog. Each UniverseCard is keyed by its universe id and starts a
 * coroutine that resolves media for that id. Until that finishes the card draws
 * UniverseCardSkeleton, which copies the card's 182 by 112 dp footprint and block positions;
 * afterwards the card either draws nothing (no media) or draws the stack, whose fan-out starts 40
 * ms after items arrive. Clicks go to the caller as a universe id or as the "All" action.
 */
package com.example.ui.home

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.example.model.MediaItem
import kotlinx.coroutines.delay

/**
 * Stateful section: chip taps change the remembered group, which re-reads the card list; card and
 * "All" taps are passed to the two callbacks.
 */
@Composable
fun GlobalHitsUniverseRow(
    onUniverseClick: (String) -> Unit,
    onSeeAllClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts on "Hollywood", which must equal one entry in groups for any chip to show as
    // selected; remember keeps the choice across recompositions but not after the section leaves
    // composition.
    var selectedGroup by remember { mutableStateOf("Hollywood") }
    // Rebuilt on every composition; list order is the chip order left to right.
    val groups = listOf("Hollywood", "Bollywood", "Anime")
    // Keyed on selectedGroup, so the catalog lookup runs once per group change instead of on every
    // recomposition.
    val items = remember(selectedGroup) { UniverseCatalog.getItemsForGroup(selectedGroup) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pins the title to the start and the "All >" link to the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Global Universe Hits",
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // Clip comes before clickable so the ripple follows the rounded shape; padding after
            // clickable puts that padding inside the touch target.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onSeeAllClick)
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "All >",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Selection is plain string equality between the chip label and selectedGroup.
            items(groups) { group ->
                val isSelected = group == selectedGroup
                // Tapping writes selectedGroup, which invalidates the remember at the top and
                // swaps the card list below; the selected chip gets a yellow-orange gradient, the
                // others a faint white one.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(
                            if (isSelected)
                                Brush.horizontalGradient(listOf(Color(0xFFFFC800), Color(0xFFFFAE00)))
                            else
                                Brush.linearGradient(listOf(Color.White.copy(alpha = 0.12f), Color.White.copy(alpha = 0.10f)))
                        )
                        .clickable { selectedGroup = group }
                        .padding(horizontal = 18.dp, vertical = 9.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Black text on the bright selected chip, white on the dark unselected ones.
                    Text(
                        text = group,
                        color = if (isSelected) Color.Black else Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Small gap between the chip row and the 112 dp card row, whose height equals the card's
        // outer height.
        Spacer(modifier = Modifier.height(4.dp))

        // Fixed-height row of universe cards
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(112.dp),
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Lazy list keys must be unique, so two items with the same id in one group make
            // LazyRow throw; the key also ties each card's remembered state to its universe id
            // when the group changes.
            items(items, key = { "uni_${it.id}" }) { universe ->
                UniverseCard(
                    item = universe,
                    onClick = { onUniverseClick(universe.id) }
                )
            }
        }
    }
}

/** Poster-style card for a universe, with a fanned poster stack. */
@Composable
internal fun UniverseCard(
    item: UniverseItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Media items resolved for this universe
    var resolvedItems by remember(item.id) { mutableStateOf<List<MediaItem>>(emptyList()) }
    // Set while a finger is down and read by the press-scale animation.
    var isPressed by remember { mutableStateOf(false) }
    // Drives the fan target; stays false when resolution returns nothing.
    var hasAppeared by remember { mutableStateOf(false) }
    // Keyed on item.id, so a card reused for another id begins in the loading state again.
    var isLoading by remember(item.id) { mutableStateOf(true) }

    // Restarts, cancelling the previous run, whenever item.id changes.
    LaunchedEffect(item.id) {
        // Resolve from UniverseCatalog
        val results = try {
            // Any Exception thrown here is turned into an empty list, which later hides the card.
            UniverseCatalog.resolveUniverseMediaItems(item.id)
        } catch (e: Exception) {
            emptyList()
        }
        if (results.isNotEmpty()) {
            // Keeps up to four items; only the first three are drawn, and the first one also
            // supplies the main poster.
            resolvedItems = results.take(4)
            // Staggered stack fan-out animation when cards appear
            delay(40)
            // Set after the 40 ms delay so a frame with fan at 0 composes first and the spring
            // animates from 0 up to 1.
            hasAppeared = true
        }
        // Cleared last, so a card with results leaves the skeleton only after that delay.
        isLoading = false
    }

    // Show skeleton while loading
    if (isLoading && resolvedItems.isEmpty()) {
        // Early return: none of the animations or layout below run on this path.
        UniverseCardSkeleton(modifier = modifier)
        return
    }

    // If loading done and still no items, hide the card completely
    if (!isLoading && resolvedItems.isEmpty()) {
        // Loading finished with no items, so the card composes nothing at all.
        return
    }

    // Press animation
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        animationSpec = tween(100),
        label = "universePress"
    )

    // Entrance animation — stack fan-out
    val fan by animateFloatAsState(
        targetValue = if (hasAppeared) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "universeFan"
    )

    // Uses the first item's posterUrl, or its bannerUrl when the poster is blank; with no items it
    // falls back to an empty string.
    val poster = resolvedItems.firstOrNull()?.posterUrl?.ifBlank { resolvedItems.firstOrNull()?.bannerUrl } ?: ""
    // Between one and three entries here; the count decides whether the back and middle posters
    // are drawn.
    val cards = resolvedItems.take(3)

    // Outer box dimensions: card area + overlap headroom for stack thumbnails fanning upward
    val outerW = 182.dp
    // The 82 dp card sits at the bottom of this 112 dp box, leaving 30 dp above it where the 90 dp
    // posters stick out.
    val outerH = 112.dp
    val cardW = outerW
    val cardH = 82.dp
    val posterW = 60.dp
    val posterH = 90.dp

    // scale(pressScale) shrinks the whole card to 0.97 while pressed.
    Box(
        modifier = modifier
            .width(outerW)
            .height(outerH)
            .scale(pressScale)
            .pointerInput(item.id) {
                // onPress keeps isPressed true until release or cancel; onTap fires only for a
                // finished tap, and the pointerInput block restarts when item.id changes.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { onClick() }
                )
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // ── Thin card base (bottom) ──
        Box(
            modifier = Modifier
                .width(cardW)
                .height(cardH)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(item.colorLong).copy(alpha = 0.55f)),
            contentAlignment = Alignment.TopStart
        ) {
            // Blurred background image
            if (!poster.isNullOrBlank()) {
                // Blurred copy of the main poster used as the card background; Modifier.blur has
                // effect only on Android 12 (API 31) and above.
                coil.compose.AsyncImage(
                    model = poster,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .blur(14.dp),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop
                )
            }

            // Deep dark readability overlay
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x80141822))
            )

            // Soft white radial glow
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                Color(0x33FFFFFF),
                                Color.Transparent
                            ),
                            radius = 180f
                        )
                    )
            )

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.Transparent)
            )
        }

        // ── Small title inside card, bottom-right ──
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .width(106.dp)
                .height(cardH)
                .padding(top = 10.dp, end = 12.dp, bottom = 10.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The title box is 106 dp wide at the bottom end, to the right of the poster stack;
            // long titles end with an ellipsis after two lines.
            Text(
                text = item.title,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.End,
                lineHeight = 18.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // ── Poster stack (overlapping, bottom-left) ──
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 8.dp, bottom = 6.dp)
                .width(82.dp)
                .height(96.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // ── Back poster (layer 1) ──
            if (cards.size >= 3) {
                // Drawn only with three items: a 54x80 dp box scaled to 0.82; with fan at 1 it
                // shifts 18 dp right and 4 dp down and tilts 8°. The 0.5 damping makes fan
                // overshoot past 1 for a moment, so the tilt briefly exceeds 8°.
                Box(
                    modifier = Modifier
                        .size(posterW - 6.dp, posterH - 10.dp)
                        .graphicsLayer {
                            // fan is read inside the graphicsLayer block, so each animation frame
                            // only updates the layer and does not recompose.
                            translationX = 18.dp.toPx() * fan
                            translationY = 4.dp.toPx() * fan
                            rotationZ = 8f * fan
                            scaleX = 0.82f
                            scaleY = 0.82f
                        }
                        .zIndex(1f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF1E2024)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Third item's poster, or its banner when the poster is blank.
                    val url = cards[2].posterUrl.ifBlank { cards[2].bannerUrl }
                    coil.compose.AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                    // 0x66 black overlay, twice the 0x33 on the middle poster, so the back layer
                    // looks farthest away.
                    Box(Modifier.fillMaxSize().background(Color(0x66000000)))
                }
            }

            // ── Middle poster (layer 2) ──
            if (cards.size >= 2) {
                // Middle layer, 57x85 dp at 0.91 scale, with about half the back layer's offsets
                // (10 dp, 2 dp, 4°).
                Box(
                    modifier = Modifier
                        .size(posterW - 3.dp, posterH - 5.dp)
                        .graphicsLayer {
                            translationX = 10.dp.toPx() * fan
                            translationY = 2.dp.toPx() * fan
                            rotationZ = 4f * fan
                            scaleX = 0.91f
                            scaleY = 0.91f
                        }
                        .zIndex(2f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF1E2024)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Second item's poster, or its banner when the poster is blank.
                    val url = cards[1].posterUrl.ifBlank { cards[1].bannerUrl }
                    coil.compose.AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                    Box(Modifier.fillMaxSize().background(Color(0x33000000)))
                }
            }

            // ── Front poster (layer 3) ──
            Box(
                modifier = Modifier
                    .size(posterW, posterH)
                    .zIndex(3f)
                    .shadow(6.dp, RoundedCornerShape(6.dp))
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFF23262A)),
                contentAlignment = Alignment.TopStart
            ) {
                // Front layer (zIndex 3) does not move; shadow comes before clip so the shadow is
                // not cut off, and with no poster URL only the dark fill shows.
                if (!poster.isNullOrBlank()) {
                    coil.compose.AsyncImage(
                        model = poster,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                }
            }
        }
    }
}

/**
 * Placeholder with the card's geometry: 182x112 dp outer box, 82 dp base, and a 60x90 dp poster
 * block at the same 8/6 dp offsets, so the row does not shift when a card loads.
 */
@Composable
fun UniverseCardSkeleton(modifier: Modifier = Modifier) {
    // Needed for a shimmer loop that keeps running for as long as the skeleton stays in
    // composition.
    val infiniteTransition = rememberInfiniteTransition(label = "uni_shimmer")
    // Sweeps linearly from -300 to 900 px every 1100 ms, then jumps back to the start.
    val shimmerTranslate by infiniteTransition.animateFloat(
        initialValue = -300f,
        targetValue = 900f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1100, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "uni_shimmer_trans"
    )

    // Diagonal band from (t, 0) to (t+200, 200) px with the light color halfway; at t = 0 the
    // brightest line passes through (100, 100). Each block applies the brush in its own
    // coordinates, so the band's position is relative to each block.
    val shimmerBrush = Brush.linearGradient(
        colors = listOf(
            Color(0xFF1E222B),
            Color(0xFF2C3240),
            Color(0xFF1E222B)
        ),
        start = androidx.compose.ui.geometry.Offset(shimmerTranslate, 0f),
        end = androidx.compose.ui.geometry.Offset(shimmerTranslate + 200f, 200f)
    )

    // Same BottomCenter alignment as the real card, so the base sits at the bottom and the poster
    // block extends above it.
    Box(
        modifier = modifier
            .width(182.dp)
            .height(112.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Base card outline
        Box(
            modifier = Modifier
                .width(182.dp)
                .height(82.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF181C26))
                .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
        )

        // Poster shimmer block
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 8.dp, bottom = 6.dp)
                .size(60.dp, 90.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(shimmerBrush)
        )

        // Text line shimmer block
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 28.dp)
                .size(70.dp, 18.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(shimmerBrush)
        )
    }
}
