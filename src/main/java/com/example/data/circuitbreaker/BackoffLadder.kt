package com.example.data.circuitbreaker

import kotlin.random.Random

/**
 * Backoff ladder for long cooldowns.
 * Jitter is applied to the minute-scale waits.
 */
object BackoffLadder {
    /** Ladder steps: 30s, 60s, 2min, 5min, 15min; later attempts are capped. */
    val LADDER_SECONDS = longArrayOf(30, 60, 120, 300, 900)

    const val MAX_BACKOFF_SECONDS = 900L // 15 min cap

    /**
     * Calculate backoff with jitter.
     * attempt is 0-indexed. Beyond ladder length → capped at MAX.
     * Returns milliseconds with ±20% jitter applied.
     */
    fun calculateBackoffMs(attempt: Int, random: Random = Random.Default): Long {
        // Negative attempts are treated as attempt 0, so they wait about 30 seconds.
        val safeAttempt = attempt.coerceAtLeast(0)
        val baseSeconds = if (safeAttempt < LADDER_SECONDS.size) {
            LADDER_SECONDS[safeAttempt]
        } else {
            MAX_BACKOFF_SECONDS
        }

        val baseMs = baseSeconds * 1000L
        val jitterFactor = 0.8 + random.nextDouble() * 0.4 // 0.8..1.2
        // Example: attempt 2 has a 120,000 ms base, which jitter spreads to 96,000..144,000 ms.
        return (baseMs * jitterFactor).toLong().coerceAtLeast(5_000L) // minimum 5s
    }

    /**
     * Calculate daily quota reset time: next 00:00 UTC + jitter (1..5 min)
     */
    fun calculateQuotaResetEpochMs(nowEpochMs: Long, random: Random = Random.Default): Long {
        val tz = java.util.TimeZone.getTimeZone("UTC")
        val cal = java.util.Calendar.getInstance(tz)
        cal.timeInMillis = nowEpochMs
        // Adding a day before zeroing the time means a time of exactly midnight still yields the
        // following midnight.
        cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0)
        cal.set(java.util.Calendar.MINUTE, 0)
        cal.set(java.util.Calendar.SECOND, 0)
        cal.set(java.util.Calendar.MILLISECOND, 0)

        val midnightMs = cal.timeInMillis
        // The upper bound is exclusive, so 300,001 allows exactly five minutes.
        val jitterMs = random.nextLong(60_000L, 300_001L) // 1..5 min jitter
        return midnightMs + jitterMs
    }
}
