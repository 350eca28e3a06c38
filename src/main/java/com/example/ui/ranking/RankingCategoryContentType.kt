/*
 * Gives every category row a null content type, but reading items[index] first throws for an
 * out-of-range index.
 */
package com.example.ui.ranking

class RankingCategoryContentType(val items: List<RankingCategory>) {
    operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
