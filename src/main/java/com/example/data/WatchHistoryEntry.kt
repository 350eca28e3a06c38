/*
 * Records one viewing of a movie or episode and derives display strings from it. progressPercent
 * feeds both progressText and formattedResumeText, while formatSec renders second counts as clock
 * text for them. dateGroupLabel and formattedTimeOfDay turn the epoch-millisecond timestamp into
 * labels with US-locale patterns in the default time zone. Every derived value is recomputed on
 * each access.
 */
package com.example.data

data class WatchHistoryEntry(
    val mediaId: String,
    val title: String,
    val posterUrl: String,
    val timestamp: Long,
    val progressSeconds: Float = 0f,
    val durationSeconds: Float = 0f,
    val mediaType: String = "MOVIE", // "MOVIE" or "TV_SERIES"
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val episodeTitle: String = "",
    val releaseYear: Int = 0
) {
    val progressPercent: Int
        get() {
            // With no positive duration, any progress reports a fixed 5 and none reports 0.
            if (durationSeconds <= 0f) return if (progressSeconds > 0f) 5 else 0
            val pct = ((progressSeconds / durationSeconds) * 100).toInt()
            // The clamp means 30 of 7200 seconds (0.41%, truncated to 0) reports 1, and progress
            // past the duration reports 100.
            return pct.coerceIn(1, 100)
        }

    val progressText: String
        get() {
            if (durationSeconds <= 0f) {
                return if (progressSeconds > 0f) "${formatSec(progressSeconds)} watched" else "Watched"
            }
            return "$progressPercent% watched"
        }

    val formattedResumeText: String
        get() {
            // A positive season or episode also triggers the prefix, and zero values print as 01,
            // so season 2 episode 0 gives "S02 E01 • ".
            val prefix = if (mediaType.equals("TV_SERIES", ignoreCase = true) || seasonNumber > 0 || episodeNumber > 0) {
                val s = String.format("%02d", seasonNumber.coerceAtLeast(1))
                val e = String.format("%02d", episodeNumber.coerceAtLeast(1))
                "S$s E$e • "
            } else ""
            // For example, 1500 of 3000 seconds yields "Watched 25:00 / 50:00 (50%)".
            if (durationSeconds > 0f && progressSeconds > 0f) {
                val watched = formatSec(progressSeconds)
                val total = formatSec(durationSeconds)
                return "${prefix}Watched $watched / $total ($progressPercent%)"
            }
            if (progressSeconds > 0f) {
                return "${prefix}Watched ${formatSec(progressSeconds)}"
            }
            return "${prefix}Started watching"
        }

    val formattedTimeOfDay: String
        get() {
            return try {
                val sdf = java.text.SimpleDateFormat("h:mm a", java.util.Locale.US)
                sdf.format(java.util.Date(timestamp))
            } catch (e: Exception) {
                ""
            }
        }

    fun dateGroupLabel(nowMs: Long = System.currentTimeMillis()): String {
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = nowMs }
        val watchCal = java.util.Calendar.getInstance().apply { timeInMillis = timestamp }
        if (cal.get(java.util.Calendar.YEAR) == watchCal.get(java.util.Calendar.YEAR) &&
            cal.get(java.util.Calendar.DAY_OF_YEAR) == watchCal.get(java.util.Calendar.DAY_OF_YEAR)
        ) {
            return "Today"
        }
        // Subtracting a day through Calendar rolls back across a year boundary, so the first day
        // of a year still matches a watch on the previous year's last day.
        val yesterdayCal = java.util.Calendar.getInstance().apply { timeInMillis = nowMs; add(java.util.Calendar.DAY_OF_YEAR, -1) }
        if (yesterdayCal.get(java.util.Calendar.YEAR) == watchCal.get(java.util.Calendar.YEAR) &&
            yesterdayCal.get(java.util.Calendar.DAY_OF_YEAR) == watchCal.get(java.util.Calendar.DAY_OF_YEAR)
        ) {
            return "Yesterday"
        }
        // Same-year watches show weekday, month and day; older ones show month, day and year.
        val sdf = if (cal.get(java.util.Calendar.YEAR) == watchCal.get(java.util.Calendar.YEAR)) {
            java.text.SimpleDateFormat("EEE, MMM d", java.util.Locale.US)
        } else {
            java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US)
        }
        return sdf.format(java.util.Date(timestamp))
    }

    private fun formatSec(sec: Float): String {
        // Fractions are truncated and negative input is treated as zero.
        val s = sec.toInt().coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val r = s % 60
        // Hours appear only when nonzero: 3725 seconds gives 1:02:05, while 125 gives 02:05.
        return if (h > 0) String.format("%d:%02d:%02d", h, m, r) else String.format("%02d:%02d", m, r)
    }
}
