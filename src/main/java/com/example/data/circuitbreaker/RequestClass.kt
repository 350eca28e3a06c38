/*
 * Names the three request kinds the interceptor passes to the breaker's admission check.
 */
package com.example.data.circuitbreaker

enum class RequestClass {
    ESSENTIAL,
    BACKGROUND,
    TELEMETRY
}
