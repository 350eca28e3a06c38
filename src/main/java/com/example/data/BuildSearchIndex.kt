/*
 * Suspends while RustBoxSearchEngine.buildIndex builds the search index for the given context.
 */
package com.example.data

import android.content.Context

suspend fun buildSearchIndex(context: Context) {
    RustBoxSearchEngine.buildIndex(context)
}
