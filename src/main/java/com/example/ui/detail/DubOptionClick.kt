package com.example.ui.detail

import androidx.compose.runtime.MutableState

import com.example.data.AudioSelectionRepository
import com.example.data.api.DubOption
import com.example.model.MediaItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selects the dub's language and, when the dub is another title, loads that title into the screen.
 */
internal class DubOptionClick(
    private val optionLang: String,
    private val option: DubOption,
    private val coroutineScope: CoroutineScope,
    private val activeMedia: MutableState<MediaItem>
) : () -> Unit {
    override fun invoke() {
        AudioSelectionRepository.selectLanguage(optionLang)
        if (option.titleId.isNotBlank() && option.titleId != activeMedia.value.id) {
            coroutineScope.launch { LoadTitleDetailForDub(option, activeMedia)() }
        }
    }
}
