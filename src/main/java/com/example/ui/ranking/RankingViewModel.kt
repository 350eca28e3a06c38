/*
 * Holds the state behind a ranking screen whose categories depend on a media type, loading one
 * category's items at a time and exposing them through a StateFlow. initialize builds the category
 * list and opens a start category. selectCategory shows a cached list or fetches the first page
 * from HomeSectionDataManager, or a one-shot list from UniverseCatalog. loadNextPage appends later
 * pages, and setSortOption reorders the visible items. Both maps are keyed by category id and are
 * reset whenever the type changes.
 */
package com.example.ui.ranking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.HomeSectionDataManager
import com.example.model.MediaItem
import com.example.ui.home.UniverseCatalog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RankingViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(RankingUiState())
    val uiState: StateFlow<RankingUiState> = _uiState.asStateFlow()

    /**
     * Per-category item lists, grown as pages are appended, so reselecting a tab skips the
     * network.
     */
    private val categoryCache = mutableMapOf<String, List<MediaItem>>()
    /**
     * The last page number loaded for each category id; it is read by loadNextPage to pick the
     * next page.
     */
    private val categoryPageMap = mutableMapOf<String, Int>()
    private var currentType: String = ""

    fun initialize(type: String, initialCategory: String? = null) {
        // Repeat calls with the same type return here once categories exist, so a different
        // initialCategory is ignored on those calls.
        if (currentType == type && _uiState.value.categories.isNotEmpty()) return
        currentType = type
        // Cleared because ids such as popular recur across types with different query slugs.
        categoryCache.clear()
        categoryPageMap.clear()
        // The type is matched lowercased, and any type not listed falls through to the movie
        // categories.
        val cats = when (type.lowercase()) {
            "series" -> listOf(
                RankingCategory("popular", "Popular", "popular"),
                RankingCategory("top100", "TOP100", "top series"),
                RankingCategory("anime", "Anime", "anime"),
                RankingCategory("kdrama", "K-Drama", "k-drama"),
                RankingCategory("black_drama", "Black Drama", "western tv"),
                RankingCategory("indian_drama", "Indian Drama", "indian drama"),
                RankingCategory("western_tv", "Western TV", "western tv"),
                RankingCategory("action", "Action", "action"),
                RankingCategory("crime", "Crime", "crime"),
                RankingCategory("romance", "Romance", "romance"),
                RankingCategory("scifi", "Sci-Fi", "sci-fi")
            )
            "anime" -> listOf(
                RankingCategory("popular", "Popular", "anime"),
                RankingCategory("action", "Action", "action"),
                RankingCategory("shonen", "Shonen", "shonen"),
                RankingCategory("isekai", "Isekai", "fantasy"),
                RankingCategory("romance", "Romance", "romance"),
                RankingCategory("fantasy", "Fantasy", "fantasy"),
                RankingCategory("comedy", "Comedy", "comedy"),
                RankingCategory("supernatural", "Supernatural", "supernatural"),
                RankingCategory("mecha", "Mecha", "sci-fi")
            )
            "universe" -> UniverseCatalog.items.map {
                RankingCategory(it.id, it.title, it.id)
            }
            else -> listOf(
                RankingCategory("popular", "Popular", "popular"),
                RankingCategory("nollywood", "Nollywood", "nollywood"),
                RankingCategory("action", "Action", "action"),
                RankingCategory("horror", "Horror", "horror"),
                RankingCategory("romance", "Romance", "romance"),
                RankingCategory("comedy", "Comedy", "comedy"),
                RankingCategory("adventure", "Adventure", "adventure"),
                RankingCategory("disaster", "Disaster", "disaster"),
                RankingCategory("fantasy", "Fantasy", "fantasy"),
                RankingCategory("animation", "Animation", "animation"),
                RankingCategory("boxoffice", "BoxOffice TOP200", "cinema"),
                RankingCategory("bollywood", "Bollywood", "bollywood"),
                RankingCategory("south_hindi", "South Hindi", "south indian"),
                RankingCategory("yoruba", "Yoruba", "nollywood"),
                RankingCategory("marvel", "[MARVEL]", "hollywood")
            )
        }
        // Matches id or label case-insensitively, so for series "k-drama" hits the label K-Drama
        // at index 3. A miss gives -1, which becomes 0.
        val initialIndex = if (initialCategory.isNullOrBlank()) 0 else cats.indexOfFirst {
            it.id.equals(initialCategory, ignoreCase = true) ||
            it.label.equals(initialCategory, ignoreCase = true)
        }.let { if (it >= 0) it else 0 }

        _uiState.value = _uiState.value.copy(
            type = type,
            title = "Ranking",
            categories = cats,
            selectedIndex = initialIndex,
            isLoading = true
        )
        selectCategory(initialIndex)
    }

    fun selectCategory(index: Int) {
        val cats = _uiState.value.categories
        // Out-of-range indexes, including any index on an empty list, are ignored.
        if (index < 0 || index >= cats.size) return
        val category = cats[index]
        _uiState.value = _uiState.value.copy(selectedIndex = index, errorMessage = null)

        val cached = categoryCache[category.id]
        // An empty cached list counts as a miss and is fetched again.
        if (!cached.isNullOrEmpty()) {
            // Cached lists are shown as stored, without reapplying the sort option. Universe and
            // marvel lists are one complete load, so paging is marked finished.
            _uiState.value = _uiState.value.copy(isLoading = false, items = cached, hasReachedEnd = _uiState.value.type.equals("universe", ignoreCase = true) || category.id.equals("marvel", ignoreCase = true))
            return
        }

        _uiState.value = _uiState.value.copy(isLoading = true, items = emptyList(), hasReachedEnd = false)
        viewModelScope.launch {
            try {
                // marvel goes through UniverseCatalog even under the movie type, passing the
                // lowercase id.
                val items = if (_uiState.value.type.equals("universe", ignoreCase = true) || category.id.equals("marvel", ignoreCase = true)) {
                    val resolved = UniverseCatalog.resolveUniverseMediaItems(if (category.id.equals("marvel", ignoreCase = true)) "marvel" else category.id)
                    // Universe results are ordered by the current sort option; section data keeps its own order
                    when (_uiState.value.sortOption) {
                        "Rating" -> resolved.sortedByDescending { it.rating }
                        "Popularity" -> resolved.sortedByDescending { it.id.hashCode() }
                        else -> resolved.sortedBy { it.releaseYear }
                    }
                } else {
                    // Every type other than series, anime included, queries the Movies section.
                    val sectionType = if (_uiState.value.type.equals("series", ignoreCase = true)) "Series" else "Movies"
                    HomeSectionDataManager.getSectionData(sectionType, category.querySlug, page = 1, pageSize = 24)
                }
                // Results are dropped if the selected category object changed during the fetch.
                // The identity check also rejects an equal category from a rebuilt list.
                if (_uiState.value.categories.getOrNull(_uiState.value.selectedIndex) !== category) return@launch
                categoryCache[category.id] = items
                // The first page is recorded so loadNextPage continues from page 2.
                categoryPageMap[category.id] = 1
                // Fewer than 10 items from a 24-item page ends paging; for example, a 9-item
                // result sets hasReachedEnd to true.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    items = items,
                    hasReachedEnd = if (_uiState.value.type.equals("universe", ignoreCase = true) || category.id.equals("marvel", ignoreCase = true)) true else items.size < 10
                )
            } catch (e: Exception) {
                if (_uiState.value.categories.getOrNull(_uiState.value.selectedIndex) !== category) return@launch
                // On failure the items stay empty, and the exception message or a fallback text is
                // shown.
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message ?: "Failed to load ranking")
            }
        }
    }

    fun setSortOption(option: String) {
        // Choosing the current option changes nothing.
        if (option == _uiState.value.sortOption) return
        val currentItems = _uiState.value.items
        // Only the visible list is reordered, and the cache keeps its fetch order. Any option
        // other than Rating or Popularity sorts by releaseYear ascending.
        val sorted = when (option) {
            "Rating" -> currentItems.sortedByDescending { it.rating }
            "Popularity" -> currentItems.sortedByDescending { it.id.hashCode() }
            else -> currentItems.sortedBy { it.releaseYear }
        }
        _uiState.value = _uiState.value.copy(items = sorted, sortOption = option)
    }

    fun loadNextPage() {
        val state = _uiState.value
        // These flags keep page loads from overlapping an initial load or each other, and stop
        // paging once the end is reached.
        if (state.isLoading || state.isPaging || state.hasReachedEnd) return
        val category = state.categories.getOrNull(state.selectedIndex) ?: return
        // Falls back to page 1 when nothing is recorded, so the request asks for page 2.
        val nextPage = (categoryPageMap[category.id] ?: 1) + 1

        // state is the snapshot taken before this update, and its items are the base the new page
        // is appended to.
        _uiState.value = state.copy(isPaging = true)
        viewModelScope.launch {
            try {
                val sectionType = if (state.type.equals("series", ignoreCase = true)) "Series" else "Movies"
                val moreItems = HomeSectionDataManager.getSectionData(sectionType, category.querySlug, page = nextPage, pageSize = 24)
                // If the user switched category meanwhile, only isPaging is cleared and the page
                // is discarded.
                if (_uiState.value.categories.getOrNull(_uiState.value.selectedIndex) !== category) {
                    _uiState.value = _uiState.value.copy(isPaging = false)
                    return@launch
                }
                // An empty page ends paging without advancing the page counter.
                if (moreItems.isEmpty()) {
                    _uiState.value = _uiState.value.copy(isPaging = false, hasReachedEnd = true)
                } else {
                    // Duplicates by id keep their first occurrence; for example, ids [1,2,3] plus
                    // [3,4] give [1,2,3,4].
                    val newList = (state.items + moreItems).distinctBy { it.id }
                    categoryCache[category.id] = newList
                    categoryPageMap[category.id] = nextPage
                    _uiState.value = _uiState.value.copy(
                        isPaging = false,
                        items = newList,
                        hasReachedEnd = moreItems.size < 10
                    )
                }
            } catch (e: Exception) {
                // Failures show no error and leave the page counter unchanged, so the next call
                // retries the same page.
                _uiState.value = _uiState.value.copy(isPaging = false)
            }
        }
    }
}
