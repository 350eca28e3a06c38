/*
 * Applies contentType to the untyped item at a list index.
 */
package com.example.ui.home

class ThirdContentType(
  private val contentType: (Any) -> Any?,
  private val items: List<Any>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
