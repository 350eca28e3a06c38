/*
 * Pairs a redirect entry with its matched token and exact-prefix flag.
 */
package com.example.ui.search

data class SearchRedirectMatch(
    val entry: SearchRedirectEntry,
    val matchedToken: String,
    val isExactPrefix: Boolean
)
