package com.example.ui.home

/** Content type for universe cards: every card has the same (null) type. */
class UniverseNullContentType : Function1<UniverseItem, Any?> {
    /**
     * Returning null for every card gives all cards one shared content type.
     */
    override fun invoke(item: UniverseItem): Any? = null
}
