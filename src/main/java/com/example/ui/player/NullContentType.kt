/*
 * A function object that returns null as every item's content type.
 */
package com.example.ui.player

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
