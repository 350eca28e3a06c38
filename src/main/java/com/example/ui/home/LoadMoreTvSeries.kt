/*
 * Grows the TV series list one page per call. While already-sorted items remain unshown, it only
 * raises the page counter. Otherwise it fetches the next API page and appends unique results to
 * extraTvState. All progress lives in the passed state holders.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

internal suspend fun loadMoreTvSeries(
    sortedFilteredTvSeries: List<MediaItem>,
    shouldLoadMoreTvState: State<Boolean>,
    tvPageCountState: MutableIntState,
    isFetchingMoreTvState: MutableState<Boolean>,
    hasMoreTvApiState: MutableState<Boolean>,
    apiTvPageState: MutableIntState,
    selectedTvSortState: MutableState<CatalogSortOption>,
    extraTvState: MutableState<List<MediaItem>>
) {
    if (!shouldLoadMoreTvState.value) return
    // Example: with a count of 2 and 30 sorted items, 24 < 30, so the count becomes 3 and nothing
    // is fetched.
    if (tvPageCountState.value * 12 < sortedFilteredTvSeries.size) {
        tvPageCountState.value = tvPageCountState.value + 1
        return
    }
    // The flag blocks overlapping fetches. Once an empty page clears hasMoreTvApi, this function
    // stops fetching.
    if (isFetchingMoreTvState.value || !hasMoreTvApiState.value) return
    isFetchingMoreTvState.value = true
    try {
        // apiTvPage advances only on a non-empty result, so a failed fetch requests the same page
        // again next call.
        val nextApiPage = apiTvPageState.value + 1
        val newItems = RustBoxApiClient.fetchCategoryFeed(
            "series",
            nextApiPage,
            36,
            selectedTvSortState.value.apiSortValue
        )

        if (newItems.isNotEmpty()) {
            // distinctBy keeps the first item per id, so overlapping pages add no duplicates.
            extraTvState.value = (extraTvState.value + newItems).distinctBy { it.id }
            apiTvPageState.value = nextApiPage
            tvPageCountState.value = tvPageCountState.value + 1
        } else {
            hasMoreTvApiState.value = false
        }
    } catch (e: Exception) {
        // Fetch errors are ignored; only the fetching flag is reset below.
    } finally {
        // Runs after success, an empty result or an exception, so later calls are never left
        // blocked.
        isFetchingMoreTvState.value = false
    }
}
