/*
 * Maps a list index to the content type of the stream option at that index.
 */
package com.example.ui.player

import com.example.data.api.StreamOption

internal class QualitySelectionContentTypeLambda(
    val contentType: (StreamOption) -> Any?,
    val items: List<StreamOption>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
