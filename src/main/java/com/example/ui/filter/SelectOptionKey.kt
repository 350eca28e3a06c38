/*
 * Turns a list index into the key computed from that option.
 */
package com.example.ui.filter

class SelectOptionKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
