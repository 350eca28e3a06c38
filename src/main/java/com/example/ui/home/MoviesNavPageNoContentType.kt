/*
 * A content-type function that ignores its item and always returns null.
 */
package com.example.ui.home

object MoviesNavPageNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
