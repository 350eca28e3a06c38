/*
 * Renders the Movies tab as one LazyColumn whose grid merges the repository's movie flow with a
 * locally held list of extra movies, keeps only movies, drops repeated ids and sorts by the picked
 * option. A derived near-the-end flag, the sorted list's size and the page count are the keys of
 * one effect that hands every paging state holder to loadMoreMovies, so a change in any of the
 * three restarts that call. The sort chips write the sort option and reset the page count, which
 * both re-sorts the list and restarts the effect. The file-level lambdas are composable bodies
 * reused as item and button content.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandWhite
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.navigation.RustBoxNavigationState
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal

// Lambda caching: stable lambdas hoisted to file-level vals
internal val playIconLambda: @Composable () -> Unit = {
    Icon(imageVector = RustBoxIcons.play, contentDescription = "Play", modifier = Modifier.size(RustBoxIconSizes.SectionAction), tint = Color.Black)
}

/**
 * Item content placed just above the featured banner; as a file-level val, the same lambda
 * instance is passed on every recomposition.
 */
internal val featuredHeaderLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text("Featured Streams & Previews", color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Body of the featured banner's Play button, laid out in the Button's RowScope as icon, 4 dp gap,
 * then label.
 */
internal val playButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(imageVector = RustBoxIcons.play, contentDescription = null, modifier = Modifier.size(RustBoxIconSizes.Badge), tint = Color.Black)
    Spacer(modifier = Modifier.width(4.dp))
    Text("Play", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Normal)
}

/**
 * The Movies tab: the featured movie with its play button, the sort chips and the movie grid. The
 * grid shows twelve more movies each time its end comes into view, and asks the catalog for its
 * next page once the loaded movies run out.
 */
@Composable
fun MoviesNavPage(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val movies by RustBoxRepository.moviesList.collectAsState()
    // Sort chip selection; starts at NEWEST_FIRST and feeds both the local sort below and
    // loadMoreMovies.
    val selectedMovieSort = remember { mutableStateOf(CatalogSortOption.NEWEST_FIRST) }
    // Movies held beyond the repository's list; they are merged in below, and this function only
    // hands the holder to loadMoreMovies.
    val extraMovies = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    // Number of twelve-movie pages the grid shows; starts at 1 and goes back to 1 whenever a sort
    // chip is picked.
    val moviesPageCount = remember { mutableIntStateOf(1) }
    // Shows the spinner item at the list's end while true; this function passes it to
    // loadMoreMovies and never sets it itself.
    val isFetchingMoreMovies = remember { mutableStateOf(false) }
    val hasMoreMoviesApi = remember { mutableStateOf(true) }
    val apiMoviePage = remember { mutableIntStateOf(1) }
    // Taken from RustBoxNavigationState instead of being remembered here; shouldLoadMoreMovies is
    // keyed on this object.
    val listState = RustBoxNavigationState.moviesListState

    // Recomputed only when the repository list, the extra list or the sort changes. distinctBy
    // keeps the first copy of an id, and the repository list comes first in the sum, so a
    // repository movie wins over an extra one with the same id.
    val sortedFilteredMovies = remember(movies, extraMovies.value, selectedMovieSort.value) {
        RustBoxRepository.sortMediaItemsDeterministically(
            (movies + extraMovies.value).filter { it.type == MediaType.MOVIE }.distinctBy { it.id },
            selectedMovieSort.value.apiSortValue
        )
    }
    // derivedStateOf turns per-frame layout changes into a Boolean that notifies readers only when
    // it flips. It is true once the last visible item is among the last three LazyColumn items,
    // where headers, chips and spinner count too: with 10 items, last visible index 7 gives 7 >=
    // 7, true; with no items it stays false.
    val shouldLoadMoreMovies = remember(listState) {
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
        }
    }
    // A change in any key cancels the running call and starts a new one, so reaching the end, a
    // grown list or a new page count each trigger a fresh check.
    LaunchedEffect(shouldLoadMoreMovies.value, sortedFilteredMovies.size, moviesPageCount.intValue) {
        loadMoreMovies(
            sortedFilteredMovies, shouldLoadMoreMovies, moviesPageCount, isFetchingMoreMovies,
            hasMoreMoviesApi, apiMoviePage, selectedMovieSort, extraMovies
        )
    }

    // Slices the sorted list to the shown pages and groups it into rows of three: page count 2
    // with 30 movies takes 24 and makes 8 rows; with 14 movies it takes all 14 and makes 5 rows,
    // the last holding 2.
    val rows = sortedFilteredMovies.take(moviesPageCount.intValue * 12).chunked(3)
    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxSize().background(charcoal),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("Movies", color = brandWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Icon(
                    RustBoxIcons.search, contentDescription = "Search movies", tint = brandWhite,
                    modifier = Modifier.size(20.dp).clickable(onClick = onSearchClick)
                )
            }
        }
        // The featured movie is the first after sorting, so it also opens the grid; with no movies
        // neither the header nor the banner is added.
        sortedFilteredMovies.firstOrNull()?.let { featured ->
            item(content = featuredHeaderLambda)
            item {
                Box(
                    Modifier.padding(horizontal = 14.dp).fillMaxWidth().height(180.dp).clip(RoundedCornerShape(10.dp))
                        .background(cardGray).clickable { onMediaClick(featured) }
                ) {
                    // Falls back to the poster when the banner URL is blank, cropped to fill the
                    // 180 dp box.
                    AsyncImage(featured.bannerUrl.ifBlank { featured.posterUrl }, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
                        Text(featured.title, color = brandWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Button(
                            onClick = { onMediaClick(featured) },
                            colors = ButtonDefaults.buttonColors(containerColor = brandPrimary),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp),
                            content = playButtonLambda
                        )
                    }
                }
            }
        }
        item {
            val options = CatalogSortOption.entries
            LazyRow(
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Picking a chip resets the page count, which shrinks the grid to twelve movies
                // and, as an effect key, restarts the loading effect; the extra movies already
                // held are kept.
                items(options.size) { index ->
                    CatalogSortItemContent(options, selectedMovieSort.value) { option ->
                        selectedMovieSort.value = option
                        moviesPageCount.intValue = 1
                    }.invoke(this, index)
                }
            }
        }
        items(rows.size) { index -> ItemContent(rows, onMediaClick).invoke(this, index) }
        // Added as the last item, so while it shows it counts toward the near-the-end check.
        if (isFetchingMoreMovies.value) {
            item {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = brandPrimary, strokeWidth = 2.dp)
                }
            }
        }
    }
}
