/*
 * A content-type function that ignores its item and always returns null.
 */
package com.example.ui.detail

object DetailEpisodeCarouselNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
