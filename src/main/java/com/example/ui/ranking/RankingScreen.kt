/*
 * Shows a ranking page with a scrollable category rail on the left and the ranked media list for
 * the chosen category on the right. All content comes from the view model's state flow, collected
 * once and read by every branch. On first composition the view model is initialized with the type
 * and optional category, and each later change of either re-initializes it. Rail clicks and sort
 * chips call back into the view model and rely on it to publish new state. The right pane
 * crossfades between a loading skeleton, an empty or error message with Retry, and the loaded
 * list.
 */
package com.example.ui.ranking

import android.view.HapticFeedbackConstants
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.ui.components.PlayGradientButton
import com.example.ui.components.RankBadge
import com.example.ui.components.RatingDisplay
import kotlinx.coroutines.launch

/**
 * Page background behind the Scaffold and both panes.
 */
private val RankingBackground = Color(0xFF141618)
/**
 * Shared by the rail background and every skeleton block, so placeholders blend with the rail.
 */
private val RankingRail = Color(0xFF2A2C2F)
/**
 * Used for the selected-category stripe and the rating text in each row.
 */
private val RankingGold = Color(0xFFF5A623)

/**
 * Reads state through delegation for layout, but also keeps the raw State holder so row content
 * can be handed the live holder rather than a snapshot.
 */
@Composable
fun RankingScreen(
    type: String = "movie",
    initialCategory: String? = null,
    onBackClick: () -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    viewModel: RankingViewModel = viewModel(),
    modifier: Modifier = Modifier
) {
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    // Category rail takes a quarter of the screen width, clamped to a sane range.
    val railWidth = (LocalConfiguration.current.screenWidthDp.dp * 0.25f).coerceIn(92.dp, 130.dp)
    // Shared with the loaded list only; the rail's click handler resets it to the top so a new
    // category does not open at the old scroll offset.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val view = LocalView.current

    // Keyed on both arguments, so it runs once on entry and again only when type or
    // initialCategory changes, never on ordinary recomposition.
    LaunchedEffect(type, initialCategory) {
        viewModel.initialize(type, initialCategory)
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column(modifier = Modifier.fillMaxWidth().statusBarsPadding()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The back button is aligned to the start inside a centered Box, so the title
                    // stays centered on screen whatever the button's width.
                    IconButton(
                        onClick = onBackClick,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .size(48.dp)
                    ) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                    // The type check ignores case, so "Universe" or "UNIVERSE" also gets the
                    // universe title.
                    Text(text = if (uiState.type.equals("universe", ignoreCase = true)) "Universe Rankings" else "Ranking", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                }
                HorizontalDivider(thickness = 1.dp, color = Color(0x14FFFFFF))
            }
        },
        containerColor = RankingBackground
    ) { innerPadding ->
        Row(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // On a 360dp-wide screen a quarter is 90dp, so the rail is raised to 92dp; at 411dp it
            // is 102.75dp; at 600dp it is capped at 130dp.
            LazyColumn(
                modifier = Modifier.width(railWidth).fillMaxHeight().background(RankingRail),
                contentPadding = PaddingValues(vertical = 4.dp)
            ) {
                // Keys must be unique within the list, so two categories sharing an id would break
                // this rail.
                itemsIndexed(
                    items = uiState.categories,
                    key = { _, item -> "rail_${item.id}" }
                ) { index, item ->
                    val isSelected = index == uiState.selectedIndex

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                            .background(if (isSelected) Color(0xFF131824) else Color.Transparent)
                            .clickable {
                                // Order matters: feedback first, then the view model switches
                                // category, then the scroll reset is launched because scrollToItem
                                // suspends and cannot run in the click handler itself.
                                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                                viewModel.selectCategory(index)
                                scope.launch { listState.scrollToItem(0) }
                            },
                        contentAlignment = Alignment.CenterStart
                    ) {
                        if (isSelected) {
                            // With CenterStart alignment this 3dp stripe sits at the left edge,
                            // and the label's 12dp start padding keeps text clear of it.
                            Box(modifier = Modifier.fillMaxHeight().width(3.dp).background(RankingGold))
                        }
                        Text(text = item.label, modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 8.dp), color = if (isSelected) Color.White else Color.White.copy(alpha = 0.66f), fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold, textAlign = TextAlign.Center, lineHeight = 16.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            // weight(1f) gives this pane all width left after the rail.
            Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                // The 200ms crossfade keys only on isLoading, so switching between the empty and
                // loaded branches is not animated.
                Crossfade(targetState = uiState.isLoading, animationSpec = tween(200), label = "rankingCrossfade") { isLoading ->
                    if (isLoading) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().padding(start = 13.dp, end = 12.dp),
                            contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(17.dp)
                        ) {
                            // The skeleton mirrors the loaded layout: a header bar, then six rows
                            // with a 76x104 poster block, two title lines, and rating and Play
                            // placeholders sized like the real ones.
                            item { Column(modifier = Modifier.fillMaxWidth()) { ShimmerBox(modifier = Modifier.width(110.dp).height(18.dp)) } }
                            items(6) { Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) { ShimmerBox(modifier = Modifier.size(76.dp, 104.dp)); Column(modifier = Modifier.weight(1f).padding(top = 8.dp), verticalArrangement = Arrangement.SpaceBetween) { Column { ShimmerBox(modifier = Modifier.fillMaxWidth().height(13.dp)); Spacer(Modifier.height(5.dp)); ShimmerBox(modifier = Modifier.width(120.dp).height(13.dp)) }; Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) { ShimmerBox(modifier = Modifier.width(52.dp).height(15.dp)); ShimmerBox(modifier = Modifier.width(62.dp).height(28.dp)) } } } }
                        }
                    } else if (uiState.items.isEmpty()) {
                        // Shows errorMessage when it is non-null, otherwise a generic message;
                        // Retry re-selects the current index so the view model loads it again.
                        Column(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) { Text(text = uiState.errorMessage ?: "No ranking items available", color = Color(0xFF9AA0A6), fontSize = 14.sp, textAlign = TextAlign.Center); Spacer(Modifier.height(12.dp)); OutlinedButton(onClick = { viewModel.selectCategory(uiState.selectedIndex) }, colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF00DFFC))) { Text("Retry") } }
                    } else {
                        // getOrNull yields null when selectedIndex is outside the categories, for
                        // example when the list is empty, and the header then falls back to
                        // "Popular".
                        val selected = uiState.categories.getOrNull(uiState.selectedIndex)
                        LazyColumn(modifier = Modifier.fillMaxSize().padding(start = 13.dp, end = 12.dp), state = listState, contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(17.dp)) {
                            // Including selectedIndex in the key gives each category a distinct
                            // header item, so switching categories does not reuse the previous
                            // header's state.
                            item(key = "header_${uiState.selectedIndex}") {
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    Text(text = selected?.label ?: "Popular", modifier = Modifier.padding(bottom = 6.dp), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                                    // Sort chips appear only for the universe type, using the same
                                    // case-insensitive check as the title.
                                    if (uiState.type.equals("universe", ignoreCase = true)) {
                                        Row(
                                            modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // Pairs of (sort option value, chip label).
                                            listOf("Release" to "Release", "Rating" to "Rating", "Popularity" to "Popular").forEach { (optionValue, label) ->
                                                val active = (uiState.sortOption == optionValue)
                                                // A chip is active when sortOption equals its value,
                                                // and a click sends that value rather than the
                                                // label, so "Popularity" is sent while "Popular" is
                                                // shown.
                                                Box(
                                                    modifier = Modifier
                                                        .clip(RoundedCornerShape(12.dp))
                                                        .background(if (active) Color(0xFF00DFFC) else Color(0xFF22252C))
                                                        .clickable { viewModel.setSortOption(optionValue) }
                                                        .padding(horizontal = 10.dp, vertical = 5.dp)
                                                ) {
                                                    Text(
                                                        text = label,
                                                        color = if (active) Color(0xFF001E28) else Color.White,
                                                        fontSize = 11.5.sp,
                                                        fontWeight = if (active) FontWeight.Bold else FontWeight.Medium
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The item lambda ignores the element and passes the index plus the
                            // whole list, leaving RankingMovieItemContent to look up its own
                            // entry.
                            itemsIndexed(items = uiState.items, key = { _, item -> "rank_${item.id}" }) { index, _ ->
                                RankingMovieItemContent(index, uiState.items, viewModel, onMediaClick, onPlayClick, uiStateHolder)
                            }
                            // While a further page is loading, one extra skeleton row is appended
                            // after the last real row.
                            if (uiState.isPaging) {
                                item { Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) { ShimmerBox(modifier = Modifier.size(76.dp, 104.dp)); Column(modifier = Modifier.weight(1f)) { ShimmerBox(modifier = Modifier.fillMaxWidth().height(13.dp)); Spacer(Modifier.height(5.dp)); ShimmerBox(modifier = Modifier.width(120.dp).height(13.dp)) } } }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds one fixed-height 104dp row: poster with rank badge on the left, title above and rating
 * plus Play below on the right; tapping the row calls onClick, while the Play button calls onPlay.
 */
@Composable
internal fun RankingMovieRow(item: MediaItem, rank: Int, onClick: () -> Unit, onPlay: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().height(104.dp).clickable { onClick() },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 76x104 poster box matches the skeleton's poster block, so rows do not shift when
        // loading ends.
        Box(modifier = Modifier.size(76.dp, 104.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFF23262A))) {
            // ifBlank falls back to the banner when the poster URL is empty or whitespace only.
            AsyncImage(model = item.posterUrl.ifBlank { item.bannerUrl }, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // rank is one-based: the first row shows 1.
            RankBadge(rank = rank, modifier = Modifier.align(Alignment.TopStart))
        }
        // SpaceBetween over the full 104dp height pins the title to the top and the rating and
        // Play row to the bottom.
        Column(modifier = Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.SpaceBetween) {
            Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 19.sp)
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) { RatingDisplay(rating = item.rating, iconSize = 16.dp, fontSize = 17.sp, color = RankingGold); PlayGradientButton(width = 62.dp, height = 28.dp, text = "Play", fontSize = 14.sp, onClick = onPlay) }
        }
    }
}

// Placeholder block of the loading skeleton: one plain rounded shape in the rail's colour.
@Composable
private fun ShimmerBox(modifier: Modifier = Modifier) {
    // Clipping before the background makes the fill itself take the 4dp rounded corners.
    Box(modifier = modifier.clip(RoundedCornerShape(4.dp)).background(RankingRail))
}
