/*
 * Key function that ignores its item and always returns null.
 */
package com.example.ui.ai

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(
        item: Any?
    ): Any? =
        null
}
