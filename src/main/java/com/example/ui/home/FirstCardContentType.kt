/*
 * Turns a list index into a content type by applying contentType to the item at that index.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class FirstCardContentType(
  private val contentType: (MovieCardData) -> Any?,
  private val items: List<MovieCardData>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
