/*
 * Turns a per-member content-type function into an index-based one by reading the member at that
 * index from items.
 */
package com.example.ui.detail

import com.example.model.CastMember

internal class DetailCastRowContentTypeLambda(
        private val contentType: (CastMember) -> Any?,
        private val items: List<CastMember>
    ) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
