package com.example.data.api

import com.example.ui.player.SubtitleOption

// Remaining ties are ordered by language name.
internal fun Comparator<SubtitleOption>.thenByLanguage(): Comparator<SubtitleOption> =
    thenBy { it.language }
