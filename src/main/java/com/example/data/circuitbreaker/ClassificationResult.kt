package com.example.data.circuitbreaker

/**
 * Result of outage classification analysis.
 */
data class ClassificationResult(
    val classification: OutageClassification,
    val retryAfterSeconds: Long? = null,
    val reason: String = ""
)
