/*
 * Sorts request paths into nine endpoint groups and gives each group a default RequestClass.
 * fromPath lowercases the path and tests its branches from top to bottom, so the first match wins
 * and the order of branches decides overlaps.
 */
package com.example.data.circuitbreaker

/**
 * Endpoint group for fine-grained circuit isolation.
 * Prefix matching is case-insensitive.
 */
enum class EndpointGroup {
    AUTH,
    CATALOG,
    STREAM,
    CONFIG,
    ENTITLEMENT,
    PLAYBACK,
    EVENTS,
    UPDATE,
    OTHER;

    companion object {
        /**
         * Any path that no branch matches, including an empty string, returns OTHER.
         */
        fun fromPath(path: String): EndpointGroup {
            val lower = path.lowercase()
            return when {
                lower.startsWith("/api/v1/users/register") ||
                lower.startsWith("/api/v1/device/register") ||
                lower.startsWith("/api/v1/device/refresh") ||
                lower.startsWith("/api/v1/device/me") ||
                lower.startsWith("/api/v1/users/me") ||
                lower.startsWith("/api/users") ||
                lower.startsWith("/api/device") -> AUTH

                // CATALOG is tested before STREAM, so "/api/home/streams" stays CATALOG even
                // though it contains "/stream".
                lower.startsWith("/api/home") ||
                lower.startsWith("/api/v1/home") ||
                lower.startsWith("/api/content") ||
                lower.startsWith("/api/v1/content") ||
                lower.startsWith("/api/search") ||
                lower.startsWith("/api/v1/search") ||
                lower.startsWith("/api/discover") ||
                lower.startsWith("/api/v1/discover") ||
                lower.startsWith("/api/title") -> CATALOG

                // The contains("/stream") test already covers the prefixes above it and catches
                // any later path with that substring, so "/api/events/stream" becomes STREAM, not
                // EVENTS.
                lower.startsWith("/api/v1/playback/stream") ||
                lower.startsWith("/api/v1/stream") ||
                lower.startsWith("/api/stream") ||
                lower.startsWith("/stream") ||
                lower.contains("/stream") -> STREAM

                lower.startsWith("/api/config") ||
                lower.startsWith("/api/v1/config") -> CONFIG

                lower.startsWith("/api/v1/entitlements") ||
                lower.startsWith("/api/v1/downloads/allowance") ||
                lower.startsWith("/api/v1/referrals") ||
                lower.startsWith("/api/v1/wallet") ||
                lower.startsWith("/api/entitlements") ||
                lower.startsWith("/api/wallet") -> ENTITLEMENT

                // Only the session paths reach PLAYBACK; "/api/v1/playback/stream..." was taken by
                // STREAM above.
                lower.startsWith("/api/playback/session") ||
                lower.startsWith("/api/v1/playback/session") -> PLAYBACK

                lower.startsWith("/api/events") ||
                lower.startsWith("/api/v1/events") -> EVENTS

                lower.startsWith("/api/app/version") ||
                lower.startsWith("/api/v1/app/version-check") ||
                lower.startsWith("/api/version") -> UPDATE

                else -> OTHER
            }
        }

        /**
         * Default RequestClass for endpoint groups.
         */
        fun defaultRequestClass(group: EndpointGroup): RequestClass = when (group) {
            // The exhaustive when with no else forces a compile error if a group is added without
            // a class here.
            AUTH, CATALOG, STREAM, UPDATE -> RequestClass.ESSENTIAL
            CONFIG, ENTITLEMENT -> RequestClass.BACKGROUND
            PLAYBACK, EVENTS -> RequestClass.TELEMETRY
            // Unrecognised paths get the same ESSENTIAL class as AUTH and CATALOG, not a lower
            // one.
            OTHER -> RequestClass.ESSENTIAL
        }
    }
}
