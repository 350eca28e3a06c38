/*
 * Maps a list index to the key of the stream option there.
 */
package com.example.ui.player

import com.example.data.api.StreamOption

internal class QualitySelectionKeyLambda(
    val key: (StreamOption) -> Any,
    val items: List<StreamOption>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
