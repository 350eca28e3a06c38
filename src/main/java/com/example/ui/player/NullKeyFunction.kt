/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.ui.player

private object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
