/*
 * Turns a per-item content-type lambda into a lookup by list index.
 */
package com.example.ui.profile

class MovieRequestsItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : ((Int) -> Any?) {
    override operator fun invoke(p1: Int): Any? = contentType(items[p1])
}
