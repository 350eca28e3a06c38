package com.example.ui.home

/**
 * May return null, unlike the key mapper; i must index items.
 */
internal class TVNavItemsDContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>): (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
