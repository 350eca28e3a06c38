/*
 * Models one selectable subtitle track, with its file, format and track-index details, and derives
 * an on-screen label from its language names.
 */
package com.example.ui.player

data class SubtitleOption(
    val language: String,
    val nativeLabel: String = "",
    val isDownloaded: Boolean = false,
    val isDefault: Boolean = false,
    val id: String = language,
    val langCode: String = "en",
    val url: String = "",
    val format: String = "srt",
    val isEmbedded: Boolean = false,
    val isClosedCaption: Boolean = false,
    val groupIndex: Int = -1,
    val trackIndex: Int = -1
) {
    val displayLabel: String get() {
        // The native name is appended only when non-blank and not equal to the language ignoring
        // case: "Spanish" with "Español" gives "Spanish (Español)".
        val base = if (nativeLabel.isNotBlank() && !nativeLabel.equals(language, ignoreCase = true)) {
            "$language ($nativeLabel)"
        } else {
            language
        }
        // Strip "CC" / "[CC]" markers (case-insensitive) from the label
        return base.replace(Regex("(?i)\\s*(?:\\[CC\\]|(?<![\\p{L}\\p{N}])CC(?![\\p{L}\\p{N}]))"), "").trim()
    }
}
