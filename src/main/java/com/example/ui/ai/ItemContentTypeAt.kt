/*
 * Adapts a per-scene content-type function to an index-based one by looking up the scene at that
 * index.
 */
package com.example.ui.ai

internal class ItemContentTypeAt(
    private val contentType: (SampleScene) -> Any?,
    private val items: List<SampleScene>,
) : (Int) -> Any? {
    override fun invoke(
        i: Int
    ): Any? =
            contentType(
                    items.get(
                            i
                    )
            )
}
