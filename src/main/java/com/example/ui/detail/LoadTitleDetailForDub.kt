/*
 * Fetches detail for the chosen dub's titleId and swaps it into activeMedia; a null result keeps
 * the current title. Needs a coroutine.
 */
package com.example.ui.detail

import androidx.compose.runtime.MutableState

import com.example.data.RustBoxRepository
import com.example.data.api.DubOption
import com.example.model.MediaItem

class LoadTitleDetailForDub(
    private val dub: DubOption,
    private val activeMedia: MutableState<MediaItem>
) {
    suspend operator fun invoke() {
        val detail = RustBoxRepository.getTitleDetail(dub.titleId)
        if (detail != null) activeMedia.value = detail
    }
}
