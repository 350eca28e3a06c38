/*
 * Applies key to the untyped item at a list index.
 */
package com.example.ui.home

class ThirdKey(
  private val key: (Any) -> Any,
  private val items: List<Any>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
