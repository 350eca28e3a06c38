package com.example.data.api

import com.example.ui.player.SubtitleOption

// English subtitles come first.
internal fun subtitleLangComparator(): Comparator<SubtitleOption> =
    compareBy<SubtitleOption> { it.langCode != "en" }
