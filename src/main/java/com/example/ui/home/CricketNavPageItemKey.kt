/*
 * Adapts a per-item key function to an index-based lookup into items.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable

@Composable
private fun CricketNavPageItemKey(key: (Any) -> Any, items: List<Any>): (Int) -> Any =
    { index -> key(items[index]) }
