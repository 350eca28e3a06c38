/*
 * Turns true values from a boolean flow into next-page requests, gated on the shared loading,
 * paging and failure states.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class LoadNextPageCollector(
    private val loadNextPage: () -> Unit,
    private val isLoading: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val loadFailed: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // The request is skipped while either load is running, when no pages remain, or after
            // a failure; false values do nothing.
            if (
                !isLoading.value &&
                !isLoadingMore.value &&
                hasMore.value &&
                !loadFailed.value
            ) {
                loadNextPage()
            }
        }
    }
}
