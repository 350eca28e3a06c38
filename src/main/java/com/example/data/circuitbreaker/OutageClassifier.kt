/*
 * Maps one HTTP outcome (a response, a thrown error, or neither) to an outage category with a
 * reason and, for rate limits, a retry delay. classify runs an ordered chain of checks where the
 * first match wins, so moving a branch changes results. The local breaker marker is checked first,
 * then transport failures, then status-only success and client codes. Header tests for the API
 * marker and Cloudflare follow, then a bounded body peek for error-page patterns, and catch-all
 * fallbacks come last.
 */
package com.example.data.circuitbreaker

import java.util.Locale

import okhttp3.Response

object OutageClassifier {
    /**
     * Only this many leading body bytes are searched for error codes, so a pattern appearing later
     * in a page is not seen.
     */
    private const val PEEK_BYTE_LIMIT = 512L

    fun classify(
        response: Response?,
        error: Throwable?,
        isOnline: Boolean = true
    ): ClassificationResult {
        // 1. Check if short-circuited by our local breaker
        if (response != null && response.header("X-RustBox-Breaker") == "blocked") {
            // This must precede the transport check, because the synthesized blocked response is
            // non-null and would otherwise be read as a 503.
            return ClassificationResult(
                classification = OutageClassification.BREAKER_BLOCKED,
                reason = "Request short-circuited by local circuit breaker"
            )
        }

        // 2. Transport / Network failure
        if (error != null || response == null) {
            // Offline is only distinguished when no response exists; a response received while the
            // flag is false is still classified by status.
            if (!isOnline) {
                return ClassificationResult(
                    classification = OutageClassification.NETWORK_OFFLINE,
                    reason = "Device is offline"
                )
            }
            return ClassificationResult(
                classification = OutageClassification.NETWORK_ERROR,
                reason = error?.message ?: "Network transport failure"
            )
        }

        val statusCode = response.code
        val hasApiHeader = response.header("X-RustBox-Api") != null

        // Check status code success range (2xx and 3xx)
        if (response.isSuccessful || statusCode in 300..399) {
            return ClassificationResult(
                classification = OutageClassification.SUCCESS,
                reason = "HTTP $statusCode"
            )
        }

        // Client errors 400, 404 and 408
        if (statusCode == 400 || statusCode == 404 || statusCode == 408) {
            // These three codes are decided by status alone, so a 404 from a proxy or portal is
            // still CLIENT_4XX.
            return ClassificationResult(
                classification = OutageClassification.CLIENT_4XX,
                reason = "HTTP $statusCode"
            )
        }

        // Properly retrieve request path safely
        val currentPath = try {
            // A failure here yields an empty string, which only affects the reason text.
            response.request.url.encodedPath
        } catch (e: Throwable) {
            ""
        }

        // Upstream provider failure (any 5xx) with the client API header
        if (hasApiHeader && statusCode in 500..599) {
            // With the API marker present, every 5xx returns here, so the later Cloudflare outage
            // branches only ever see responses without it.
            return ClassificationResult(
                classification = OutageClassification.NETWORK_ERROR,
                reason = "Upstream media provider error (HTTP $statusCode on $currentPath)"
            )
        }

        // Determine if it's Cloudflare based on headers
        val isCloudflare = response.header("cf-ray") != null ||
                (response.header("server")?.contains("cloudflare", ignoreCase = true) == true)

        // Peek body and content-type to distinguish Worker errors from gateway / portal HTML
        val contentType = response.header("Content-Type")?.lowercase()
            ?: response.body?.contentType()?.toString()?.lowercase() ?: ""
        
        val peekedBodyStr = try {
            // peekBody copies up to the limit without consuming the body, so the caller can still
            // read it; on failure the empty string makes every body-pattern check false.
            response.peekBody(PEEK_BYTE_LIMIT).string()
        } catch (e: Exception) {
            ""
        }
        val isHtmlOrTextPayload = contentType.contains("text/html") || contentType.contains("text/plain")

        // Captive portal or proxy intercepting the response
        if (!isCloudflare && !hasApiHeader &&
            (isHtmlOrTextPayload || statusCode in 500..599)) {
            // A 200 HTML page never reaches here, since success returned earlier; a plain
            // headerless 403 with a JSON body skips this branch and ends as CLIENT_4XX at the end.
            return ClassificationResult(
                classification = OutageClassification.NOT_OURS,
                reason = "Intercepted by non-Cloudflare gateway/portal"
            )
        }

        // 1. Application Rate Limit (429 with X-RustBox-Api)
        if (statusCode == 429 && hasApiHeader) {
            // A rate-limit delay is never below 30 seconds, even if the server asks for less.
            val retryAfter = parseRetryAfter(response.header("Retry-After"))
            return ClassificationResult(
                classification = OutageClassification.APP_RATE_LIMIT,
                retryAfterSeconds = retryAfter,
                reason = "Application rate limit (Retry-After: ${retryAfter}s)"
            )
        }

        // Cloudflare WAF / Security Rate Limit (Error 1015 body pattern)
        if (isCloudflare && !hasApiHeader && peekedBodyStr.contains("1015")) {
            val retryAfter = parseRetryAfter(response.header("Retry-After"))
            return ClassificationResult(
                classification = OutageClassification.APP_RATE_LIMIT,
                retryAfterSeconds = retryAfter,
                reason = "Cloudflare WAF rate limit (Error 1015)"
            )
        }

        // 2. Cloudflare Platform Quota (Cloudflare Error 1027 body pattern / HTML)
        if (isCloudflare && !hasApiHeader) {
            // These substrings may match anywhere in the peeked text, so the status gate on the
            // next line limits false matches.
            val isError1027 = peekedBodyStr.contains("1027") || 
                    peekedBodyStr.contains("rate limited", ignoreCase = true) || 
                    peekedBodyStr.contains("plan limits", ignoreCase = true)
            if (isError1027 && (statusCode == 429 || statusCode in 500..599 || isHtmlOrTextPayload)) {
                return ClassificationResult(
                    classification = OutageClassification.PLATFORM_QUOTA,
                    reason = "Cloudflare Error 1027: Worker daily request limit exceeded"
                )
            }
        }

        // Cloudflare Worker Exceeded Resources (Error 1101/1102 body pattern)
        if (isCloudflare && !hasApiHeader) {
            // Unlike the quota check, this has no status gate, so a matching body under any
            // non-success status qualifies.
            if (peekedBodyStr.contains("1101") || peekedBodyStr.contains("1102")) {
                return ClassificationResult(
                    classification = OutageClassification.WORKER_FAULT,
                    reason = "Cloudflare Worker isolate fault (Error 1101/1102)"
                )
            }
        }

        // 3. Cloudflare Platform Outage (502-504 or 520-527 without X-RustBox-Api)
        if (isCloudflare && !hasApiHeader) {
            if (statusCode in 502..504 || statusCode in 520..527) {
                return ClassificationResult(
                    classification = OutageClassification.PLATFORM_OUTAGE,
                    reason = "Cloudflare platform outage (HTTP $statusCode)"
                )
            }
        }

        // Fallback for other 4xx with API header
        if (statusCode in 400..499 && hasApiHeader) {
            // Reached by 4xx codes other than 400/404/408, such as 401 or 429 when not already
            // handled.
            return ClassificationResult(
                classification = OutageClassification.CLIENT_4XX,
                reason = "Client error (HTTP $statusCode with X-RustBox-Api)"
            )
        }

        // Fallback for Cloudflare 5xx responses without RustBox API headers
        if (isCloudflare && !hasApiHeader) {
            if (statusCode in 500..599) {
                return ClassificationResult(
                    classification = OutageClassification.PLATFORM_OUTAGE,
                    reason = "Cloudflare server error (HTTP $statusCode)"
                )
            }
        }

        // Every 5xx has returned by now, so SUCCESS here only covers codes outside 200..599; a
        // Cloudflare 429 without 1015 or 1027 in its body ends as CLIENT_4XX.
        return ClassificationResult(
            classification = if (statusCode in 400..499) OutageClassification.CLIENT_4XX else OutageClassification.SUCCESS,
            reason = "HTTP $statusCode"
        )
    }

    private fun parseRetryAfter(headerVal: String?): Long {
        if (headerVal.isNullOrBlank()) return 30L
        // Only delta-seconds are parsed, and an HTTP-date value falls back to 30; for example "5"
        // becomes 30, "7200" becomes 3600, and "abc" becomes 30.
        return headerVal.toLongOrNull()?.coerceIn(30L, 3600L) ?: 30L
    }
}

/**
 * Extension to check if response was blocked by the local breaker.
 */
fun Response.isBreakerBlocked(): Boolean {
    // Matches the same marker value that classify checks first.
    return this.header("X-RustBox-Breaker") == "blocked"
}
