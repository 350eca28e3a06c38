/*
 * Key function that ignores its argument and returns null for every input.
 */
package com.example.ui.search

class RequestMediaItemDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Nothing? = null
}
