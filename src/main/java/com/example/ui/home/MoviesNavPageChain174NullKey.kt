package com.example.ui.home

/**
 * Key function whose result is null for every item passed in.
 */
object MoviesNavPageChain174NullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
