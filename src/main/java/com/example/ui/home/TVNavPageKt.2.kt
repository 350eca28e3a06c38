/*
 * Builds the TV home screen's lazy list by emitting items in a fixed top-to-bottom order: an
 * optional featured pager, a context item, a header, a run of content sections, a spaced block of
 * movie previews, and a closing group of sections. Most sections get the same shared inputs:
 * onItemClick, the selected list and the focusedIndex and focusedRow states. This lets focus and
 * selection move consistently across rows. Each section depends on its own list, and several are
 * skipped when that list is empty. Because the order of the item calls is the order shown on
 * screen, moving a call moves that section.
 */
@file:JvmName("TVNavPageKt")

package com.example.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the TV home screen LazyColumn; the featured pager sits at its top.
fun LazyListScope.tvNavPageLazyColumn(
    featured: List<Any?>,
    recent: List<Any?>,
    trending: List<Any?>,
    favorites: List<Any?>,
    newReleases: List<Any?>,
    topRated: List<Any?>,
    genres: List<Any?>,
    categories: List<Any?>,
    collections: List<Any?>,
    previews: List<MovieDualPreviewItem>,
    pagerState: PagerState,
    onItemClick: (Any?) -> Unit,
    selected: List<Any?>,
    focusedIndex: State<Any?>,
    focusedRow: State<Any?>,
    onPreviewClick: (Any?) -> Unit,
    context: Context,
    header: List<Any?>,
    headerTags: List<Any?>,
    onBannerClick: (Any?, Any?, Any?) -> Unit,
    bannerFocused: MutableState<Any?>,
    bannerIndex: MutableState<Any?>,
    bannerPage: MutableIntState,
    bannerScroll: MutableState<Any?>,
    bannerLoaded: MutableState<Any?>,
    bannerSize: MutableIntState,
    bannerVisible: MutableState<Any?>,
    onRetry: () -> Unit,
    headerSubtitles: List<Any?>,
    extras: List<Any?>,
    shelf: List<Any?>,
    banners: List<Any?>,
    rows: List<Any?>,
    sectionAFocus: MutableState<Any?>,
    pinned: List<Any?>,
    pinnedFocus: MutableState<Any?>,
    continueWatching: List<Any?>,
    continueFocus: MutableState<Any?>,
    upcoming: List<Any?>,
    upcomingFocus: MutableState<Any?>,
    watchlist: List<Any?>,
    watchlistFocus: MutableState<Any?>,
    recommendations: List<Any?>,
    recommendationsFocus: MutableState<Any?>
) {
    // When featured is empty no pager is emitted, so the context item becomes the first entry of
    // the list.
    if (featured.isNotEmpty()) {
        item {
            // The pager has a fixed 310 dp height, and pagerState determines how many pages it has
            // and which page is current.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(310.dp)
            ) { current ->
                pagerPage(featured, onItemClick, selected, focusedIndex, focusedRow, onPreviewClick, current)
            }
        }
    }
    // The context and header items are added unconditionally, even when every data list is empty.
    item {
        contextItem(context)
    }
    item {
        headerItem(header, headerTags, onItemClick, selected, focusedIndex, focusedRow, onBannerClick, bannerFocused, bannerIndex, bannerPage, bannerScroll, bannerLoaded, bannerSize, bannerVisible)
    }
    // Recent, trending, favorites, new releases, top rated, genres, categories and collections
    // each emit nothing when their list is empty, so the list has no empty placeholder for them.
    if (recent.isNotEmpty()) {
        item {
            sectionA(onRetry, recent, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (trending.isNotEmpty()) {
        item {
            sectionB(onRetry, trending, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    // Unlike the guarded sections, this one is always emitted, as are sectionF and sectionK below.
    item {
        sectionC(headerSubtitles, onRetry)
    }
    if (favorites.isNotEmpty()) {
        item {
            sectionD(onRetry, favorites, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (newReleases.isNotEmpty()) {
        item {
            sectionE(onRetry, newReleases, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    item {
        sectionF(extras, onRetry)
    }
    if (topRated.isNotEmpty()) {
        item {
            sectionG(onRetry, topRated, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (genres.isNotEmpty()) {
        item {
            sectionH(onRetry, genres, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (categories.isNotEmpty()) {
        item {
            sectionI(categories, onItemClick)
        }
    }
    if (collections.isNotEmpty()) {
        item {
            sectionJ(collections, onItemClick)
        }
    }
    item {
        sectionK(shelf, onItemClick, selected, focusedIndex, focusedRow)
    }
    // The spacer appears only together with the previews, so an empty preview list leaves no stray
    // 16 dp gap.
    if (previews.isNotEmpty()) {
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Compose requires lazy item keys to be unique, so movieKey must return a distinct value
        // for every preview. For three previews this adds the spacer plus items for indices 0, 1
        // and 2.
        items(
            previews.size,
            key = { movieKey(previews[it]) }
        ) {
            // it is the index into previews and is passed on alongside the full list.
            movieItemsContent(it, previews, onItemClick, selected, focusedIndex, focusedRow, onPreviewClick)
        }
    }
    // From here on every section is always emitted and shares rows. Sections L through Q each also
    // get their own MutableState for focus.
    item {
        sectionL(onBannerClick, banners, rows, onItemClick, selected, focusedIndex, focusedRow, sectionAFocus)
    }
    item {
        sectionM(onBannerClick, pinned, rows, onItemClick, selected, focusedIndex, focusedRow, pinnedFocus)
    }
    item {
        sectionN(onRetry, continueWatching, rows, onItemClick, selected, focusedIndex, focusedRow, continueFocus)
    }
    item {
        sectionO(onRetry, upcoming, rows, onItemClick, selected, focusedIndex, focusedRow, upcomingFocus)
    }
    item {
        sectionP(onRetry, watchlist, rows, onItemClick, selected, focusedIndex, focusedRow, watchlistFocus)
    }
    item {
        // sectionQ takes selected before onItemClick, which is a different argument order from its
        // neighbours.
        sectionQ(onRetry, recommendations, selected, onItemClick, focusedIndex, focusedRow, recommendationsFocus, rows)
    }
    // sectionR and sectionS receive only rows and the shared callbacks, with no per-section focus
    // state.
    item {
        sectionR(onRetry, rows, onItemClick, selected, focusedIndex, focusedRow)
    }
    item {
        sectionS(onRetry, rows, onItemClick, selected, focusedIndex, focusedRow)
    }
}
