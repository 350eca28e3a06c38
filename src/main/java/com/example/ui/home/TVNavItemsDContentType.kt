/*
 * Gives lazy lists the content type of items[index], so similar cards can reuse compositions.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class TVNavItemsDContentType(
    private val contentType: (MovieCardData) -> Any?,
    private val items: List<MovieCardData>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
