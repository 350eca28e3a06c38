package com.example.ui.home

import androidx.compose.runtime.State
import com.example.data.api.HomeData
import com.example.model.MediaItem

/** Play handler: passes the media matching dualTv.id, or a fallback, to onPlayClick. */
internal class TVNavPageDualPlayClick16(
    private val onPlayClick: (MediaItem) -> Unit,
    private val dualTv: MovieDualPreviewItem,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = onClick()

    /**
     * State holders are passed unread, so each play can see current contents; allMedia stays as
     * captured at construction.
     */
    fun onClick() {
        onPlayClick(findOrFallback(allMedia, tvList, homeData, dualTv.id))
    }
}
