/*
 * Loads one collection's media items into a single observable UI state and pages in more on
 * demand. initialize resets the state for a new id, cancels both jobs and starts a first-page
 * load. loadNextPage then appends further pages, but only while no load or page is in flight and
 * the end hasn't been reached. Ids that match a universe entry resolve to a fixed list that never
 * pages. Other ids fetch "Trending" section data filtered by the spec's genre, 24 per page,
 * sharing currentPage and the state flow between both loaders.
 */
package com.example.ui.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.HomeSectionDataManager
import com.example.ui.home.UniverseCatalog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CollectionViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(CollectionUiState())
    val uiState: StateFlow<CollectionUiState> = _uiState.asStateFlow()

    private var currentPage = 1
    private var currentCollectionId: String = ""
    private var loadJob: Job? = null
    private var pagingJob: Job? = null

    fun initialize(collectionId: String) {
        // Re-entering with the same id keeps the loaded items; an empty list, as after an error,
        // triggers a fresh load.
        if (currentCollectionId == collectionId && _uiState.value.items.isNotEmpty()) return
        currentCollectionId = collectionId
        loadJob?.cancel()
        pagingJob?.cancel()
        val spec = CollectionCatalog.getSpec(collectionId)
        _uiState.value = CollectionUiState(
            collectionId = collectionId,
            spec = spec,
            heroBackdrop = spec.explicitBackdrop,
            isLoading = true
        )
        loadFirstPage(spec)
    }

    private fun loadFirstPage(spec: CollectionSpec) {
        // Pages start at 1, and loadNextPage advances this only after a non-empty fetch.
        currentPage = 1
        loadJob = viewModelScope.launch {
            try {
                val isUniverse = UniverseCatalog.items.any { it.id.equals(spec.id, ignoreCase = true) }

                val items = if (isUniverse) {
                    UniverseCatalog.resolveUniverseMediaItems(spec.id)
                } else {
                    HomeSectionDataManager.getSectionData(
                        tab = "Trending",
                        chip = spec.genre,
                        page = 1,
                        pageSize = 24
                    )
                }

                // Hero fallback order is the explicit backdrop, then the first non-blank banner,
                // then the first poster; it stays null when there are no items.
                val derivedHero = spec.explicitBackdrop ?: items.firstOrNull { it.bannerUrl.isNotBlank() }?.bannerUrl
                    ?: items.firstOrNull()?.posterUrl

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    items = items,
                    heroBackdrop = derivedHero,
                    hasReachedEnd = isUniverse || items.size < 10
                )
            } catch (e: Exception) {
                // Cancellation is rethrown so that the cancel() calls in initialize end the job
                // instead of surfacing an error.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to load collection"
                )
            }
        }
    }

    fun loadNextPage() {
        val currentState = _uiState.value
        val spec = currentState.spec ?: return
        if (currentState.isLoading || currentState.isPaging || currentState.hasReachedEnd) return

        // Universe collections are static lists and do not paginate.
        val isUniverse = UniverseCatalog.items.any { it.id.equals(spec.id, ignoreCase = true) }
        if (isUniverse) {
            _uiState.value = currentState.copy(hasReachedEnd = true)
            return
        }

        val nextPage = currentPage + 1
        // isPaging is set before launching, so a second call arriving meanwhile returns at the
        // guard above.
        _uiState.value = currentState.copy(isPaging = true)

        pagingJob = viewModelScope.launch {
            try {
                val fetched = HomeSectionDataManager.getSectionData(
                    tab = "Trending",
                    chip = spec.genre,
                    page = nextPage,
                    pageSize = 24
                )

                if (fetched.isEmpty()) {
                    _uiState.value = _uiState.value.copy(isPaging = false, hasReachedEnd = true)
                } else {
                    currentPage = nextPage
                    // Appends to the snapshot taken when this call began and drops repeated ids,
                    // keeping the first occurrence.
                    val allItems = (currentState.items + fetched).distinctBy { it.id }
                    _uiState.value = _uiState.value.copy(
                        isPaging = false,
                        items = allItems,
                        hasReachedEnd = fetched.size < 10 // Consider reached end if response size is small
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A failure only clears isPaging and leaves hasReachedEnd false, so a later call
                // retries the same page number.
                _uiState.value = _uiState.value.copy(isPaging = false)
            }
        }
    }
}
