/*
 * Turns a per-item key function into a per-index one by reading items at that index.
 */
package com.example.ui.home

import kotlin.jvm.internal.Lambda

class BoxOfficeItemsKey(private val key: (item: BoxOfficeItem) -> Any, private val items: List<BoxOfficeItem>) : Lambda<Any>(1), Function1<Int, Any> {
    override operator fun invoke(index: Int) = key(items[index])
}
