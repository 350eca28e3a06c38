/*
 * Turns a list index into a key by applying key to that item.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class SecondCardKey(
  private val key: (MovieCardData) -> Any,
  private val items: List<MovieCardData>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
