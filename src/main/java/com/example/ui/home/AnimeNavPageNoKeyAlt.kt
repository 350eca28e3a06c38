/*
 * Ignores its argument and returns null for every input value.
 */
package com.example.ui.home

private object AnimeNavPageNoKeyAlt : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
