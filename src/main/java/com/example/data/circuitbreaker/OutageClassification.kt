package com.example.data.circuitbreaker

/**
 * Classification of circuit breaker outage states.
 */
enum class OutageClassification {
    /**
     * SUCCESS is included, so every outcome maps to a value, not only failures.
     */
    SUCCESS,
    CLIENT_4XX,
    APP_RATE_LIMIT,
    PLATFORM_QUOTA,
    WORKER_FAULT,
    PLATFORM_OUTAGE,
    NETWORK_OFFLINE,
    NETWORK_ERROR,
    NOT_OURS,
    BREAKER_BLOCKED  // Request was blocked by breaker
}
