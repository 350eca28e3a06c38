package com.example.ui.home

/**
 * Returns null whatever argument it is called with.
 */
internal object StudioListNullKey : Function1<Any, Nothing?> {
    override fun invoke(it: Any) = null
}
