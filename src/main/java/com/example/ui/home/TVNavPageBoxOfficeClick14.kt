package com.example.ui.home

import androidx.compose.runtime.State
import com.example.data.api.HomeData
import com.example.model.MediaItem

/** Click handler: passes the media matching boxItem.id, or a fallback, to onMediaClick. */
internal class TVNavPageBoxOfficeClick14(
    private val onMediaClick: (MediaItem) -> Unit,
    private val boxItem: BoxOfficeItem,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = onClick()

    /**
     * State holders are passed unread, so each click can see current contents; allMedia stays as
     * captured at construction.
     */
    fun onClick() {
        onMediaClick(findOrFallback(allMedia, tvList, homeData, boxItem.id))
    }
}
