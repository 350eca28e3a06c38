package com.example.ui.fight

// Lazy list slot helpers.
object NoPromotionKey : (String) -> Nothing? {
    /**
     * Returns null for every promotion, for places that accept an optional key.
     */
    override fun invoke(item: String): Nothing? = null
}
