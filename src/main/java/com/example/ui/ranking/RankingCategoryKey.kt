/*
 * Maps a list index to a key by passing the index and its category to the supplied function.
 */
package com.example.ui.ranking

class RankingCategoryKey(val key: (Int, RankingCategory) -> Any, val items: List<RankingCategory>) {
    operator fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
