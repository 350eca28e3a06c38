/*
 * Renders one lazy-list row: invoke takes the item at index and hands it to BoxOfficeBannerCard
 * along with a click handler built by BoxOfficeLookupClick.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.MediaItem
import com.example.data.api.HomeData

class BannerContent(
  private val items: List<BoxOfficeItem>,
  private val onMediaClick: (MediaItem) -> Unit,
  private val allMedia: List<MediaItem>,
  private val moviesList: State<List<MediaItem>>,
  private val homeData: State<HomeData?>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must be in range for items, or this lookup throws.
    val item = items[index]
    BoxOfficeBannerCard(
      item,
      remember(onMediaClick, allMedia, moviesList, homeData, item) {
        BoxOfficeLookupClick(onMediaClick, item, allMedia, moviesList, homeData)
      },
    )
  }
}
