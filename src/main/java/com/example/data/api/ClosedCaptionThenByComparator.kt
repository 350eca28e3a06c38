package com.example.data.api

import com.example.ui.player.SubtitleOption

// Regular subtitles come before closed captions.
internal fun Comparator<SubtitleOption>.thenByClosedCaption(): Comparator<SubtitleOption> =
    thenBy { it.isClosedCaption }
