/*
 * Turns a per-member key function into an index-based one by reading the member from items.
 */
package com.example.ui.detail

import com.example.model.CastMember

internal class DetailCastRowKeyLambda(
        private val key: (CastMember) -> Any?,
        private val items: List<CastMember>
    ) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = key(items[index])
    }
