package com.example.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.model.MediaItem

/**
 * Requests the page after page.intValue (for example, 2 requests 3) and passes reset as false.
 * page.intValue is read once, when this is called.
 */
internal suspend fun loadNextPageFetch(
    page: MutableIntState,
    categoryKey: String,
    fetchData: (Int, Int, String) -> List<MediaItem>,
    selectedChip: MutableState<String>,
    sortOption: MutableState<String>,
    rawItems: MutableState<List<MediaItem>>,
    isLoading: MutableState<Boolean>,
    loadFailed: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
) = fetchPage(
    categoryKey = categoryKey,
    fetchData = fetchData,
    selectedChip = selectedChip,
    sortOption = sortOption,
    rawItems = rawItems,
    isLoading = isLoading,
    loadFailed = loadFailed,
    isLoadingMore = isLoadingMore,
    page = page,
    hasMore = hasMore,
    pageNum = page.intValue + 1,
    reset = false,
)
