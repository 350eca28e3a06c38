package com.example.data.api

class RustBoxApiClient {

    companion object {
        /**
         * Volatile so a base URL swapped on one thread is seen by URL builds on other threads.
         */
        @Volatile
        var activeBaseUrl: String = "https://backend.example"
    }

    /**
     * Returns proxy stream URL from custom backend.
     */
    fun getStreamProxyUrl(titleId: String, season: Int, episode: Int): String {
        val safeId = titleId.trim().ifEmpty { "1" }
        return "$activeBaseUrl/api/moviebox/title/$safeId/stream?se=$season&ep=$episode&proxy=1"
    }

    /**
     * Returns proxy download URL from custom backend.
     */
    fun getDownloadProxyUrl(
        titleId: String,
        season: Int = 1,
        episode: Int = 1,
        quality: String = "720p",
        title: String = ""
    ): String {
        val safeId = titleId.trim().ifEmpty { "1" }
        // Season and episode below 1 are raised to 1, so se=0 becomes se=1.
        val safeSeason = season.coerceAtLeast(1)
        val safeEpisode = episode.coerceAtLeast(1)
        val encodedTitle = try {
            java.net.URLEncoder.encode(title, "UTF-8")
        } catch (e: Exception) {
            "video"
        }
        return "$activeBaseUrl/api/download/$safeId?se=$safeSeason&ep=$safeEpisode&quality=${quality.lowercase()}&title=$encodedTitle"
    }

    fun normalizePosterUrl(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        // Surrounding quotes are stripped, so "\"/a.jpg\"" becomes "/a.jpg".
        val trimmed = raw.trim().trim('"', '\'')
        if (trimmed.isEmpty()) return ""
        // Placeholder values that do not point at a usable image
        if (trimmed.equals("null", ignoreCase = true) || trimmed.equals("none", ignoreCase = true)) return ""
        if (trimmed.equals("undefined", ignoreCase = true)) return ""
        // A URL containing this fragment is treated as having no usable image.
        if (trimmed.contains("8cdWjvZQUExUUTzyp4t6EDMubfO")) return ""
        return when {
            trimmed.startsWith("//") -> "https:$trimmed"
            trimmed.startsWith("http://") -> trimmed.replace("http://", "https://")
            trimmed.startsWith("https://") -> trimmed
            // A bare path such as "/abc.jpg" is joined to the w500 image base.
            trimmed.startsWith("/") -> "https://image.tmdb.org/t/p/w500$trimmed"
            else -> trimmed
        }
    }

}
