package com.example.data.circuitbreaker

/**
 * Pluggable clock source.
 */
fun interface BreakerClock {
    /**
     * Returns epoch milliseconds, and any lambda can be supplied as the clock.
     */
    fun currentTimeMillis(): Long
}
