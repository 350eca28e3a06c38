/*
 * Estimates and formats download sizes for movies and episodes, preferring an exact byte count
 * learned from the network over estimates made from duration. Duration text is parsed into
 * seconds, multiplied by a per-quality bitrate to get bytes, and turned into MB or GB text with a
 * "~" prefix when the value is estimated. The suspending probe runs on the IO dispatcher and tries
 * HEAD and then a one-byte Range GET. It stores any size it finds in a shared concurrent map keyed
 * by URL, so later probes of that URL skip the network. The calculate functions take that probed
 * size first, then an episode's reported size, then a bitrate estimate, and pin non-pro users to
 * 480P.
 */
package com.example.data

import android.util.Log
import com.example.model.Episode
import com.example.model.MediaItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object RustBoxDownloadSizeCalculator {
    private const val TAG = "RustBoxSizeCalc"

    // Approximate conservative bitrates (in bits per second) for estimations
    val BITRATE_BPS_MAP: Map<String, Long> = mapOf(
        "360P" to 560_000L, // 0.56 Mbps
        "480P" to 1_000_000L, // 1.0 Mbps
        "720P" to 2_000_000L, // 2.0 Mbps
        "1080P" to 3_750_000L, // 3.75 Mbps
        "2K" to 5_600_000L, // 5.6 Mbps
        "4K" to 7_750_000L // 7.75 Mbps
    )

    // Approximate MB usage per minute
    private val MB_PER_MINUTE_MAP: Map<String, Double> = mapOf(
        "360P" to 4.2,  // ~4.2 MB per min
        "480P" to 7.5,  // ~7.5 MB per min
        "720P" to 15.0,
        "1080P" to 28.0,
        "2K" to 42.0,
        "4K" to 58.0
    )

    // OkHttp probe client (fast timeouts to prevent hangs)
    var probeHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Parses duration in formats like: MM:SS, HH:MM:SS, "45 min", "2 hr 10 min", or raw "110"
     */
    fun parseDurationSeconds(durationStr: String?): Long? {
        // Null and all-whitespace input both end as null before any parsing is tried.
        val d = durationStr?.trim() ?: return null
        if (d.isBlank()) return null

        try {
            // Case 1: Contains colons (HH:MM:SS or MM:SS)
            if (d.contains(":")) {
                val parts = d.split(":")
                // With a colon present, the result is always decided here and the text and
                // raw-number cases are never tried; a string with four or more parts gives null.
                return when (parts.size) {
                    3 -> { // HH:MM:SS
                        // Non-numeric parts count as zero, so "1:xx:30" still yields 3630 seconds.
                        val h = parts[0].toLongOrNull() ?: 0L
                        val m = parts[1].toLongOrNull() ?: 0L
                        val s = parts[2].toLongOrNull() ?: 0L
                        val total = h * 3600L + m * 60L + s
                        // "1:02:03" gives 3600 + 120 + 3 = 3723, and "0:00:00" is raised to 1 so a
                        // parsed duration is never zero.
                        total.coerceAtLeast(1L)
                    }
                    2 -> { // MM:SS
                        val x = parts[0].toLongOrNull() ?: 0L
                        val y = parts[1].toLongOrNull() ?: 0L
                        // "45:30" gives 45 * 60 + 30 = 2730 seconds.
                        val total = x * 60L + y
                        total.coerceAtLeast(1L)
                    }
                    else -> null
                }
            }

            // Case 2: Text based formatting like "2h 15m", "45 min", "100 mins"
            var hours = 0L
            var minutes = 0L
            var seconds = 0L
            var matchedAny = false

            // Each unit regex takes only its first match, so "2 hr 10 min" yields hours 2 and
            // minutes 10, for 7800 seconds.
            val hMatch = Regex("""(\d+)\s*(?:h|hr|hours?)""", RegexOption.IGNORE_CASE).find(d)
            if (hMatch != null) {
                hours = hMatch.groupValues[1].toLongOrNull() ?: 0L
                matchedAny = true
            }
            val mMatch = Regex("""(\d+)\s*(?:m|min|mins|minutes?)""", RegexOption.IGNORE_CASE).find(d)
            if (mMatch != null) {
                minutes = mMatch.groupValues[1].toLongOrNull() ?: 0L
                matchedAny = true
            }
            val sMatch = Regex("""(\d+)\s*(?:s|sec|secs|seconds?)""", RegexOption.IGNORE_CASE).find(d)
            if (sMatch != null) {
                seconds = sMatch.groupValues[1].toLongOrNull() ?: 0L
                matchedAny = true
            }

            // A unit match whose number is zero, such as "0 min", does not count and falls through
            // to the raw-number case.
            if (matchedAny && (hours > 0 || minutes > 0 || seconds > 0)) {
                return (hours * 3600L + minutes * 60L + seconds).coerceAtLeast(1L)
            }

            // Case 3: Raw numbers (e.g., "110" meaning 110 minutes = 6600 seconds)
            val digitsOnly = d.filter { it.isDigit() }
            if (digitsOnly.isNotBlank()) {
                val raw = digitsOnly.toLongOrNull() ?: return null
                // If duration is between 1 and 600 minutes, treat as raw minutes
                if (raw in 1..600) {
                    return (raw * 60L)
                }
            }
        } catch (e: Exception) {
            // Errors are only logged; control then reaches the null return below.
            Log.w(TAG, "Failed to parse duration: $durationStr")
        }
        return null
    }

    /**
     * Parses duration and returns total minutes.
     */
    fun parseDurationMinutes(durationStr: String?): Int? {
        val seconds = parseDurationSeconds(durationStr)
        // Adding 30 before dividing rounds to the nearest minute, so 90 s gives 2 and 29 s gives
        // 0, which is then raised to 1.
        return seconds?.let { ((it + 30) / 60).toInt().coerceAtLeast(1) }
    }

    /**
     * Estimate download size in bytes (using bits-per-second bitrates).
     */
    fun estimateSizeBytes(durationSeconds: Long?, quality: String): Long? {
        if (durationSeconds == null || durationSeconds <= 0L) return null
        val q = RustBoxEntitlementManager.normalizeQuality(quality)
        // A quality missing from the map uses the 480P rate of 1,000,000 bps.
        val bps = BITRATE_BPS_MAP[q] ?: BITRATE_BPS_MAP["480P"] ?: 1_000_000L
        // Bytes = (bps * seconds) / 8
        return (durationSeconds * bps) / 8L
    }

    /**
     * Estimate download size in MB (using MB-per-minute rates).
     */
    fun estimateSizeMb(durationMinutes: Int?, quality: String): Double? {
        if (durationMinutes == null || durationMinutes <= 0) return null
        val q = RustBoxEntitlementManager.normalizeQuality(quality)
        // Uses the per-minute table rather than the bitrate table, so its figures need not match
        // estimateSizeBytes for the same input.
        val mbPerMin = MB_PER_MINUTE_MAP[q] ?: MB_PER_MINUTE_MAP["480P"] ?: 7.5
        return durationMinutes * mbPerMin
    }

    /**
     * Format size in bytes to standard MB / GB representation.
     */
    fun formatBytes(bytes: Long?, isExact: Boolean = true): String {
        if (bytes == null || bytes <= 0L) return "Size unavailable"
        // Divides by 1024 squared, so 900,000,000 bytes becomes about 858.3 MB and prints as "858
        // MB" or "~858 MB".
        val mb = bytes.toDouble() / (1024.0 * 1024.0)
        return formatSize(mb, isExact)
    }

    fun formatSize(sizeMb: Double?, isExact: Boolean = false): String {
        if (sizeMb == null || sizeMb <= 0.0) return "Size unavailable"
        val prefix = if (isExact) "" else "~"
        // The switch to GB happens at 1000 MB but divides by 1024, so 1000 MB shows as 0.98 GB,
        // and 1609.3 MB shows as 1.57 GB.
        return if (sizeMb >= 1000.0) {
            val gb = sizeMb / 1024.0
            String.format("%s%.2f GB", prefix, gb)
        } else {
            String.format("%s%.0f MB", prefix, sizeMb)
        }
    }

    /**
     * Probes the stream size with an HTTP HEAD request, falling back to a one-byte Range request.
     */
    suspend fun probeStreamSize(streamUrl: String): ProbeResult = withContext(Dispatchers.IO) {
        // The three flags are false here, so a blank URL looks the same to callers as a failed
        // probe.
        if (streamUrl.isBlank()) return@withContext ProbeResult(null, false, false, false)
        
        // HLS/DASH manifests cannot be probed for a total size
        if (streamUrl.lowercase().contains(".m3u8") || streamUrl.lowercase().contains(".mpd")) {
            return@withContext ProbeResult(null, false, true, false)
        }

        // Check cache
        cachedStreamSizeBytes[streamUrl]?.let { cachedSize ->
            return@withContext ProbeResult(cachedSize, true, false, false)
        }

        // 1. Fast HEAD request
        try {
            val requestHead = Request.Builder()
                .url(streamUrl)
                .head()
                .header("User-Agent", "RustBox-SizeProbe/1.0")
                .header("Accept", "*/*")
                .build()
            
            // use closes the response on every path, including the early return from inside the
            // block.
            probeHttpClient.newCall(requestHead).execute().use { response ->
                if (response.isSuccessful) {
                    val contentLength = response.header("Content-Length")?.toLongOrNull() ?: -1L
                    // A Content-Length of 100000 bytes or less is not trusted, and the Range
                    // request is tried next.
                    if (contentLength > 100000L) { // Sanity check
                        cachedStreamSizeBytes[streamUrl] = contentLength
                        return@withContext ProbeResult(contentLength, true, false, false)
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore, tries next method
        }

        // 2. Fallback: Range request to find size header (avoids a full fetch)
        try {
            val requestRange = Request.Builder()
                .url(streamUrl)
                .header("Range", "bytes=0-0")
                .header("User-Agent", "RustBox-SizeProbe/1.0")
                .header("Accept", "*/*")
                .build()

            val call = probeHttpClient.newCall(requestRange)
            // Sends the Range request only when HEAD failed, threw, or gave no usable length.
            call.execute().use { response ->
                if (response.code == 206) {
                    val contentRange = response.header("Content-Range")
                    if (contentRange != null) {
                        // e.g. "bytes 0-0/1048576" -> number after "/"
                        val matcher = Pattern.compile("/(\\d+)").matcher(contentRange)
                        if (matcher.find()) {
                            val totalSize = matcher.group(1)?.toLongOrNull()
                            if (totalSize != null && totalSize > 100000L) {
                                cachedStreamSizeBytes[streamUrl] = totalSize
                                return@withContext ProbeResult(totalSize, true, false, false)
                            }
                        }
                    }
                } else if (response.code == 200) {
                    // Requested byte ranges not supported; we cancel connection before body downloads.
                    call.cancel()
                    return@withContext ProbeResult(null, false, false, true)
                }
            }
        } catch (e: Exception) {
            // Ignore
        }

        // Reached after both attempts fail, including non-206 responses other than 200 and
        // swallowed exceptions.
        return@withContext ProbeResult(null, false, false, false)
    }

    /**
     * Only the first three fields are set on each return path; the cancel flag is true only when a
     * Range request got a plain 200.
     */
    data class ProbeResult(
        val sizeBytes: Long?,
        val isExact: Boolean,
        val isHlsOrDash: Boolean,
        val isCancelledToPreventFullDownload: Boolean = false
    )

    // Store successfully probed exact sizes
    internal val cachedStreamSizeBytes = ConcurrentHashMap<String, Long>()

    /**
     * Calculate estimated or exact movie size string.
     */
    fun calculateMovieSize(
        media: MediaItem,
        requestedQuality: String,
        isPro: Boolean,
        probedSizeBytes: Long? = null
    ): String {
        /**
         * A non-pro user always gets the 480P rate whatever quality was asked for.
         */
        val q = if (!isPro) "480P" else RustBoxEntitlementManager.clampQuality(requestedQuality, true)

        // 1. Authoritative Probed exact size gets highest priority
        if (probedSizeBytes != null && probedSizeBytes > 0L) {
            // A caller-supplied probe size wins and is shown without the "~" prefix.
            return formatBytes(probedSizeBytes, true)
        }

        // 2. Estimate from duration and bitrate
        val secs = parseDurationSeconds(media.duration)
        /**
         * Missing or unparseable durations default to 6300 seconds, which at 480P gives
         * 787,500,000 bytes and "~751 MB".
         */
        val bitrateClamped = secs ?: (105L * 60L) // default ~ 1h45m
        val estBytes = estimateSizeBytes(bitrateClamped, q)
        return formatBytes(estBytes, false)
    }

    /**
     * Calculate estimated or exact episode size string.
     */
    fun calculateEpisodeSize(
        episode: Episode?,
        seriesDuration: String?,
        requestedQuality: String,
        isPro: Boolean,
        probedSizeBytes: Long? = null
    ): String {
        val q = if (!isPro) "480P" else RustBoxEntitlementManager.clampQuality(requestedQuality, true)

        // 1. Authoritative Probed size
        if (probedSizeBytes != null && probedSizeBytes > 0L) {
            return formatBytes(probedSizeBytes, true)
        }

        // 2. Reported downloadSize of the episode
        val reportedSize = episode?.downloadSize?.trim() ?: ""
        // The text "0", "null" and "size unavailable" count as no report, and any other non-blank
        // text is returned exactly as given, without reformatting.
        if (reportedSize.isNotBlank() && reportedSize != "0" && !reportedSize.equals("null", ignoreCase = true) && !reportedSize.equals("size unavailable", ignoreCase = true)) {
            // Already formatted (e.g. "~ 450 MB"); returned as is.
            if (reportedSize.startsWith("~")) return reportedSize
            return reportedSize
        }

        // 3. Bitrate fallback estimate
        val secs = parseDurationSeconds(episode?.duration) ?: parseDurationSeconds(seriesDuration) ?: (45L * 60L)
        val estBytes = estimateSizeBytes(secs, q)
        return formatBytes(estBytes, false)
    }

    /**
     * Calculate total size string of selected episodes list.
     */
    fun calculateTotalEpisodesSize(
        episodes: List<Episode>,
        selectedEpisodeNumbers: Set<Int>,
        seriesDuration: String?,
        requestedQuality: String,
        isPro: Boolean
    ): String {
        // Episodes whose number is not in the set are dropped, and duplicates in the list are each
        // counted.
        val selectedEpisodes = episodes.filter { selectedEpisodeNumbers.contains(it.episodeNumber) }
        if (selectedEpisodes.isEmpty()) return "0 MB"

        val q = if (!isPro) "480P" else RustBoxEntitlementManager.clampQuality(requestedQuality, true)
        var totalEstBytes = 0L
        var hasUnknown = false

        selectedEpisodes.forEach { ep ->
            val epSecs = parseDurationSeconds(ep.duration) ?: parseDurationSeconds(seriesDuration)
            if (epSecs != null) {
                val b = estimateSizeBytes(epSecs, q)
                if (b != null) {
                    totalEstBytes += b
                } else {
                    hasUnknown = true
                }
            } else {
                hasUnknown = true
            }
        }

        if (totalEstBytes <= 0L) {
            // Gives "Size unavailable" when no selected episode could be estimated.
            return if (hasUnknown) "Size unavailable" else "0 MB"
        }

        val baseStr = formatBytes(totalEstBytes, false)
        // Partial totals are still shown but marked, for example "~644 MB (incomplete)" when one
        // of three episodes had no duration.
        return if (hasUnknown) "$baseStr (incomplete)" else baseStr
    }

    /**
     * Clear cached probe size details.
     */
    fun clearCache() {
        // Probes of any URL seen before will hit the network again after this.
        cachedStreamSizeBytes.clear()
    }

    data class SizeCalculationResult(
        val formatted: String,
        val estimatedBytes: Long?,
        val isExact: Boolean,
        val isAvailable: Boolean
    )
}
