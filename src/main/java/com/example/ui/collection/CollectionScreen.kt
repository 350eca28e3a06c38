/*
 * Lays out one collection as a single LazyColumn inside a full-screen Box, with a back button
 * drawn on top. The screen only reads CollectionViewModel.uiState, collected as Compose state, and
 * asks the view model to load through initialize whenever collectionId changes. Each title's row
 * comes from CollectionItemContent, which receives the view model, both click callbacks and the
 * same state. The hero item always comes first. Below it, exactly one of a spinner, a message or
 * the titles appears, chosen in that order from the state.
 */
package com.example.ui.collection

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.ui.components.PlayGradientButton
import com.example.ui.components.RatingDisplay
import com.example.ui.theme.MutedGray
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal

/**
 * One collection: its backdrop, title and description over a numbered list of its titles, which
 * pages on as the end comes into view.
 */
@Composable
fun CollectionScreen(
    collectionId: String,
    onBackClick: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    viewModel: CollectionViewModel = viewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    // This effect runs on first composition and again each time collectionId changes, cancelling
    // the earlier run. It does not run on ordinary recompositions.
    LaunchedEffect(collectionId) { viewModel.initialize(collectionId) }
    // The state is read once here, so every item in this pass sees the same snapshot.
    val state = uiState.value

    Box(modifier = Modifier.fillMaxSize().background(charcoal)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item(key = "hero") {
                Box(modifier = Modifier.fillMaxWidth().height(220.dp).background(cardGray)) {
                    // Without a backdrop only the cardGray box shows.
                    state.heroBackdrop?.let {
                        AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                    // This box is drawn after the image, so it lies over it. It fades to the page
                    // colour, so the hero's bottom edge blends into the list behind the title.
                    Box(
                        modifier = Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Transparent, charcoal))
                        )
                    )
                    Column(modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 16.dp, vertical = 12.dp)) {
                        // The title is empty until the spec has loaded.
                        Text(state.spec?.title ?: "", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        val description = state.spec?.description.orEmpty()
                        // A blank description drops both the spacer and the text, so no gap is
                        // left under the title.
                        if (description.isNotBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text(description, color = MutedGray, fontSize = 12.5.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            when {
                // The branches are tested in order, so loading wins even when items already exist.
                // For example, isLoading with five items shows only the spinner.
                state.isLoading -> item(key = "loading") {
                    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Color(0xFF00DFFC))
                    }
                }
                // An error is shown only here, when loading has ended with no items. For example,
                // error "Timeout" shows that text, and a null error shows the fallback. An error
                // that arrives alongside items is not shown.
                state.items.isEmpty() -> item(key = "empty") {
                    Text(
                        state.error ?: "No titles in this collection yet",
                        modifier = Modifier.fillMaxWidth().padding(32.dp),
                        color = MutedGray,
                        fontSize = 14.sp
                    )
                }
                else -> {
                    // Each key is "col_" plus the item id, for example id 42 gives "col_42". The
                    // prefix keeps these keys apart from fixed keys such as "hero". Lazy keys must
                    // be unique, so ids must not repeat within the list.
                    items(
                        count = state.items.size,
                        key = CollectionItemKey({ _, item -> "col_${item.id}" }, state.items),
                        contentType = CollectionItemContentType(state.items),
                        itemContent = { index ->
                            CollectionItemContent(state.items, viewModel, onMediaClick, onPlayClick, uiState)(this, index)
                        }
                    )
                    // The paging spinner sits after the last title and only while isPaging is set.
                    if (state.isPaging) {
                        item(key = "paging") {
                            Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFF00DFFC))
                            }
                        }
                    }
                }
            }
        }
        // The button is placed after the list in the Box, so it is drawn above the hero and stays
        // in place while the list scrolls. statusBarsPadding keeps it below the status bar.
        IconButton(onClick = onBackClick, modifier = Modifier.statusBarsPadding().padding(4.dp)) {
            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
    }
}

/** A numbered row: poster, title, year and rating, and a play button. */
@Composable
internal fun CollectionMovieRow(item: MediaItem, itemNumber: Int, onClick: () -> Unit, onPlayClick: () -> Unit) {
    // The row is fixed at 104dp, the same height as the poster box, so every row has the same
    // height.
    Row(
        modifier = Modifier.fillMaxWidth().height(104.dp).clickable(onClick = onClick).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The number column has a fixed width, so posters line up from row to row whatever the
        // number's length.
        Text("$itemNumber", modifier = Modifier.width(28.dp), color = Color(0xFFF5A623), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Box(modifier = Modifier.size(76.dp, 104.dp).clip(RoundedCornerShape(4.dp)).background(cardGray)) {
            // A blank poster URL falls back to the banner.
            AsyncImage(model = item.posterUrl.ifBlank { item.bannerUrl }, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // fillMaxHeight with SpaceBetween keeps the title block at the top and the rating and Play
        // button at the bottom of the row.
        Column(modifier = Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The year is printed as stored, with no check on its value.
                Text("${item.releaseYear}", color = MutedGray, fontSize = 12.sp)
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                RatingDisplay(rating = item.rating, iconSize = 14.dp, fontSize = 14.sp)
                PlayGradientButton(text = "Play", onClick = onPlayClick)
            }
        }
    }
}
