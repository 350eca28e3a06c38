/*
 * Adapts a per-item contentType function to the index-based form, reading items by position.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable

@Composable
private fun CricketNavPageItemContentType(contentType: (Any) -> Any?, items: List<Any>): (Int) -> Any? =
    { index -> contentType(items[index]) }
