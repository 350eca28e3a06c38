/*
 * Singleton function object that ignores its argument and always returns null.
 */
package com.example.ui.player

object DefaultKeyLambda : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
