package com.example.data.circuitbreaker

/**
 * Default clock backed by the system wall clock.
 */
object SystemBreakerClock : BreakerClock {
    /**
     * Wall-clock time, which jumps if the device clock is changed.
     */
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}
