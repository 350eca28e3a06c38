/*
 * Returns null for every episode, giving all items one content type.
 */
package com.example.ui.detail

import com.example.model.Episode

object NullContentType : (Episode) -> Nothing? {
    override fun invoke(item: Episode): Nothing? {
        return null
    }
}
