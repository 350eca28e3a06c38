package com.example.data.circuitbreaker

import java.util.Locale

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Intercepts RustBox API calls, automatically detects the EndpointGroup path,
 * evaluates against the breaker, classifies outcomes and returns a synthesized
 * blocked response while the breaker refuses the request.
 */
class RustBoxCircuitBreakerInterceptor(
    private val circuitBreaker: RustBoxCircuitBreaker,
    private val isOnlineProvider: () -> Boolean = { true }
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val host = url.host.lowercase()
        // Only these hosts touch the breaker. Every other request passes through untouched and is
        // never recorded.
        val isRelevant = host == "api.service.example" || 
                         host == "10.0.2.2" || 
                         host == "localhost" || 
                         host.endsWith(".workers.dev")

        // Only intercept traffic for our managed backends
        if (!isRelevant) {
            return chain.proceed(request)
        }

        val path = url.encodedPath
        // An explicit tag on the request overrides the group derived from its path.
        val group = request.tag(EndpointGroup::class.java) ?: EndpointGroup.fromPath(path)
        val classTag = request.tag(RequestClass::class.java) ?: EndpointGroup.defaultRequestClass(group)

        // 1. Should allow request pass? (client-side breaker short-circuit)
        if (!circuitBreaker.shouldAllow(classTag, group)) {
            // The server is not contacted. The breaker header lets OutageClassifier and
            // isBreakerBlocked recognise this response.
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(503)
                .message("Circuit Breaker Blocked")
                .header("X-RustBox-Breaker", "blocked")
                .header("Content-Type", "application/json")
                .body("{}".toResponseBody("application/json".toMediaType()))
                .build()
        }

        // 2. Proceed to the server
        return try {
            val response = chain.proceed(request)

            val isOurApi = response.header("X-RustBox-Api") != null
            // A 2xx response carrying the API marker means the server is reachable
            if (response.isSuccessful && isOurApi) {
                // Such a response resets the breaker to closed before the outcome is classified and
                // recorded.
                circuitBreaker.resetToClosed("Server is live (HTTP ${response.code})")
            }

            // 3. Classify this outcome
            val classification = OutageClassifier.classify(
                response = response,
                error = null,
                isOnline = isOnlineProvider()
            )

            if (classification.classification == OutageClassification.SUCCESS) {
                circuitBreaker.recordSuccess(group)
            } else {
                circuitBreaker.recordFailure(
                    outageClass = classification.classification,
                    endpointGroup = group,
                    retryAfterSec = classification.retryAfterSeconds ?: 0L
                )
            }

            response
        } catch (e: Exception) {
            // Evaluate exception outcome classification
            val classification = OutageClassifier.classify(
                response = null,
                error = e,
                isOnline = isOnlineProvider()
            )
            // Failures are recorded with no retry hint, and the exception is rethrown so the
            // caller still sees it.
            circuitBreaker.recordFailure(
                outageClass = classification.classification,
                endpointGroup = group,
                retryAfterSec = 0L
            )
            throw e
        }
    }
}
