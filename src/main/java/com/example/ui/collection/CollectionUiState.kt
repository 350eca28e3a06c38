/*
 * Screen state for a collection; the defaults describe an initial load with no items, spec or
 * error.
 */
package com.example.ui.collection

import com.example.model.MediaItem

data class CollectionUiState(
    val collectionId: String = "",
    val spec: CollectionSpec? = null,
    val items: List<MediaItem> = emptyList(),
    val heroBackdrop: String? = null,
    val isLoading: Boolean = true,
    val isPaging: Boolean = false,
    val hasReachedEnd: Boolean = false,
    val error: String? = null,
)
