package com.example.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.model.MediaItem

/**
 * Always requests page 1 with reset set, so current items are replaced, not appended; every
 * state holder is passed through to fetchPage unchanged.
 */
private suspend fun loadFirstPage(
    categoryKey: String,
    fetchData: (Int, Int, String) -> List<MediaItem>,
    selectedChip: MutableState<String>,
    sortOption: MutableState<String>,
    rawItems: MutableState<List<MediaItem>>,
    isLoading: MutableState<Boolean>,
    loadFailed: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    page: MutableIntState,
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
    pageNum = 1,
    reset = true,
)
